// Stand-in for the Vungle SDK (com.vungle.warren.Vungle): init succeeds; after it a load fills at once
// unless the placement id is empty; a play of a loaded placement reports start, then an end watched
// to the finish. Callbacks are posted on the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
	private static volatile boolean sInitialized;
	private static final Set<String> sLoaded = Collections.synchronizedSet(new HashSet<String>());

	public static void init(String appId, Context context, final InitCallback callback) {
		Log.i("Vungle", "init " + appId);
		post(new Runnable() {
			@Override
			public void run() {
				sInitialized = true;
				callback.onSuccess();
			}
		});
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void loadAd(final String placementId, final LoadAdCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!sInitialized) {
					callback.onError(placementId, new IllegalStateException("Vungle is not initialized"));
				} else if (TextUtils.isEmpty(placementId)) {
					callback.onError(placementId, new Exception("No fill"));
				} else {
					sLoaded.add(placementId);
					callback.onAdLoad(placementId);
				}
			}
		});
	}

	public static boolean canPlayAd(String placementId) {
		return sLoaded.contains(placementId);
	}

	public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
		final boolean loaded = sLoaded.remove(placementId);
		post(new Runnable() {
			@Override
			public void run() {
				if (!loaded) {
					callback.onError(placementId, new IllegalStateException("Ad not loaded: " + placementId));
					return;
				}
				callback.onAdStart(placementId);
				callback.onAdEnd(placementId, true, false);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
