// Stand-in for the AppLovin configuration handed to the init listener (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
	public enum ConsentDialogState {
		UNKNOWN
	}

	AppLovinSdkConfiguration() {
	}

	/** The stand-in knows no region, so whether a consent dialog applies stays unknown. */
	public ConsentDialogState getConsentDialogState() {
		return ConsentDialogState.UNKNOWN;
	}
}
