// Stand-in for the Facebook Audience Network interstitial (com.facebook.ads.InterstitialAd): a load
// fills at once unless the placement id is empty; a show reports displayed, the impression, then
// dismissed. Callbacks are posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
	private final String mPlacementId;
	private InterstitialAdListener mListener;
	private boolean mLoaded;

	/**
	 * Context is ignored here; the real ad shows its own activity from it.
	 */
	public InterstitialAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return mPlacementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final InterstitialAdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(mPlacementId)) {
					listener.onError(InterstitialAd.this, AdError.NO_FILL);
					return;
				}
				mLoaded = true;
				listener.onAdLoaded(InterstitialAd.this);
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
		final InterstitialAdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInterstitialDisplayed(InterstitialAd.this);
				listener.onLoggingImpression(InterstitialAd.this);
				listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
		return true;
	}
}
