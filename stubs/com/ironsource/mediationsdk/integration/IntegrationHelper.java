// Stand-in for the IronSource SDK's integration check (com.ironsource.mediationsdk.integration.IntegrationHelper):
// there are no adapters to verify, so it only logs which activity asked.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		Log.i("IronSource", "validateIntegration for " + activity.getClass().getName() + ": no adapters in this build");
	}
}
