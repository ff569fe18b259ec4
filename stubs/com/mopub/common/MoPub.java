// Stand-in for the MoPub SDK entry point (com.mopub.common.MoPub): initialisation succeeds and is
// reported through the listener, posted on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
	/** Read from worker threads that wait for the init. */
	private static volatile boolean sInitialized;

	public static boolean isSdkInitialized() {
		return sInitialized;
	}

	public static void initializeSdk(Context context, final SdkConfiguration configuration, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sInitialized = true;
				Log.i("MoPub", "initialized with ad unit " + configuration.getAdUnitId());
				if (listener != null) {
					listener.onInitializationFinished();
				}
			}
		});
	}
}
