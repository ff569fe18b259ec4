// Stand-in for the AppLovin ad service (com.applovin.sdk.AppLovinAdService): a zone load fills at once,
// or reports no fill (204) when the zone id is empty. Callbacks are posted on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
	/** The real SDK's error code for "no ad to serve". */
	private static final int NO_FILL = 204;

	AppLovinAdService() {
	}

	public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(zoneId)) {
					listener.failedToReceiveAd(NO_FILL);
				} else {
					listener.adReceived(new AppLovinAd() {
					});
				}
			}
		});
	}
}
