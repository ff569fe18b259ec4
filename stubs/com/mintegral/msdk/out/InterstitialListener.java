// Stand-in for the Mintegral SDK's interstitial listener (com.mintegral.msdk.out.InterstitialListener).
package com.mintegral.msdk.out;

public interface InterstitialListener {
	void onInterstitialLoadSuccess();

	void onInterstitialLoadFail(String errorMsg);

	void onInterstitialShowSuccess();

	void onInterstitialShowFail(String errorMsg);

	void onInterstitialClosed();

	void onInterstitialAdClick();
}
