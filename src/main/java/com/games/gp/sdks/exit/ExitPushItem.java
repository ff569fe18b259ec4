package com.games.gp.sdks.exit;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One game promoted in the exit dialog: where a tap leads (a package name or an http/www link)
 * and the image to show.
 */
public class ExitPushItem {
	public int id;
	public String linkUrl = "";
	public String imgUrl = "";

	/**
	 * Reads the keys "link" and "img"; gives null for a null object or when either is missing or
	 * empty.
	 */
	public static ExitPushItem Parse(int id, JSONObject obj) {
		if (obj == null) {
			return null;
		}
		String link = obj.optString("link", "");
		String img = obj.optString("img", "");
		// Either field empty drops the whole entry; the caller gets null rather than an item
		// lacking a link or image.
		if (TextUtils.isEmpty(link) || TextUtils.isEmpty(img)) {
			return null;
		}
		ExitPushItem item = new ExitPushItem();
		// The id comes from the caller, not from the JSON.
		item.id = id;
		item.linkUrl = link;
		item.imgUrl = img;
		return item;
	}

	@Override
	public String toString() {
		return "id:" + id + " link:" + linkUrl + " img:" + imgUrl;
	}
}
