// Stand-in for Play services' GooglePlayServicesRepairableException (com.google.android.gms.common):
// a checked exception for a Play services install the user can repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * Takes only a message; the SDK's also carries a status code and a repair intent.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
