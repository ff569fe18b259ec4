// Stand-in for the AppLovin privacy settings (com.applovin.sdk.AppLovinPrivacySettings): the flags the
// app sets are written to the app's preferences.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	private static final String PREFS = "applovin.privacy";

	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("has_user_consent", hasUserConsent).apply();
	}

	public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("is_age_restricted_user", isAgeRestrictedUser).apply();
	}
}
