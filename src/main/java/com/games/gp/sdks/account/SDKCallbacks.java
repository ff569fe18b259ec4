/*
 * Static relay from SDK events to whichever SDKCallbackInf the host stores in mInf; each method
 * forwards its argument and does nothing while mInf is null. onGotPackListData also reads the UI
 * mode and the ad-log switch from its JSON before forwarding.
 */
package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONObject;

public class SDKCallbacks {
	
	public static SDKCallbackInf mInf = null;
	public static MailCloseListener mMailListener = null;
	
	public static void OnMailCountChanged() {
		if (null == mInf) {
			
		} else {
			// The unread count comes from MailBiz only when a listener exists.
			int cnt = MailBiz.getInstance().getNeverReadMailNum();
			mInf.onMailCountChanged(cnt);
		}
	}
	
	public static void giveUserReward(String _callback) {
		if (null == mInf) {
			
		} else {
			mInf.giveUserReward(_callback);
		}
	}
	
	public static void reduceUserItems(String _callback) {
		if (null == mInf) {
			
		} else {
			mInf.reduceUserItems(_callback);
		}
	}
	
	public static void commonMethod(String _method_name, String _params) {
		if (null == mInf) {
			
		} else {
			mInf.commonMethod(_method_name, _params);
		}
	}
	
	public static void onGotPackListData(String _params) {
		int uiType = 1;
		try {
			JSONObject jobj = new JSONObject(_params);
			// Example: {"uitype":2,"disableAdLog":1} calls UseUIMode(2) and sets isSendLog false;
			// any other disableAdLog value sets it true, and a missing key leaves it untouched.
			if (jobj.has("uitype")) {
				uiType = jobj.getInt("uitype");
			}
			
			if (jobj.has("disableAdLog")) {
				int ad = jobj.getInt("disableAdLog");
				AdSDKApi.isSendLog = (ad == 1) ? false : true;
			}
		} catch (Exception ex) {
			// 解析失败时沿用已得到的UI类型
		} finally {
			// Runs in finally, so UseUIMode is called even on bad JSON, with 1 or whatever was
			// read before the failure, and always before the raw string is forwarded.
			Logger.d("uiType:" + uiType);
			
			if (null == mInf) {
				
			} else {
				mInf.UseUIMode(uiType);
			}
		}
		
		if (null == mInf) {
			
		} else {
			mInf.onGotPackListData(_params);
		}
	}
	
	public static void onGotCDKey(String _params) {
		if (null == mInf) {
			
		} else {
			mInf.onGotCDKey(_params);
		}
	}
	
	public static void jumpPage(String _page_name) {
		if (null == mInf) {
			
		} else {
			mInf.jumpPage(_page_name);
		}
	}
	
	public static void synchronizeDataToServer() {
		if (null == mInf) {
			
		} else {
			mInf.getUserData();
		}
	}
}
