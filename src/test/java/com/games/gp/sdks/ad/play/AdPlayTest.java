package com.games.gp.sdks.ad.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushController;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad configuration, and interstitials and videos played through every network. The server's configuration pins
 * each channel to its own slots (coverParam ext_plat): admob 11/-11, facebook 12/-12, unity -13, ... gmg 21/-21.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlayTest {
	/**
	 * Order matters: index i gives a channel its slots 11 + i and -11 - i, so gmg, last at index
	 * 10, owns 21 and -21.
	 */
	private static final String[] CHANNELS = { "admob", "facebook", "unity", "vungle", "mobvista", "applovin", "adcolony",
			"ironsource", "mopub", "inmobi", "gmg" };

	static void assertEvent(String line) {
		assertTrue(AppHost.events.toString(), AppHost.events.contains(line));
	}

	/** Asks for the slot and waits; Unity hears OnSuccess. */
	private static void play(int slot) {
		AdSDKApi.ShowWithCallbackName(slot, "Slot" + slot);
		AppHost.settle();
		// OnSuccess carries the ad type: 1 for an interstitial (slot 0 or above), 3 for a video
		// (negative slot).
		assertEvent("UnitySendMessage Slot" + slot + ".OnSuccess(" + (slot >= 0 ? "1" : "3") + ")");
	}

	/** The server has the channel's log of a successful play at that slot. */
	static void assertPlayed(int slot, String channel) {
		assertLogged(channel, slot >= 0 ? "1" : "3", slot, "1");
	}

	private static void assertLogged(String channel, String type, int site, String result) {
		assertTrue(channel + " " + type + " " + site + " " + result + ": " + GameServer.adLogs,
				logCount(channel, type, site, result) > 0);
	}

	/**
	 * Values are matched as text, and the list's lock is held so it can't change while it is
	 * walked.
	 */
	private static int logCount(String channel, String type, int site, String result) {
		int count = 0;
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs)
				if (channel.equals(log.get("type")) && type.equals(log.get("ad_type"))
						&& ("" + site).equals(log.get("site")) && result.equals(log.get("result")))
					count++;
		}
		return count;
	}

	@Test
	public void serverConfigLoadsEveryChannel() throws Exception {
		AppHost.game();
		AppHost.settle();
		// Each channel reports each of its units loaded (unity serves video only).
		for (String channel : CHANNELS) {
			// Loads are logged at site -1, not at a slot.
			if (!channel.equals("unity"))
				assertLogged(channel, "1", -1, "init_success");
			assertLogged(channel, "3", -1, "init_success");
		}
	}

	@Test
	public void everyNetworkPlaysItsInterstitialAndVideo() throws Exception {
		AppHost.game();
		// Stops before gmg, the last channel; its image page and downloaded video have their own
		// tests.
		for (int i = 0; i < CHANNELS.length - 1; i++) {
			// For i = 1, facebook, this plays 12 and then -12.
			for (int slot : CHANNELS[i].equals("unity") ? new int[] { -13 } : new int[] { 11 + i, -11 - i }) {
				play(slot);
				assertPlayed(slot, CHANNELS[i]);
			}
		}
	}

	/** Video slot -5 plays an interstitial, then answers OnCD until the served cooldown (ad_cd 5 s) has passed. */
	@Test
	public void videoSlotWaitsOutItsInterstitialCooldown() throws Exception {
		AppHost.game();
		play(-5);
		AdSDKApi.ShowWithCallbackName(-5, "InCd");
		AppHost.settle();
		// Just after the first play, 1 to 4 s of the 5 s cooldown remain. The answer gives the ad
		// type, an underscore and the seconds.
		assertTrue(AppHost.events.toString(), AppHost.events.stream().anyMatch(e -> e.matches("UnitySendMessage InCd\\.OnCD\\(3_[1-4]\\.0\\)")));
		// Waits at most 6 s (60 times 100 ms) and stops as soon as nothing remains.
		for (int i = 0; i < 60 && PushController.getNextRevert2AdTimeRemain() > 0; i++)
			Thread.sleep(100);
		play(-5);
	}

	/** Mintegral's video slot plays Mintegral again after its video was watched: the next video is loaded. */
	@Test
	public void mintegralVideoPlaysAgain() throws Exception {
		AppHost.game();
		// Counted against the logs already there, so only this test's two plays add to the total.
		int before = logCount("mobvista", "3", -15, "1");
		play(-15);
		play(-15);
		assertEquals(GameServer.adLogs.toString(), before + 2, logCount("mobvista", "3", -15, "1"));
	}

	/** A video slot that the server turns into an interstitial at a rate of 0 per mille plays nothing. */
	@Test
	public void videoSlotSkippedByItsRate() throws Exception {
		AppHost.game();
		Map<String, Object> slot = new HashMap<String, Object>();
		slot.put("ext_site", "-6");
		slot.put("ext_type", 1);
		slot.put("ext_prop", 0);
		// ext_prop 0 out of ext_limit 1000 is the rate of 0 per mille.
		slot.put("ext_limit", 1000);
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("coverParam", Arrays.asList(slot));
		answer.put("data", new ArrayList<Object>());
		GameServer.settings.put("adconfig.json", answer);
		try {
			AdSDKApi.LoadData();
			AppHost.settle();
		} finally {
			// Removed even on failure, so later loads get the stub's usual configuration.
			GameServer.settings.remove("adconfig.json");
		}
		AdSDKApi.ShowWithCallbackName(-6, "Rate");
		AppHost.settle();
		assertEvent("UnitySendMessage Rate.OnFail(3)");
	}

	@Test
	public void showAnswersWhyNothingPlays() throws Exception {
		AppHost.game();
		// Interstitial slot 13 has no settings.
		AdSDKApi.ShowWithCallbackName(13, "NoSlot");
		// Slot -4 allows one play a day.
		play(-4);
		AdSDKApi.ShowWithCallbackName(-4, "Capped");
		AppHost.settle();
		assertEvent("UnitySendMessage NoSlot.OnFail(1)");
		assertEvent("UnitySendMessage Capped.OnLimit(3)");
		// VIP players skip interstitial slots, not video slots.
		AdSDKApi.SetIsVip(true);
		try {
			AdSDKApi.ShowWithCallbackName(2, "Vip");
			AppHost.settle();
			assertEvent("UnitySendMessage Vip.OnVIPSkip(1)");
			// Video slot -2 still plays while VIP is on.
			play(-2);
		} finally {
			// Reset in finally, so a failed assertion doesn't leave VIP on.
			AdSDKApi.SetIsVip(false);
		}
	}
}
