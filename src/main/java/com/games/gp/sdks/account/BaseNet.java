package com.games.gp.sdks.account;

import org.json.JSONObject;

/**
 * Base of the request classes; reads the common head of a server answer.
 */
public class BaseNet {

	public BaseNet() {
	}

	/**
	 * The top-level "status" of the answer, or null when there is none.
	 */
	protected Protocol.Head parseProtocolHead(JSONObject json) {
		if (json == null || !json.has("status")) {
			return null;
		}
		Protocol.Head head = new Protocol.Head();
		// A status that cannot be read as a number becomes 0.
		head.status = json.optInt("status", 0);
		return head;
	}
}
