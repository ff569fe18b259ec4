// Stand-in for the Xiaomi game center SDK's MiCommplatform (com.xiaomi.gamecenter.sdk). There is no
// Mi account here: login and payment are refused through their listeners, on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	/** Result codes of the refusals. */
	private static final int LOGIN_FAILED = -102;
	private static final int PAY_FAILED = -18006;

	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAppInfo appInfo;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MiCommplatform() {
	}

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
		Log.i(TAG, "Init appId=" + info.getAppId());
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** Nobody is ever signed in. */
	public MiAccountInfo getAccountInfo() {
		return null;
	}

	public void miOverseasLogin(Activity activity, final OnLoginProcessListener listener, final int accountType) {
		Log.i(TAG, "login refused: no Mi account (appId=" + (appInfo == null ? null : appInfo.getAppId()) + ")");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(LOGIN_FAILED, null, accountType);
			}
		});
	}

	public void miOverseasXsollaPay(Activity activity, MiXsollaBuyInfo buyInfo, final OnXsollaPayProcessListener listener) {
		final MiXsollaResponseInfo info = new MiXsollaResponseInfo(PAY_FAILED,
				"payment refused for " + buyInfo.getProductCode() + " (order " + buyInfo.getCpOrderId() + "): no Mi account");
		Log.i(TAG, info.getMsg());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishXsollaPayProcess(info);
			}
		});
	}
}
