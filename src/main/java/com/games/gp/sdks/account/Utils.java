/*
 * Static helpers for an Android SDK. It builds a device identifier once and caches it both in
 * memory and in the package-named shared preferences. It reads the game and channel ids from an
 * encrypted asset into cached static fields. It also covers package version and manifest meta-data
 * lookups, resource lookups by name, dp/px conversion, a state-based background for views, and two
 * checks that turn test-only behavior on when certain files exist on storage. Several helpers
 * fetch the current Activity from AdSDKApi and fall back to a default when it is null, and most
 * failures are caught inside each method and turned into a default return value.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class Utils
{
	/**
	 * Returned by getUuid when no Activity is available or building the identifier throws; such a
	 * return is not cached in mUUID, so a later call tries again.
	 */
	public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";
	/**
	 * In-memory copy of the identifier, where the empty string means not yet resolved; it is set
	 * only after the new value has been written to preferences with commit().
	 */
	private static String mUUID = "";

	/**
	 * gameid and chanid are filled lazily by getGameId and getCid; while either is empty, the next
	 * call reads and decrypts the asset again.
	 */
	private static String gameid = "";
	private static String chanid = "";

	/**
	 * Tries memory first, then the "_game_uuid___" preference, and builds a new identifier only
	 * when both are empty, so after one success the same value is returned on later runs.
	 */
	public static String getUuid()
	{
		if (!"".equals(mUUID))
			return mUUID;
		Activity activity = AdSDKApi.GetContext();
		if (null == activity)
		{
			return DEFAULT_UUID;
		}
		String packageName = activity.getPackageName();
		SharedPreferences prefs = activity.getSharedPreferences(packageName, 0);
		mUUID = prefs.getString("_game_uuid___", "");
		if (!"".equals(mUUID))
			return mUUID;

		// Remember on first run whether a previous login record existed
		long status = RecordUtil.readLong(activity, "spv_temp", "__type__");
		// A stored value above zero skips this block, so the login mark is written once and not
		// changed afterwards here.
		if (status <= 0)
		{
			if (UserAPI.getLastLoginRecord(AdSDKApi.GetContext()) != null || status == 1)
			{
				RecordUtil.writeRecord(activity, "spv_temp", "__type__", 1);
			}
			else
			{
				RecordUtil.writeRecord(activity, "spv_temp", "__type__", 2);
			}
		}

		String uuid = DEFAULT_UUID;
		try
		{
			String androidId, randomPart;
			// The random half is kept in its own record, so if the cached identifier is lost but
			// this record survives, a rebuild gives the same identifier for the same ANDROID_ID
			// and channel.
			randomPart = RecordUtil.readRecord(activity, "spv_temp", "abc_124");
			if (TextUtils.isEmpty(randomPart))
			{
				// Gives 32 hex digits with the dashes removed; only its String hashCode is used
				// below.
				randomPart = UUID.randomUUID().toString().replace("-", "");
				RecordUtil.writeRecord(activity, "spv_temp", "abc_124",
						randomPart);
			}
			// A null channel id throws at hashCode below, which lands in the catch and yields
			// DEFAULT_UUID.
			String channelId = GPSDK.getChannelId();
			// Prefixing "" turns a null ANDROID_ID into the text "null", so its hashCode cannot
			// throw. The channel hash is masked with 0xffffffffL because a negative int would
			// otherwise sign-extend over the random half: a random hash of 1 and a channel hash of
			// -1 give 0x00000001ffffffff, while unmasked they would give -1.
			androidId = "" + Settings.Secure.getString(AdSDKApi.GetContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the random
			// part's hash in the upper 32 and the channel hash in the lower 32.
			uuid = new UUID(androidId.hashCode(),
					((long) randomPart.hashCode() << 32) | (channelId.hashCode() & 0xffffffffL)).toString();
			// commit() writes synchronously, so the value is stored before it is cached in memory
			// and returned.
			prefs.edit().putString("_game_uuid___", uuid).commit();
			mUUID = uuid;
		} catch (Exception e)
		{
			// Any failure returns the fallback without writing the preference or mUUID.
			uuid = DEFAULT_UUID;
		}
		return uuid;
	}

	/**
	 * Returns the versionName of the running package, or "" when the lookup throws.
	 */
	public final static String getVersion(Context context)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * Returns the versionCode of the running package, or -1 when the lookup throws.
	 */
	public final static int getVersionCode(Context context)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return -1;
	}

	/**
	 * Same lookup for any package name; returns -1 when that package is not installed or the
	 * lookup fails.
	 */
	public final static int getVersionCode(Context context, String packageName)
	{
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,0);
			return pi.versionCode;
		} catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return -1;
	}

	public static String getLocalUrl(Context context, String zipFile, String localName, boolean isReNew)
	{
		String localPath = WebPageDownLoader.getWebPagePath(context)+localName;
		if(!new File(localPath).exists() || isReNew)
		{
			ImageLoadBiz imageLoadBiz = new ImageLoadBiz();
			imageLoadBiz.removeWebPageRecord(context);
			FileUtil.unZip(context, zipFile, WebPageDownLoader.getWebPagePath(context));
		}
		return "file://"+localPath;
	}


	public static String getChannelId(Context context)
	{
		return getChannelId(context, "unknown");
	}

	/**
	 * Reads the channel id through getCid. If that throws, for example when the asset cannot be
	 * read and the properties come back null, the result is "".
	 */
	public static String getChannelId(Context context, String defaultID)
	{
		String id = "";
		try
		{
			id = getCid(context);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the game id through getGameId, or null when that throws.
	 */
	public static String getAppId(Context context)
	{
		String id = null;
		try
		{
			id = getGameId(context);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Reads the "channelId" property and caches it in chanid.
	 */
	public static String getCid(Context context)
	{
		if (TextUtils.isEmpty(chanid))
		{
			chanid = getProperties(context).getProperty("channelId");
		}
		return chanid;
	}

	/**
	 * True only when the file at that path under Sysgetter's base can be read and is non-empty; a
	 * missing file or any read error gives false.
	 */
	public static boolean isTester()
	{
		try
		{
			File file = new File(Sysgetter.getPath(".aa/aa/aa/cc.txt"));
			String value = FileUtil.readFile(file);
			if (!TextUtils.isEmpty(value))
			{
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Shows msg as a long toast only when "lt.txt" exists at the root of external storage and an
	 * Activity is available. The toast is posted to the UI thread so this can be called from any
	 * thread, and errors are only printed.
	 */
	public static void tryShowTestToast(final String msg)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), "lt.txt");
			if (file.exists())
			{

				final Activity activity = AdSDKApi.GetContext();
				if (activity == null)
				{
					return;
				}
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For testers, the "appId" value in the package-named preferences replaces the cached id on
	 * every call. If that leaves it empty, the "gameId" property from the asset is used and
	 * cached.
	 */
	public static String getGameId(Context context)
	{
		if (isTester())
		{
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			gameid = pref.getString("appId", "");
			Log.e("Unity", "当前使用非打包appId:" + gameid);
		}
		if (TextUtils.isEmpty(gameid))
		{
			gameid = getProperties(context).getProperty("gameId");
		}

		return gameid;
	}

	/**
	 * Loads key=value properties from the "cha.chg" asset. The first five characters are dropped,
	 * the rest goes through FileUtil.readEncrypt with a fixed key, and the result is parsed as
	 * UTF-8. Returns null on any failure, so a caller that calls getProperty on the result throws.
	 */
	private static Properties getProperties(Context context)
	{
		Properties prop = null;
		try
		{
			InputStream is = context.getAssets().open("cha.chg");
			prop = new Properties();
			String data = FileUtil.read(is);
			data = data.substring(5);

			data = FileUtil.readEncrypt(data, -65537);
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
			prop.load(bais);
			bais.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			prop = null;
		}
		return prop;
	}

	/**
	 * Checks whether the Google Play Store package is installed, through Tools.isInstall.
	 */
	public static boolean isInstallGooglePlay(Context context)
	{
		return Tools.isInstall(context, "com.android.vending");
	}

	/**
	 * saveInfo and getInfo share the private "file_infos" preferences file, which is separate from
	 * the package-named file used for the identifier.
	 */
	public final static void saveInfo(Context context, String key, String val)
	{
		SharedPreferences pref = context.getSharedPreferences("file_infos", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public final static String getInfo(Context context, String key, String defaultVal)
	{
		SharedPreferences pref = context.getSharedPreferences("file_infos", Context.MODE_PRIVATE);
		return pref.getString(key, defaultVal);
	}

	/**
	 * Returns the boolean meta-data value of this app, or def when there is no meta-data, the key
	 * is absent, or the lookup throws.
	 */
	public static boolean getMetaDataBool(Context context, String metaName, boolean def)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo == null)
			{
				return def;
			}
			if (appInfo.metaData == null)
			{
				return def;
			}
			if (!appInfo.metaData.containsKey(metaName))
			{
				return def;
			}
			return appInfo.metaData.getBoolean(metaName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return def;
	}

	/**
	 * Returns the string meta-data value of this app, or "" when it is absent. A present value
	 * that is not a String comes back as null from Bundle.getString.
	 */
	public static String getMetaData(Context context, String metaName)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo == null)
			{
				return "";
			}
			if (appInfo.metaData == null)
			{
				return "";
			}
			if (!appInfo.metaData.containsKey(metaName))
			{
				return "";
			}
			return appInfo.metaData.getString(metaName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Collects the named meta-data string values of another package. Names that are not present
	 * are left out of the map, and an uninstalled package yields an empty map. Only
	 * NameNotFoundException is caught, so other errors reach the caller.
	 */
	public static HashMap<String, String> getMetaData(Context context, String packageName, ArrayList<String> metaNames)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();

		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			Bundle metaData = appInfo.metaData;
			if (metaData != null)
			{
				for (int i = 0, count = metaNames.size(); i < count; i++)
				{
					String metaName = metaNames.get(i);
					if (metaData.containsKey(metaName))
					{
						hashMap.put(metaName, metaData.getString(metaName));
					}
				}
			}
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Shows a modal message whose single OK button only dismisses it; like any dialog, it must be
	 * shown from the UI thread.
	 */
	public static void Alert(Activity activity, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}

	/**
	 * Looks up a resource id by name and type in this package; it is 0 when nothing matches, and
	 * getString and getDrawable use that 0 to pick their defaults.
	 */
	public static int getId(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(Context context, String name, String defalutvalue)
	{
		int id = getId(context, name, "string");
		return id != 0 ? context.getResources().getString(id) : defalutvalue;
	}

	public static Drawable getDrawable(Context context, String name, Drawable defalutvalue)
	{
		int id = getId(context, name, "drawable");
		return id != 0 ? context.getResources().getDrawable(id) : defalutvalue;
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncating: at density 2.0, 10.3 dp gives 20.6 + 0.5
	 * = 21.1, so 21 px. For negative inputs the truncation goes toward zero, so -10.3 dp gives
	 * -20.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse with the same rounding: 45 px at density 3.0 gives 15 + 0.5, which truncates to 15
	 * dp.
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Uses color in the normal state and a fixed blue for the pressed and window-focused entries;
	 * exceptions are only printed.
	 */
	public static void setViewColorDrawable(View view, int color)
	{
		try
		{
			view.setBackgroundDrawable(getStateDrawable(
					new ColorDrawable(color),
					new ColorDrawable(Color.argb(255, 55,
							120, 230)), new ColorDrawable(Color.argb(255, 55,
									120, 230))));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * StateListDrawable picks the first added state set the view's state matches, so
	 * pressed+enabled must come before the bare enabled entry, which matches every enabled view.
	 * As a result, the focused-only and window-focused entries are reached only by disabled views,
	 * and the wildcard catches the rest.
	 */
	public static Drawable getStateDrawable(Drawable normal,
			Drawable pressed, Drawable windowFocused)
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				pressed);
		drawable.addState(new int[] {
				android.R.attr.state_enabled, android.R.attr.state_focused },
				normal);
		drawable.addState(new int[] { android.R.attr.state_enabled },
				normal);
		drawable.addState(new int[] { android.R.attr.state_focused },
				normal);
		drawable.addState(
				new int[] { android.R.attr.state_window_focused }, windowFocused);
		drawable.addState(StateSet.WILD_CARD, normal);
		return drawable;
	}

	/**
	 * Copies the bundle's values into a JSON object and only logs it; a null bundle does nothing.
	 * Values that are not strings read as null, and JSONObject.put with null removes the key, so
	 * those entries are absent.
	 */
	public static void sendParamToGame(Context context, Bundle bundle)
	{
		if (bundle != null)
		{
			JSONObject jsonObject = new JSONObject();
			Set<String> keys = bundle.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				try
				{
					jsonObject.put(key, bundle.getString(key));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			Logger.e("Send to Game:" + jsonObject.toString());
		}
	}
}
