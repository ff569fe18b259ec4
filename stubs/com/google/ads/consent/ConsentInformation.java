// Stand-in for the Google consent SDK (com.google.ads.consent.ConsentInformation): one instance per
// process that keeps the consent status the app sets.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
	private static ConsentInformation sInstance;
	private ConsentStatus mStatus;

	private ConsentInformation() {
	}

	public static synchronized ConsentInformation getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConsentInformation();
		}
		return sInstance;
	}

	public void setConsentStatus(ConsentStatus status) {
		// Kept in memory only; the real SDK stores the status across launches.
		mStatus = status;
	}
}
