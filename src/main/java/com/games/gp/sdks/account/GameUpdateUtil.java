package com.games.gp.sdks.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.games.gp.sdks.Logger;

/**
 * Asks the player to update the game when getAllParam's checkVersion says so. Confirm opens the
 * download address in the browser, or the game's store page when there is no address. A forced
 * update (is_update 1) has no cancel button, cannot be dismissed, and stays up after confirm.
 */
public class GameUpdateUtil {

	private static GameUpdateUtil instance = null;
	private Context mContext = null;

	private GameUpdateUtil(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept for the life of the process.
	 */
	public static GameUpdateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GameUpdateUtil(context);
		}
		return instance;
	}

	/**
	 * May be called from any thread; the dialog is shown on the main thread.
	 */
	public void updateGame(final String downloadUrl, final int isUpdate) {
		Logger.i("updateGame url=" + downloadUrl + " isUpdate=" + isUpdate);
		// Dialogs must be shown on the main thread; posting lets server callbacks on worker
		// threads call this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Any value other than 1 is an optional update.
				showUpdateDialog(downloadUrl, isUpdate == 1);
			}
		});
	}

	private void showUpdateDialog(final String downloadUrl, boolean isForce) {
		// Without an address the message points to the store, matching openUpdatePage's fallback.
		String message = TextUtils.isEmpty(downloadUrl)
				? Res.getString(mContext, Res.string.lab_update_content_gp)
				: Res.getString(mContext, Res.string.lab_update_content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(Res.getString(mContext, Res.string.lab_update_tips));
		builder.setMessage(message);
		builder.setPositiveButton(Res.getString(mContext, Res.string.lab_update_msg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openUpdatePage(downloadUrl);
			}
		});
		if (!isForce) {
			builder.setNegativeButton(Res.getString(mContext, Res.string.lab_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(!isForce);
		// Both are needed: one covers touches outside the dialog, the other the Back key.
		dialog.setCancelable(!isForce);
		// getButton returns the button only after show, so the listener is replaced here and not
		// before.
		dialog.show();
		if (isForce) {
			// A button click normally also closes the dialog; a forced update keeps it open so
			// the game cannot be played on until it is updated.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUpdatePage(downloadUrl);
				}
			});
		}
	}

	private void openUpdatePage(String downloadUrl) {
		if (TextUtils.isEmpty(downloadUrl)) {
			Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
			Tools.startIntent(mContext, uri, "com.android.vending");
		} else {
			Tools.callWebBrowser(mContext, downloadUrl);
		}
	}
}
