// Stand-in for the Google Mobile Ads native loader (com.google.android.gms.ads.AdLoader): a load
// hands a native ad to the registered listener, or reports no fill when the unit id is empty.
// Callbacks are posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
	private final String mUnitId;
	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
	private final AdListener mAdListener;

	private AdLoader(Builder builder) {
		mUnitId = builder.mUnitId;
		mNativeListener = builder.mNativeListener;
		mAdListener = builder.mAdListener;
	}

	/**
	 * Request and options are ignored; the real loader fetches over the network and can fail
	 * otherwise.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(mUnitId)) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				} else {
					mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(mUnitId));
				}
			}
		});
	}

	public static class Builder {
		private final String mUnitId;
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
		private NativeAdOptions mOptions;
		private AdListener mAdListener;

		public Builder(Context context, String unitId) {
			mUnitId = unitId;
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			mNativeListener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			mOptions = options;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			mAdListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
