// Stand-in for a filled AdColony ad (com.adcolony.sdk.AdColonyInterstitial): it can be shown once;
// the show reports opened, the reward, then closed.
package com.adcolony.sdk;

public class AdColonyInterstitial {
	private final String mZoneId;
	private final AdColonyInterstitialListener mListener;
	private boolean mShown;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		mZoneId = zoneId;
		mListener = listener;
	}

	public String getZoneID() {
		return mZoneId;
	}

	public boolean show() {
		// A shown ad is spent: a second show does nothing.
		if (mShown) {
			return false;
		}
		mShown = true;
		AdColony.post(new Runnable() {
			@Override
			public void run() {
				mListener.onOpened(AdColonyInterstitial.this);
				AdColonyRewardListener rewardListener = AdColony.getRewardListener();
				if (rewardListener != null) {
					rewardListener.onReward(new AdColonyReward(mZoneId, true));
				}
				mListener.onClosed(AdColonyInterstitial.this);
			}
		});
		return true;
	}
}
