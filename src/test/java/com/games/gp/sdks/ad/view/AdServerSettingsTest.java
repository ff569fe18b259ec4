package com.games.gp.sdks.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
		// 0 stands for a player never asked, as after a fresh install.
		DataCenter.SetIntToSp("confirm_gdpr_status___", 0);
		// Only is_eu is served; LoadData then reloads the configuration as the shell does.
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
		// Counted relative to the dialogs already shown, so earlier ones don't count.
		long asked = consentDialogs() + 1;
		assertEquals(asked, askAsEuPlayer());
		assertTrue(AppHost.click("Accept"));
		AppHost.settle();
		assertTrue(AdSDKApi.getGDPRStatus());
		assertTrue(AdSDKApi.getIsAlreadyGDPR());
		AdSDKApi.LoadData();
		AppHost.settle();
		// The count is unchanged: once answered, a reload asks no more.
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

	/** An ad configuration whose only slot is this video slot. */
	private static Map<String, Object> videoSlotAnswer(String site) {
		Map<String, Object> slot = new HashMap<String, Object>();
		slot.put("ext_site", site);
		slot.put("ext_type", 3);
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("coverParam", Arrays.asList(slot));
		answer.put("data", new ArrayList<Object>());
		return answer;
	}

	private static void assertVideoSlotLoaded(String site) {
		String videoSlots = AdSDKApi.getVideoPosInfo();
		// The site must sit between "[" or "," and "," or "]", so -30 matches [-1,-30] but not
		// [-300].
		assertTrue(videoSlots, videoSlots.matches(".*[\\[,]" + site + "[,\\]].*"));
	}

	/** After the ad host answers with a failed status, the next load still takes its configuration. */
	@Test
	public void failedAnswerDoesNotStopTheNextLoad() throws Exception {
		AppHost.game();
		try {
			// status 0 is the failed answer. The second load in the same game must still apply its
			// slot.
			GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("status", 0));
			AdSDKApi.LoadData();
			AppHost.settle();
			GameServer.settings.put("adconfig.json", videoSlotAnswer("-30"));
			AdSDKApi.LoadData();
			AppHost.settle();
		} finally {
			GameServer.settings.remove("adconfig.json");
		}
		assertVideoSlotLoaded("-30");
	}

	/** With no configuration to be had (the host fails and nothing is kept from before), the load is tried again 30 s later. */
	@Test
	public void loadWithNoConfigurationIsTriedAgainLater() throws Exception {
		AppHost.game();
		DataCenter.SetStringToSp("ad_config_cache_pre", "");
		try {
			// A value JSON can't carry makes the host fail (HTTP 500).
			GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("status", Double.NaN));
			AdSDKApi.LoadData();
			AppHost.settle();
			// Put in place before the 30 s pass, so the retry gets this answer.
			GameServer.settings.put("adconfig.json", videoSlotAnswer("-31"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			AppHost.settle();
		} finally {
			GameServer.settings.remove("adconfig.json");
		}
		assertVideoSlotLoaded("-31");
	}

	@Test
	public void disableAdLogStopsAdLogs() throws Exception {
		AppHost.game();
		GameServer.settings.put("packs.json", Collections.<String, Object>singletonMap("disableAdLog", 1));
		// Started again so the SDK reads packs.json with disableAdLog set.
		AppHost.initSdk(AppHost.top());
		int before = GameServer.adLogs.size();
		// Without the switch this sends a gp_promote_show log, as
		// promotionCyclesSkipsInstalledAndOpensStore shows.
		AdSDKApi.SendGamePromotionLog(6, "icon");
		AppHost.settle();
		assertEquals(before, GameServer.adLogs.size());
	}
}
