package com.games.gp.sdks.account;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * An account as the server and the local records describe it. Times are epoch seconds. Users sort
 * from oldest to newest: by login time, then registration time, then uid.
 */
public class User implements Comparable<User> {
	public int uid;
	public int systemAvatar;
	public int gender;
	public int userType;
	public int type;
	public int score;
	public int province;

	public long joyCoin;
	public long regTime;
	public long loginTime;

	public String username;
	public String password;
	public String nickname;
	public String avatar;
	public String email;
	public String appName;
	public String signature;

	public boolean isAutoLogin;
	public boolean isRememberPwd;
	public boolean isUpdateUsername;
	public boolean isOnline;
	public boolean isGameboxOnline;

	public ArrayList<String> hasSelectInfos;
	public SparseArray<String> playedAppNams;

	@Override
	public int compareTo(User other) {
		// Ties on login time fall to registration time, then uid, so only equal uid, login and
		// registration times compare as 0.
		if (loginTime != other.loginTime) {
			// Compared rather than subtracted, since a long difference cast to int could lose its
			// sign.
			return loginTime < other.loginTime ? -1 : 1;
		}
		if (regTime != other.regTime) {
			return regTime < other.regTime ? -1 : 1;
		}
		return uid < other.uid ? -1 : (uid == other.uid ? 0 : 1);
	}
}
