package com.games.gp.sdks.ad.models;

/**
 * Load state of one ad unit; NONE until the first load request.
 */
public enum UnitLoadStatus {
	/**
	 * Every PushItem starts in NONE.
	 */
	NONE,
	LOADING,
	SUCCESS,
	FAILED,
	TIMEOUT
}
