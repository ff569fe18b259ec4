// Stand-in for the Facebook SDK's GraphRequest (com.facebook). It answers from the stand-in's
// signed-in account: "<id>" or "me" gives the profile, "<id>/friends" or "me/friends" gives
// {"data":[friends]}. Without a valid token, or for any other path, it answers a Graph error. The
// answer reaches the callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/**
	 * Parameters and method are ignored here, so fields is never honoured as the Graph API does.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse answer() {
		try {
			if (accessToken == null || accessToken.isExpired()) {
				return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
			}
			String path = graphPath == null ? "" : graphPath;
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			String[] parts = path.split("/");
			String id = "me".equals(parts[0]) ? accessToken.getUserId() : parts[0];
			if (!SignedInAccount.ID.equals(id) || !SignedInAccount.ID.equals(accessToken.getUserId())) {
				return error(100, "GraphMethodException", "Unsupported get request: " + graphPath);
			}
			JSONObject body;
			if (parts.length == 1) {
				body = SignedInAccount.profile();
			} else if (parts.length == 2 && "friends".equals(parts[1])) {
				body = new JSONObject().put("data", SignedInAccount.friends());
			} else {
				return error(100, "GraphMethodException", "Unsupported get request: " + graphPath);
			}
			return new GraphResponse(body, body.toString());
		} catch (Exception e) {
			return new GraphResponse(null, e.toString());
		}
	}

	private static GraphResponse error(int code, String type, String message) throws Exception {
		JSONObject err = new JSONObject();
		err.put("message", message);
		err.put("type", type);
		err.put("code", code);
		return new GraphResponse(null, new JSONObject().put("error", err).toString());
	}
}
