package com.games.gp.sdks.account;

/**
 * Shared settings of the account part. The directories are relative to Sysgetter.getPath and end
 * with "/", because callers append file names directly.
 */
public class Constants {
	/** Version of the web page interface, sent as "api" with the page URLs. */
	public static int api = 1;
	/** Log type switches from getLogInit; index type-1, 1 means on. Null until received. */
	public static int[] arrLogInit = null;
	/** The raw getLogInit answer; "" until received. */
	public static String logInitJson = "";
	/** Whether the browser dialog draws its frame. */
	public static boolean isNeedFrame = true;

	/**
	 * The leading dot hides the folder by the usual convention. The path stays relative; callers
	 * put Sysgetter.getPath in front.
	 */
	private static final String ROOT = ".joym/";

	public static String getRecordPath() {
		return ROOT + "record/";
	}

	public static String getWebPagePath() {
		return ROOT + "webpage/";
	}

	public static String getAppIconPath() {
		return ROOT + "icon/";
	}

	public static String getAdPicPath() {
		return ROOT + "adpic/";
	}

	public static String getConfigPath() {
		return ROOT + "config/";
	}

	public static String getAppVideoPath() {
		return ROOT + "video/";
	}
}
