// Stand-in for the Mintegral SDK's reward video handler (com.mintegral.msdk.out.MTGRewardVideoHandler):
// a load fills unless the unit id is empty; a show reports shown, completed, then closed with the
// reward. Callbacks are posted on the main looper.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
	private final String mUnitId;
	private RewardVideoListener mListener;
	private boolean mReady;

	public MTGRewardVideoHandler(Context context, String unitId) {
		mUnitId = unitId;
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		mListener = listener;
	}

	public void load() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mUnitId == null || mUnitId.length() == 0) {
					mReady = false;
					if (mListener != null) {
						mListener.onVideoLoadFail("no fill: empty unit id");
					}
					return;
				}
				mReady = true;
				if (mListener != null) {
					mListener.onLoadSuccess(mUnitId);
					mListener.onVideoLoadSuccess(mUnitId);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show(final String rewardId, final String userId) {
		final boolean ready = mReady;
		mReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (!ready) {
					mListener.onShowFail("video not ready");
					return;
				}
				mListener.onAdShow();
				mListener.onVideoComplete(mUnitId);
				mListener.onEndcardShow(mUnitId);
				// The reward is the one named by the show call; one unit of it per watched video.
				mListener.onAdClose(true, rewardId, 1f);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
