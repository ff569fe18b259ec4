// Stand-in for a Facebook Audience Network native ad (com.facebook.ads.NativeAd): a load fills at once
// unless the placement id is empty, and a tap on a registered view reports a click; callbacks are
// posted on the main looper. A stand-in ad's advertiser is its placement id, and it has no body,
// social context or call to action (null, as the real SDK reports absent assets).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
	private NativeAdListener mListener;
	private final List<View> mClickableViews = new ArrayList<View>();

	public NativeAd(Context context, String placementId) {
		super(placementId);
	}

	public void setAdListener(NativeAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		final NativeAdListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(getPlacementId())) {
					listener.onError(NativeAd.this, AdError.NO_FILL);
				} else {
					listener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public String getAdvertiserName() {
		return getPlacementId();
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public boolean hasCallToAction() {
		return getAdCallToAction() != null;
	}

	/** The label the SDK puts on every native ad. */
	public String getSponsoredTranslation() {
		return "Sponsored";
	}

	/**
	 * Only the clickable views take taps here; the real SDK also fills the media and icon views
	 * and tracks impressions.
	 */
	public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
		unregisterView();
		final NativeAdListener listener = mListener;
		for (View v : clickableViews) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAdClicked(NativeAd.this);
				}
			});
			mClickableViews.add(v);
		}
	}

	public void unregisterView() {
		for (View v : mClickableViews) {
			v.setOnClickListener(null);
		}
		mClickableViews.clear();
	}

	/** Lets go of the ad: its views and its listener. */
	public void destroy() {
		unregisterView();
		mListener = null;
	}
}
