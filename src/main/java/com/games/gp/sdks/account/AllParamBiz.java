/*
 * Fetches the server's combined startup parameters for a session token and spreads each section of
 * the reply into its own store: an update check, the ad and recharge lists in shared preferences,
 * the mail list, log settings in Constants and a full-page flag in Global. getAllParam drives the
 * flow, and each section handler catches its own exceptions, so one malformed section does not
 * stop the rest. The singleton keeps the first Context it is given and ignores later ones.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllParamBiz {

	private Context context = null;
	private static AllParamBiz instance = null;
	private AllParamBiz(Context context) {
		this.context = context;
	}
	public static AllParamBiz getInstance(Context context) {
		if (instance == null) {
			instance = new AllParamBiz(context);
		}
		return instance;
	}
	
	public void getAllParam(String sid) {
		try {
			String result = new AllParamNet().getAllParam(sid);
			JSONObject jo = new JSONObject(result);
			// Only a reply with status 1 is applied. Any other status, a reply that is not JSON
			// (including an empty string) or an exception falls through to clearing the stored
			// recharge list, and the other stores are left as they were.
			if (jo.has("status") && jo.getInt("status") == 1) {
				
				JSONObject data = jo.getJSONObject("data");
				
				// 检测更新软件
				checkVersion(data);
				
				getAdList(data);
				
				getRechargeList(data);
				
				getMailList(data);

                // 获取日志打印所需要的参数
                getLogInit(data);

				getOtherParams(data);
				
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		clearRechargeList();
	}
	
	private void getOtherParams(JSONObject data) {
		try {
			
			if (data.has("otherParam")) {
				// A non-numeric value reads as 0, so only a value of 1 turns the flag on; when the
				// key is absent the flag keeps its previous value.
				int isShowFullPage = data.optInt("otherParam", 0);
				Global.isShowFullPage = isShowFullPage == 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getLogInit(JSONObject data) {
		try {
			if (data.has("getLogInit")) {
				String initJson = data.optString("getLogInit", "");
				// The string must hold a JSON array of ints: "[3,5]" sets arrLogInit to {3, 5} and
				// logInitJson to {"status":1,"data":[3,5]}. An empty array still writes status 1
				// but leaves arrLogInit as it was, and an empty string writes status 0 with no
				// data.
				if (initJson != null && !"".equals(initJson)) {
					JSONObject json = new JSONObject();
					json.put("status", 1);
					JSONArray ja = new JSONArray(initJson);
					json.put("data", ja);
					if (ja.length() > 0) {
						Constants.arrLogInit = new int[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							Constants.arrLogInit[i] = ja.getInt(i);
						}
					}
					Constants.logInitJson = json.toString();
				} else {
					JSONObject json = new JSONObject();
					JSONArray ja = new JSONArray();
					json.put("status", 0);
					json.put("data", ja);
					Constants.logInitJson = json.toString();
				}
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	private void checkVersion(JSONObject data) {
		try {
			if (data.has("checkVersion")) {
				JSONObject jo = data.optJSONObject("checkVersion");
				if (jo != null) {
					String download = "";
					if (jo.has("download")) {
						download = jo.getString("download");
					}
					int isUpdate = 0;
					if (jo.has("is_update")) {
						isUpdate = jo.getInt("is_update");
					}
					// The update is triggered only when a download value is present; is_update
					// defaults to 0 when missing.
					if (!"".equals(download)) {
						GameUpdateUtil.getInstance(Global.gameContext).updateGame(download, isUpdate);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getAdList(JSONObject data) {
		try {
			if (data.has("getAdList")) {
				JSONArray ja = data.optJSONArray("getAdList");
				// A non-empty array goes to GameAdBiz; an empty or non-array value, or any
				// exception, blanks the stored init_ad entry, while a missing key leaves it alone.
				if (ja != null && ja.length() > 0) {
					GameAdBiz.getInstance(context).loadNetData(ja);
				} else {
					SharedPreferences pf = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pf.edit();
					editor.putString("init_ad", "");
					editor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SharedPreferences pf = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pf.edit();
			editor.putString("init_ad", "");
			editor.commit();
		}
	}
	
	private void getRechargeList(JSONObject data) {
		
		SharedPreferences pf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
		
		try {
			// Unlike the ad list, a missing key here also ends in clearing the stored value.
			if (data.has("getRecharge")) {
				JSONArray ja = data.optJSONArray("getRecharge");
				if (ja != null && ja.length() > 0) {
					SharedPreferences.Editor editor = pf.edit();
					editor.putString("activity_ad", ja.toString());
					editor.commit();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		clearRechargeList();
		
	}
	private void clearRechargeList() {
		SharedPreferences pf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		editor.putString("activity_ad", "");
		editor.commit();
	}
	private void getMailList(JSONObject data) {
		try {
			if (data.has("getMailList")) {
				JSONArray ja = data.optJSONArray("getMailList");
				// optJSONArray gives null when the value is not an array, and that null is passed
				// on as is.
				MailBiz.getInstance().getMailList(ja);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
