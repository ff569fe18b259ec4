// Stand-in for Play services' GooglePlayServicesNotAvailableException (com.google.android.gms.common):
// a checked exception carrying the connection status code.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available (status " + errorCode + ")");
		this.errorCode = errorCode;
	}
}
