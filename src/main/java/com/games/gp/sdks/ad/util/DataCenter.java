/*
 * Holds process-wide SDK state in static members: two playback flags, a key/value config read from
 * an encoded asset, and counters and timestamps kept in the "ad_info_file" SharedPreferences.
 * Config lookups go through GetStringFromConfig, which fills the cache through loadCha on first
 * use, and the payment checks build on those lookups. Preference access opens the file lazily from
 * AdSDKApi's context unless InitSp supplied a context first. Failures are logged or ignored, and
 * callers get back the default they passed in.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DataCenter {
	/**
	 * Filled by loadCha. An empty cache means the config is not loaded yet or loading failed, so a
	 * failed load is tried again on the next lookup.
	 */
	private static HashMap<String, String> cache = new HashMap<String, String>();

	/**
	 * A plain static flag with no synchronization.
	 */
	private static boolean isVideoPlaying=false;

    public static void setIsVideoPlaying(boolean s){
        isVideoPlaying = s;
    }

    public static boolean getIsVideoPlaying(){
	    return isVideoPlaying;
    }

	private static boolean isAdPlaying=false;

	public static void setIsADPlaying(boolean s){
		isAdPlaying = s;
	}

	public static boolean getIsADPlaying(){
		return isAdPlaying;
	}

	public static boolean hasMiPay(){
		try {
			// Returns false when this class cannot be found, before any config is read.
			Class.forName("com.xiaomi.gamecenter.sdk.MiCommplatform");
		} catch (Exception e) {
			return false;
		}

		// Both config keys must be non-empty.
		return !TextUtils.isEmpty(GetStringFromConfig("miPayAppId", "")) && !TextUtils.isEmpty(GetStringFromConfig("miAppKey", ""));
	}

	public static boolean hasOPPOPay(){
		try {
			// Only the presence of the class is checked, and no config is consulted.
			Class.forName("com.games.gp.sdks.pay.OPPOPay");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean requestGooglePlayApp(Context context){
		// Returns false if hasMiPay holds or the channel id matches any of the three listed ids,
		// compared case-insensitively; every other channel returns true.
		if(hasMiPay())
			return false;
		String channel_id=Utils.getChannelId(context);
		if("9000001".equalsIgnoreCase(channel_id))
			return false;
		if("9000002".equalsIgnoreCase(channel_id))
			return false;
		if("9000003".equalsIgnoreCase(channel_id))
			return false;

		return true;
	}

	public static boolean hasGPPay() {
		return !TextUtils.isEmpty(GetStringFromConfig("googlePayId", ""));
	}

	public static boolean isFcm(Context context){
		boolean ret=false;
		try {
			String project_id=Utils.getString(context, "project_id", "");
			// True only when the stored "project_id" string is non-empty.
			ret=!"".equals(project_id);
		} catch (Exception ex ) {
			Logger.e("isFcm>> Excep");
			return false;
		}  catch (Error err) {
			Logger.e("isFcm>> Error");
			return false;
		}
		return ret;
	}

	public static String GetStringFromConfig(String key, String def_value) {
		try {
			// Loads the cache if needed; if loading throws, the caller's default is returned.
			loadCha();
			if (cache.containsKey(key)) {
				def_value = cache.get(key);
			}
			// Logs each lookup together with its resolved value.
			Logger.d(key + " >>>> " + def_value);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return def_value;
		}
		return def_value;
	}

	public static String loadDefaultAdConfig(){
		String config_data="";
		InputStream default_v = null;
		try {
			default_v = AdSDKApi.GetContext().getAssets().open("adDefaultConfig");
			String dd = FileUtil.read(default_v);
			// Skips the first five characters before decoding; a shorter file throws and leaves ""
			// as the result.
			String encrypted_data = dd.substring(5);
			// Decodes with FileUtil.readEncrypt using the fixed key argument shown.
			config_data = FileUtil.readEncrypt(encrypted_data, -65537);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (default_v != null) {
				try {
					default_v.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return config_data;
	}

	public static void loadCha() {
		// A non-empty cache means the config is already loaded, so the asset is read once per
		// successful load.
		if (cache.size() > 0)
			return;
		try {
			Properties prop = new Properties();
			InputStream default_v = AdSDKApi.GetContext().getAssets().open("cha.chg");
			String dd = FileUtil.read(default_v);
			// Uses the same layout as adDefaultConfig: a five-character prefix, then the encoded
			// body, which decodes to properties text read as UTF-8.
			String prop_data = dd.substring(5);
            prop_data = FileUtil.readEncrypt(prop_data, -65537);
            InputStream inputStream = new ByteArrayInputStream(prop_data.getBytes("UTF-8"));

			prop.load(inputStream);
			inputStream.close();
			Enumeration<?> iter = prop.propertyNames();
			if (null == iter)
				return;

			if (!iter.hasMoreElements()) {
				return;
			}

			while (iter.hasMoreElements()) {
				try {
					String key = iter.nextElement().toString();
					String value = prop.getProperty(key, "");
					// Keys and values are trimmed; when two keys are equal after trimming, the
					// later one wins.
					cache.put(key.trim(), value.trim());
				} catch (Exception ee) {
					Logger.printStackTrace(ee);
				}
			}

		} catch (Exception ex) {
			// A failure while reading, decoding or parsing returns before any entry is stored, so
			// the next lookup tries again.
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Shared by all preference helpers, and each one reassigns it from getAdSpf before use.
	 */
	private static SharedPreferences adSpf;
	/**
	 * Opens the preferences file on first use unless InitSp already set it from a given context.
	 */
	private static SharedPreferences getAdSpf() {
		if (adSpf == null)
			adSpf = AdSDKApi.GetContext().getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);

		return adSpf;
	}

	public static void InitSp(Context context) {
		if (adSpf == null)
			adSpf = context.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
	}

	public static void SetIntToSp(String key, int value) {
		try {
			adSpf = getAdSpf();
			if (adSpf == null)
				return;

			SharedPreferences.Editor edit = adSpf.edit();
			// commit writes synchronously, and any exception is swallowed without a log.
			edit.putInt(key, value).commit();
		} catch (Exception ex) {
		}
	}

	public static int GetIntFromSp(String key, int def_value) {
		try {
			adSpf = getAdSpf();

			if (adSpf == null)
				return def_value;

			// Returns def_value when the key is absent.
			return adSpf.getInt(key, def_value);
		} catch (Exception ex) {
			return def_value;
		}
	}
	public static void SetStringToSp(String key, String value) {
		try {
			adSpf = getAdSpf();
			if (adSpf == null)
				return;

			SharedPreferences.Editor edit = adSpf.edit();
			edit.putString(key, value).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the other preference helpers, this one lets exceptions reach the caller.
	 */
	public static String GetStringFromSp(String key, String def_value) {
		adSpf = getAdSpf();

		if (adSpf == null)
			return def_value;

		return adSpf.getString(key, def_value);

	}
	public static boolean isFirstGame() {

		int game_times = DataCenter.GetIntFromSp("__sdk_game_times__key__", 0);
		// The counter starts at 0, so a game counts as first both before addGameTimes runs (0) and
		// after its first call (1); from 2 on this is false.
		return game_times <= 1;
	}
	
	// 记录游戏次数
	public static void addGameTimes() {

		int game_times = DataCenter.GetIntFromSp("__sdk_game_times__key__", 0);
		
		game_times += 1;
		
		// Read-modify-write with no locking; for example, 1 is stored back as 2.
		DataCenter.SetIntToSp("__sdk_game_times__key__", game_times);
		return ;
	}

	/**
	 * 获取第一次进入游戏的时间
	 */
	public static Date getFirstEnterTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date = sdf.format(new Date());
		// If no first-enter time is stored, the current time is used, so the result is "now" until
		// setFirstEnter has run.
		String first_date_time = GetStringFromSp("__sdk_first_enter_game_time__", date);
		try {
			return sdf.parse(first_date_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A stored string that fails to parse also falls back to the current time.
		return new Date();
	}


    public static void setFirstEnter(){
        String first_date_time = GetStringFromSp("__sdk_first_enter_game_time__", "");
        // Writes only once and never overwrites an existing value, so the time of the first call
        // is kept.
        if(!"".equalsIgnoreCase(first_date_time)){
            return ;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the same pattern as getFirstEnterTime so the stored value parses back.
        String date = sdf.format(new Date());
        SetStringToSp("__sdk_first_enter_game_time__", date);
    }
}
