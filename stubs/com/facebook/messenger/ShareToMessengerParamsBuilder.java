// Stand-in for the Facebook Messenger SDK's ShareToMessengerParamsBuilder (com.facebook.messenger).
package com.facebook.messenger;

import android.net.Uri;

/**
 * Holds a share's URI, MIME type and optional metadata for build().
 */
public class ShareToMessengerParamsBuilder {
	private final Uri uri;
	private final String mimeType;
	private String metaData;

	ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
		this.uri = uri;
		this.mimeType = mimeType;
	}

	public ShareToMessengerParamsBuilder setMetaData(String metaData) {
		this.metaData = metaData;
		return this;
	}

	Uri getUri() {
		return uri;
	}

	String getMimeType() {
		return mimeType;
	}

	String getMetaData() {
		return metaData;
	}

	public ShareToMessengerParams build() {
		return new ShareToMessengerParams(this);
	}
}
