// Stand-in for the Google Mobile Ads entry point (com.google.android.gms.ads.MobileAds): initialize
// records the app id; the rewarded video ad is one shared object whose load fills at once unless the
// unit id is empty, and whose callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
	private static RewardedVideoAd sRewardedVideoAd;

	public static void initialize(Context context, String appId) {
		// Only logs here; the real initialize starts the SDK for that app id.
		Log.i("MobileAds", "initialize " + appId);
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (sRewardedVideoAd == null) {
			sRewardedVideoAd = new SharedRewardedVideoAd();
		}
		return sRewardedVideoAd;
	}

	private static class SharedRewardedVideoAd implements RewardedVideoAd {
		private RewardedVideoAdListener mListener;
		private boolean mLoaded;

		@Override
		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			mListener = listener;
		}

		@Override
		public void loadAd(final String unitId, AdRequest request) {
			final RewardedVideoAdListener listener = mListener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(unitId)) {
						listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
						return;
					}
					mLoaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			});
		}

		@Override
		public boolean isLoaded() {
			return mLoaded;
		}

		@Override
		public void show() {
			// Like the real SDK, showing an ad that is not loaded does nothing.
			if (!mLoaded) {
				return;
			}
			mLoaded = false;
			final RewardedVideoAdListener listener = mListener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoStarted();
					listener.onRewardedVideoCompleted();
					listener.onRewarded(new RewardItem());
					listener.onRewardedVideoAdClosed();
				}
			});
		}
	}
}
