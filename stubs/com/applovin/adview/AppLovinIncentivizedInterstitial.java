// Stand-in for the AppLovin rewarded video (com.applovin.adview.AppLovinIncentivizedInterstitial): a
// preload fills at once, or reports no fill (204) when the zone id is empty; a show of the preloaded
// ad reports displayed, playback began, playback ended fully watched, the verified reward, then hidden.
// Callbacks are posted on the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
	/** The real SDK's error code for "no ad to serve". */
	private static final int NO_FILL = 204;

	private final String mZoneId;
	private AppLovinAd mPreloadedAd;

	private AppLovinIncentivizedInterstitial(String zoneId) {
		mZoneId = zoneId;
	}

	/**
	 * The sdk argument is ignored here; the real class loads and shows through the SDK instance it
	 * is given.
	 */
	public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(zoneId);
	}

	public void preload(final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(mZoneId)) {
					listener.failedToReceiveAd(NO_FILL);
					return;
				}
				mPreloadedAd = new AppLovinAd() {
				};
				listener.adReceived(mPreloadedAd);
			}
		});
	}

	public boolean isAdReadyToDisplay() {
		return mPreloadedAd != null;
	}

	public void show(Context context, final AppLovinAdRewardListener rewardListener,
			final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
		// Like the real SDK, nothing is shown before an ad is preloaded.
		final AppLovinAd ad = mPreloadedAd;
		if (ad == null) {
			return;
		}
		mPreloadedAd = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				displayListener.adDisplayed(ad);
				playbackListener.videoPlaybackBegan(ad);
				playbackListener.videoPlaybackEnded(ad, 100, true);
				rewardListener.userRewardVerified(ad, new HashMap<String, String>());
				displayListener.adHidden(ad);
			}
		});
	}
}
