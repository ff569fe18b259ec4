package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Housekeeping for the SDK's locally shown pages and images.
 */
public class ImageLoadBiz {

	public ImageLoadBiz() {
	}

	/**
	 * Drops the WebView's stored record of visited pages and its cache of their content, so a
	 * local page unzipped again (Utils.getLocalUrl) is read from the new files, not from a cached
	 * copy of the old ones.
	 */
	public void removeWebPageRecord(Context context) {
		// deleteDatabase only returns false when the file is not there, so this also works on a
		// fresh install.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
}
