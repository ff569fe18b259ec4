package com.games.gp.sdks.account;

/**
 * Server environment settings. The flag names the environment and suffixes the account record
 * files (spv_<flag>, splr_<flag>), so records of different environments never mix.
 */
public class URLConfig {
	/**
	 * With another flag, account records stored under this flag are no longer read.
	 */
	private static final String FLAG = "release";

	public static String getFlag() {
		return FLAG;
	}
}
