// Stand-in for Firebase Instance ID (com.google.firebase.iid). The app gets one random registration
// token per install, kept in the shared preferences of the application that the process runs. With
// no application reachable, one token is made and kept in memory for the process. Deleting the
// instance id drops the token, so the next one is new.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
	private static final String PREFS = "com.google.firebase.iid.stand_in";
	private static final String KEY_TOKEN = "token";
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private String memoryToken;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * Never null here; the SDK's getToken gives null until a token has been generated.
	 */
	public synchronized String getToken() {
		Context app = ActivityThread.currentApplication();
		if (app == null) {
			if (memoryToken == null) {
				memoryToken = newToken();
			}
			return memoryToken;
		}
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = memoryToken != null ? memoryToken : newToken();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	/** Drops the instance and its token: the next getToken makes a new one. */
	public synchronized void deleteInstanceId() {
		memoryToken = null;
		Context app = ActivityThread.currentApplication();
		if (app != null) {
			app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
		}
	}

	/** Shaped like an FCM token: an instance id, a colon, then the registration part. */
	private static String newToken() {
		SecureRandom random = new SecureRandom();
		byte[] id = new byte[8];
		byte[] registration = new byte[105];
		random.nextBytes(id);
		random.nextBytes(registration);
		int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
		return Base64.encodeToString(id, flags).substring(0, 11) + ":APA91b" + Base64.encodeToString(registration, flags);
	}
}
