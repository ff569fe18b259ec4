package com.games.gp.sdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the push notifications (an Activity despite its name). It opens the game through the
 * app's launch intent, handing on the message's extras, and closes itself.
 */
public class NotifactionReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Copying the extras lets the game read the notification's data from its own
				// launch intent.
				launch.putExtras(extras);
			}
			startActivity(launch);
		} else {
			Logger.e("NotifactionReceiver: no launch intent");
		}
		// Called on both paths, so this activity never stays on the back stack.
		finish();
	}
}
