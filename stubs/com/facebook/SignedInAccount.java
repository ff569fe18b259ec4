// Stand-in data for the Facebook SDK: the one account the stand-in login signs in, with its
// profile and friends. Graph requests and game requests answer from it.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SignedInAccount {
	public static final String ID = "100000000000001";
	private static final String NAME = "Sam Player";
	private static final String GENDER = "female";
	private static final String LOCALE = "en_US";

	private static final String[][] FRIENDS = {
			{"100000000000002", "Alex Friend"},
			{"100000000000003", "Robin Friend"},
	};

	private SignedInAccount() {
	}

	/** The profile as the Graph API gives it: id, name, gender, locale and picture.data.url. */
	public static JSONObject profile() throws JSONException {
		JSONObject obj = person(ID, NAME);
		obj.put("gender", GENDER);
		obj.put("locale", LOCALE);
		return obj;
	}

	/** The friends as the Graph API lists them: id, name and picture.data.url each. */
	public static JSONArray friends() throws JSONException {
		JSONArray array = new JSONArray();
		for (String[] friend : FRIENDS) {
			array.put(person(friend[0], friend[1]));
		}
		return array;
	}

	public static List<String> friendIds() {
		List<String> ids = new ArrayList<String>();
		for (String[] friend : FRIENDS) {
			ids.add(friend[0]);
		}
		return ids;
	}

	private static JSONObject person(String id, String name) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/" + id + "/picture")));
		return obj;
	}
}
