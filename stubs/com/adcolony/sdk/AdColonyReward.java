// Stand-in for the AdColony SDK's reward event (com.adcolony.sdk.AdColonyReward).
package com.adcolony.sdk;

public class AdColonyReward {
	private final String mZoneId;
	private final boolean mSuccess;

	AdColonyReward(String zoneId, boolean success) {
		mZoneId = zoneId;
		mSuccess = success;
	}

	public String getZoneID() {
		return mZoneId;
	}

	public boolean success() {
		return mSuccess;
	}
}
