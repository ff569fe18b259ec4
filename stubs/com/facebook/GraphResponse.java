// Stand-in for the Facebook SDK's GraphResponse (com.facebook): the body of a Graph answer, parsed
// when it is not an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;
	private final String rawResponse;

	GraphResponse(JSONObject jsonObject, String rawResponse) {
		this.jsonObject = jsonObject;
		this.rawResponse = rawResponse;
	}

	/**
	 * No getError() here; errors show only in the raw response.
	 */
	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
