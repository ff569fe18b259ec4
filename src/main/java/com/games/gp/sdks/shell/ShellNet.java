package com.games.gp.sdks.shell;

import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONObject;

/**
 * Fetches the shell page configuration from the ad server.
 */
public class ShellNet {
	/**
	 * Sent as the string "11" under "adversion", not as a number.
	 */
	private String adVersion = "11";

	public ShellNet() {
	}

	/**
	 * Blocking; gives the response body, or "" on any failure.
	 */
	public String LoadShellConfig() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("adversion", adVersion);
			return HttpClientUtil.postString("https://api.adhost.example/apporder/getShellConfig", "data", obj);
		} catch (Exception e) {
			// Any error, a network failure included, ends in the "" below, which callers cannot
			// tell from an empty body.
			e.printStackTrace();
		}
		return "";
	}
}
