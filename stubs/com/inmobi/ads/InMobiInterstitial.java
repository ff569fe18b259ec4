// Stand-in for the InMobi SDK's interstitial (com.inmobi.ads.InMobiInterstitial): a load fills unless
// the placement id is unset (not positive); a show reports will-display, displayed, then dismissed.
// Callbacks are posted on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
	private final long mPlacementId;
	private final InterstitialAdEventListener mListener;
	private boolean mReady;
	private int mLoadCount;
	private String mCreativeId;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
		mPlacementId = placementId;
		mListener = listener;
	}

	public void load() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mPlacementId <= 0) {
					mReady = false;
					mListener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("Ad request successful but no ad served."));
					return;
				}
				mLoadCount++;
				mCreativeId = mPlacementId + "-" + mLoadCount;
				mReady = true;
				mListener.onAdReceived(InMobiInterstitial.this);
				mListener.onAdLoadSucceeded(InMobiInterstitial.this);
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		final boolean ready = mReady;
		mReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					mListener.onAdDisplayFailed(InMobiInterstitial.this);
					return;
				}
				mListener.onAdWillDisplay(InMobiInterstitial.this);
				mListener.onAdDisplayed(InMobiInterstitial.this);
				mListener.onAdDismissed(InMobiInterstitial.this);
			}
		});
	}

	/** Id of the creative last loaded, null before the first fill. */
	public String getCreativeId() {
		return mCreativeId;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
