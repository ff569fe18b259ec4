// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinSdk): one instance per process; initialization
// succeeds and reports it through the listener, posted on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
	private static AppLovinSdk sInstance;
	private final AppLovinAdService mAdService = new AppLovinAdService();

	private AppLovinSdk() {
	}

	public static void initializeSdk(Context context, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSdkInitialized(new AppLovinSdkConfiguration());
			}
		});
	}

	/**
	 * Context unused here; the real SDK reads its key through it.
	 */
	public static synchronized AppLovinSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppLovinSdk();
		}
		return sInstance;
	}

	public AppLovinAdService getAdService() {
		return mAdService;
	}

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}
}
