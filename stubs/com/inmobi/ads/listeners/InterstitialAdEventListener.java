// Stand-in for the InMobi SDK's interstitial listener (com.inmobi.ads.listeners.InterstitialAdEventListener).
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public interface InterstitialAdEventListener {
	void onAdLoadSucceeded(InMobiInterstitial ad);

	void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

	void onAdReceived(InMobiInterstitial ad);

	void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params);

	void onAdWillDisplay(InMobiInterstitial ad);

	void onAdDisplayed(InMobiInterstitial ad);

	void onAdDisplayFailed(InMobiInterstitial ad);

	void onAdDismissed(InMobiInterstitial ad);

	void onUserLeftApplication(InMobiInterstitial ad);

	void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards);

	void onRequestPayloadCreated(byte[] payload);

	void onRequestPayloadCreationFailed(InMobiAdRequestStatus status);
}
