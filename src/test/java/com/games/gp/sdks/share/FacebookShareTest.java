/*
 * Drives GPSDK's Facebook entry points on the launched game and checks three records: the
 * UnitySendMessage answers in AppHost.events, the game server's adLogs entries matched on type,
 * site and result, and FirebaseAnalytics.loggedEvents matched on name and the "action" parameter.
 * Some tests clear the access token, or set LoginManager.cancelNextLogin, to reach the signed-out
 * paths. The share and event tests also read the ShareDialog log tag and
 * AppEventsLogger.loggedEvents.
 */
package com.games.gp.sdks.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.GPSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The Facebook jobs from GPSDK's entry points, on the Facebook stand-in (signed-in account SignedInAccount). */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	/**
	 * Needs an exact match with a collected line, so it sees only what settle has collected.
	 */
	private static boolean event(String line) {
		return AppHost.events.contains(line);
	}

	/**
	 * True when any entry's type, site and result all equal the arguments; it scans under the
	 * list's own lock.
	 */
	private static boolean adLog(String type, String site, String result) {
		synchronized (GameServer.adLogs) {
			for (Map<String, String> f : GameServer.adLogs) {
				if (type.equals(f.get("type")) && site.equals(f.get("site")) && result.equals(f.get("result")))
					return true;
			}
		}
		return false;
	}

	/**
	 * An event without an "action" string gives null there, which never equals the expected
	 * action.
	 */
	private static boolean firebase(String name, String action) {
		synchronized (FirebaseAnalytics.loggedEvents) {
			for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.loggedEvents) {
				if (name.equals(e.name) && action.equals(e.params.getString("action")))
					return true;
			}
		}
		return false;
	}

	@Test
	public void loginAnswersTheUserAndSendsTheLoginLog() throws Exception {
		AppHost.game();
		GPSDK.loginFBWithCallback("FbLogin");
		AppHost.settle();
		// The answer is the user's JSON with org.json's escaped slashes, so "/" appears as "\/".
		assertTrue(AppHost.events.toString(), event("UnitySendMessage FbLogin.OnResult({\"id\":\"100000000000001\",\"name\":\"Sam Player\","
				+ "\"gender\":\"female\",\"locale\":\"en_US\",\"icon\":\"https:\\/\\/graph.example\\/100000000000001\\/picture\"})"));
		// A login is logged with type fb_login, site "1" and result "1".
		assertTrue(GameServer.adLogs.toString(), adLog("fb_login", "1", "1"));
	}

	/** Link, dynamic link and photo shares, each answering its own caller (the first caller kept every answer). */
	@Test
	public void eachShareSharesItsContentAndAnswersItsOwnCaller() throws Exception {
		AppHost.game();
		// An empty last argument shares a link, "dynmic" shares a dynamic link, and a path shares
		// a photo.
		GPSDK.shareFBWithCallback("ShareLink", false, "");
		GPSDK.shareFBWithCallback("ShareDynamic", false, "dynmic");
		GPSDK.shareFBWithCallback("SharePhoto", false, "/sdcard/shot.png");
		AppHost.settle();
		for (String obj : new String[] { "ShareLink", "ShareDynamic", "SharePhoto" })
			assertTrue(AppHost.events.toString(), event("UnitySendMessage " + obj + ".OnResult(1)"));
		String shared = ShadowLog.getLogsForTag("ShareDialog").toString();
		// The shared link points to the game's Play Store page with referrer utm_source=FB, where
		// "=" is encoded as %3D.
		assertTrue(shared, shared.contains("play.google.com/store/apps/details?id=" + AppHost.top().getPackageName()
				+ "&referrer=utm_source%3DFB \"Top 10 New Games,Free Download today!\""));
		assertTrue(shared, shared.contains("/Fbshare?app_id="));
		assertTrue(shared, shared.contains("SharePhotoContent file:///sdcard/shot.png"));
		assertTrue(GameServer.adLogs.toString(), adLog("fb_share", "0", "1"));
		assertTrue(firebase("fb_share", "success"));
	}

	@Test
	public void silentShareAnswersItsCaller() throws Exception {
		AppHost.game();
		GPSDK.shareFBWithCallback("ShareSilent", true, "");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), event("UnitySendMessage ShareSilent.OnResult(1)"));
	}

	@Test
	public void gameRequestAnswersOne() throws Exception {
		AppHost.game();
		GPSDK.sendGameRequest("GameReq", "come play");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), event("UnitySendMessage GameReq.OnResult(1)"));
	}

	@Test
	public void gameRequestWhoseLoginIsCancelledAnswersZero() throws Exception {
		AppHost.game();
		// Clearing the token and cancelling the next login sends the request through a login the
		// user refuses, which answers 0.
		AccessToken.setCurrentAccessToken(null);
		LoginManager.cancelNextLogin = true;
		GPSDK.sendGameRequest("GameReqOut", "come play");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), event("UnitySendMessage GameReqOut.OnResult(0)"));
	}

	/** Signed out, the Graph request fails and Unity gets ""; signed in, the friends' Graph entries. */
	@Test
	public void friendsAnswerTheSignedInUsersFriends() throws Exception {
		AppHost.game();
		AccessToken.setCurrentAccessToken(null);
		GPSDK.getFBFriends("FriendsOut");
		AppHost.settle();
		// Signed out, the answer is an empty OnResult().
		assertTrue(AppHost.events.toString(), event("UnitySendMessage FriendsOut.OnResult()"));
		GPSDK.loginFBWithCallback("FriendsLogin");
		AppHost.settle();
		GPSDK.getFBFriends("Friends");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), event("UnitySendMessage Friends.OnResult([{\"id\":\"100000000000002\",\"name\":\"Alex Friend\","
				+ "\"picture\":{\"data\":{\"url\":\"https:\\/\\/graph.example\\/100000000000002\\/picture\"}}},"
				+ "{\"id\":\"100000000000003\",\"name\":\"Robin Friend\","
				+ "\"picture\":{\"data\":{\"url\":\"https:\\/\\/graph.example\\/100000000000003\\/picture\"}}}])"));
	}

	@Test
	public void imageMessageOpensMessengerSend() throws Exception {
		AppHost.game();
		GPSDK.sendImageMessageToFB("/sdcard/shot.png");
		AppHost.settle();
		// launchFlags 0x1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the receiving app may read
		// the image.
		assertTrue(AppHost.events.toString(), event("activity started: #Intent;action=android.intent.action.SEND;type=image/*;launchFlags=0x1;"
				+ "S.com.facebook.orca.extra.METADATA=%7B%20%22image%22%20%3A%20%22tree%22%20%7D;end"));
	}

	/** Only a group link sets the flag; the next resume reports the return once. */
	@Test
	public void pageJumpOpensTheFacebookAppAndAGroupJumpIsReportedOnResume() throws Exception {
		SDKMainActivity game = (SDKMainActivity) AppHost.game();
		// True because AppHost.prepareDevice installs com.facebook.katana on each test's device.
		assertTrue(GPSDK.isInstallFB());
		GPSDK.jumpToFBPage("https://www.facebook.com/somepage");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), event("activity started: https://www.facebook.com/somepage#Intent;package=com.facebook.katana;end"));
		// A plain page link opens in the Facebook app without setting the group flag.
		assertFalse(SDKMainActivity.isJumpToFBGroup);
		GPSDK.jumpToFBPage("https://www.facebook.com/groups/123");
		AppHost.settle();
		assertTrue(event("activity started: https://www.facebook.com/groups/123#Intent;package=com.facebook.katana;end"));
		assertTrue(SDKMainActivity.isJumpToFBGroup);
		// Pausing then resuming is the return from the Facebook app, which logs the Back action
		// and clears the flag.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
		AppHost.settle();
		assertTrue(firebase("JoinFBGrop", "Jump"));
		assertTrue(firebase("JoinFBGrop", "Back"));
		assertFalse(SDKMainActivity.isJumpToFBGroup);
	}

	/** A JSON action becomes string parameters, an empty one none; a value event carries its value. */
	@Test
	public void eventsReachTheirLoggers() throws Exception {
		AppHost.game();
		// {"level":3} becomes a Bundle with level=3, while an empty action gives no parameters at
		// all (null).
		GPSDK.sendFBEvent("fb_level", "{\"level\":3}");
		GPSDK.sendFBEvent("fb_plain", "");
		// A value event carries 2.5 as valueToSum and no parameters.
		GPSDK.sendFBValueEvent("fb_spend", 2.5);
		GPSDK.sendJoinGroupPageShow();
		AppHost.settle();
		String logged = AppEventsLogger.loggedEvents.toString();
		assertTrue(logged, logged.contains("fb_level valueToSum=null Bundle[{level=3}]"));
		assertTrue(logged, logged.contains("fb_plain valueToSum=null null"));
		assertTrue(logged, logged.contains("fb_spend valueToSum=2.5 null"));
		assertTrue(firebase("JoinFBGrop", "Show"));
	}
}
