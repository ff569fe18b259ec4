// Stand-in for the Facebook Messenger SDK's MessengerUtils (com.facebook.messenger). Sharing starts
// an ACTION_SEND intent for the content on the activity, for a result under the given request code.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {
	public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

	public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
		// No package is set, so any app may take it; the real call targets Messenger.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(params.mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, params.uri);
		if (params.metaData != null) {
			intent.putExtra(EXTRA_METADATA, params.metaData);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
