package com.games.gp.sdks.account.log;

/**
 * Charge log, type 3.
 */
public class ChargeLog extends BaseLog {

	public ChargeLog() {
		// 3 is both the type canSend checks and the logid of the queued entries.
		super(3);
	}
}
