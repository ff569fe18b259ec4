/*
 * Starts the game activity through AppHost and checks what start-up leaves behind: first-launch
 * analytics events, the cached shell config, controller initialisation and activity-result
 * listeners. It also checks the Facebook-group return event, Unity analytics and charge calls
 * turned into FirebaseAnalytics events, and FirebaseRemoteConfig values read through
 * FirebaseRemoteConfigManager. Each test starts the game first and calls AppHost.settle before
 * asserting, so queued work has run. The logged helper filters the shared loggedEvents list by
 * event name while holding its lock.
 */
package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.andr.extend.Controller;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.share.OnResultListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game activity's start-up, its resume and activity results, the analytics calls Unity makes, and the remote config. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	/** The events of one name that reached the analytics stand-in. */
	static List<FirebaseAnalytics.LoggedEvent> logged(String name) {
		List<FirebaseAnalytics.LoggedEvent> found = new ArrayList<FirebaseAnalytics.LoggedEvent>();
		synchronized (FirebaseAnalytics.loggedEvents) {
			for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.loggedEvents)
				if (name.equals(e.name))
					found.add(e);
		}
		return found;
	}

	@Test
	public void gameStartsUp() throws Exception {
		SDKMainActivity game = (SDKMainActivity) AppHost.game();
		// Advancing the main looper's clock by one second lets delayed start-up posts run before
		// settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
		// Exactly one of each is expected, so the counts catch duplicated logging as well as
		// missing logging.
		assertEquals(1, logged("FirstLogin").size());
		assertEquals(1, logged("fb_IsInstall").size());
		assertEquals(1, logged("ReLogin").size());
		// Only the NetTypes_ prefix is matched, so any suffix passes.
		assertTrue(FirebaseAnalytics.loggedEvents.toString(), FirebaseAnalytics.loggedEvents.toString().contains("NetTypes_"));
		assertTrue(DataCenter.GetStringFromSp("shellData", "").contains("small_images"));
		assertTrue(Controller.getInstance().getInitializeCount() > 0);

		final List<ActivityResultData> results = new ArrayList<ActivityResultData>();
		OnResultListener listener = new OnResultListener() {
			@Override
			public void OnResult(boolean success, Object data) {
				results.add((ActivityResultData) data);
			}
		};
		game.addActivityResultListener(listener);
		// The same listener is added twice, yet one result is expected below, so adding a listener
		// already present must not cause a second call.
		game.addActivityResultListener(listener);
		// Delivers request code 77 with RESULT_OK and an Intent whose action is done; the listener
		// receives it as ActivityResultData.
		shadowOf(game).callOnActivityResult(77, Activity.RESULT_OK, new Intent("done"));
		assertEquals(1, results.size());
		assertEquals(77, results.get(0).requestCode);
		assertEquals("done", results.get(0).intent.getAction());
	}

	@Test
	public void comingBackFromTheFacebookGroupIsLoggedOnce() throws Exception {
		SDKMainActivity game = (SDKMainActivity) AppHost.game();
		GPSDK.jumpToFBPage("https://www.facebook.com/groups/gpgame");
		AppHost.settle();
		// Two pause and resume cycles follow the jump; since one Back event is expected, the
		// second resume must not log again.
		for (int i = 0; i < 2; i++) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
		}
		AppHost.settle();
		// Only JoinFBGrop events whose action is Back are counted, so events with other actions do
		// not affect the result.
		assertEquals(logged("JoinFBGrop").toString(), 1, logged("JoinFBGrop").stream().filter(e -> "Back".equals(e.params.getString("action"))).count());
	}

	@Test
	public void unityAnalyticsReachFirebase() throws Exception {
		AppHost.game();
		Analystics.sendStreamEvent("LevelUp", "5", 0);
		// The third argument differs between the two calls, but each must still log one event
		// under its own name.
		Analystics.sendStreamEvent("NewPlayerOnly", "1", 1);
		String item = "{\"id\":\"coins_100\",\"name\":\"Coins\",\"price\":\"0.99\",\"index\":\"1\"}";
		Analystics.sendViewCharges("shop", "[" + item + "]");
		Analystics.sendCallCharge("shop", item);
		Analystics.sendChargeSuccess("shop", item);
		// This item JSON has only an id; with one ecommerce_purchase expected in all, this call
		// must not log a purchase.
		Analystics.sendChargeSuccess("shop", "{\"id\":\"broken\"}");
		AppHost.settle();
		// The event's Bundle carries the value 5 under the action key, as its toString shows.
		assertEquals("[LevelUp Bundle[{action=5}]]", logged("LevelUp").toString());
		assertEquals(1, logged("NewPlayerOnly").size());
		assertEquals("shop", logged("view_search_results").get(0).params.getString("item_list"));
		assertEquals(1, logged("add_to_cart").size());
		assertEquals("coins_100", ((Bundle) logged("add_to_cart").get(0).params.getParcelableArrayList("items").get(0)).getString("item_id"));
		assertEquals(1, logged("ecommerce_purchase").size());
		// The price string 0.99 from the item JSON must come through as a double, compared with a
		// delta of 0.
		assertEquals(0.99, logged("ecommerce_purchase").get(0).params.getDouble("value"), 0);
	}

	@Test
	public void remoteConfigIsFetchedAndApplied() throws Exception {
		Activity game = AppHost.game();
		Map<String, String> server = new HashMap<String, String>();
		server.put("surtCtrl", "on:7");
		server.put("loadTypeV2", "1");
		server.put("ratio", "0.25");
		server.put("empty", "");
		// Server values are set before initModule so that the fetch it starts returns them.
		FirebaseRemoteConfig.setServerValues(server);
		FirebaseRemoteConfigManager.initModule();
		AppHost.settle();
		// The surtCtrl string reaches Controller unchanged, together with the current activity.
		assertEquals("on:7", Controller.getInstance().getControl());
		assertEquals(game, Controller.getInstance().getActivity());
		assertEquals(1, FirebaseRemoteConfigManager.getLoadType());
		// loadTypeV2 is both returned by getLoadType and stored in shared preferences as the int
		// 1.
		assertEquals(1, DataCenter.GetIntFromSp("loadTypeV2", -1));
		assertEquals(0.25, FirebaseRemoteConfigManager.getDouble("ratio", 9), 0);
		// An empty server value falls back to the default, as the missing key on the next line
		// does.
		assertEquals("def", FirebaseRemoteConfigManager.getString("empty", "def"));
		assertEquals(9L, FirebaseRemoteConfigManager.getLong("missing", 9L));
	}

	/** On a 2G phone a fetch that does not configure the load type leaves its 2G default. */
	@Test
	public void loadTypeKeepsThe2GDefaultWhenNotConfigured() throws Exception {
		AppHost.game();
		Activity game = AdSDKApi.GetContext();
		// Both ConnectivityManager and TelephonyManager report a connected EDGE mobile network, so
		// either one the code reads shows 2G.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// An empty map means the fetch configures no keys, loadTypeV2 included.
		FirebaseRemoteConfig.setServerValues(new HashMap<String, String>());
		FirebaseRemoteConfigManager.initModule();
		AppHost.settle();
		assertEquals(2, FirebaseRemoteConfigManager.getLoadType());
	}
}
