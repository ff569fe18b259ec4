package com.games.gp.sdks.account;

/**
 * An access token and its expiry as the server sends them.
 */
public class Token {
	/**
	 * Plain public fields with no checks; either may be left unset (null or 0).
	 */
	public String value;
	public long expiredTime;
}
