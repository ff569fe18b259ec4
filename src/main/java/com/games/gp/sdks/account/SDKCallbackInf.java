package com.games.gp.sdks.account;

/**
 * Callbacks from the SDK to the game, and the data the SDK asks the game for. The game implements
 * it (GPSDK.initAPI also builds one that forwards to a Unity object).
 */
public interface SDKCallbackInf {
	void onMailCountChanged(int count);

	/**
	 * The reward string of a mail, as the mail box passes it through SDKCallbacks.giveUserReward.
	 */
	void giveUserReward(String reward);

	void reduceUserItems(String items);

	void commonMethod(String method, String args);

	void onGotPackListData(String json);

	void onGotCDKey(String cdkey);

	void jumpPage(String args);

	void UseUIMode(int usePic);

	String getUserData();

	ActivityData GetActivityNeedData();

	String GetActivityNeedDataJson();
}
