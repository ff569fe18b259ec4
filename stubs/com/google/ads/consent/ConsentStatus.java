// Stand-in for the Google consent SDK's consent values (com.google.ads.consent.ConsentStatus).
package com.google.ads.consent;

public enum ConsentStatus {
	PERSONALIZED,
	NON_PERSONALIZED
}
