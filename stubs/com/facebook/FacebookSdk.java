// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk). Initializing only marks
// the SDK ready and answers the callback on the main looper.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class FacebookSdk {
	private static volatile boolean initialized;

	public interface InitializeCallback {
		void onInitialized();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset, final InitializeCallback callback) {
		// Negative offsets pass here; the real SDK throws FacebookException.
		initialized = true;
		Log.i("FacebookSdk", "initialized for " + context.getPackageName() + ", request code offset " + callbackRequestCodeOffset);
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onInitialized();
			}
		});
	}
}
