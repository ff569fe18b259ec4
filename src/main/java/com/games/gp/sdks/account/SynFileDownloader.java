package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one URL into destDir under fileName. Callers run it off the main thread
 * and check afterwards whether the file exists: a failed download leaves no file behind.
 */
public class SynFileDownloader {
	/**
	 * Milliseconds: 15 s to connect and 30 s allowed for each read to return data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private String fileName;
	private String url;
	private String destDir;

	public SynFileDownloader(String fileName, String url, String destDir) {
		this.fileName = fileName;
		this.url = url;
		this.destDir = destDir;
	}

	/**
	 * Returns true when the whole body was written. The request goes through
	 * HttpClientUtil.serverUrl, so the "gp.server" setting applies to downloads too.
	 */
	public boolean download() {
		File dir = new File(destDir);
		if (!dir.exists()) {
			// If the folder cannot be made, opening the output below throws and download returns
			// false.
			dir.mkdirs();
		}
		File target = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClientUtil.serverUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int code = conn.getResponseCode();
			// Non-2xx answers return before the output is opened, so they write nothing.
			if (code < 200 || code >= 300) {
				Logger.e("download " + url + " failed: HTTP " + code);
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				// The body is copied in 8 KB pieces, so its size is not bound by memory.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// Removes a partly written file, so callers that check for the file see the failure.
			target.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
