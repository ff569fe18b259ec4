// Stand-in for the Facebook Audience Network settings (com.facebook.ads.AdSettings): it keeps the test
// devices; a device is in test mode when the hash the SDK keeps for it is one of them.
package com.facebook.ads;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
	private static final Set<String> sTestDevices = new HashSet<String>();

	public static synchronized boolean isTestMode(Context context) {
		String deviceIdHash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
				.getString("deviceIdHash", null);
		return deviceIdHash != null && sTestDevices.contains(deviceIdHash);
	}

	public static synchronized void addTestDevices(Collection<String> deviceIdHashes) {
		sTestDevices.addAll(deviceIdHashes);
	}

	public static synchronized void clearTestDevices() {
		sTestDevices.clear();
	}
}
