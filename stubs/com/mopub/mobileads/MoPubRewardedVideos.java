// Stand-in for the MoPub SDK's rewarded videos (com.mopub.mobileads.MoPubRewardedVideos): a load
// fills unless the ad unit id is empty; a show of a loaded unit reports started, completed, then
// closed. Callbacks go to the one listener set, posted on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
	private static MoPubRewardedVideoListener sListener;
	/** Ad units whose video has loaded and not been shown yet; touched on the main thread only. */
	private static final Set<String> sLoaded = new HashSet<String>();

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		sListener = listener;
	}

	public static void loadRewardedVideo(final String adUnitId) {
		post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0) {
					if (sListener != null) {
						sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
					}
					return;
				}
				sLoaded.add(adUnitId);
				if (sListener != null) {
					sListener.onRewardedVideoLoadSuccess(adUnitId);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return sLoaded.contains(adUnitId);
	}

	public static void showRewardedVideo(final String adUnitId) {
		final boolean loaded = sLoaded.remove(adUnitId);
		post(new Runnable() {
			@Override
			public void run() {
				if (sListener == null) {
					return;
				}
				if (!loaded) {
					sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
					return;
				}
				sListener.onRewardedVideoStarted(adUnitId);
				sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
				sListener.onRewardedVideoClosed(adUnitId);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
