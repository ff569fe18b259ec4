// Stand-in for the Facebook Audience Network error (com.facebook.ads.AdError).
package com.facebook.ads;

public class AdError {
	/** The real SDK's error for "no ad to serve". */
	public static final AdError NO_FILL = new AdError(1001, "No Fill");

	private final int mErrorCode;
	private final String mErrorMessage;

	private AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
