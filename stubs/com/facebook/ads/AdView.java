// Stand-in for the Facebook Audience Network banner (com.facebook.ads.AdView): a plain layout whose
// load fills at once unless the placement id is empty. Callbacks are posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final String mPlacementId;
	private final AdSize mAdSize;
	private AdListener mListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		mPlacementId = placementId;
		mAdSize = adSize;
	}

	@Override
	public String getPlacementId() {
		return mPlacementId;
	}

	/** A banner is as tall as its size asks (dp) and takes the full width it is given. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mAdSize == null ? 0 : Math.round(mAdSize.mHeight * getResources().getDisplayMetrics().density);
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final AdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(mPlacementId)) {
					listener.onError(AdView.this, AdError.NO_FILL);
				} else {
					listener.onAdLoaded(AdView.this);
				}
			}
		});
	}
}
