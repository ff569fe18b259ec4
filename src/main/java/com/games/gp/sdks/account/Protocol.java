package com.games.gp.sdks.account;

/**
 * A parsed server answer: the head holds the status, the body the payload (null on failure).
 */
public class Protocol<T> {
	public Head head;
	public T body;

	/**
	 * A status of 0 is neither success nor the missing-user case.
	 */
	public static class Head {
		/** Above 0 is success; -1 means the user does not exist. */
		public int status;
	}
}
