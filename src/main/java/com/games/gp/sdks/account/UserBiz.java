/*
 * Keeps the device's record of SDK accounts. It calls UserNet to register or log in, then stores
 * each resulting User as a JSON string in a record store keyed by username, plus one entry naming
 * the last logged-in username. Login copies the caller's password and flags onto the server's User
 * before storing it and publishes it as Global.curAccount, which the update methods later change
 * alongside the stored record. fastLogin reads the last record through UserAPI and picks between
 * logging in with it and quick registration, reporting the outcome through NetChecker. Both store
 * names include URLConfig.getFlag(), so records written under one flag are not seen under another.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.fcm.FCMTokenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UserBiz {

	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_EXPIRED_TIME = "expired_time";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_USER_TYPE = "user_type";
	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_IS_AUTO_LOGIN = "is_auto_login";
	private static final String PARAM_IS_REMEMBER_PWD = "is_remember_pwd";
	private static final String PARAM_JOY_COIN = "joycoin";
	private static final String PARAM_SYSTEM_AVATAR = "system_avatar";
	private static final String PARAM_GENDER = "gender";
	private static final String REG_TIME = "regTime";
	private Context mContext;
	/**
	 * Shared instance returned by getInstance; it is rebuilt only when missing or when its context
	 * is null.
	 */
	private static UserBiz Instance;
	private UserNet accountNet;

	public UserBiz(Context context) {
		mContext = context;
		accountNet = new UserNet();
	}

	/**
	 * A context passed while a usable instance already exists is ignored, so every caller shares
	 * the first context given.
	 */
	public static UserBiz getInstance(Context context) {
		if (Instance == null || Instance.mContext == null) {
			Instance = new UserBiz(context);
		}
		return Instance;
	}

	// 快速注册
	public Protocol<User> quickReg() {
		// A null network result is swapped for an empty Protocol so the body check can run. A
		// registered body is saved and then logged in at once with the server-issued name and
		// password, with auto-login and remember-password both on. The caller therefore gets the
		// login result, not the registration result.
		Protocol<User> protocol = null;
		try {
			protocol = accountNet.quickReg();
			if (protocol == null)
				protocol = new Protocol<User>();
			if (protocol.body != null) {
				// 新注册账号保存到本地
				saveLastLoginUsername(protocol.body.username);
				saveLoginRecord(protocol.body);

				// 注册后登录
				protocol = login(protocol.body.username,
						protocol.body.password, true, true);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// Any exception, including one thrown by the follow-up login, yields an empty Protocol
			// rather than null.
			return new Protocol<User>();
		}
		return protocol;
	}

	// 登录
	public Protocol<User> login(String username, String password,boolean isAutoLogin, boolean isRememberPasswd) {
		Protocol<User> protocol = null;
		try {
			protocol = accountNet.login(username, password);
			if (protocol == null){
				Logger.d("login : " + username + " protocol null");
				protocol = new Protocol<User>();
			}
			else if (protocol.head != null&& protocol.head.status == -1) {
				Logger.d("login : " + username + " not exist");
				deleteLoginRecord(username); // 用户不存在 删除此用户
			}
			if (protocol.body != null) {
				// The server body is overwritten with the caller's username, password and flags
				// and with Global.regTime. That value is set by fastLogin or by
				// parseAccountFromJson, so the stored record reflects what was entered rather than
				// server echoes.
				protocol.body.password = password;
				protocol.body.isAutoLogin = isAutoLogin;
				protocol.body.isRememberPwd = isRememberPasswd;
				protocol.body.regTime = Global.regTime;
				protocol.body.username = username;
				// 登录账号保存到本地
				saveLastLoginUsername(protocol.body.username);
				saveLoginRecord(protocol.body);
				// Set only when a body arrived; a failed login leaves any earlier account in
				// place.
				Global.curAccount = protocol.body;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			protocol = new Protocol<User>();
		}

		try {
			// Runs even after a failed login, because Global.curAccount may still hold an earlier
			// account. Upload exceptions are swallowed so they cannot change the returned
			// protocol.
			if (Global.curAccount != null && DataCenter.isFcm(mContext)) {
				FCMTokenManager.doUploadToken(mContext,"");
			}
		} catch (Exception e) {
		}

		return protocol;

	}

    /**
     * The argument order is new name first, old name second. The stored record for uname must
     * exist, and Global.curAccount must be non-null.
     */
    public void updateUsername(String username, String uname) {
		changeLoginRecord(uname, username, null);
	    Global.curAccount.username = username;
    }
    public void updateNickname(String nickname, String uname, String password) {
	    User record = getLoginRecord(uname);
        // Only a stored password that differs from the given one blocks the change. A record saved
        // without a password (remember-password off) accepts any value. getLoginRecord returns
        // null for an unknown name, so uname must have a record.
        if(record.password != null && !record.password.equals(password)) {
            return;
        }
        record.nickname = nickname;
		changeLoginRecord(uname, record);
	    Global.curAccount.nickname = nickname;
    }
	/**
	 * Keeps the username (null new name) and replaces only the password, in storage and on the
	 * current account.
	 */
	public void updatePassword(String password, String uname) {
		changeLoginRecord(uname, null, password);
		Global.curAccount.password = password;
	}

	/**
	 * Records are keyed by username, so a rename must delete the old key before writing the edited
	 * record under the new one, or the old entry would remain. A null new name or password keeps
	 * the old value.
	 */
	private void changeLoginRecord(String oldUname, String newUname, String newPassword){
		User record = getLoginRecord(oldUname);
		if(newUname == null){
			newUname = oldUname;
		} else {
			record.username = newUname;
		}
		if(newPassword != null){
			record.password = newPassword;
		}
		// deleteLastLoginUsername may repoint the marker at another record; the
		// saveLastLoginUsername call below then overwrites it with the edited name.
		deleteLastLoginUsername();
		deleteLoginRecord(oldUname);
		saveLastLoginUsername(newUname);
		saveLoginRecord(record);
	}
	/**
	 * Writes a whole edited record under its own username after removing the old key. A null
	 * record leaves storage untouched.
	 */
	private void changeLoginRecord(String oldUname, User newRecord){
		if(newRecord == null){
			return;
		}
		deleteLastLoginUsername();
		deleteLoginRecord(oldUname);
		saveLastLoginUsername(newRecord.username);
		saveLoginRecord(newRecord);
	}
	
	
	/**
	 * Null, empty or unparsable input gives null. Keys missing from valid JSON leave the Token's
	 * defaults.
	 */
	private Token convertToToken(String accessToken) {
		try {
			if (accessToken == null || accessToken.equals("")) {
				return null;
			}
			JSONObject json = new JSONObject(accessToken);
			Token token = new Token();
			if (json.has(PARAM_TOKEN)) {
				token.value = json.getString(PARAM_TOKEN);
			}
			if (json.has(PARAM_EXPIRED_TIME)) {
				token.expiredTime = json.getLong(PARAM_EXPIRED_TIME);
			}
			return token;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Inverse of convertToToken; a null token or a JSON error gives null.
	 */
	private String convertToString(Token token) {
		if (token != null) {
			try {
				JSONObject json = new JSONObject();
				json.put(PARAM_TOKEN, token.value);
				json.put(PARAM_EXPIRED_TIME, token.expiredTime);
				return json.toString();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		return null;
	}

	// 保存本地最近一次登录账号
	private void saveLastLoginUsername(String username) {
		// The marker is key "spllu" in a store named "spv_" plus the flag.
		// deleteLastLoginUsername, getLastLoginUsername and clearAllLoginRecord repeat these names
		// and must stay in step.
		final String SHARED_LAST_LOGIN_ACCOUNT = "spv_" + URLConfig.getFlag();
		final String LAST_LOGIN_ACCOUNT = "spllu";
		RecordUtil.writeRecord(mContext, SHARED_LAST_LOGIN_ACCOUNT,
				LAST_LOGIN_ACCOUNT, username);
	}

	// 保存登录账号信息
	public void saveLoginRecord(User account) {
		// Replaces any earlier entry for the same username and also sets the last-login marker. A
		// null account is ignored.
		if (account != null) {
			final String SHARED_LOGIN_RECORD_ACCOUNT = "splr_"
					+ URLConfig.getFlag();
			RecordUtil.writeRecord(mContext, SHARED_LOGIN_RECORD_ACCOUNT,
					account.username, convertToAccountJsonStr(account));
			saveLastLoginUsername(account.username);
		}
	}

	public User getLoginRecord(String username) {
		// A null or empty name returns null without reading storage; otherwise all records are
		// decoded and scanned for an exact match.
		if (username == null || username.equals("")) {
			return null;
		}

		ArrayList<User> records = getLoginRecords();
		if (records != null && records.size() > 0) {
			for (User acc : records) {
				if (acc.username.equals(username)) {
					return acc;
				}
			}
		}
		return null;
	}

	// 读取登录账号信息
	public ArrayList<User> getLoginRecords() {
		// Returns null, not an empty list, when the store has no entries. Entries whose JSON fails
		// to decode are dropped.
		ArrayList<User> accounts = new ArrayList<User>();
		final String SHARED_LOGIN_RECORD_ACCOUNT = "splr_"
				+ URLConfig.getFlag();
		HashMap<String, String> records = RecordUtil.readAllRecord(mContext,
				SHARED_LOGIN_RECORD_ACCOUNT);
		if (records != null && records.size() > 0) {
			Set<Map.Entry<String, String>> entrys = records.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
			String accRecord = null;
			User accTemp = null;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                accRecord = entry.getValue();
                accTemp = convertToAccount(accRecord);
                if (accTemp != null) {
                    accounts.add(accTemp);
                }
            }
            // Sorted by User's natural order; deleteLastLoginUsername relies on this when it takes
            // the last element.
            Collections.sort(accounts);
            return accounts;
        }
		return null;
	}

	/**
	 * Missing keys keep User defaults, except avatar, which becomes an empty string. A malformed
	 * string gives null.
	 */
	private User convertToAccount(String accountJsonStr) {
		try {
			JSONObject json = new JSONObject(accountJsonStr);
			User acc = new User();

			if (json.has(PARAM_UID)) {
				acc.uid = json.getInt(PARAM_UID);
			}
			if (json.has(PARAM_IS_AUTO_LOGIN)) {
				acc.isAutoLogin = json.getBoolean(PARAM_IS_AUTO_LOGIN);
			}
			if (json.has(PARAM_IS_REMEMBER_PWD)) {
				acc.isRememberPwd = json.getBoolean(PARAM_IS_REMEMBER_PWD);
			}
			if (json.has(PARAM_JOY_COIN)) {
				acc.joyCoin = json.getLong(PARAM_JOY_COIN);
			}
			if (json.has(PARAM_AVATAR)) {
				acc.avatar = json.getString(PARAM_AVATAR);
			} else {
				acc.avatar = "";
			}
			if (json.has(PARAM_SYSTEM_AVATAR)) {
				acc.systemAvatar = json.getInt(PARAM_SYSTEM_AVATAR);
			}
			if (json.has(PARAM_NICKNAME)) {
				acc.nickname = json.getString(PARAM_NICKNAME);
			}
			if (json.has(PARAM_USERNAME)) {
				acc.username = json.getString(PARAM_USERNAME);
			}
			if (json.has(PARAM_GENDER)) {
				acc.gender = json.getInt(PARAM_GENDER);
			}

			if (json.has(PARAM_USER_TYPE)) {
				acc.userType = json.getInt(PARAM_USER_TYPE);
			}

			if (json.has(PARAM_EMAIL)) {
				acc.email = json.getString(PARAM_EMAIL);
			}

			// The password is read only when the stored remember flag is set. This matches
			// convertToAccountJsonStr, which writes it only in that case.
			if (acc.isRememberPwd) {
				if (json.has(PARAM_PASSWORD)) {
					acc.password = json.getString(PARAM_PASSWORD);
				}
			}
			
			if(json.has(REG_TIME)){
				acc.regTime = json.getLong(REG_TIME);
			}
			return acc;
		} catch (Exception e) {
			Logger.d("将Json字符串转换为Account类异常");
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * A null or empty avatar, nickname or email is left out, so on read these come back as an
	 * empty avatar and a null nickname or email. A JSON error returns null.
	 */
	private String convertToAccountJsonStr(User acc) {
		try {
			JSONObject json = new JSONObject();
			json.put(PARAM_UID, acc.uid);
			json.put(PARAM_IS_REMEMBER_PWD, acc.isRememberPwd);
			json.put(PARAM_IS_AUTO_LOGIN, acc.isAutoLogin);
			json.put(PARAM_JOY_COIN, acc.joyCoin);
			if (acc.avatar != null && !"".equals(acc.avatar)) {
				json.put(PARAM_AVATAR, acc.avatar);
			}
			json.put(PARAM_SYSTEM_AVATAR, acc.systemAvatar);
			if (acc.nickname != null && !"".equals(acc.nickname)) {
				json.put(PARAM_NICKNAME, acc.nickname);
			}
			json.put(PARAM_USERNAME, acc.username);
			json.put(PARAM_GENDER, acc.gender);
			json.put(PARAM_USER_TYPE, acc.userType);
			if (acc.email != null && !"".equals(acc.email)) {
				json.put(PARAM_EMAIL, acc.email);
			}
			if (acc.isRememberPwd) {
				json.put(PARAM_PASSWORD, acc.password);
			}
			json.put(REG_TIME, acc.regTime);
			return json.toString();
		} catch (Exception e) {
			Logger.d("将Account类转换为Json字符串异常");
			Logger.printStackTrace(e);
		}
		return null;
	}


    // 删除最近一次登录账号
    public void deleteLastLoginUsername() {
        // After removing the marker, it is pointed at the last record in sorted order. The marker
        // stays cleared only when no records remain.
        final String SHARED_LAST_LOGIN_ACCOUNT = "spv_" + URLConfig.getFlag();
        final String LAST_LOGIN_ACCOUNT = "spllu";
        RecordUtil.removeRecord(mContext, SHARED_LAST_LOGIN_ACCOUNT, LAST_LOGIN_ACCOUNT);
        ArrayList<User> users = getLoginRecords();
        if (users != null && users.size() > 0) {
            User last = users.get(users.size() - 1);
            if (last != null) {
                saveLastLoginUsername(last.username);
            }
        }
        Logger.d("deleteLastLoginUsername and replace lastLoginRecord");
    }

    public User getLastLoginRecord() {
        String uname = getLastLoginUsername();
        return getLoginRecord(uname);
    }

    /**
     * The record is removed before the marker check, so deleteLastLoginUsername, which picks a
     * replacement from the remaining records, cannot choose the removed name.
     */
    public void deleteLoginRecord(String username) {
        final String SHARED_LOGIN_RECORD_ACCOUNT = "splr_" + URLConfig.getFlag();
        RecordUtil.removeRecord(mContext, SHARED_LOGIN_RECORD_ACCOUNT, username);
        String lastLoginUser = getLastLoginUsername();
        if (lastLoginUser != null && lastLoginUser.equals(username)) {
            deleteLastLoginUsername();
        }
    }

    public String getLastLoginUsername() {
        final String SHARED_LAST_LOGIN_ACCOUNT = "spv_" + URLConfig.getFlag();
        final String LAST_LOGIN_ACCOUNT = "spllu";
        return RecordUtil.readRecord(mContext, SHARED_LAST_LOGIN_ACCOUNT, LAST_LOGIN_ACCOUNT);
    }

    // 清空登录过的所有账号
    public void clearAllLoginRecord() {
        // Removes every stored record and the last-login marker. Nothing is repointed, so
        // getLastLoginRecord then returns null.
        final String SHARED_LOGIN_RECORD_ACCOUNT = "splr_" + URLConfig.getFlag();
        RecordUtil.clearRecord(mContext, SHARED_LOGIN_RECORD_ACCOUNT);
        final String SHARED_LAST_LOGIN_ACCOUNT = "spv_" + URLConfig.getFlag();
        final String LAST_LOGIN_ACCOUNT = "spllu";
        RecordUtil.removeRecord(mContext, SHARED_LAST_LOGIN_ACCOUNT, LAST_LOGIN_ACCOUNT);
    }
    public Protocol<User> fastLogin() {
        // With no stored last record it registers, which also logs in. Otherwise it logs in with
        // the stored name, password and flags. A failure is reported only while the device has
        // network.
        Protocol<User> protocol = new Protocol<User>();

        protocol.body = UserAPI.getLastLoginRecord(mContext);

        if (protocol.body == null) {
            Logger.d("fastLogin : reg");
            protocol = UserAPI.quickReg(mContext);
            if (protocol != null && protocol.body != null) {
                NetChecker.SendRegResult(true);
            } else if(Sysgetter.isNetWorking()) {
                NetChecker.SendRegResult(false);
            }
        } else {
			// Set before login so login() copies the stored registration time onto the refreshed
			// record.
			Global.regTime = protocol.body.regTime;
            Logger.d("fastLogin : login use local uname : " + protocol.body.username);
            protocol = UserAPI.login(mContext, protocol.body.username, protocol.body.password,
                    protocol.body.isAutoLogin, protocol.body.isRememberPwd);
            if(protocol != null && protocol.body != null) {
                NetChecker.SendLoginResult(true);
            } else if(Sysgetter.isNetWorking()) {
                NetChecker.SendLoginResult(false);
            }
        }
        return protocol;
    }


	public String updateUser(String nickname, String phone, String token) {
		// Returns the raw response body, or an empty string when UserNet's request fails.
		return accountNet.updateUser(nickname, phone, token);
	}

	public boolean onFCMTokenRefresh(String token) {
		// True only when the server replies with status 1.
		return accountNet.onFCMTokenRefresh(token);
	}
}
