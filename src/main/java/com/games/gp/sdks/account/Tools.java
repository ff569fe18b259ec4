package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.games.gp.sdks.Logger;

import java.security.MessageDigest;

/**
 * Package checks, outbound intents, hashing and the web page helpers.
 */
public class Tools {

	/**
	 * Promoted package names may carry the Play Store referrer, as in
	 * "com.a.b&referrer=utm_source%3Dx"; the package is the part before the first '&'.
	 */
	public static String getRealPackageName(String packageName) {
		if (packageName == null) {
			return null;
		}
		// Only the first '&' counts. trim then drops surrounding spaces, so " com.a.b " gives
		// "com.a.b".
		int index = packageName.indexOf('&');
		if (index >= 0) {
			packageName = packageName.substring(0, index);
		}
		return packageName.trim();
	}

	public static boolean isInstall(Context context, String packageName) {
		try {
			// Any failure, an unknown package included, counts as not installed.
			context.getPackageManager().getPackageInfo(getRealPackageName(packageName), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the URL in a browser. An address without a scheme, such as "www.example.com", is opened
	 * as http.
	 */
	public static void callWebBrowser(Context context, String url) {
		try {
			// A null URL throws here and is only logged.
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Opens the URI in the given app (for example a market:// URI in the Play Store). When that app
	 * is not installed, any app that handles the URI may open it.
	 */
	public static void startIntent(Context context, Uri uri, String packageName) {
		try {
			// Without a package set, the system picks an app for the URI or lets the user choose.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (isInstall(context, packageName)) {
				intent.setPackage(packageName);
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// With no app for the URI, ActivityNotFoundException ends up here and is only logged.
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 and %02x pads it, so 0x0a prints as
				// "0a". The result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Callers get "" instead of an exception; a null text also ends here.
			Logger.printStackTrace(e);
			return "";
		}
	}

	/**
	 * Loads a page of a bundled page zip into the web view, unpacking the zip first when the page is
	 * missing or renew is set (see Utils.getLocalUrl).
	 */
	public static void openWebPage(Context context, WebView webView, String zipFile, String page, boolean renew) {
		webView.loadUrl(Utils.getLocalUrl(context, zipFile, page, renew));
	}

	/**
	 * Shows the URL in the SDK's browser dialog over the game's activity. The extras, if any, are
	 * passed to the dialog as well (for example NewBrowserDialog.PARAM_KEYS / PARAM_VALUES). Call it
	 * on the main thread.
	 */
	public static void showWebViewByDialog(String url, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(NewBrowserDialog.HOME_PAGE_URL, url);
		// The dialog is built on Global.gameContext, which has to be set before this is called.
		new NewBrowserDialog(Global.gameContext, intent).show();
	}
}
