/*
 * Loads images packaged as class-path resources, preferring a variant named for the device
 * language. getBitmap builds candidate resource names and passes each to _getBitmap, which opens
 * it through getInputStream and decodes it; the first that decodes is returned. getBitmapDrawable
 * wraps that result for display, and failures give null.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.InputStream;
import java.util.Locale;

public class JarResLoader {

	/**
	 * Tries up to three names: the language variant, an English variant when the language is not
	 * Chinese, then the plain name. For "img/logo.png" on a French locale it tries
	 * "img/logo_fr.png", "img/logo_en.png" and "img/logo.png"; on zh-TW it tries
	 * "img/logo_zhTw.png", then "img/logo.png".
	 */
	public static final Bitmap getBitmap(Context context, String url) {
		try {
			String lang = Locale.getDefault().getLanguage().toLowerCase();
			String country = Locale.getDefault().getCountry().toLowerCase();
			String langSuffix = lang;
			// Chinese uses "zhTw" only when the country is TW; every other Chinese locale uses
			// "zh".
			if ("zh".equalsIgnoreCase(lang)) {
				if ("tw".equalsIgnoreCase(country)) {
					langSuffix = "zhTw";
				} else {
					langSuffix = "zh";
				}
			}
			try {
				// The suffix goes before the first dot in the whole string. With no slash, no dot,
				// or a first dot before the last slash (as in "a.b/c.png"), substring throws and
				// the empty catch moves on to the next candidate.
				int slash_pos = url.lastIndexOf("/");
				int point_pos = url.indexOf(".");
				String loadUrl = url.substring(0, slash_pos) + url.substring(slash_pos, point_pos) + "_" + langSuffix + url.substring(point_pos);
				Bitmap bitmap = _getBitmap(context, loadUrl);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (Exception e) {
			}
			if (!lang.toLowerCase().equals("zh")) {
				try {
					int slash_pos = url.lastIndexOf("/");
					int point_pos = url.indexOf(".");
					String loadUrl = url.substring(0, slash_pos) + url.substring(slash_pos, point_pos) + "_en" + url.substring(point_pos);
					Bitmap bitmap = _getBitmap(context, loadUrl);
					if (bitmap != null) {
						return bitmap;
					}
				} catch (Exception e) {
				}
			}
			return _getBitmap(context, url);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Gives null when the resource is absent, because getResourceAsStream then returns null; the
	 * stream is closed after decoding.
	 */
	private static final Bitmap _getBitmap(Context context, String url) {
		try {
			InputStream in = null;
			in = getInputStream(context, url);
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
			return bitmap;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	public static final BitmapDrawable getBitmapDrawable(Context context, String url) {
		try {
			Bitmap bitmap = getBitmap(context, url);
			BitmapDrawable draw = new BitmapDrawable(bitmap);
			// Scales the drawable for the device display density instead of the default density.
			draw.setTargetDensity(Sysgetter.getDisplayMetrics());
			return draw;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * The context is unused; lookup goes through the class loader that loaded JarResLoader, so url
	 * is a resource name relative to the class-path root.
	 */
	public static final InputStream getInputStream(Context context, String url) {
		try {
			return JarResLoader.class.getClassLoader().getResourceAsStream(url);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}
}
