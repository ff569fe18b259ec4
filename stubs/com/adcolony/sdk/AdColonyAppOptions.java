// Stand-in for the AdColony SDK's app options (com.adcolony.sdk.AdColonyAppOptions): keeps the
// GDPR settings that the caller chains onto it.
package com.adcolony.sdk;

public class AdColonyAppOptions {
	private String mConsentString;
	private boolean mGDPRRequired;

	public AdColonyAppOptions setGDPRConsentString(String consent) {
		mConsentString = consent;
		return this;
	}

	public AdColonyAppOptions setGDPRRequired(boolean required) {
		mGDPRRequired = required;
		return this;
	}

	@Override
	public String toString() {
		return "gdpr_required=" + mGDPRRequired + " consent=" + mConsentString;
	}
}
