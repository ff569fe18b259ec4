/*
 * Static wrappers that fetch the UserBiz for the given context through getInstance and return
 * whatever its same-named method returns; they keep no state of their own.
 */
package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Static entry to the account functions; everything is done by UserBiz.
 */
public class UserAPI {

	public static User getLastLoginRecord(Context context) {
		return UserBiz.getInstance(context).getLastLoginRecord();
	}

	public static Protocol<User> quickReg(Context context) {
		return UserBiz.getInstance(context).quickReg();
	}

	public static Protocol<User> login(Context context, String username, String password,
									   boolean isAutoLogin, boolean isRememberPwd) {
		return UserBiz.getInstance(context).login(username, password, isAutoLogin, isRememberPwd);
	}
}
