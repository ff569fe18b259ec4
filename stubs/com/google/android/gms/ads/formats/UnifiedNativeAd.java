// Stand-in for a Google Mobile Ads native ad (com.google.android.gms.ads.formats.UnifiedNativeAd).
// A stand-in ad has only its required asset, the headline, which is the unit id it was loaded for;
// the optional assets are absent, which the real SDK reports as null.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
	private final String mHeadline;

	public UnifiedNativeAd(String headline) {
		mHeadline = headline;
	}

	public String getHeadline() {
		return mHeadline;
	}

	public String getBody() {
		return null;
	}

	public String getCallToAction() {
		return null;
	}

	public String getPrice() {
		return null;
	}

	public String getStore() {
		return null;
	}

	public String getAdvertiser() {
		return null;
	}

	public Double getStarRating() {
		return null;
	}

	public NativeAd.Image getIcon() {
		return null;
	}

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
	}
}
