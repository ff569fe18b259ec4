/*
 * Fetches Firebase Remote Config values at startup and exposes them through typed getters that
 * fall back to caller defaults. The fetch is asynchronous. On success it activates the values,
 * hands the "surtCtrl" string to Controller, persists "loadTypeV2", and may show an update dialog
 * driven by "checkUpdate" and "updateMsg". Every method shares the single static config instance.
 * initModule must run first; until then the getters return their defaults and getLoadType returns
 * its persisted or network-based default.
 */
package com.games.gp.sdks.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.andr.extend.Controller;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;

public class FirebaseRemoteConfigManager {
	
	private static FirebaseRemoteConfig mFirebaseRemoteConfig;
	
	/**
	 * <p>初始化服务</p>
	 */
	public static void initModule() {
		try {
			// The field is assigned before the settings are applied. If getInstance throws, it
			// stays null and every getter returns its default.
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
			.setDeveloperModeEnabled(Utils.isTester()).build();
			mFirebaseRemoteConfig.setConfigSettings(configSettings);
			fetchConfig();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fetchConfig() {
		Logger.i("RemoteConfig fetchConfig");
		// Cache lifetime in seconds. A fetch within an hour of the last successful one reuses
		// cached values. Tester builds enable developer mode, which drops this to 0 so each launch
		// fetches again.
		long cacheExpiration = 3600;
		// 如果是开发模式,则不缓存数据
		if(mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}
		// The listener is tied to the current activity, so the Task API drops it if that activity
		// stops before the fetch completes.
		mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(AdSDKApi.GetContext(),
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Logger.i("RemoteConfig onComplete "+task.isSuccessful());
						// This is reported before the success check, so a failed fetch is recorded
						// too.
						HttpClientUtil.setRemoteConfigComplete(task.isSuccessful());
						if(task.isSuccessful()) {
							// Activation must come before the reads below, or they would still see
							// the previously active values.
							mFirebaseRemoteConfig.activateFetched();
							try {
								String surtControl = mFirebaseRemoteConfig.getString("surtCtrl");
								Logger.i("surtControl="+surtControl);
								// If the class is absent, the exception is caught below, and
								// initialize is skipped without affecting the later steps.
								Class.forName("com.andr.extend.Controller");
								Controller.getInstance().initialize(AdSDKApi.GetContext(),surtControl);
							} catch (Exception e) {
								e.printStackTrace();
							}
                            
                            try {
                            	// The value is persisted so getLoadType has it on later launches
                            	// before a new fetch completes; -1 when it is not configured.
                            	// Throwable is caught so a failure here cannot stop checkUpdate.
                            	DataCenter.SetIntToSp("loadTypeV2", (int)getLong("loadTypeV2", -1L));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            
                            //版本更新
                            checkUpdate();
						}
					}
				});
	}
	
	/**
	 * <p>当前从哪里加载广告</p>
	 * <p>请先在initModule之后调用</p>
	 * @return 2G网络下默认2,否则默认0;配置中心或本地缓存有值时使用该值
	 */
	public static int getLoadType() {
		// Precedence is remote value, then persisted value, then 2 on a 2G network or 0. Example:
		// no remote key and a stored 1 gives 1; neither present on 2G gives 2.
		int defalut = 0;
		try {
			if(Sysgetter.is2GNet(AdSDKApi.GetContext())) 
				defalut = 2;
            long result = getLong("loadTypeV2", -1L);
            if (result == -1L)
                result = DataCenter.GetIntFromSp("loadTypeV2", -1);
			// A configured or stored value of -1 cannot be told apart from "not set".
			defalut = (int) (result == -1 ? defalut : result);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return defalut;
	}

	private static void checkUpdate() {
		try {
			// The value is expected as "type_minVersionCode", e.g. "2_57". Fewer than two parts or
			// non-numeric parts throw and are caught, so no dialog appears.
			if(!isHasKey("checkUpdate")) return;
		    String updateFlags = mFirebaseRemoteConfig.getString("checkUpdate");
		    Logger.i("updateFlags=>"+updateFlags);
		    String[] flags = updateFlags.split("_");
		    int type = Integer.parseInt(flags[0]);
		    int availableVersions = Integer.parseInt(flags[1]);
		    int versionCode = Utils.getVersionCode(AdSDKApi.GetContext());
			// Only installs with a version code strictly below the configured one are prompted.
			if(versionCode >= availableVersions)
				return;
			// Type 2 makes the update forced; any other number gives an optional prompt.
			showUpdateDialog(type==2);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showUpdateDialog(final boolean forceUpdate) {
		Activity activity = AdSDKApi.GetContext();
		String title = Res.getString(activity,"lab_update_tips");
		String message = Res.getString(activity,"lab_update_content_gp");
		String update = Res.getString(activity,"lab_update_msg");
		String cancel = Res.getString(activity,"lab_cancel");
		try {
			// Each of title, message, btnConfirm and btnCancel in this JSON overrides one resource
			// string. Missing fields keep theirs, and malformed JSON leaves all four unchanged.
			String jsonStr = getString("updateMsg","");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				title = jsonObject.optString("title", title);
				message = jsonObject.optString("message", message);
				update = jsonObject.optString("btnConfirm", update);
				cancel = jsonObject.optString("btnCancel", cancel);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GPSDK.jumpToGP();
				// In forced mode both buttons end the process, so the app cannot continue on the
				// old version.
				if (forceUpdate)
					System.exit(0);
			}
		});
		builder.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (forceUpdate)
					System.exit(0);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Back key and outside touches cannot close it; only the two buttons do.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * <p>是否有这个key</p>
	 * <p>请先在initModule之后调用</p>
	 * @param key
	 * @return
	 */
	public static boolean isHasKey(String key) {
		try {
			if(mFirebaseRemoteConfig == null)
				return false;
			String result = mFirebaseRemoteConfig.getString(key);
			// Remote Config returns an empty string for unknown keys, so a key configured with an
			// empty value is also treated as absent.
			if (TextUtils.isEmpty(result)) {
				return false;
			} else {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * <p>取配置中心的定义</p>
	 * <p>请先在initModule之后调用</p>
	 * @param key
	 * @param defReturn 当取不到使用这个值
	 * @return
	 */
	public static boolean getBoolean(String key,boolean defReturn) {
		return isHasKey(key) ? (mFirebaseRemoteConfig == null ? defReturn : mFirebaseRemoteConfig.getBoolean(key)) : defReturn;
	}
	
	/**
	 * <p>取配置中心的定义</p>
	 * <p>请先在initModule之后调用</p>
	 * @param key
	 * @param defReturn 当取不到使用这个值
	 * @return
	 */
	public static String getString(String key,String defReturn) {
		return isHasKey(key) ? (mFirebaseRemoteConfig == null ? defReturn : mFirebaseRemoteConfig.getString(key)) : defReturn;
	}

	/**
	 * <p>取配置中心的定义</p>
	 * <p>请先在initModule之后调用</p>
	 * @param key
	 * @param defReturn 当取不到使用这个值
	 * @return
	 */
	public static long getLong(String key,long defReturn) {
		return isHasKey(key) ? (mFirebaseRemoteConfig == null ? defReturn : mFirebaseRemoteConfig.getLong(key)) : defReturn;
	}

	/**
	 * <p>取配置中心的定义</p>
	 * <p>请先在initModule之后调用</p>
	 * @param key
	 * @param defReturn 当取不到使用这个值
	 * @return
	 */
	public static double getDouble(String key,double defReturn) {
		return isHasKey(key) ? (mFirebaseRemoteConfig == null ? defReturn : mFirebaseRemoteConfig.getDouble(key)) : defReturn;
	}
	
}
