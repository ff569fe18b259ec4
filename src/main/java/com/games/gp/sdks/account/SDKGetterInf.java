package com.games.gp.sdks.account;

/**
 * The data the SDK asks the game for; implemented on the Unity side.
 */
public interface SDKGetterInf {
	/**
	 * Same signatures as the last three methods of SDKCallbackInf.
	 */
	String getUserData();

	ActivityData GetActivityNeedData();

	String GetActivityNeedDataJson();
}
