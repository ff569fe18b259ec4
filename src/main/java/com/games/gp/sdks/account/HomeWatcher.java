/*
 * Matches the "reason" extra against the Home and Recent-apps key names and forwards each match to
 * one listener. The order of calls matters: setOnHomePressedListener creates the receiver,
 * startWatch registers it on the stored context, and stopWatch unregisters it.
 */
package com.games.gp.sdks.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.games.gp.sdks.Logger;

/**
 * Watches the Home and Recent-apps keys through the system's close-system-dialogs broadcast,
 * whose "reason" extra names the key.
 */
public class HomeWatcher {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		// A new receiver is made on every call, so while watching, call stopWatch before setting
		// another listener; otherwise the registered receiver is lost.
		mReceiver = new InnerReceiver();
	}

	/**
	 * Registers the receiver; does nothing until a listener is set.
	 */
	public void startWatch() {
		if (mReceiver != null) {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	/**
	 * Unregisters the receiver that startWatch registered.
	 */
	public void stopWatch() {
		if (mReceiver != null) {
			// unregisterReceiver throws when the receiver is not registered, so call this only
			// after a matching startWatch.
			mContext.unregisterReceiver(mReceiver);
		}
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A null listener is possible after setOnHomePressedListener(null); such broadcasts
			// are ignored.
			if (reason == null || mListener == null) {
				return;
			}
			Logger.d("HomeWatcher reason: " + reason);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				mListener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				// The Recent-apps key is reported as a long press of Home.
				mListener.onHomeLongPressed();
			}
		}
	}
}
