package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Appends the SDK's common query parameters to a page URL: the fixed device and app fields that
 * NewBrowserDialog adds to its pages. JavaScriptInterface uses it for the link it shares.
 */
public class UrlUtils {

	private static UrlUtils instance = null;
	private Context mContext = null;

	private UrlUtils(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept for the life of the process.
	 */
	public static UrlUtils getInstance(Context context) {
		if (instance == null) {
			instance = new UrlUtils(context);
		}
		return instance;
	}

	/**
	 * Values are appended without URL encoding. For example, "http://a/b" becomes
	 * "http://a/b?appid=...&app_id=...&...&token=".
	 */
	public String formatUrl(String url) {
		if (!url.contains("?")) {
			url += "?";
		}
		// appid and app_id always carry the same value.
		url = addParam(url, "appid", String.valueOf(GPSDK.getAppId()));
		url = addParam(url, "app_id", String.valueOf(GPSDK.getAppId()));
		url = addParam(url, "api", String.valueOf(Constants.api));
		// Read from the default locale at each call, for example "en" and "US". The country may be
		// empty.
		url = addParam(url, "language", java.util.Locale.getDefault().getLanguage());
		url = addParam(url, "country", java.util.Locale.getDefault().getCountry());
		url = addParam(url, "channel_id", Utils.getChannelId(mContext));
		url = addParam(url, "version", Utils.getVersion(mContext));
		url = addParam(url, "versionCode", String.valueOf(Utils.getVersionCode(mContext)));

		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics cur = new DisplayMetrics();
		display.getMetrics(cur);
		// The page is told the size left inside the browser dialog's margins: 40 design pixels on
		// each side with the frame, 60 without, scaled as BaseDialog.getWidth does.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float scale = BaseDialog.getScale(dm.widthPixels, dm.heightPixels);
		// With scale 1.5 the margins are 120 with the frame and 180 without.
		int margins = Constants.isNeedFrame ? (int) (80 * scale) : (int) (120 * scale);
		// Both sides lose the same margin. A 1920x1080 display with scale 1.5 and the frame gives
		// 1800 x 960.
		url = addParam(url, "width", String.valueOf(cur.widthPixels - margins));
		url = addParam(url, "height", String.valueOf(cur.heightPixels - margins));
		url = addParam(url, "densityDpi", String.valueOf(cur.densityDpi));
		url = addParam(url, "density", String.valueOf(cur.density));
		// The string concatenation turns a null value into the text "null" instead of throwing.
		url = addParam(url, "regTime", "" + Global.regTime);
		url = addParam(url, "singing", getSigning());
		// token is always sent empty here.
		url = addParam(url, "token", "");
		return url;
	}

	/**
	 * The decimal serial number of the app's first signing certificate, as NewBrowserDialog sends
	 * it; "" when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	private String getSigning() {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only signatures[0] is read; for an app with several signers, the first one is
			// reported.
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
			return cert.getSerialNumber().toString();
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	/**
	 * "&" is inserted only when the URL does not already end with a separator.
	 */
	private String addParam(String url, String key, String value) {
		// addParam("u?", "a", "1") gives "u?a=1", and addParam("u?x=1", "a", "1") gives
		// "u?x=1&a=1".
		if (!(url.endsWith("&") || url.endsWith("?"))) {
			url = url + "&";
		}
		url += key + "=" + value;
		return url;
	}
}
