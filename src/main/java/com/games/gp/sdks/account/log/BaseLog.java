package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * One game log entry being filled by the game through LogAPI. Each setter records a field under
 * the name of its setter (setScore -> "score", setDeadRoadName -> "deadRoadName", ...). sendLog
 * turns the fields set so far into one entry and queues it in LogCache under the log's type,
 * if getAllParam's getLogInit enables that type. The fields stay set after sending; LogBiz
 * starts a fresh entry on the next initLog.
 */
public abstract class BaseLog {

	/** Log type, also the logid under which LogCache sends: 1 death, 2 consume, 3 charge, 8 page. */
	protected final int logType;

	/**
	 * Holds the latest value given to each setter; setting a key again replaces it, and sendLog
	 * copies it rather than clearing it.
	 */
	private final JSONObject fields = new JSONObject();

	protected BaseLog(int logType) {
		this.logType = logType;
	}

	/**
	 * The entry is the fields set so far plus "time" (seconds) and, when data is not empty,
	 * "data". For example, a death log with setScore(120) sent with "" gives
	 * {"score":120,"time":1700000000}.
	 */
	public void sendLog(String data) {
		// A type switched off by getLogInit is dropped here, before anything is built or queued.
		if (!LogBiz.canSend(logType)) {
			Logger.i("log type " + logType + " is off");
			return;
		}
		try {
			// A new object for each send, so later setter calls do not change an entry already
			// queued in LogCache.
			JSONObject entry = new JSONObject();
			Iterator<String> keys = fields.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				entry.put(key, fields.get(key));
			}
			// Whole seconds; the milliseconds are divided away.
			entry.put("time", System.currentTimeMillis() / 1000);
			// Both null and "" leave "data" out of the entry.
			if (data != null && !"".equals(data)) {
				entry.put("data", data);
			}
			LogCache.addCache(logType, entry);
		} catch (Exception e) {
			// A failure while building logs the trace and drops this entry; nothing reaches
			// LogCache.
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Errors from put, such as a NaN or infinite value from setMoney, are only logged; the key
	 * then keeps what it held before.
	 */
	private void set(String key, Object value) {
		try {
			fields.put(key, value);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	public void setScore(int score) {
		set("score", score);
	}

	public void setDistance(int distance) {
		set("distance", distance);
	}

	public void setDeadRoadName(int deadRoadName) {
		set("deadRoadName", deadRoadName);
	}

	public void setRevieveCount(int revieveCount) {
		set("revieveCount", revieveCount);
	}

	public void setItemCosts(String itemCosts) {
		set("itemCosts", itemCosts);
	}

	public void setDiamondNum(int diamondNum) {
		set("diamondNum", diamondNum);
	}

	public void setResult(int result) {
		set("result", result);
	}

	public void setItems(String items) {
		set("items", items);
	}

	public void setGameStar(int gameStar) {
		set("gameStar", gameStar);
	}

	public void setCoinCollection(int coinCollection) {
		set("coinCollection", coinCollection);
	}

	public void setGameTime(int gameTime) {
		set("gameTime", gameTime);
	}

	public void setPath(int path) {
		set("path", path);
	}

	public void setHeroId(String heroId) {
		set("heroId", heroId);
	}

	public void setItemId(int itemId) {
		set("itemId", itemId);
	}

	public void setMaxLevel(int maxLevel) {
		set("maxLevel", maxLevel);
	}

	public void setCardNum(int cardNum) {
		set("cardNum", cardNum);
	}

	public void setMoney(float money) {
		set("money", money);
	}

	public void setChargeId(int chargeId) {
		set("chargeId", chargeId);
	}

	public void setLevel(int level) {
		set("level", level);
	}

	public void setParam(String param) {
		set("param", param);
	}

	public void setParam2(String param2) {
		set("param2", param2);
	}

	/**
	 * Stores a field named "type"; it has no effect on logType, which picks the queue and the
	 * logid.
	 */
	public void setType(int type) {
		set("type", type);
	}

	public void setFrom(String from) {
		set("from", from);
	}

	public void setTo(String to) {
		set("to", to);
	}

	public void setRemark(String remark) {
		set("remark", remark);
	}
}
