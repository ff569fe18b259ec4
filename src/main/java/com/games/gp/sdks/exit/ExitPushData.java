package com.games.gp.sdks.exit;

import java.util.ArrayList;

/**
 * Exit promotions from the server: the games shown one at a time in the exit dialog, and the
 * "more games" list.
 */
public class ExitPushData {
	/**
	 * Both lists are null until filled, not empty; check before iterating.
	 */
	public ArrayList<ExitPushItem> items = null;
	public ArrayList<ExitPushItem> mores = null;
}
