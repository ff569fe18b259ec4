// Stand-in for the AppLovin interstitial (com.applovin.adview.AppLovinInterstitialAd). Like the real
// SDK, each dialog preloads an ad of its own by itself (silently); show() displays that ad and
// showAndRender(ad) the ad given, each reporting displayed then hidden, and the dialog then preloads
// the next one. Callbacks are posted on the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
		// Both arguments are ignored here, while the real dialog shows through the given SDK and
		// context.
		return new Dialog();
	}

	private static class Dialog implements AppLovinInterstitialAdDialog {
		private AppLovinAdDisplayListener mListener;
		private AppLovinAd mPreloadedAd = new AppLovinAd() {
		};

		@Override
		public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isAdReadyToDisplay() {
			return mPreloadedAd != null;
		}

		@Override
		public void show() {
			// Nothing is shown while the next ad is still being preloaded.
			if (mPreloadedAd == null) {
				return;
			}
			AppLovinAd ad = mPreloadedAd;
			mPreloadedAd = null;
			showAndRender(ad);
		}

		@Override
		public void showAndRender(final AppLovinAd ad) {
			final AppLovinAdDisplayListener listener = mListener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.adDisplayed(ad);
					listener.adHidden(ad);
					mPreloadedAd = new AppLovinAd() {
					};
				}
			});
		}
	}
}
