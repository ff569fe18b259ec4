package com.games.gp.sdks;

/**
 * Outcome of a share, a game request or a dialog choice. The message is a String or a boxed int,
 * depending on the caller.
 */
public interface OnShareResult {
	void OnSuccess(Object msg);

	void OnFailed(Object msg);
}
