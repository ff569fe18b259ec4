/*
 * Builds the HTTP requests for quick registration, login, profile update and push-token upload,
 * and turns JSON responses into Protocol and User objects. quickReg and login both go through
 * postAccount, which parses the response head and, only for a positive status, fills a User via
 * parseAccountFromJson. That parser also writes regTime and login time into Global. Login also
 * sends a hashed password, counters kept in the app's SharedPreferences, and an id read from an
 * attribution content provider. The protocol field is what quickReg and postAccount return on
 * failure; only quickReg's catch assigns it.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNet extends BaseNet {
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_EXPIRED_TIME = "expired_time";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_USER_TYPE = "user_type";
	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_JOY_COIN = "coin";
	private static final String PARAM_SYSTEM_AVATAR = "system_avatar";
	private static final String PARAM_GENDER = "gender";

	private static final String PARAM_GAMEBOX_ONLINE = "gamebox";
	private static final String PARAM_HAS_SELECT_INFOS = "ziliao";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_ID = "id";
	private static final String REG_TIME = "regTime";
	private static final String LOGIN_TIME = "time";

	private static final String PARAM_CHANNEL = "channel";

	private static final String PARAM_PROVINCE = "city";

	private static final String LOGIN_TYPE = "loginType";

	/**
	 * Fallback result for the failure paths. It stays null until quickReg fails once, and from
	 * then on postAccount failures return that same empty Protocol.
	 */
	private Protocol<User> protocol = null;

	private JSONObject getRegExtraParams() {
		// Each value is added in its own try, so one failure drops only that key. An operator code
		// shorter than three characters throws on substring, losing mcc but keeping the operator
		// name already put.
		JSONObject params = new JSONObject();
		try {
			params.put("ATTRIBUTION_ID", getFbId(AdSDKApi.GetContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("densityDpi", "" + Sysgetter.getDisplayMetrics().density);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("BuildManufacturee", android.os.Build.MANUFACTURER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("buildVersionnRelease",
					android.os.Build.VERSION.RELEASE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("locale", Locale.getDefault().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("buildId", android.os.Build.ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			params.put("networkOperatorName", tm.getNetworkOperatorName());
			params.put("mcc", tm.getNetworkOperator().substring(0, 3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	// 快速注册
	public Protocol<User> quickReg() {
		try {
			// Registration sends only the device extras built above.
			return postAccount("https://api.sdk-host.example/user/quickReg", getRegExtraParams());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			protocol = new Protocol<User>();
		}
		return protocol;
	}

	/**
	 * Gives the calendar-day difference date2 minus date1 in the default time zone. In the same
	 * year it subtracts day-of-year values. Otherwise it adds 366 for each leap year (divisible by
	 * 4 but not 100, or by 400) and 365 for every other year from year1 up to, but not including,
	 * year2, then adds day2 - day1. Example: day 360 of a non-leap year to day 5 of the next year
	 * gives 365 + (5 - 360) = 10.
	 */
	public static int differentDays(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		int day1 = cal1.get(Calendar.DAY_OF_YEAR);
		int day2 = cal2.get(Calendar.DAY_OF_YEAR);

		int year1 = cal1.get(Calendar.YEAR);
		int year2 = cal2.get(Calendar.YEAR);
		if (year1 != year2) // 不同年
		{
			int timeDistance = 0;
			for (int i = year1; i < year2; i++) {
				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) // 闰年
				{
					timeDistance += 366;
				} else // 不是闰年
				{
					timeDistance += 365;
				}
			}
			return timeDistance + (day2 - day1);
		} else // 同一年
		{
			return day2 - day1;
		}
	}

	public String getFbId(Context context) {
		// Reads the "aid" column of the first row from an attribution content provider. A missing
		// resolver, provider or row gives an empty string, and any exception returns whatever was
		// read before it.
		String fbId = "";
		try {
			ContentResolver contentResolver = context.getContentResolver();
			if (contentResolver == null) {
				return "";
			}
			Uri ATTRIBUTION_ID_CONTENT_URI = Uri
					.parse("content://com.facebook.katana.provider.AttributionIdProvider");
			final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
			String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
			Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI,
					projection, null, null, null);
			if (c == null) {
				return "";
			}
			if (!c.moveToFirst()) {
				c.close();
				return "";
			}
			fbId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
			c.close();
			Logger.e("fbId==" + fbId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fbId;
	}

	private int getLoginDays(Context context) {
		// Each call raises the total login counter by one. The day counter rises only when today's
		// key differs from the stored one, so it counts distinct days with a login, not
		// consecutive days. The key joins Date's year minus 1900, zero-based month and day of
		// month with underscores. It returns the updated day count, or 0 if the first read throws.
		int loginDays = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			loginDays = sp.getInt("loginDays_sdk_", 0);
			int loginTimes = sp.getInt("loginTimes_sdk_", 0);
			loginTimes += 1;

			Date date = new Date();
			String today = date.getYear() + "_" + date.getMonth() + "_"
					+ date.getDate();
			String last_login_time = sp.getString("last_login_day_", "");
			SharedPreferences.Editor editor = sp.edit();
			if (!today.equals(last_login_time)) {
				loginDays++;

				editor.putString("last_login_day_", today);
				editor.putInt("loginDays_sdk_", loginDays);
			}
			editor.putInt("loginTimes_sdk_", loginTimes);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginDays;
	}

	private int getLoginTimesToday(Context context) {
		// Reads the running total that getLoginDays increments; nothing here resets it per day. It
		// returns 1 only when the read throws.
		try {
			SharedPreferences sp = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			return sp.getInt("loginTimes_sdk_", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * The password is sent only as the digest from Tools.MD5, and channel is always "1". Any
	 * exception returns null, which UserBiz.login replaces with an empty Protocol.
	 */
	public Protocol<User> login(String username, String password) {
		try {
			Activity context = AdSDKApi.GetContext();
			JSONObject params = new JSONObject();
			params.put(PARAM_USERNAME, username);
			params.put(LOGIN_TYPE, String.valueOf(Global.loginType));
			params.put(PARAM_PASSWORD, Tools.MD5(password));
			// Read before getLoginDays increments the counter, so the value sent leaves out the
			// current login: the third login sends times=2.
			params.put("times", "" + getLoginTimesToday(context));
			params.put("loginDays", "" + getLoginDays(context));
			params.put("fbId", getFbId(context));
			// Has its own try so a failed FCM check sends no fcm key but does not abort the login.
			try {
				params.put("fcm", DataCenter.isFcm(context) ? "1" : "0");
			} catch (Exception e) {
			}
			params.put(PARAM_CHANNEL, String.valueOf(1));
			return postAccount("https://api.sdk-host.example/user/login", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	private Protocol<User> postAccount(String url, JSONObject params) {

		try {

			// The response is parsed twice: one copy has the password removed for the log, the
			// other keeps it for parsing.
			String jsonResult = HttpClientUtil.postString(url, "", params);
			JSONObject json = new JSONObject(jsonResult);
			// 日志中不输出密码
			JSONObject logJson = new JSONObject(jsonResult);
			logJson.remove(PARAM_PASSWORD);
			Logger.d("login - result " + logJson.toString());
			Protocol<User> result = new Protocol<User>();
			result.head = parseProtocolHead(json);
			// A body is filled only for a positive status, so -1 or 0 gives a Protocol with a head
			// and a null body. Network or JSON failures fall through to the protocol field, which
			// may be null.
			if (result.head != null && result.head.status > 0) {
				result.body = parseAccountFromJson(json);
			}
			return result;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return protocol;
	}

	private User parseAccountFromJson(JSONObject json) {
		try {
			User acc = new User();

			// "id" takes precedence over "uid" when both are present.
			if (json.has(PARAM_ID)) {
				acc.uid = json.getInt(PARAM_ID);
			} else if (json.has(PARAM_UID)) {
				acc.uid = json.getInt(PARAM_UID);
			}

			if (json.has(PARAM_USERNAME)) {
				acc.username = json.getString(PARAM_USERNAME);
			}
			if (json.has(PARAM_NICKNAME)) {
				acc.nickname = json.getString(PARAM_NICKNAME);
			}

			if (json.has(PARAM_USER_TYPE)) {
				acc.userType = json.getInt(PARAM_USER_TYPE);
			}

			if (json.has(PARAM_AVATAR)) {
				acc.avatar = json.getString(PARAM_AVATAR);
			}

			if (json.has(PARAM_JOY_COIN)) {
				acc.joyCoin = json.getLong(PARAM_JOY_COIN);
			}
			if (json.has(PARAM_SYSTEM_AVATAR)) {
				acc.systemAvatar = json.getInt(PARAM_SYSTEM_AVATAR);
			}

			if (json.has(PARAM_GENDER)) {
				acc.gender = json.getInt(PARAM_GENDER);
			}

			if (json.has(PARAM_TYPE)) {
				acc.type = json.getInt(PARAM_TYPE);
			}

			if (json.has(PARAM_PASSWORD)) {
				acc.password = json.getString(PARAM_PASSWORD);
			}

			if (json.has(PARAM_EMAIL)) {
				acc.email = json.getString(PARAM_EMAIL);
			}

			// "ziliao" lists field names. An entry equal to "username" sets isUpdateUsername. A
			// parse error keeps the entries added so far and the rest of the account.
			if (json.has(PARAM_HAS_SELECT_INFOS)) {
				acc.hasSelectInfos = new ArrayList<String>();
				JSONArray array = null;
				try {
					array = json.getJSONArray(PARAM_HAS_SELECT_INFOS);
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							String hasSelectName = array.getString(i);
							if (hasSelectName.equals(PARAM_USERNAME)) {
								acc.isUpdateUsername = true;
							}
							acc.hasSelectInfos.add(hasSelectName);
						}
					}
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}

			}

			if (json.has("online")) {
				// Any non-zero value counts as online; the same rule applies to "gamebox" below.
				acc.isOnline = json.getInt("online") != 0;
			}

			if (json.has(PARAM_GAMEBOX_ONLINE)) {
				acc.isGameboxOnline = json.getInt(PARAM_GAMEBOX_ONLINE) != 0;
			}

			if (json.has("appname")) {
				acc.appName = json.getString("appname");
			}

			if (json.has("appList")) {
				// Keys are parsed as integers. A non-numeric key throws and stops filling the map,
				// keeping earlier entries.
				acc.playedAppNams = new SparseArray<>();
				JSONObject jsonObject = null;
				try {
					jsonObject = json.getJSONObject("appList");
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String appId = iterator.next();
						Object jsonValue = jsonObject.get(appId);
						acc.playedAppNams.put(Integer.parseInt(appId), jsonValue.toString());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			if (json.has("score")) {
				acc.score = json.getInt("score");
			}
			if (json.has("autograph")) {
				acc.signature = json.getString("autograph");
			}
			if (json.has(PARAM_PROVINCE)) {
				acc.province = json.getInt(PARAM_PROVINCE);
			}

			// Parsing writes Global.regTime as a side effect; UserBiz.login then copies it onto
			// the stored record.
			if (json.has(REG_TIME)) {
				acc.regTime = json.getLong(REG_TIME);
				Global.regTime = json.getLong(REG_TIME);
			}

			if (json.has(LOGIN_TIME)) {
				acc.loginTime = json.getLong(LOGIN_TIME);
				// The server's login time is also kept in Global.curTime.
				Global.curTime = acc.loginTime;
			}

			return acc;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	// 常用功能接口
	public String updateUser(String nickname, String phone, String token) {
		// Returns the raw response string, or an empty string if building or sending the request
		// throws.
		try {
			JSONObject params = new JSONObject();
			params.put(PARAM_NICKNAME, nickname);
			params.put("phone", phone);
			params.put(PARAM_TOKEN, token);
			return HttpClientUtil.postString(
					"https://api.sdk-host.example/user/updateUser", "", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean onFCMTokenRefresh(String token) {

		// The default time zone ID is sent with the token. A missing "status" counts as 0, so only
		// an explicit 1 returns true.
		TimeZone tz = TimeZone.getDefault();

		try {
			JSONObject params = new JSONObject();
			params.put("token", token);
			params.put("timezone", tz.getID());

			String jsonResult = HttpClientUtil.postString(
					"https://api.sdk-host.example/push/fcmUploadToken", "", params);
			JSONObject json = new JSONObject(jsonResult);

			if (json.optInt("status", 0) == 1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
