// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget). Every content can be
// shown, and showing it completes the share: the registered callback gets onSuccess on the main
// looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
		this.callback = callback;
	}

	/**
	 * No dialog opens here; the real one answers through CallbackManager.onActivityResult.
	 */
	public void show(ShareContent content) {
		Log.i("ShareDialog", "shared " + content);
		final FacebookCallback<Sharer.Result> target = callback;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onSuccess(new Sharer.Result(null));
			}
		});
	}
}
