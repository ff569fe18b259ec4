// Stand-in for the MoPub SDK's error codes (com.mopub.mobileads.MoPubErrorCode).
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL("No ads found.");

	private final String mMessage;

	MoPubErrorCode(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
