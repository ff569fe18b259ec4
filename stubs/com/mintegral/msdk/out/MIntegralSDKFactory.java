// Stand-in for the Mintegral SDK factory (com.mintegral.msdk.out.MIntegralSDKFactory): one SDK object
// that keeps the configuration and privacy settings it is given.
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.MIntegralSDK;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDKFactory {
	private static final MIntegralSDK sSdk = new MIntegralSDK() {
		private final Map<String, Integer> mPrivateInfo = new HashMap<String, Integer>();

		@Override
		public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("appId", appId);
			map.put("appKey", appKey);
			return map;
		}

		@Override
		public void init(Map<String, String> configuration, Context context) {
			// Only logs the app id; the real init starts the SDK with the given configuration.
			Log.i("Mintegral", "init " + configuration.get("appId"));
		}

		@Override
		public void setUserPrivateInfoType(Context context, String key, int value) {
			mPrivateInfo.put(key, value);
			Log.i("Mintegral", "private info " + mPrivateInfo);
		}
	};

	public static MIntegralSDK getMIntegralSDK() {
		return sSdk;
	}
}
