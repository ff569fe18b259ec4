// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget). Showing a request
// sends it to every friend of the stand-in's signed-in account: the registered callback gets
// onSuccess with a new request id and those friends as recipients, on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.SignedInAccount;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.Random;

public class GameRequestDialog {
	private FacebookCallback<Result> callback;

	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		private Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	/**
	 * Every friend gets the request here; the real dialog sends it to the friends the user picks.
	 */
	public void show(GameRequestContent content) {
		final Result result = new Result(String.valueOf(Math.abs(new Random().nextLong() % 1000000000000000L)),
				SignedInAccount.friendIds());
		Log.i("GameRequestDialog", "request " + result.getRequestId() + " \"" + content.getMessage() + "\" to " + result.getRequestRecipients());
		final FacebookCallback<Result> target = callback;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onSuccess(result);
			}
		});
	}
}
