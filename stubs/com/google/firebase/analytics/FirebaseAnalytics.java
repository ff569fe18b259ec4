// Stand-in for Firebase Analytics (com.google.firebase.analytics). Each logged event is kept in
// loggedEvents and written to the log instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
	public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	private static FirebaseAnalytics instance;

	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params == null ? null : new Bundle(params);
		}

		@Override
		public String toString() {
			return name + " " + params;
		}
	}

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Any name is kept here, unlike the real SDK, which drops event names that break its naming
	 * rules.
	 */
	public void logEvent(String name, Bundle params) {
		LoggedEvent event = new LoggedEvent(name, params);
		loggedEvents.add(event);
		Log.i("FirebaseAnalytics", event.toString());
	}
}
