// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds). Unity loads placements by itself; with no
// dashboard behind it, this stand-in starts loading a placement the first time the game asks whether
// it is ready, and fills it at once (ready) unless the placement id is empty (error). A show reports
// start, then a completed finish, and the placement loads again. Callbacks are posted on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
	public enum FinishState {
		ERROR,
		SKIPPED,
		COMPLETED
	}

	public enum UnityAdsError {
		INVALID_ARGUMENT,
		SHOW_ERROR
	}

	private static IUnityAdsListener sListener;
	private static final Set<String> sLoading = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> sReady = Collections.synchronizedSet(new HashSet<String>());

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i("UnityAds", "initialize " + gameId);
		sListener = listener;
	}

	public static boolean isReady(String placementId) {
		if (sReady.contains(placementId)) {
			return true;
		}
		if (sListener != null && !sLoading.contains(placementId)) {
			load(placementId);
		}
		return false;
	}

	private static void load(final String placementId) {
		sLoading.add(placementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sLoading.remove(placementId);
				if (TextUtils.isEmpty(placementId)) {
					sListener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, placementId);
					return;
				}
				sReady.add(placementId);
				sListener.onUnityAdsReady(placementId);
			}
		});
	}

	public static void show(Activity activity, final String placementId) {
		final boolean ready = sReady.remove(placementId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
					return;
				}
				sListener.onUnityAdsStart(placementId);
				sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
				load(placementId);
			}
		});
	}
}
