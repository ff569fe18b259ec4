package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

/**
 * Reads JSON fields with a default. A missing key, a JSON null or a value of the wrong kind gives
 * the default; numbers sent as strings and strings holding numbers are converted.
 */
public class JsonUtils {

	public static int GetInt(JSONObject obj, String key, int def) {
		// has and isNull are checked first, so a missing key or JSON null gives def without an
		// exception being built.
		if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
			return def;
		}
		try {
			// getInt truncates a fraction: 2.9 or "2.9" gives 2; a non-numeric string gives def.
			return obj.getInt(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static String GetString(JSONObject obj, String key, String def) {
		if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
			return def;
		}
		try {
			// getString turns a number into its text, e.g. 5 gives "5".
			return obj.getString(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static float GetFloat(JSONObject obj, String key, float def) {
		if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
			return def;
		}
		try {
			// Read as a double and narrowed; precision beyond float is lost.
			return (float) obj.getDouble(key);
		} catch (Exception e) {
			return def;
		}
	}
}
