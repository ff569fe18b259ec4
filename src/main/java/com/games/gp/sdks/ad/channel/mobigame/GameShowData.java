/*
 * Converts one ad entry between JSON and public fields: Parse reads each key with a fallback and
 * builds a click callback, and toJson writes the fields back. The two directions differ: Parse
 * derives packageName from download_link instead of reading url_scheme, and logoFilePath,
 * IsLogoReady and clickEvt are never written out.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

public class GameShowData {

	public String title;
	public String description;
	public String downloadUrl;
	public String icon;
	public String img;
	public String logoFilePath;
	public String banner;
	/**
	 * Items built directly start at 1, while Parse falls back to 0 when the key is absent.
	 */
	public int screen = 1;
	public float rewardMul = 1.0f;
	public String packageName;
	public OnGameShowAdEvt clickEvt;
	public boolean IsLogoReady = true;
	public int id;

	public interface OnGameShowAdEvt {
		public void OnEvent(int evt);
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("title", title);
			obj.put("description", description);
			obj.put("download_link", downloadUrl);
			obj.put("icon", icon);
			obj.put("img", img);
			obj.put("screen", screen);
			// packageName is written under url_scheme, a key Parse never reads back.
			obj.put("url_scheme", packageName);
			obj.put("banner", banner);
			obj.put("multiples", rewardMul);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	public static GameShowData Parse(JSONObject obj) {
		GameShowData item = new GameShowData();
		try {
			item.id = JsonUtils.GetInt(obj, "id", 0);
			item.title = JsonUtils.GetString(obj, "title", "");
			item.description = JsonUtils.GetString(obj, "description", "");
			item.downloadUrl = JsonUtils.GetString(obj, "download_link", "");
			item.icon = JsonUtils.GetString(obj, "icon", "");
			item.img = JsonUtils.GetString(obj, "img", "");
			item.banner = JsonUtils.GetString(obj, "banner", "");
			item.screen = JsonUtils.GetInt(obj, "screen", 0);
			item.rewardMul = JsonUtils.GetFloat(obj, "multiples", 1.0f);
			{
				String url = item.downloadUrl;
				String packageName = url;
				// A value starting with http keeps only the text after its last slash, so one
				// ending in "/abc" gives "abc"; any other value becomes the package name
				// unchanged.
				if (url.startsWith("http")) {
					packageName = url.substring(url.lastIndexOf("/") + 1);
				}
				item.packageName = packageName;
			}
			// The id is copied into a final local for the callback to capture, so later changes to
			// item.id do not change what it reports.
			final int _id = item.id;
			item.clickEvt = new OnGameShowAdEvt() {
				@Override
				public void OnEvent(int evt) {
					AdSDKApi.CallPushEvent(_id, evt);
				}
			};
		} catch (Exception ex) {
			// A failure part way still returns the item, holding the fields set before the throw.
			Logger.printStackTrace(ex);
		}
		return item;
	}
}
