/*
 * Sends a URL log through GPSDK and a campaign log through Analystics from a started game, then
 * settles and expects FirebaseAnalytics.loggedEvents to hold a UrlCheck event and a CampaignLog
 * event, each with its value under a given parameter key.
 */
package com.games.gp.sdks.analysis;

import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.account.GPSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's analytics calls reach Firebase as named events. */
@RunWith(RobolectricTestRunner.class)
public class AnalysticsTest {

	private static boolean logged(String name, String key, String value) {
		// Holds the list's lock while scanning, so appends that lock the same list cannot
		// interleave with the loop.
		synchronized (FirebaseAnalytics.loggedEvents) {
			for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.loggedEvents) {
				if (name.equals(e.name) && value.equals(e.params.getString(key)))
					return true;
			}
		}
		return false;
	}

	@Test
	public void urlAndCampaignLogsAreNamedEvents() throws Exception {
		AppHost.game();
		GPSDK.sendUrlLog("https://api.sdk.example/user/login", 1);
		Analystics.SendCampaignLog("camp_7");
		AppHost.settle();
		String events = FirebaseAnalytics.loggedEvents.toString();
		assertTrue(events, logged("UrlCheck", "action", "https://api.sdk.example/user/login"));
		assertTrue(events, logged("CampaignLog", "item_id", "camp_7"));
	}
}
