// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource): one global
// interstitial and one global rewarded video. After init with a key the rewarded video becomes
// available by itself; an interstitial loads on request. Every callback is posted on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	private static final String TAG = "IronSource";
	/** Error code of the real SDK for "no ads to show". */
	private static final int ERROR_NO_ADS = 509;

	private static RewardedVideoListener sRewardedVideoListener;
	private static InterstitialListener sInterstitialListener;
	private static String sAppKey = "";
	private static boolean sInterstitialReady;
	private static boolean sRewardedVideoAvailable;

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		sRewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		sInterstitialListener = listener;
	}

	public static void init(Activity activity, String appKey) {
		Log.i(TAG, "init " + appKey);
		sAppKey = appKey == null ? "" : appKey;
		fetchRewardedVideo();
	}

	/** The rewarded video is fetched automatically: after init and after each one shown. */
	private static void fetchRewardedVideo() {
		post(new Runnable() {
			@Override
			public void run() {
				// Any non-empty key gives a fill here, whereas the real SDK gets its ads from its
				// servers.
				sRewardedVideoAvailable = sAppKey.length() > 0;
				if (sRewardedVideoListener != null) {
					sRewardedVideoListener.onRewardedVideoAvailabilityChanged(sRewardedVideoAvailable);
				}
			}
		});
	}

	public static void loadInterstitial() {
		post(new Runnable() {
			@Override
			public void run() {
				if (sInterstitialListener == null) {
					return;
				}
				if (sAppKey.length() == 0) {
					sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NO_ADS, "No ads to show"));
					return;
				}
				sInterstitialReady = true;
				sInterstitialListener.onInterstitialAdReady();
			}
		});
	}

	public static boolean isInterstitialReady() {
		return sInterstitialReady;
	}

	public static boolean isRewardedVideoAvailable() {
		return sRewardedVideoAvailable;
	}

	public static void showRewardedVideo(final String placementName) {
		final boolean available = sRewardedVideoAvailable;
		sRewardedVideoAvailable = false;
		post(new Runnable() {
			@Override
			public void run() {
				RewardedVideoListener l = sRewardedVideoListener;
				if (l == null) {
					return;
				}
				if (!available) {
					l.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS, "No ads to show"));
					return;
				}
				// The whole playback is reported at once, in one fixed order; with the real SDK
				// these calls arrive as the user watches, and the reward may come before or after
				// close.
				l.onRewardedVideoAdOpened();
				l.onRewardedVideoAdStarted();
				l.onRewardedVideoAdEnded();
				l.onRewardedVideoAdRewarded(new Placement(placementName));
				l.onRewardedVideoAdClosed();
				fetchRewardedVideo();
			}
		});
	}

	public static void showInterstitial(final String placementName) {
		final boolean ready = sInterstitialReady;
		sInterstitialReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				InterstitialListener l = sInterstitialListener;
				if (l == null) {
					return;
				}
				if (!ready) {
					l.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS, "No ads to show"));
					return;
				}
				Log.i(TAG, "showInterstitial " + placementName);
				l.onInterstitialAdOpened();
				l.onInterstitialAdShowSucceeded();
				l.onInterstitialAdClosed();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
