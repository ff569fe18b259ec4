// Stand-in for the Google Mobile Ads native ad view (com.google.android.gms.ads.formats.UnifiedNativeAdView):
// a plain layout, the root of the app's native ad layout, that keeps the asset views the app
// registers and the ad shown in them.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
	private MediaView mMediaView;
	private View mHeadlineView;
	private View mBodyView;
	private View mCallToActionView;
	private View mIconView;
	private View mPriceView;
	private View mStarRatingView;
	private View mStoreView;
	private View mAdvertiserView;
	private UnifiedNativeAd mNativeAd;

	public UnifiedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaView(MediaView view) {
		mMediaView = view;
	}

	public void setHeadlineView(View view) {
		mHeadlineView = view;
	}

	public View getHeadlineView() {
		return mHeadlineView;
	}

	public void setBodyView(View view) {
		mBodyView = view;
	}

	public View getBodyView() {
		return mBodyView;
	}

	public void setCallToActionView(View view) {
		mCallToActionView = view;
	}

	public View getCallToActionView() {
		return mCallToActionView;
	}

	public void setIconView(View view) {
		mIconView = view;
	}

	public View getIconView() {
		return mIconView;
	}

	public void setPriceView(View view) {
		mPriceView = view;
	}

	public View getPriceView() {
		return mPriceView;
	}

	public void setStarRatingView(View view) {
		mStarRatingView = view;
	}

	public View getStarRatingView() {
		return mStarRatingView;
	}

	public void setStoreView(View view) {
		mStoreView = view;
	}

	public View getStoreView() {
		return mStoreView;
	}

	public void setAdvertiserView(View view) {
		mAdvertiserView = view;
	}

	public View getAdvertiserView() {
		return mAdvertiserView;
	}

	/**
	 * Only stores the ad here; the real view also registers it with the asset views to track
	 * impressions and clicks.
	 */
	public void setNativeAd(UnifiedNativeAd nativeAd) {
		mNativeAd = nativeAd;
	}
}
