package com.games.gp.sdks.ad.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A video pool that also holds an interstitial unit, and no banner pool: the units after it still load. */
@RunWith(RobolectricTestRunner.class)
public class MixedPoolLoadTest {

	/**
	 * ad_detail holds each unit as a pipe-separated string, passed on as given.
	 */
	private static Map<String, Object> pool(int type, String... units) {
		Map<String, Object> pool = new HashMap<String, Object>();
		pool.put("ad_type", type);
		pool.put("ad_detail", Arrays.asList(units));
		return pool;
	}

	private static void serve(Map<String, Object>... pools) {
		GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("data", Arrays.asList(pools)));
	}

	/** The game starts with the mixed pools (the tests of this class share one game). */
	@SuppressWarnings("unchecked")
	private static void startGame() throws Exception {
		// The facebook entry is the interstitial unit inside the type-3 video pool, and vungle's
		// unit comes after it. No type-2 banner pool is served.
		serve(pool(1, "admob|1|50|2|1|admob-app-1001|admob-interstitial-1|"),
				pool(3, "admob|1|50|2|3|admob-app-1001|admob-rewarded-1|", "facebook|2|50|2|1|fb-app-1001|fb-interstitial-1|",
						"vungle|4|50|2|3|vungle-app-1001|vungle-rewarded-1|"));
		AppHost.game();
	}

	@Test
	public void unitsAfterAnOtherTypeUnitLoad() throws Exception {
		startGame();
		AppHost.settle();
		boolean loaded = false;
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs)
				loaded |= "vungle".equals(log.get("type")) && "init_success".equals(log.get("result"));
		}
		assertTrue(GameServer.adLogs.toString(), loaded);
	}

	/** Lets the banner rotation's interval (30 s) pass. */
	private static void nextBannerTurn() {
		// Moves the main looper's clock on by 30 s and runs what fell due, then lets the rest
		// settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AppHost.settle();
	}

	private static int visibleBanners() {
		ViewGroup banners = BannerManager.getBannerContainer();
		int visible = 0;
		// Hidden units left in the container are not counted.
		for (int i = 0; i < banners.getChildCount(); i++)
			visible += banners.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return visible;
	}

	/**
	 * The banner is resumed before any banner unit is ready: the rotation waits for one. Then it, and a new show, swap
	 * one banner unit of a network for another of the same network, and one banner shows at a time.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void bannerRotationWaitsForReadyUnitsAndShowsOneBanner() throws Exception {
		startGame();
		// Resumed while no banner unit exists, so the first turn finds nothing ready.
		AdSDKApi.ResumeBanner();
		AppHost.settle();
		nextBannerTurn();
		// Two banner units of the same network, so a turn can swap one for the other.
		serve(pool(2, "admob|1|50|2|2|admob-app-1001|admob-banner-1|", "admob|2|50|2|2|admob-app-1001|admob-banner-2|"));
		try {
			AdSDKApi.LoadData();
			AppHost.settle();
		} finally {
			GameServer.settings.remove("adconfig.json");
		}
		nextBannerTurn();
		assertTrue(AdSDKApi.HasBannerShow());
		nextBannerTurn();
		assertEquals(1, visibleBanners());
		AdSDKApi.ShowBanner(0, false, "Banner");
		AppHost.settle();
		assertTrue(AppHost.events.contains("UnitySendMessage Banner.OnSuccess(2)"));
		assertEquals(1, visibleBanners());
	}
}
