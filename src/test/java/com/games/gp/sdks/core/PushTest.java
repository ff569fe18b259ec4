package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.NotifactionReceiver;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages and the FCM token, delivered by Firebase to the service the manifest registers, in one test. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void messagesNotifyAndNewTokensAreUploaded() throws Exception {
		Activity game = AppHost.game();
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", "Daily gift");
		data.put("gift", "7");
		// The data's title wins over the notification title. The body comes from the notification.
		AppHost.push("Hello", "Come back", data);
		// A push without a notification title or body shows nothing, so there is one notification
		// in all.
		AppHost.push(null, null, data);
		List<Notification> shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Daily gift", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens NotifactionReceiver with the push data as extras.
		shown.get(0).contentIntent.send();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("activity started: NotifactionReceiver"));
		for (Activity a : AppHost.activities)
			if (a instanceof NotifactionReceiver)
				assertEquals("7", a.getIntent().getStringExtra("gift"));

		// The token flag lives in preferences named after the package. -1 means it was never
		// written.
		SharedPreferences prefs = game.getSharedPreferences(game.getPackageName(), 0);
		// A new token is uploaded at once: the server binds it to the signed-in player and the flag is set.
		AppHost.newToken();
		AppHost.settle();
		assertEquals(1, prefs.getInt("FCM_TOKEN_UPDATED__", -1));
	}
}
