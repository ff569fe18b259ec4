// Stand-in for the Facebook Messenger SDK's ShareToMessengerParams (com.facebook.messenger): what to
// share, its MIME type and metadata.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
	public final Uri uri;
	public final String mimeType;
	public final String metaData;

	ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
		this.uri = builder.getUri();
		this.mimeType = builder.getMimeType();
		this.metaData = builder.getMetaData();
	}

	public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
		return new ShareToMessengerParamsBuilder(uri, mimeType);
	}
}
