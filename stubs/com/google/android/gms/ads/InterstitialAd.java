// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd): a load
// fills at once unless the unit id is empty; a show reports opened then closed. Callbacks are posted
// on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
	private String mUnitId;
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
		mUnitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		final AdListener listener = mListener;
		final String unitId = mUnitId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(unitId)) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					return;
				}
				mLoaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		// Like the real SDK, showing an ad that is not loaded does nothing.
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		final AdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdOpened();
				listener.onAdClosed();
			}
		});
	}

	/** The stand-in serves its ads itself, through no mediation adapter. */
	public String getMediationAdapterClassName() {
		// Always null here; the real SDK names the adapter that served the loaded ad.
		return null;
	}
}
