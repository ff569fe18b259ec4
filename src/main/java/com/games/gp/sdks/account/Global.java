package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Process-wide state of the SDK. Times are epoch seconds as the server sends them.
 */
public class Global {
	/** The game's activity; set by SDKMainActivity, the shell or GPSDK.initAPI. */
	public static Context gameContext = null;
	/** The logged-in account, set by a successful login. */
	public static User curAccount = null;
	/** Server time of the last login. */
	public static long curTime = 0;
	/** Registration time of the current account. */
	public static long regTime = 0;
	/** -1 until resolved by PlaneBiz.getLoginType. */
	public static int loginType = -1;
	/** Negative until read from the game's configuration. */
	public static int appId = -1;
	/** Whether the server asked for the full-page promotion. */
	public static boolean isShowFullPage = false;
}
