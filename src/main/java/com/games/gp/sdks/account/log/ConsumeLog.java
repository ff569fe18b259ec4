package com.games.gp.sdks.account.log;

/**
 * Item consumption log, type 2.
 */
public class ConsumeLog extends BaseLog {

	public ConsumeLog() {
		// Type 2: the flag getLogInit must enable and the logid LogCache sends under.
		super(2);
	}
}
