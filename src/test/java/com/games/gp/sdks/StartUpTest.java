/*
 * Robolectric smoke test: once AppHost.game() returns, it asserts that the game activity is
 * SDKMainActivity, that Unity received UseUIMode(1) and that GPSDK has a non-empty uid.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.account.GPSDK;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void launcherReachesTheGameAndLogsIn() throws Exception {
		assertEquals(SDKMainActivity.class, AppHost.game().getClass());
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage GameObject.UseUIMode(1)"));
		assertTrue(GPSDK.getUid(), GPSDK.getUid().length() > 0);
	}
}
