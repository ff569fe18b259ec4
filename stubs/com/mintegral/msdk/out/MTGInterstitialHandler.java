// Stand-in for the Mintegral SDK's interstitial handler (com.mintegral.msdk.out.MTGInterstitialHandler):
// a preload fills unless the "unit_id" property is empty; a show reports shown, then closed.
// Callbacks are posted on the main looper.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MTGInterstitialHandler {
	private final String mUnitId;
	private InterstitialListener mListener;
	private boolean mReady;

	public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
		Object unitId = properties == null ? null : properties.get("unit_id");
		mUnitId = unitId == null ? "" : unitId.toString();
	}

	public void setInterstitialListener(InterstitialListener listener) {
		mListener = listener;
	}

	public void preload() {
		post(new Runnable() {
			@Override
			public void run() {
				mReady = mUnitId.length() > 0;
				if (mListener == null) {
					return;
				}
				if (mReady) {
					mListener.onInterstitialLoadSuccess();
				} else {
					mListener.onInterstitialLoadFail("no fill: empty unit id");
				}
			}
		});
	}

	public void show() {
		final boolean ready = mReady;
		mReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (!ready) {
					mListener.onInterstitialShowFail("interstitial not ready");
					return;
				}
				mListener.onInterstitialShowSuccess();
				mListener.onInterstitialClosed();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
