package com.games.gp.sdks.account;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Blocking HTTP client of the SDK's servers.
 *
 * A request is a form POST (application/x-www-form-urlencoded, UTF-8). With a non-empty key the
 * whole JSON text is one field named key; with "" every top-level field of the JSON is its own
 * field. A null JSON counts as an empty object. Every request also carries the device's "uuid".
 *
 * When the system property "gp.server" is set, requests go to that base URL instead of the scheme
 * and host the code names; the path and query are kept (see serverUrl).
 */
public class HttpClientUtil {
	private static final String SERVER_PROPERTY = "gp.server";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static volatile boolean remoteConfigComplete = false;

	/**
	 * Records that the Remote Config fetch has finished (true when it succeeded).
	 */
	public static void setRemoteConfigComplete(boolean complete) {
		remoteConfigComplete = complete;
	}

	/**
	 * The URL a request really goes to: unchanged without the "gp.server" property, otherwise its
	 * scheme and host (and port) are replaced by the property's base URL, keeping path and query.
	 * For example with gp.server=http://127.0.0.1:8080, "https://api.x.example/a/b?c=1" becomes
	 * "http://127.0.0.1:8080/a/b?c=1".
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(base)) {
			return url;
		}
		// Trailing slashes are dropped so that the kept path, which starts with '/', does not
		// double them.
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		// The rest of the URL starts at the first '/', '?' or '#' after the host.
		int hostStart = url.indexOf("://");
		// Without "://" the search starts at 0, so "host/a" gives base + "/a".
		hostStart = hostStart < 0 ? 0 : hostStart + 3;
		int restStart = url.length();
		for (int i = hostStart; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				restStart = i;
				break;
			}
		}
		return base + url.substring(restStart);
	}

	/**
	 * POSTs the form to the URL and returns the response body, or "" on any failure (including an
	 * HTTP status other than 2xx).
	 */
	public static String postString(String url, String key, JSONObject json) {
		HttpURLConnection conn = null;
		try {
			String body = buildForm(key, json);
			String target = serverUrl(url);
			Logger.d("post " + target + " : " + body);

			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// A fixed length sends a Content-Length header instead of a chunked body.
			conn.setFixedLengthStreamingMode(bytes.length);
			// This opens the connection, so the timeouts and headers must be set before it.
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// The body of a non-2xx answer is not read; the caller sees only "".
			if (code < 200 || code >= 300) {
				Logger.e("post " + target + " failed: HTTP " + code);
				return "";
			}
			String result = FileUtil.read(conn.getInputStream());
			Logger.d("post " + target + " result : " + result);
			return result;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String buildForm(String key, JSONObject json) throws Exception {
		if (json == null) {
			json = new JSONObject();
		}
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(key)) {
			// With a key the whole JSON text is one encoded value; for example, key "data" gives
			// data=%7B...%7D.
			appendField(sb, key, json.toString());
		} else {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// Nested objects and arrays are sent as their JSON text.
				appendField(sb, name, String.valueOf(json.get(name)));
			}
		}
		// Always appended last, so a JSON field named uuid is sent twice.
		appendField(sb, "uuid", Utils.getUuid());
		return sb.toString();
	}

	private static void appendField(StringBuilder sb, String name, String value) throws Exception {
		if (sb.length() > 0) {
			sb.append('&');
		}
		// URLEncoder writes spaces as '+', as form encoding expects.
		sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
