/*
 * Bridges JavaScript in a page shown by an LTWebView to the SDK. Each bridge method logs the call
 * and posts a Message carrying one of the integer codes below to a Handler on the main looper,
 * because JavaScript interface calls arrive on a WebView thread, not the UI thread; isInstall
 * alone answers directly. The handler updates the current account through UserBiz, writes
 * preferences, shows toasts or dialogs, closes or reloads the page, or forwards an event name and
 * string payload to SDKCallbacks. Arguments of callback and shareWx travel in instance fields
 * rather than in the Message, so the handler reads whatever those fields hold when it runs.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

import java.io.File;

public class JavaScriptInterface {

	private Context mContext;
	private WebView mWebView;
	private LTWebView ltWebView = null;

	/**
	 * ltWebView must be non-null: its WebView is fetched here and kept for the error page.
	 */
	public JavaScriptInterface(Context context, LTWebView ltWebView) {
		mContext = context;
		this.ltWebView = ltWebView;
		mWebView = ltWebView.getWebView();
	}
	
	/**
	 * shareType, isShareFriend, shareContent, shareReward and shareUrl are written by shareWx and
	 * read by the SHARE_WX case; each new call overwrites them.
	 */
	private int shareType;
	private boolean isShareFriend;
	private String url;
	private String shareUrl;
	private String shareContent;
	private String shareReward;
	private String type;
	private String pkgname;
	/**
	 * Written by callback and read by the CALL_BACK case. para is turned into an empty string when
	 * null, but method is stored as given.
	 */
	private String methodName = "";
	private String methodValue = "";
	/**
	 * --------------------------------------------------------------------------
	 * 用户中心交互 --> 用户中心js代码调用java的函数，请勿修改函数名称
	 * --------------------------------------------------------------------------
	 */
	private static final int CLOSE_PAGE = 1;
	/**
	 * Codes for the handler's switch; each value must stay distinct, and UPDATE_SEX uses 32,
	 * outside the running sequence.
	 */
	private static final int MODIFY_PASSWORD = 3;
	private static final int MODIFY_USERNAME = 4;
	private static final int ONEDIT_USER_INFO_SUCCESS = 5;// 用户信息编辑成功后通知
	private static final int BACK_TO_HOME = 6;
	private static final int HELLO_WORLD = 7;
	private static final int SHOW_MSG = 8;
	private static final int UPDATE_NICKNAME = 9;
	private static final int UPDATE_SEX = 32;
	private static final int SHOW_DIALOG = 10;
	private static final int SHARE_SUCCESS = 13;
	private static final int SHARE_FAILED = 14;
	private static final int ADD_MONEY = 15;
	private static final int GIVE_USER_REWARD = 16;
	private static final int REDUCE_USER_ITEMS = 17;
	private static final int MY_GOODS = 18;
	private static final int OPEN_QQT = 19;
	private static final int START_CHALLENGE = 20;// 闯关
	private static final int START_CHARGE = 21;// 充值
	private static final int START_NORMAL_LEVEL = 22;// 普通关
	private static final int START_PROMOT_ACTIVITY = 23;// 促销专区
	private static final int ADD_ITEM = 24;
	private static final int ADD_DIDMOND = 25;
	
	private static final int RE_LOAD = 26;
	private static final int SHOW_ERROR_PAGE = 27;
	private static final int CALL_BACK = 28;
	private static final int IS_INSTALL = 30;
	private static final int SHARE_WX = 31;

	/**
	 * On the main thread the new password is applied to the account in Global.curAccount, matched
	 * by its username; with no current account nothing changes.
	 */
	@JavascriptInterface
	public void modifyPassword(String newPassword) {
		Logger.i("modifyPassword");
		Message msg = new Message();
		msg.what = MODIFY_PASSWORD;
		msg.obj = newPassword;
		getHandler().sendMessage(msg);
	}

	/**
	 * Renames the current account's username; skipped when Global.curAccount is null.
	 */
	@JavascriptInterface
	public void modifyUsername(String newUsername) {
		Logger.i("modifyUsername " + newUsername);
		Message msg = new Message();
		msg.what = MODIFY_USERNAME;
		msg.obj = newUsername;
		getHandler().sendMessage(msg);
	}

	/**
	 * The result string goes unchanged to SDKCallbacks as the "onEditUserInfoSuccess" event.
	 */
	@JavascriptInterface
	public void onEditUserInfoSuccess(String result) {
		Logger.i("onEditUserInfoSuccess " + result);
		Message msg = new Message();
		msg.what = ONEDIT_USER_INFO_SUCCESS;
		msg.obj = result;
		getHandler().sendMessage(msg);
	}

	/**
	 * Finishes the hosting Activity, so mContext must be an Activity.
	 */
	@JavascriptInterface
	public void backToHome() {
		Logger.i("backToHome");
		getHandler().sendEmptyMessage(BACK_TO_HOME);
	}

	@JavascriptInterface
	public void helloWorld() {
		Logger.i("helloWorld");
		getHandler().sendEmptyMessage(HELLO_WORLD);
	}

	/**
	 * Shows the text with SDKGameboxToast on the main thread; the handler also calls this to
	 * answer OPEN_QQT.
	 */
	@JavascriptInterface
	public void showMsg(String message) {
		Logger.i("showMsg " + message);
		Message msg = new Message();
		msg.what = SHOW_MSG;
		msg.obj = message;
		getHandler().sendMessage(msg);
	}

	/**
	 * Updates the nickname locally with the current username and password, then sends it to the
	 * server on a separate thread with the SDK token.
	 */
	@JavascriptInterface
	public void updateNickname(String nickname) {
		Logger.i("updateNickname " + nickname);
		Message msg = new Message();
		msg.what = UPDATE_NICKNAME;
		msg.obj = nickname;
		getHandler().sendMessage(msg);
	}

	/**
	 * The int is boxed into msg.obj and unboxed by the handler, which stores it under "user_sex"
	 * in the private "user_sex_file" preferences.
	 */
	@JavascriptInterface
	public void updateSex(int sex) {
		Logger.i("updateSex " + sex);
		Message msg = new Message();
		msg.what = UPDATE_SEX;
		msg.obj = sex;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * The key is passed to GPSDK.showDialog on the main thread.
	 */
	@JavascriptInterface
	public void showDialog(String key) {
		Logger.i("showDialog " + key);
		Message msg = new Message();
		msg.what = SHOW_DIALOG;
		msg.obj = key;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void updateAvatar(File url) {
		Logger.i("updateAvatar");

	}

	/**
	 * Opens the system picker for any image type; mContext must be an Activity, and the chosen
	 * image arrives in its onActivityResult with this requestCode.
	 */
	@JavascriptInterface
	private void selectAvatar(int requestCode) {
		Logger.i("selectAvatar");
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	/**
	 * Reported to the game as the "shareSuccess" event with an empty payload.
	 */
	@JavascriptInterface
	public void shareSuccess() {
		Logger.i("shareSuccess");
		getHandler().sendEmptyMessage(SHARE_SUCCESS);
	}

	@JavascriptInterface
	public void shareFailed() {
		Logger.i("shareSuccess");
		getHandler().sendEmptyMessage(SHARE_FAILED);
	}

	/**
	 * closePage and close both post CLOSE_PAGE, which calls LTWebView.onPageClose when a view is
	 * attached.
	 */
	@JavascriptInterface
	public void closePage() {
		Logger.i("close web page");
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}

	@JavascriptInterface
	public void close() {
		Logger.i("close web page");
		getHandler().sendEmptyMessage(CLOSE_PAGE);
	}

	/**
	 * Forwarded as the "addMoney" event; the string is passed through without parsing.
	 */
	@JavascriptInterface
	public void addMoney(String money) {
		Logger.i("addMoney " + money);
		Message msg = new Message();
		msg.what = ADD_MONEY;
		msg.obj = money;
		getHandler().sendMessage(msg);
	}

	/**
	 * Reward and item strings go to dedicated SDKCallbacks methods rather than to commonMethod.
	 */
	@JavascriptInterface
	public void giveUserReward(String reward) {
		Logger.i("giveUserReward " + reward);
		Message msg = new Message();
		msg.what = GIVE_USER_REWARD;
		msg.obj = reward;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void reduceUserItems(String items) {
		Logger.i("reduceUserItems " + items);
		Message msg = new Message();
		msg.what = REDUCE_USER_ITEMS;
		msg.obj = items;
		getHandler().sendMessage(msg);
	}

	/**
	 * Asks SDKCallbacks to synchronize data to the server; there is no payload.
	 */
	@JavascriptInterface
	public void myGoods() {
		Logger.i("myGoods");
		getHandler().sendEmptyMessage(MY_GOODS);
	}

	@JavascriptInterface
	public void openQQT() {
		Logger.i("openQQT");
		getHandler().sendEmptyMessage(OPEN_QQT);
	}

	/**
	 * A null param becomes an empty string so the handler forwards a non-null payload;
	 * startCharge, startPromotActivity and addItem do the same.
	 */
	@JavascriptInterface
	public void startChallenge(String param) {
		Logger.i("startChallenge " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.what = START_CHALLENGE;
		msg.obj = param;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void startCharge(String param) {
		Logger.i("startCharge " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.obj = param;
		msg.what = START_CHARGE;
		getHandler().sendMessage(msg);
	}

	public void startNormalLevel(String param) {
		Logger.i("startNormalLevel " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.obj = param;
		msg.what = START_NORMAL_LEVEL;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void startPromotActivity(String param) {
		Logger.i("startPromotActivity " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.obj = param;
		msg.what = START_PROMOT_ACTIVITY;
		getHandler().sendMessage(msg);
	}

	@JavascriptInterface
	public void addItem(String param) {
		Logger.i("addItem " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.obj = param;
		msg.what = ADD_ITEM;
		getHandler().sendMessage(msg);
	}

	public void AddDidmond(String param) {
		Logger.i("AddDidmond " + param);
		if (param == null) {
			param = "";
		}
		Message msg = new Message();
		msg.obj = param;
		msg.what = ADD_DIDMOND;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Asks the LTWebView to reload the URL that failed to load.
	 */
	@JavascriptInterface
	public void reload() {
		Logger.i("reload");
		getHandler().sendEmptyMessage(RE_LOAD);
	}

	/**
	 * Replaces the page with the error page opened by Tools.openWebPage in the WebView captured at
	 * construction.
	 */
	@JavascriptInterface
	public void showErrorPage() {
		Logger.i("showErrorPage");
		getHandler().sendEmptyMessage(SHOW_ERROR_PAGE);
	}
	
	/**
	 * Generic event channel: the handler calls SDKCallbacks.commonMethod with the stored name and
	 * value. Because these sit in fields, two calls made before the handler runs both deliver the
	 * second pair.
	 */
	@JavascriptInterface
	public void callback(String method, String para) {
		Logger.i("callback");
		if (para == null) {
			para = "";
		}
		methodName = method;
		methodValue = para;
		Message msg = new Message();
		msg.what = CALL_BACK;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Runs on the calling JavaScript thread and returns "1" if Tools reports the package as
	 * installed, otherwise "0"; "0" is also returned when the check throws.
	 */
	@JavascriptInterface
	public String isInstall(String pkgname) {
		Logger.i("isInstall");
		try {
			boolean result = Tools.isInstall(mContext, pkgname);
			if(result){
				return "1";
			}else{
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}
	
	/**
	 * The url is formatted by UrlUtils before it is stored; the handler packs the five stored
	 * values into JSON for the "shareWx" event.
	 */
	@JavascriptInterface
	public void shareWx(boolean isShareFriend, int shareType, String shareContent, String url, String shareReward) {
		Logger.i("shareWx");
		this.isShareFriend = isShareFriend;
		this.shareType = shareType;
		this.shareContent = shareContent;
		this.shareReward = shareReward;
		shareUrl = UrlUtils.getInstance(mContext).formatUrl(url);
		Message msg = new Message();
		msg.what = SHARE_WX;
		getHandler().sendMessage(msg);
	}

	/**
	 * Created on first use by getHandler and reused for every message after that.
	 */
	private Handler mHandler = null;

	/**
	 * Bound to the main looper, so every case below runs on the UI thread, whichever thread posts.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MODIFY_PASSWORD:
						String newPassword = (String) msg.obj;
						UserBiz biz = new UserBiz(mContext);
						User curAccount = Global.curAccount;
						if (curAccount != null) {
							biz.updatePassword(newPassword, curAccount.username);
						}
						break;
					case MODIFY_USERNAME:
						String newUsername = (String) msg.obj;
						biz = new UserBiz(mContext);
						curAccount = Global.curAccount;
						if (curAccount != null) {
							biz.updateUsername(newUsername, curAccount.username);
						}
						break;
					case SHOW_MSG:
						String msgStr = (String) msg.obj;
						SDKGameboxToast.getInstance(mContext).show(msgStr);
						break;
					case UPDATE_NICKNAME:
						String nickname = (String) msg.obj;
						biz = new UserBiz(mContext);
						curAccount = Global.curAccount;
						if (curAccount != null) {
							biz.updateNickname(nickname, curAccount.username,
									curAccount.password);
						}
						// The server update runs off the main thread using Global.gameContext,
						// with an empty string as the second argument.
						new Thread() {
							public void run() {
								String token = GPSDK.getToken();
								UserBiz biz = new UserBiz(Global.gameContext);
								biz.updateUser(nickname, "", token);
							}
						}.start();
						break;
					case UPDATE_SEX:
						int sex = (Integer) msg.obj;
						SharedPreferences sp = mContext.getSharedPreferences("user_sex_file",
	             		   Context.MODE_PRIVATE);
						// commit writes the preference synchronously, here on the main thread.
						sp.edit().putInt("user_sex", sex).commit();
						break;
						
					case SHOW_DIALOG:
						String key = (String) msg.obj;
						GPSDK.showDialog(key);
						break;
					case HELLO_WORLD:
						Toast.makeText(mContext, "hello", Toast.LENGTH_SHORT)
								.show();
						break;
					case BACK_TO_HOME:
						((Activity) mContext).finish();
						break;
					case CLOSE_PAGE:
						if (ltWebView != null) {
							ltWebView.onPageClose();
						}
						break;
					case GIVE_USER_REWARD:
						String reward = (String) msg.obj;
						SDKCallbacks.giveUserReward(reward);
						break;
					case REDUCE_USER_ITEMS:
						String items = (String) msg.obj;
						SDKCallbacks.reduceUserItems(items);
						break;
					case MY_GOODS:
						SDKCallbacks.synchronizeDataToServer();
						break;
					case OPEN_QQT:
						// Calls the bridge method, which posts a SHOW_MSG message, so the toast
						// appears on a later pass of this handler.
						showMsg("该功能已关闭");
						break;
					case RE_LOAD:
						ltWebView.reloadFailedUrl();
						break;
					case SHOW_ERROR_PAGE:
						Tools.openWebPage(mContext, mWebView, "error.zip",
								"error/error.html", false);
						break;
					case CALL_BACK:
						SDKCallbacks.commonMethod(methodName, methodValue);
						break;
					case ONEDIT_USER_INFO_SUCCESS:
						SDKCallbacks.commonMethod("onEditUserInfoSuccess", (String) msg.obj);
						break;
					case SHARE_SUCCESS:
						SDKCallbacks.commonMethod("shareSuccess", "");
						break;
					case SHARE_FAILED:
						SDKCallbacks.commonMethod("shareFailed", "");
						break;
					case ADD_MONEY:
						SDKCallbacks.commonMethod("addMoney", (String) msg.obj);
						break;
					case START_CHALLENGE:
						SDKCallbacks.commonMethod("startChallenge", (String) msg.obj);
						break;
					case START_CHARGE:
						SDKCallbacks.commonMethod("startCharge", (String) msg.obj);
						break;
					case START_PROMOT_ACTIVITY:
						SDKCallbacks.commonMethod("startPromotActivity", (String) msg.obj);
						break;
					case ADD_ITEM:
						SDKCallbacks.commonMethod("addItem", (String) msg.obj);
						break;
					case SHARE_WX:
						// In org.json a null value removes its key, so null share fields are left
						// out of the JSON rather than sent as null.
						JSONObject share = new JSONObject();
						try {
							share.put("isShareFriend", isShareFriend);
							share.put("shareType", shareType);
							share.put("shareContent", shareContent);
							share.put("url", shareUrl);
							share.put("shareReward", shareReward);
						} catch (Exception e) {
						}
						SDKCallbacks.commonMethod("shareWx", share.toString());
						break;
					}
				}
			};
		}
		return mHandler;
	}

}
