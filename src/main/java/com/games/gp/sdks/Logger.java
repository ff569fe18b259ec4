package com.games.gp.sdks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.games.gp.sdks.account.Utils;

/**
 * android.util.Log wrapper with the tag "Unity", the tag the game's own logs use. Errors are always
 * written; info and debug lines only after initLog found a debuggable build or a tester device.
 */
public final class Logger {
	private static final String TAG = "Unity";
	/**
	 * False until initLog runs, so info and debug lines logged before that are dropped.
	 */
	private static boolean showLog = false;

	private Logger() {
	}

	/**
	 * Decides whether info and debug lines are written: the app is debuggable, or the device is
	 * marked as a tester (Utils.isTester). It may be called again; the last call decides.
	 */
	public static void initLog(Context context) {
		boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		showLog = debuggable || Utils.isTester();
	}

	public static void i(String msg) {
		// String.valueOf writes a null message as the text "null".
		if (showLog)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (showLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (showLog)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		// Written whatever showLog says, like e.
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
