// Stand-in for the InMobi SDK entry point (com.inmobi.sdk.InMobiSdk): init records the account and
// the consent it is given; there is no network to reach.
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class InMobiSdk {
	public enum LogLevel {
		NONE, ERROR, DEBUG
	}

	private static LogLevel sLogLevel = LogLevel.NONE;

	public static void setLogLevel(LogLevel level) {
		sLogLevel = level;
	}

	public static void init(Context context, String accountId, JSONObject consent) {
		if (sLogLevel == LogLevel.DEBUG) {
			Log.d("InMobi", "init account " + accountId + " consent " + consent);
		}
	}
}
