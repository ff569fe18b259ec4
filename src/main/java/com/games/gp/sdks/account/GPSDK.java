/*
 * Static entry point that a Unity game calls to reach the SDK's services: start-up, account data,
 * game-server requests, Facebook sharing, push scheduling and remote config. Server work mostly
 * runs on a new Thread per call, and the result string goes back to Unity through
 * UnityHelper.UnitySendMessage, either to a caller-named object or to the fixed "SDKLinkUI"
 * object. Work that must touch the UI is posted as a message code to a per-Activity Handler from
 * getHandler, which runs it on the main looper. State is shared through Global (gameContext,
 * curAccount, appId) and static flags here. initAPI must run first, because most calls cast and
 * use Global.gameContext, which only initAPI sets here.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.PlatManager;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.ui.ComplaintDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class GPSDK {
	public static final int MSG_SHOW_TOAST = 100;
	private static final int MSG_SHOW_INIT_AD = 8;
	private static final int MSG_SHOW_EXIT = 11;
	private static final int MSG_SHOW_MAIL = 12;
	private static final int MSG_SHOW_FULL_PAGE = 31;
	private static final int MSG_CREATE_SHORT_CUT = 32;
	private static boolean isInitalized = false;
	/**
	 * True while a fastLogin call is in progress, so a second concurrent call returns null instead
	 * of logging in twice.
	 */
	private static boolean isLoging = false;
	/**
	 * Counts fastLogin attempts made while the network was up; see fastLogin for how it caps
	 * retries.
	 */
	private static int tryLoginTimes = 0;
	/**
	 * Makes getAdPage one-shot for the life of the process.
	 */
	private static boolean hasRequestedAdPage = false;
	public static boolean staIshorizontal = false;

	/**
	 * Unity-facing overload: builds an SDKCallbackInf whose event methods forward to the Unity
	 * object infImplName, using the interface method name as the Unity method name, then delegates
	 * to the main initAPI. An empty or null infImplName silently drops every event. The data
	 * queries go to getter instead and return "" (or null for GetActivityNeedData) when no getter
	 * was given.
	 */
	public static void initAPI(Activity context, boolean isHorizontal,
							   final SDKGetterInf getter, final String infImplName) {
		initAPI(context, isHorizontal, new SDKCallbackInf() {

			@Override
			public void onMailCountChanged(int count) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName,
						"onMailCountChanged", count + "");
			}

			@Override
			public void giveUserReward(String reward) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "giveUserReward",
						reward);
			}

			@Override
			public void reduceUserItems(String items) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "reduceUserItems",
						items);
			}

			@Override
			public void commonMethod(String method, String args) {
				if (TextUtils.isEmpty(infImplName))
					return;
				// Unity receives one string, so method name and arguments are packed as
				// {"method":..., "param":...}; a failure while building it is swallowed and
				// whatever was built is still sent.
				JSONObject obj = new JSONObject();
				try {
					obj.put("method", method);
					obj.put("param", args);
				} catch (Exception e) {
				}
				UnityHelper.UnitySendMessage(infImplName, "commonMethod",
						obj.toString());
			}

			@Override
			public void onGotPackListData(String json) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "onGotPackListData",
						json);
			}

			@Override
			public void onGotCDKey(String cdkey) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "onGotCDKey", cdkey);
			}

			@Override
			public void jumpPage(String args) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "jumpPage", args);
			}

			@Override
			public String getUserData() {
				if (getter == null)
					return "";
				return getter.getUserData();
			}

			@Override
			public ActivityData GetActivityNeedData() {
				if (getter == null)
					return null;
				return getter.GetActivityNeedData();
			}

			@Override
			public String GetActivityNeedDataJson() {
				if (getter == null)
					return "";
				return getter.GetActivityNeedDataJson();
			}

			@Override
			public void UseUIMode(int usePic) {
				if (TextUtils.isEmpty(infImplName))
					return;
				UnityHelper.UnitySendMessage(infImplName, "UseUIMode", "" + usePic);
			}


		});
	}

	/**
	 * Main start-up. The callback interface is stored before any work starts so that events raised
	 * by login, packs or ads can reach it. The background thread runs fastLogin, then loads the
	 * global parameters, then requests the start-up pages, strictly in that order. Ad and payment
	 * init run on the calling thread.
	 */
	public static void initAPI(final Activity context, boolean isHorizontal,
							   final SDKCallbackInf infImpl) {
		Log.e("Unity", "initAPI " + isHorizontal);
		staIshorizontal = isHorizontal;
		Logger.initLog(context);
		SDKCallbacks.mInf = infImpl;
		// Only the first Activity passed is kept; a later initAPI call leaves Global.gameContext
		// pointing at the first one.
		if (Global.gameContext == null) {
			Global.gameContext = context;
		}
		getAppId();
		// -1 marks the login type as unresolved, so PlaneBiz is asked only once.
		if (Global.loginType == -1) {
			Global.loginType = PlaneBiz.getInstance().getLoginType();
		}
		// Creates and caches the Handler for this Activity on its main looper before the
		// background thread can post to it.
		getHandler(context);
		new Thread() {
			@Override
			public void run() {
				// 启动尝试登录线程
				fastLogin();
				// 启动获取全局参数线程
				AllParamBiz.getInstance(Global.gameContext).getAllParam(
						getToken());
				// The start-up pages need the global parameters (ad list, full-page flag).
				getAdPage();
			}

		}.start();
		AdSDKApi.initAd(context);
		Payment.InitPay(context);
		getPacksList();
		// Posts to the handler of Global.gameContext, which can be an earlier Activity than
		// context if initAPI ran more than once.
		getHandler((Activity) Global.gameContext).sendEmptyMessage(
				MSG_CREATE_SHORT_CUT);
	}

	/**
	 * Lazily parses the app id into Global.appId while it is still negative; for example "123"
	 * becomes 123 and later calls return it without parsing. On a parse failure the value stays as
	 * it was and that value is returned.
	 */
	public static int getAppId() {
		try {
			if (Global.appId < 0) {
				Global.appId = Integer.valueOf(Utils.getAppId(AdSDKApi
						.GetContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Global.appId;
	}


	// ---------------Account Start ---------------
	public static String getNickName() {
		Logger.i("getNickNameT()");
		String nick = "";
		// Prefers the logged-in account and falls back to the last saved login record;
		// String.valueOf turns a null nickname into "null".
		User current = Global.curAccount;
		if (current == null) {
			current = new UserBiz(Global.gameContext).getLastLoginRecord();
		}
		if (current != null) {
			nick = String.valueOf(current.nickname);
		}
		return nick;
	}

	/**
	 * Runs the update on a background thread, updates the local nickname only if the server
	 * reports success, then passes the raw response to the "SDKLinkUI" method named by callback.
	 */
	public static void updateUserInfo(final String phone,
									  final String nickname, final String callback) {
		Logger.i("updateUserInfo");
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				String response = new UserBiz(Global.gameContext).updateUser(
						nickname, phone, token);
				synLocalNickname(response, nickname);
				UnityHelper.UnitySendMessage("SDKLinkUI", callback, response);
			}
		}.start();
	}

	/**
	 * Saves the new nickname locally only when the response is JSON with a positive "status"; for
	 * example {"status":1} saves it, while {"status":0}, a missing status or non-JSON text leaves
	 * it unchanged. It edits Global.curAccount in place when set, otherwise the last login record,
	 * then persists that record.
	 */
	private static void synLocalNickname(String response, String nickname) {
		try {
			JSONObject dataJson = new JSONObject(response);
			if (!dataJson.has("status")) {
				return;
			}
			int status = dataJson.getInt("status");
			if (status <= 0) {
				return;
			}
			User current = Global.curAccount;
			if (current == null) {
				current = new UserBiz(Global.gameContext).getLastLoginRecord();
			}
			if (current == null) {
				return;
			}
			current.nickname = nickname;
			new UserBiz(Global.gameContext).saveLoginRecord(current);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns the empty string, so every request here that passes getToken() sends "".
	 */
	public static String getToken() {
		return "";
	}

	public static String getChannelId() {
		Logger.i("getChannelId()");
		return Utils.getChannelId(Global.gameContext);
	}

	/**
	 * Same account fallback as getNickName; any exception yields "".
	 */
	public static String getUid() {
		String uid = "";
		try {
			User current = Global.curAccount;
			if (current == null) {
				current = new UserBiz(Global.gameContext).getLastLoginRecord();
			}
			if (current != null) {
				uid = String.valueOf(current.uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	// --------------Account End -----------------

	// --------------Plane Start ---------------

	public static void getCDKey(String cdkey) {
		Logger.i("getCDKeyT cdkey=" + cdkey);
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				SDKCallbacks
						.onGotCDKey(PlaneBiz.getInstance().getCDKey(token, cdkey));
			}
		}.start();
	}

	/**
	 * Like getCDKey, but the result goes to OnResult on the given object instead of through the
	 * shared callback interface.
	 */
	public static void getCDKeyWithCallback(final String cdkey,
											final String callbackObjectName) {
		Logger.i("getCDKeyWithCallback cdkey=" + cdkey);
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				String cdkeyResult = PlaneBiz.getInstance()
						.getCDKey(token, cdkey);
				UnityHelper.UnitySendMessage(callbackObjectName, "OnResult",
						cdkeyResult);
			}
		}.start();
	}


	/**
	 * The flag is set before the network check, so a call made while offline still uses up the
	 * only request. The init ad needs the network; the full page depends only on
	 * Global.isShowFullPage.
	 */
	public static void getAdPage() {
		if (hasRequestedAdPage)
			return;
		hasRequestedAdPage = true;
		Logger.i("getAdPage()");
		if (!Sysgetter.isNetWorking()) {
			Logger.i("GameAd no net");
		} else
			getHandler((Activity) Global.gameContext).sendEmptyMessage(
					MSG_SHOW_INIT_AD);
		if (Global.isShowFullPage) {
			getHandler((Activity) Global.gameContext).sendEmptyMessage(
					MSG_SHOW_FULL_PAGE);
		}
	}

	/**
	 * The pack list string goes to SDKCallbacks.onGotPackListData from the background thread.
	 */
	private static void getPacksList() {
		Logger.i("getPacksList");
		new Thread() {
			@Override
			public void run() {
				String packs = PlaneBiz.getInstance().getPacksList();
				SDKCallbacks.onGotPackListData(packs);
			}
		}.start();
	}

	/**
	 * This and the next two rank calls run on a background thread and send the raw result to the
	 * "SDKLinkUI" method named by callbackName.
	 */
	public static void uploadRankScoreT(final int score, final String callbackName) {
		Logger.i("uploadRankScoreT:" + score + " , " + callbackName);
		new Thread() {
			@Override
			public void run() {
				String result = PlaneBiz.getInstance().uploadRankScore(score);
				Logger.i("uploadRankScoreT result:" + result);
				UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, result);
			}
		}.start();
	}

	public static void getRanksDataT(final String callbackName) {
		Logger.i("getRanksDataT:" + callbackName);
		new Thread() {
			@Override
			public void run() {
				String result = PlaneBiz.getInstance().getRanksData();
				Logger.i("getRanksDataT result:" + result);
				UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, result);
			}
		}.start();
	}

	public static void uploadUserRankDataT(final String callbackName) {
		Logger.i("uploadUserRankDataT:" + callbackName);
		new Thread() {
			@Override
			public void run() {
				String result = PlaneBiz.getInstance().uploadUserRankData();
				Logger.i("uploadUserRankDataT result:" + result);
				UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, result);
			}
		}.start();
	}

	public static void getDynamicChargeConfig(final String callObjectName) {
		Logger.i("getDynamicChargeConfig:" + callObjectName);
		new Thread() {
			@Override
			public void run() {
				String result = PlaneBiz.getInstance().getDynamicChargeConfig();
				Logger.i("getDynamicChargeConfig result:" + result);
				UnityHelper.UnitySendMessage(callObjectName, "OnResult", result);
			}
		}.start();
	}

	/**
	 * Keeps the listener in a shared static field, replacing any earlier one, and posts
	 * MSG_SHOW_EXIT to the game Activity's handler.
	 */
	private static void showExitGame(final OnExitGameListener mListener) {
		Logger.i("showExitGame");
		GPSDK.mListener = mListener;
		Message msg = new Message();
		msg.what = MSG_SHOW_EXIT;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	private static OnExitGameListener mListener;

	public static void showMailDialog(final MailCloseListener mailListener) {
		// The listener is stored before the message is sent, so it is already in place when the
		// mail dialog is built on the main thread.
		SDKCallbacks.mMailListener = mailListener;
		Message msg = new Message();
		msg.what = MSG_SHOW_MAIL;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	public static int getNeverReadMailNum() {
		Logger.i("getNeverReadMailNum");
		return MailBiz.getInstance().getNeverReadMailNum();
	}

	/**
	 * Can be called from any thread; the text travels in msg.obj and the handler shows it on the
	 * main looper.
	 */
	public static void showToastT(String message) {
		Logger.i("showToastT " + message);
		Message msg = new Message();

		msg.obj = message;
		msg.what = MSG_SHOW_TOAST;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	@Deprecated
	public static String getLogInit() {
		// Returns the cached Constants.logInitJson when it is not empty; otherwise asks PlaneBiz.
		if (!"".equals(Constants.logInitJson)) {
			return Constants.logInitJson;
		}
		return PlaneBiz.getInstance().getLogInit();
	}

	/**
	 * Keeps one Handler per Activity in handlers. Each is bound to that Activity's main looper, so
	 * handleMessage runs on the UI thread whatever thread sent the message. The cases build their
	 * UI with Global.gameContext, not with the Activity used as the key.
	 */
	public static Handler getHandler(final Activity context) {
		Handler handler = handlers.get(context);
		if (handler == null) {
			handler = new Handler(context.getMainLooper()) {
				@SuppressWarnings("deprecation")
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_SHOW_TOAST:
							// The toast text comes from msg.obj, so senders of MSG_SHOW_TOAST must
							// set obj.
							Toast.makeText(Global.gameContext, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							break;
						case MSG_SHOW_INIT_AD:
							GameAdBiz.getInstance(Global.gameContext).showInitAd();
							break;
						case MSG_SHOW_FULL_PAGE:
							FullDialog fullPage = new FullDialog(Global.gameContext);
							fullPage.show();
							break;
						case MSG_SHOW_MAIL:
							MailDialog mailDialog = new MailDialog(Global.gameContext);
							mailDialog.show();
							break;
						default:
							break;
					}
				}
			};
			handlers.put(context, handler);
		}
		return handler;
	}

	private static final HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

	/**
	 * Retry rules: with the network up, calls stop once tryLoginTimes reaches 3; offline attempts
	 * are not counted. For example, at tryLoginTimes 3 an online call returns null, but an offline
	 * call passes both checks and tries without counting. Every rejected case returns null.
	 */
	public static Protocol<User> fastLogin() {
		if (Sysgetter.isNetWorking() && tryLoginTimes >= 3) {
			return null;
		}
		if (tryLoginTimes > 3) {
			return null;
		}
		if (isLoging) {
			return null;
		}
		// The flag is set before the init check and cleared on each exit path; the finally clears
		// it even if biz.fastLogin throws.
		isLoging = true;
		if (!checkIsInit()) {
			isLoging = false;
			return null;
		}
		if (Sysgetter.isNetWorking()) {
			tryLoginTimes++;
		}
		UserBiz biz = new UserBiz(Global.gameContext);
		try {
			return biz.fastLogin();
		} finally {
			isLoging = false;
		}
	}

	/**
	 * Counts the SDK as initialised as soon as Global.gameContext is set.
	 */
	private static boolean checkIsInit() {
		if (Global.gameContext == null) {
			return false;
		}
		return true;
	}

	public static void showDialog(String msg) {
		// Unlike the toast, this is not routed through the handler, so the caller must already be
		// on the main thread.
		new ShowInfoDialog(Global.gameContext, msg).show();
	}

	// --------------Plane End ---------------

	public static void sendUrlLog(String url, int type) {
		// Skipped when offline or for URLs containing "addIosLog"; otherwise logged as a
		// "UrlCheck" event with the type as text.
		if (!Sysgetter.isNetWorking()) return;
		if (url.contains("addIosLog")) return;
		Analystics.Send("UrlCheck", url, type + "");
	}

	public static void loginFBWithCallback(final String objectname) {

		FacebookShareManager.Login(new _Callback() {

			@Override
			public void OnResult(Object obj) {
				// Unity gets the user's toString() on success or "" on failure, and fb_login is
				// logged with "1" or "0" to match.
				FacebookShareManager.FBUser u = (FacebookShareManager.FBUser) obj;
				if (u != null) {
					UnityHelper.UnitySendMessage(objectname, "OnResult", u.toString());
					AdLogManager.sendNotAdLog("fb_login", 1, "1");
				} else {
					UnityHelper.UnitySendMessage(objectname, "OnResult", "");
					AdLogManager.sendNotAdLog("fb_login", 1, "0");
				}

			}
		});
	}

	public static void getFBFriends(String args) {
		FacebookShareManager.GetFirends(args);
	}

	public static void getFacebookFriendsScoreWithCallback(String args) {
	}

	public static void uploadScoreToFBWithCallback(String scoreStr, int data2) {

	}

	public static void ShareFBSlient(OnShareResult callback, String data) {
		FacebookShareManager.share(data, callback);
	}

	public static void sendImageMessageToFB(String data) {
		FacebookShareManager.SendMessage(data);
	}

	public static void jumpToFBPage(String link) {
		// Group links also set SDKMainActivity.isJumpToFBGroup and record a "JoinFBGrop" "Jump"
		// event; other links are opened without either.
		if (link.contains("/groups/")) {
			SDKMainActivity.isJumpToFBGroup = true;
			FirebaseAnalystics.Send("JoinFBGrop", "Jump");
		}
		FacebookShareManager.jumpToFBPage(link);
	}

	public static boolean isInstallFB() {
		// Checks for the Facebook app's package name.
		return Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
	}

	public static void sendGameRequest(final String objGame, String data) {
		// Unity receives "1" on success and "0" on failure.
		FacebookShareManager.sendGameRequest(data, new OnShareResult() {

			@Override
			public void OnSuccess(Object msg) {
				UnityHelper.UnitySendMessage(objGame, "OnResult", "1");
			}

			@Override
			public void OnFailed(Object msg) {
				UnityHelper.UnitySendMessage(objGame, "OnResult", "0");
			}
		});
	}

	public static void shareFBWithCallback(final String objectname,final boolean slient,
										   String data) {
		// Each outcome is reported three ways: "1" or "0" to Unity, an fb_share log whose second
		// value is 1 for silent and 0 otherwise, and a Firebase event with "success" or the
		// failure message's text.
		OnShareResult mCallback = new OnShareResult() {

			@Override
			public void OnSuccess(Object msg) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
				AdLogManager.sendNotAdLog("fb_share", slient?1:0, "1");
				FirebaseAnalystics.Send("fb_share", "success");
			}

			@Override
			public void OnFailed(Object msg) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
				AdLogManager.sendNotAdLog("fb_share", slient?1:0, "0");
				FirebaseAnalystics.Send("fb_share", msg.toString());
			}
		};
		// Silent mode routes to ShareFBSlient, which shares through the same FacebookShareManager.share.
		if (slient)
			ShareFBSlient(mCallback, data);
		else
			shareFB(mCallback, data);
	}

	public static void shareTwitterWithCallback(String pictureUrl,
												String data3, String callbackName) {
	}

	public static void shareTwitter(OnShareResult callback, String text,
									String url) {

	}

	public static void sendFBValueEvent(String event, double value) {
		FacebookShareManager.sendFBValueEvent(event, value);
	}

	public static void sendFBEvent(String event, String action) {
		FacebookShareManager.sendEvent(event, action);
	}

	public static void shareFB(OnShareResult callback, String content) {
		FacebookShareManager.share(content, callback);
	}

	public static void sendJoinGroupPageShow() {
		FirebaseAnalystics.Send("JoinFBGrop", "Show");
	}

	public static void exitGame() {
		// Flushed synchronously on the caller's thread so cached logs are written before the exit
		// flow starts.
		LogCache.flush();
		getHandler((Activity) Global.gameContext).post(new Runnable() {

			@Override
			public void run() {
				// The platform gets the first chance to handle exit; only when it returns false
				// does ExitPushManager run its exit flow.
				if (!PlatManager.getPlat().exitGame(AdSDKApi.GetContext())) {
					ExitPushManager.getInstance().exitGame();
				}
			}
		});

	}

	/**
	 * Cached help and about text; empty means not loaded yet, so an empty result is fetched again
	 * on the next call.
	 */
	private static String aboutstr = "";
	private static String helpstr = "";

	/**
	 * Reads the whole "helpabout" asset as UTF-8, sizing the buffer from available() and reading
	 * once; any failure returns null.
	 */
	private static String gethelpabout() {
		try (InputStream inputStream = AdSDKApi.GetContext().getAssets().open("helpabout")) {
			int length = inputStream.available();
			byte[] bytes = new byte[length];
			inputStream.read(bytes);
			return new String(bytes, "UTF-8");
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the text between "help=" and the first "about". For "help=Tap to fly about=Made end",
	 * "help=" is at 0 and "about" at 16, so substring(5, 16) gives "Tap to fly " with its trailing
	 * space. The asset is read three times on a cache miss.
	 */
	public static String gethelpstr() {
		if (TextUtils.isEmpty(helpstr)) {
			int index1 = gethelpabout().indexOf("help=");
			int index2 = gethelpabout().indexOf("about");
			helpstr = gethelpabout().substring(index1 + 5, index2);
		}
		return helpstr;
	}

	/**
	 * Takes the text between "about=" and the first "end"; for the same example, "about=" is at 16
	 * and "end" at 27, giving substring(22, 27), which is "Made ".
	 */
	public static String getaboutstr() {
		if (TextUtils.isEmpty(aboutstr)) {
			int index1 = gethelpabout().indexOf("about=");
			int index2 = gethelpabout().indexOf("end");
			aboutstr = gethelpabout().substring(index1 + 6, index2);
		}
		return aboutstr;
	}

	/**
	 * Increments the stored "_complaint_times" counter and logs an event, then shows the dialog
	 * through runOnUiThread, so it can be called from any thread.
	 */
	public static void showActivityDialog() {
		int count = DataCenter.GetIntFromSp("_complaint_times", 0);
		FirebaseAnalystics.Send("GP_COMMONT_Complaint", "");
		DataCenter.SetIntToSp("_complaint_times", count + 1);
		AdSDKApi.GetContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ComplaintDialog d = new ComplaintDialog(AdSDKApi.GetContext());
				d.show();
			}
		});

	}

	public static void jumpToGP() {
		int count = DataCenter.GetIntFromSp("_goto_gp_times", 0);
		FirebaseAnalystics.Send("GP_COMMNOT_JumpGp", "");
		DataCenter.SetIntToSp("_goto_gp_times", count + 1);
		Uri uri = Uri.parse("market://details?id=" + AdSDKApi.GetContext().getPackageName());
		Tools.startIntent(AdSDKApi.GetContext(), uri, "com.android.vending");
	}

	/**
	 * Keeps a shared file .joym/listeners.txt with lines "appName|packageName|pid". It reads every
	 * line, replaces the pid in any line containing this package name and keeps the other lines
	 * unchanged. If no line matched, it appends a new line; it then rewrites the whole file. For
	 * example, "Game|com.x.y|123" becomes "Game|com.x.y|456" when the current pid is 456.
	 */
	public static void addMemListener() {
		Logger.e("addMemListener");
		String mPkgName = AdSDKApi.GetContext().getPackageName();
		ArrayList<String> listeners = new ArrayList<String>();
		FileReader reader = null;
		BufferedReader bufReader = null;
		FileWriter writer = null;
		BufferedWriter bufWriter = null;
		boolean found = false;
		File listenerFile = null;
		try {
			PackageManager pm = AdSDKApi.GetContext().getPackageManager();
			String appName = pm.getApplicationInfo(mPkgName, 0).loadLabel(pm).toString();
			String sdPath = Sysgetter.getSDCardPathOnly(".joym/");
			File dir = new File(sdPath);
			if (!dir.exists())
				dir.mkdirs();
			sdPath += "listeners.txt";
			listenerFile = new File(sdPath);
			if (!listenerFile.exists()) {
				listenerFile.createNewFile();
			} else {
				reader = new FileReader(listenerFile);
				bufReader = new BufferedReader(reader);
				String listener;
				while ((listener = bufReader.readLine()) != null) {
					if (listener.contains(mPkgName)) {
						// line format: appName|packageName|pid
						String[] parts = listener.split("\\|");
						parts[2] = android.os.Process.myPid() + "";
						listener = TextUtils.join("|", parts);
						found = true;
					}
					listeners.add(listener);
				}
			}

			if (!found) {
				String listener = appName + "|" + mPkgName + "|" + android.os.Process.myPid();
				listeners.add(listener);
			}
		} catch (Exception e) {
			Logger.e("addMemListener Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// false truncates the file, so afterwards it holds exactly the collected list and no
			// stale copies.
			writer = new FileWriter(listenerFile, false);
			bufWriter = new BufferedWriter(writer);
			for (int i = 0; i < listeners.size(); i++) {
				bufWriter.write(listeners.get(i));
				bufWriter.newLine();
			}
			bufWriter.flush();
		} catch (Exception e) {
			Logger.e("addMemListener Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (bufWriter != null)
					bufWriter.close();
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void sendPushAtTime(final String title, final String content,
									  String time, final String callObjectName) {
		try {
			Logger.i("sendPushAtTime : title[" + title+"] content["+ content
					+"]at " + time);
			// The time must match "yyyy-MM-dd HH:mm:ss" in the device time zone; on a parse failure
			// no push is sent and the object gets an empty result, as for a failed request.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The parse runs on the caller's thread, so a bad time goes straight to the catch and
			// no thread is started.
			final Date date = format.parse(time);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = PlaneBiz.getInstance().sendFCMMessage(title, content, date);
					Logger.i("sendPushAtTime result:" + result);
					if (!TextUtils.isEmpty(callObjectName))
						UnityHelper.UnitySendMessage(callObjectName, "OnResult", result);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			if (!TextUtils.isEmpty(callObjectName))
				UnityHelper.UnitySendMessage(callObjectName, "OnResult", "");
		}
	}

	/**
	 * The ids string goes unchanged to PlaneBiz.delPush on a background thread; the result is sent
	 * only when callObjectName is not empty.
	 */
	public static void delPush(final String ids, final String callObjectName) {
		try {
			Logger.i("delPushAtTime : ids[" + ids + ", callObjectName" + callObjectName + "]");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = PlaneBiz.getInstance().delPush(ids);
					Logger.i("delPushAtTime result:" + result);
					if (!TextUtils.isEmpty(callObjectName))
						UnityHelper.UnitySendMessage(callObjectName, "OnResult", result);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * These four getters pass the caller's default straight to FirebaseRemoteConfigManager, which
	 * returns it when it has no value for the key.
	 */
	public static String getRemoteStringParam(String param, String defaultStr) {
		return FirebaseRemoteConfigManager.getString(param, defaultStr);
	}
	public static boolean getRemoteBooleanParam(String param, boolean defaultVal) {
		return FirebaseRemoteConfigManager.getBoolean(param, defaultVal);
	}
	public static long getRemoteLongParam(String param, long defaultVal) {
		return FirebaseRemoteConfigManager.getLong(param, defaultVal);
	}
	public static double getRemoteDoubleParam(String param, double defaultVal) {
		return FirebaseRemoteConfigManager.getDouble(param, defaultVal);
	}

	public static String getCountryCode() {
		// The country code comes from the active platform implementation chosen by PlatManager.
		return PlatManager.getPlat().getCountryCode();
	}

}
