// Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView): a plain layout whose
// load fills at once unless the unit id is empty. Callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String mUnitId;
	private AdListener mListener;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String unitId) {
		mUnitId = unitId;
	}

	/** A banner is as tall as its size asks (dp) and takes the full width it is given. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mAdSize == null ? 0 : Math.round(mAdSize.mHeight * getResources().getDisplayMetrics().density);
		// Unlike the real AdView, the size's width is ignored here.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		final AdListener listener = mListener;
		final String unitId = mUnitId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(unitId)) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}
}
