package com.games.gp.sdks.account.log;

/**
 * Death (end of a run) log, type 1.
 */
public class DeathLog extends BaseLog {

	public DeathLog() {
		// Type 1; changing it moves these entries to another enable flag and logid.
		super(1);
	}
}
