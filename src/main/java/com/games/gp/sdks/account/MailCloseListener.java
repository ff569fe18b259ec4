package com.games.gp.sdks.account;

/**
 * Given to GPSDK.showMailDialog and kept in SDKCallbacks.mMailListener; told when the mail dialog
 * closes.
 */
public interface MailCloseListener {
	/**
	 * Called from MailDialog.dismiss after the dialog has been dismissed.
	 */
	void onMailClose();
}
