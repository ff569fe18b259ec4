package com.games.gp.sdks.share;

/**
 * Result callback with a success flag; the data depends on the caller (an ActivityResultData, a
 * list of loaded units, a login result, ...).
 */
public interface OnResultListener {
	/**
	 * The type of data differs per caller; check it before casting.
	 */
	void OnResult(boolean success, Object data);
}
