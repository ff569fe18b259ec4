// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): every
// callback is empty, so a listener overrides only those it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdImpression() {
	}

	public void onAdClicked() {
	}
}
