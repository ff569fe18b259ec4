// Stand-in for the AdColony SDK entry point (com.adcolony.sdk.AdColony): configure records the app
// and its zones, a request fills at once unless the zone id is empty, and every callback is posted
// on the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
	private static final String TAG = "AdColony";
	private static AdColonyRewardListener sRewardListener;

	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
		Log.i(TAG, "configure app " + appId + " zones " + Arrays.toString(zoneIds) + " " + options);
		return true;
	}

	public static boolean setRewardListener(AdColonyRewardListener listener) {
		sRewardListener = listener;
		return true;
	}

	static AdColonyRewardListener getRewardListener() {
		return sRewardListener;
	}

	/**
	 * Fills any non-empty zone id at once, while the real SDK asks its ad server.
	 */
	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				// An empty zone id has nothing to fill.
				if (zoneId == null || zoneId.length() == 0) {
					listener.onRequestNotFilled(new AdColonyZone());
				} else {
					listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
				}
			}
		});
		return true;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
