package com.games.gp.sdks.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What the ad host's settings switch: the consent question for EU players, and the ad logs. */
@RunWith(RobolectricTestRunner.class)
public class AdServerSettingsTest {
	private static final String CONSENT = "dialog shown: User Information Privacy Policy Terms";

	/**
	 * Serves the ad configuration to an EU player who was never asked (as on a fresh install) and reloads it as the shell
	 * does; returns how many consent dialogs have been shown.
	 */
	private static long askAsEuPlayer() {
		DataCenter.SetIntToSp("confirm_gdpr_status___", 0);
		GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("is_eu", 1));
		AdSDKApi.LoadData();
		AppHost.settle();
		return consentDialogs();
	}

	private static long consentDialogs() {
		return AppHost.events.stream().filter(e -> e.startsWith(CONSENT)).count();
	}

	@Test
	public void euPlayerAcceptsConsentAndIsAskedOnce() throws Exception {
		AppHost.game();
		AdSDKApi.setGDPRStatus(false);
		long asked = consentDialogs() + 1;
		assertEquals(asked, askAsEuPlayer());
		assertTrue(AppHost.click("Accept"));
		AppHost.settle();
		assertTrue(AdSDKApi.getGDPRStatus());
		assertTrue(AdSDKApi.getIsAlreadyGDPR());
		AdSDKApi.LoadData();
		AppHost.settle();
		assertEquals(asked, consentDialogs());
	}

	@Test
	public void euPlayerDeniesConsent() throws Exception {
		AppHost.game();
		assertEquals(consentDialogs() + 1, askAsEuPlayer());
		assertTrue(AppHost.click("Deny"));
		AppHost.settle();
		assertFalse(AdSDKApi.getGDPRStatus());
		assertTrue(AdSDKApi.getIsAlreadyGDPR());
	}

	/** After the ad host answers with a failed status, the next load still takes its configuration. */
	@Test
	public void failedAnswerDoesNotStopTheNextLoad() throws Exception {
		AppHost.game();
		Map<String, Object> slot = new HashMap<String, Object>();
		slot.put("ext_site", "-30");
		slot.put("ext_type", 3);
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("coverParam", Arrays.asList(slot));
		answer.put("data", new ArrayList<Object>());
		try {
			GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("status", 0));
			AdSDKApi.LoadData();
			AppHost.settle();
			GameServer.settings.put("adconfig.json", answer);
			AdSDKApi.LoadData();
			AppHost.settle();
		} finally {
			GameServer.settings.remove("adconfig.json");
		}
		String videoSlots = AdSDKApi.getVideoPosInfo();
		assertTrue(videoSlots, videoSlots.matches(".*[\\[,]-30[,\\]].*"));
	}

	@Test
	public void disableAdLogStopsAdLogs() throws Exception {
		AppHost.game();
		GameServer.settings.put("packs.json", Collections.<String, Object>singletonMap("disableAdLog", 1));
		AppHost.initSdk(AppHost.top());
		int before = GameServer.adLogs.size();
		AdSDKApi.SendGamePromotionLog(6, "icon");
		AppHost.settle();
		assertEquals(before, GameServer.adLogs.size());
	}
}
