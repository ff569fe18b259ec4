package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the mails that getAllParam sends (getMailList) and which of them the player has read.
 * Each mail is an object {"id", "title", "content", "reward"}; "reward" is optional and is handed
 * to the game through SDKCallbacks.giveUserReward when the player takes it. Read ids are kept in
 * the prefs file mail_read_file (key read_ids, a JSON array), because the server does not know
 * them. Every change of the unread count is reported through SDKCallbacks.OnMailCountChanged.
 */
public class MailBiz {

	private static final String PREFS_FILE = "mail_read_file";
	private static final String PREFS_KEY = "read_ids";

	private static MailBiz instance = null;

	private final ArrayList<JSONObject> mails = new ArrayList<JSONObject>();
	private final HashSet<String> readIds = new HashSet<String>();

	private MailBiz() {
	}

	public static synchronized MailBiz getInstance() {
		if (instance == null) {
			instance = new MailBiz();
		}
		return instance;
	}

	/**
	 * Replaces the kept mails with the given list; null or entries that are not objects count as
	 * no mail. Runs on the getAllParam thread.
	 */
	public void getMailList(JSONArray ja) {
		synchronized (this) {
			mails.clear();
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject mail = ja.optJSONObject(i);
					if (mail != null) {
						mails.add(mail);
					}
				}
			}
			// The read set is read again from the prefs with every list. Ids of mails the server
			// no longer sends stay stored.
			loadReadIds();
		}
		// Logging and the callback run outside the lock; getNeverReadMailNum takes it again. The
		// game is told on every new list, even when the count is unchanged.
		Logger.i("MailBiz mails:" + mails.size() + " never read:" + getNeverReadMailNum());
		SDKCallbacks.OnMailCountChanged();
	}

	/**
	 * A copy of the kept mails, in the server's order.
	 */
	public synchronized ArrayList<JSONObject> getMails() {
		return new ArrayList<JSONObject>(mails);
	}

	public synchronized int getNeverReadMailNum() {
		int count = 0;
		for (JSONObject mail : mails) {
			if (!readIds.contains(getId(mail))) {
				count++;
			}
		}
		return count;
	}

	public synchronized boolean isRead(JSONObject mail) {
		return readIds.contains(getId(mail));
	}

	/**
	 * Marks the mail read and stores that; the unread count is reported only when it changes.
	 */
	public void setRead(JSONObject mail) {
		synchronized (this) {
			// A mail already read stops here: the prefs are not written and the game is not told
			// again.
			if (!readIds.add(getId(mail))) {
				return;
			}
			saveReadIds();
		}
		SDKCallbacks.OnMailCountChanged();
	}

	public static String getReward(JSONObject mail) {
		// A mail without a reward gives "", which the mail box treats as nothing to take.
		return mail.optString("reward", "");
	}

	private static String getId(JSONObject mail) {
		// Mails without an id all map to "", so they share one read state.
		return mail.optString("id", "");
	}

	private SharedPreferences getPrefs() {
		return Global.gameContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	private void loadReadIds() {
		readIds.clear();
		try {
			// A missing key reads as an empty array. If the stored value fails to parse, only the
			// ids read before the failure are kept.
			JSONArray ids = new JSONArray(getPrefs().getString(PREFS_KEY, "[]"));
			for (int i = 0; i < ids.length(); i++) {
				readIds.add(ids.getString(i));
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	private void saveReadIds() {
		JSONArray ids = new JSONArray();
		for (String id : readIds) {
			ids.put(id);
		}
		// commit writes before it returns, so the stored ids match memory once setRead returns.
		getPrefs().edit().putString(PREFS_KEY, ids.toString()).commit();
	}
}
