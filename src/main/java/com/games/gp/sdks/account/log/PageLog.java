package com.games.gp.sdks.account.log;

/**
 * Page change log, type 8.
 */
public class PageLog extends BaseLog {

	public PageLog() {
		// Type 8, not 4: the log types are not consecutive numbers.
		super(8);
	}
}
