package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start-up ad. getAllParam hands over getAdList, an array of {"img": image url, "link":
 * http/www address or package name}; it is kept in the prefs file init_ad_file (key init_ad) and
 * the images are fetched at once, so that showInitAd (getAdPage, after getAllParam) can show
 * the first ad whose game is not installed yet.
 */
public class GameAdBiz {

	private static final String PREFS_FILE = "init_ad_file";
	private static final String PREFS_KEY = "init_ad";

	private static GameAdBiz instance = null;
	private Context mContext = null;

	private GameAdBiz(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept for the life of the process.
	 */
	public static GameAdBiz getInstance(Context context) {
		if (instance == null) {
			instance = new GameAdBiz(context);
		}
		return instance;
	}

	/**
	 * Runs on the getAllParam thread: stores the list and downloads each ad image into the ad
	 * picture folder (ImageDownloader.getAdPic).
	 */
	public void loadNetData(JSONArray ja) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		// The whole array is stored; pickItem filters it at show time, so a game installed in the
		// meantime is still skipped.
		editor.putString(PREFS_KEY, ja.toString());
		// commit blocks until the data is written, which this worker thread can afford.
		editor.commit();

		ImageDownloader downloader = new ImageDownloader(mContext);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject item = ja.optJSONObject(i);
			if (item == null || TextUtils.isEmpty(item.optString("img", ""))) {
				continue;
			}
			// Called to save the image into the ad folder; the returned bitmap is not needed.
			Bitmap bitmap = downloader.getAdPic(item.optString("img", ""));
			if (bitmap != null) {
				// Recycled at once to free its pixels, since only the saved file is used later.
				bitmap.recycle();
			}
		}
	}

	/**
	 * Main thread. Shows the stored ad in a FullDialog; nothing is shown when no ad is stored.
	 */
	public void showInitAd() {
		String saved = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_KEY, "");
		JSONObject item = pickItem(mContext, saved);
		if (item == null) {
			Logger.i("GameAd no init ad");
			return;
		}
		new FullDialog(mContext, item).show();
	}

	/**
	 * The first entry of a stored JSON array that has an image and a link and whose link is not an
	 * installed package; null when there is none or the text is not such an array.
	 */
	static JSONObject pickItem(Context context, String saved) {
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		try {
			JSONArray ja = new JSONArray(saved);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.optJSONObject(i);
				if (item == null) {
					continue;
				}
				String img = item.optString("img", "");
				String link = item.optString("link", "");
				// For a game ad, link is a package name, so ads for games already installed are
				// skipped.
				if (TextUtils.isEmpty(img) || TextUtils.isEmpty(link) || Tools.isInstall(context, link)) {
					continue;
				}
				return item;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * An http or www link opens in the browser; anything else is taken as a package name and opens
	 * its store page.
	 */
	static void openLink(Context context, String link) {
		// startsWith("http") also covers https links.
		if (link.startsWith("http") || link.startsWith("www")) {
			Tools.callWebBrowser(context, link);
		} else {
			// The market: scheme is opened with the Play Store package, so the store app handles
			// it.
			Uri uri = Uri.parse("market://details?id=" + link);
			Tools.startIntent(context, uri, "com.android.vending");
		}
	}
}
