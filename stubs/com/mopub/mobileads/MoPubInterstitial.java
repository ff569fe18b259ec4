// Stand-in for the MoPub SDK's interstitial (com.mopub.mobileads.MoPubInterstitial): a load fills
// unless the ad unit id is empty; a show reports shown, then dismissed. Callbacks are posted on the
// main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mAdUnitId == null || mAdUnitId.length() == 0) {
					mReady = false;
					if (mListener != null) {
						mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
					}
					return;
				}
				mReady = true;
				if (mListener != null) {
					mListener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean show() {
		if (!mReady) {
			return false;
		}
		mReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onInterstitialShown(MoPubInterstitial.this);
					mListener.onInterstitialDismissed(MoPubInterstitial.this);
				}
			}
		});
		return true;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
