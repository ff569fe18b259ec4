// Stand-in for the Facebook Audience Network rewarded video (com.facebook.ads.RewardedVideoAd): a load
// fills at once unless the placement id is empty; a show reports the impression, completion, then
// closed. Callbacks are posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
	private final String mPlacementId;
	private RewardedVideoAdListener mListener;
	private boolean mLoaded;

	public RewardedVideoAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return mPlacementId;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final RewardedVideoAdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(mPlacementId)) {
					listener.onError(RewardedVideoAd.this, AdError.NO_FILL);
					return;
				}
				mLoaded = true;
				listener.onAdLoaded(RewardedVideoAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return mLoaded;
	}

	public boolean show() {
		if (!mLoaded) {
			return false;
		}
		mLoaded = false;
		final RewardedVideoAdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLoggingImpression(RewardedVideoAd.this);
				listener.onRewardedVideoCompleted();
				listener.onRewardedVideoClosed();
			}
		});
		return true;
	}
}
