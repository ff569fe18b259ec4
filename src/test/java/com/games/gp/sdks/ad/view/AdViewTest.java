/*
 * Drives the ad SDK's banner, native, readiness, VIP, promotion and app wall calls on a started
 * game, and checks what Unity hears, what the server logs and what the Android views show. Each
 * test starts the game with AppHost.game, calls AdSDKApi, then runs AppHost.settle so posted work
 * finishes before anything is asserted. Results come from three shared lists: AppHost.events
 * (Unity messages, dialogs, started activities), GameServer.adLogs (read under its lock) and
 * FirebaseAnalytics.loggedEvents. The two tests that change GameServer.settings or the VIP flag
 * undo the change in finally blocks, so later loads see the default configuration.
 */
package com.games.gp.sdks.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.GameServer;

import host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * The line must match an event exactly; on failure the message prints every event heard, so
	 * the missing line can be compared with what actually arrived.
	 */
	private static void assertEvent(String line) {
		assertTrue(AppHost.events.toString(), AppHost.events.contains(line));
	}

	/** True when addIosLog has received a log of this type, ad type, site and result. */
	private static boolean logged(String type, String adType, String site, String result) {
		return logCount(type, adType, site, result) > 0;
	}

	/**
	 * Iterates while holding the list's monitor. A log counts only when all four fields equal the
	 * given strings, so the site must be passed as text, such as "0".
	 */
	private static int logCount(String type, String adType, String site, String result) {
		int count = 0;
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs) {
				if (type.equals(log.get("type")) && adType.equals(log.get("ad_type")) && site.equals(log.get("site"))
						&& result.equals(log.get("result")))
					count++;
			}
		}
		return count;
	}

	@Test
	public void bannerShowsHidesAndResumes() throws Exception {
		AppHost.game();
		AdSDKApi.ShowBanner(0, false, "BannerCb");
		AppHost.settle();
		// The number in parentheses is the ad type; 2 is the banner type, the same value checked
		// as ad_type in the admob log below.
		assertEvent("UnitySendMessage BannerCb.OnSuccess(2)");
		assertTrue(AdSDKApi.HasBannerShow());
		assertTrue(AdSDKApi.getBannerHeight() > 0);
		assertTrue(logged("admob", "2", "0", "Banner"));
		boolean tagged = false;
		// ORs over every logged event, so a single BannerRequest whose action parameter is "play"
		// is enough to pass.
		for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.loggedEvents)
			tagged |= e.name.equals("BannerRequest") && "play".equals(e.params.getString("action"));
		assertTrue(FirebaseAnalytics.loggedEvents.toString(), tagged);
		AdSDKApi.HideBanner();
		AppHost.settle();
		assertFalse(AdSDKApi.HasBannerShow());
		assertEquals(0, AdSDKApi.getBannerHeight());
		AdSDKApi.ResumeBanner();
		AppHost.settle();
		assertTrue(AdSDKApi.HasBannerShow());
	}

	@Test
	public void bannerTakesColourAndPlace() throws Exception {
		AppHost.game();
		AdSDKApi.ShowBanner(1, "0xFF00FF00", true, "ColourCb");
		AppHost.settle();
		assertEvent("UnitySendMessage ColourCb.OnSuccess(2)");
		// The colour passed as the text "0xFF00FF00" must come back as that same ARGB int on the
		// container's background.
		assertEquals(0xFF00FF00, ((ColorDrawable) BannerManager.getBannerContainer().getBackground()).getColor());
		View banner = BannerManager.getBannerContainer().getChildAt(0);
		// A RelativeLayout rule entry is non-zero only when it is set, so this asserts that the
		// first banner child is pinned to the container's bottom.
		assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
	}

	@Test
	public void nativeShowsAndHides() throws Exception {
		AppHost.game();
		AdSDKApi.ShowNative(0, 0, 0, 200, -1, "NativeCb");
		AppHost.settle();
		assertEvent("UnitySendMessage NativeCb.OnSuccess(4)");
		assertTrue(NativeManager.isNativeShown());
		AdSDKApi.HideNative();
		AppHost.settle();
		assertFalse(NativeManager.isNativeShown());
	}

	/** A native unit that got no ad is loaded again a minute later, although its view was never shown. */
	@Test
	public void unfilledNativeIsLoadedAgain() throws Exception {
		AppHost.game();
		Map<String, Object> pool = new HashMap<String, Object>();
		pool.put("ad_type", 4);
		// The only pool served is a native pool (type 4) holding one facebook unit; its failures
		// are logged as No Fill at site "0".
		pool.put("ad_detail", Arrays.asList("facebook|3|50|2|4|fb-app-1001||"));
		GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("data", Arrays.asList(pool)));
		try {
			AdSDKApi.LoadData();
			AppHost.settle();
		} finally {
			GameServer.settings.remove("adconfig.json");
		}
		// The count is taken before time passes. Idling 70 s covers the one-minute reload with
		// margin, and exactly one more No Fill means a single reload, not a loop.
		int noFills = logCount("facebook", "4", "0", "No Fill");
		assertTrue(GameServer.adLogs.toString(), noFills > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		AppHost.settle();
		assertEquals(noFills + 1, logCount("facebook", "4", "0", "No Fill"));
	}

	@Test
	public void vipSkipsBannerNativeAndInterstitialSlots() throws Exception {
		AppHost.game();
		AdSDKApi.SetIsVip(true);
		try {
			assertTrue(AdSDKApi.IsVip());
			AdSDKApi.ShowBanner(0, false, "VipBannerCb");
			AdSDKApi.ShowNative(0, 0, 200, -1, "VipNativeCb");
			// Under VIP, the readiness query for interstitial slot 1 answers OnResult(0) instead
			// of a VIP skip.
			AdSDKApi.isAdReadyT(1, "VipReadyCb");
			AppHost.settle();
		} finally {
			AdSDKApi.SetIsVip(false);
		}
		assertEvent("UnitySendMessage VipBannerCb.OnVIPSkip(2)");
		assertEvent("UnitySendMessage VipNativeCb.OnVIPSkip(4)");
		assertEvent("UnitySendMessage VipReadyCb.OnResult(0)");
	}

	@Test
	public void readinessQueriesAnswer() throws Exception {
		AppHost.game();
		assertTrue(AdSDKApi.hasAdType(2));
		assertFalse(AdSDKApi.hasAdType(9));
		assertFalse(AdSDKApi.isLimit(0, 1));
		String videoSlots = AdSDKApi.getVideoPosInfo();
		// Video slots are negative. The pattern rejects any entry that starts with a digit after
		// "[" or ",": "[-1,-2,-3]" passes, while "[-1,4]" fails.
		assertTrue(videoSlots, videoSlots.startsWith("[-1,-2,-3") && !videoSlots.matches(".*[\\[,][0-9].*"));
		assertTrue(AdSDKApi.canAppWallShow());
		AdSDKApi.isVideoReadyT("ReadyVideoCb");
		AdSDKApi.isAdReadyT(1, "ReadySlotCb");
		// Slot 7 has no settings, so readiness answers 0.
		AdSDKApi.isAdReadyT(7, "NoSlotCb");
		AppHost.settle();
		assertEvent("UnitySendMessage ReadyVideoCb.OnResult(1)");
		assertEvent("UnitySendMessage ReadySlotCb.OnResult(1)");
		assertEvent("UnitySendMessage NoSlotCb.OnResult(0)");
	}

	@Test
	public void promotionCyclesSkipsInstalledAndOpensStore() throws Exception {
		AppHost.game();
		// Each call with true starts the list one game further: id 1 first, then id 2.
		assertEquals(1, new JSONArray(AdSDKApi.GetPushDataJson(true, 5)).getJSONObject(0).getInt("id"));
		assertEquals(2, new JSONArray(AdSDKApi.GetPushDataJson(true, 5)).getJSONObject(0).getInt("id"));
		PackageInfo gamma = new PackageInfo();
		gamma.packageName = "com.example.promo.gamma";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gamma);
		// Once gamma is installed, the list holds 2 games, so installed games are left out.
		assertEquals(2, new JSONArray(AdSDKApi.GetPushDataJson(false, 5)).length());
		AdSDKApi.SendGamePromotionLog(5, "icon");
		AdSDKApi.CallPushEvent(2, 5);
		AppHost.settle();
		assertEvent("activity started: market://details?id=com.example.promo.beta#Intent;package=com.android.vending;end");
		assertTrue(logged("gp_promote_request", "0", "5", ""));
		assertTrue(logged("gp_promote_show", "0", "5", "icon"));
		assertTrue(logged("gp_promote_click", "0", "5", "gp"));
	}

	@Test
	public void appWallListsTheGames() throws Exception {
		AppHost.game();
		AdSDKApi.showAppWall();
		AppHost.settle();
		// The app wall is the most recent event; its dialog title and one listed game are checked,
		// and back closes it.
		String last = AppHost.events.get(AppHost.events.size() - 1);
		assertTrue(last, last.startsWith("dialog shown: Fun Games") && last.contains("Gamma Quest"));
		AppHost.back();
		AppHost.settle();
	}
}
