// Stand-in for Firebase Remote Config, the pre-v17 API (com.google.firebase.remoteconfig). The
// server-side values are what a test sets through setServerValues; fetch takes a copy of them and
// completes successfully, and activateFetched makes that copy the values the getters read.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static final String TAG = "FirebaseRemoteConfig";
	private static final Map<String, String> serverValues = new HashMap<String, String>();
	private static FirebaseRemoteConfig instance;

	private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
	private Map<String, String> fetched;
	private Map<String, String> active = new HashMap<String, String>();

	/** Test hook: replaces the values the server holds. The next fetch sees them. */
	public static void setServerValues(Map<String, String> values) {
		synchronized (serverValues) {
			serverValues.clear();
			serverValues.putAll(values);
		}
	}

	private FirebaseRemoteConfig() {
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		info.setConfigSettings(settings);
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return info;
	}

	/**
	 * Ignores cacheExpirationSeconds and always takes the server values; the SDK serves cached
	 * values until they expire.
	 */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		synchronized (serverValues) {
			fetched = new HashMap<String, String>(serverValues);
		}
		Log.i(TAG, "fetched " + fetched + " (cache expiration " + cacheExpirationSeconds + " s)");
		return new Task<Void>(true);
	}

	/** False when there is no fetched set that is not yet active. */
	public synchronized boolean activateFetched() {
		if (fetched == null) {
			return false;
		}
		active = fetched;
		fetched = null;
		return true;
	}

	/** "" for a missing key. */
	public synchronized String getString(String key) {
		String value = active.get(key);
		return value == null ? "" : value;
	}

	/** 0 for a missing key; a value that is not a number throws NumberFormatException. */
	public long getLong(String key) {
		String value = getString(key);
		return value.isEmpty() ? 0L : Long.parseLong(value.trim());
	}

	/** 0 for a missing key; a value that is not a number throws NumberFormatException. */
	public double getDouble(String key) {
		String value = getString(key);
		return value.isEmpty() ? 0D : Double.parseDouble(value.trim());
	}

	/** True for "1", "true", "t", "yes", "y" or "on" (any case); false otherwise. */
	public boolean getBoolean(String key) {
		String value = getString(key).trim().toLowerCase();
		return value.equals("1") || value.equals("true") || value.equals("t") || value.equals("yes")
				|| value.equals("y") || value.equals("on");
	}
}
