/*
 * Robolectric tests that drive the SDK as the game would and check the answers in shared records:
 * Unity messages in AppHost.events, analytics in FirebaseAnalytics.loggedEvents, uploads in
 * GameServer.gameLogs and files on external storage. rival posts as a second device so rank boards
 * hold an opponent. Every test calls AppHost.game() first, and calls AppHost.settle() before
 * reading answers to asynchronous calls.
 */
package com.games.gp.sdks.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.games.gp.sdks.account.log.LogAPI;
import com.games.gp.sdks.account.rank.RankAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gameserver.GameServer;
import host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static {
		// What the remote-config server holds when the game starts and fetches.
		FirebaseRemoteConfig.setServerValues(Map.of("greeting", "hi", "hard", "true", "lives", "5", "rate", "0.25"));
	}

	/** The text of the last Unity message to obj.method, or null. */
	private static String unity(String objMethod) {
		// The loop keeps the last match and cuts off the prefix and the closing parenthesis. For
		// GameObject.jumpPage, the event UnitySendMessage GameObject.jumpPage(store) yields store.
		String head = "UnitySendMessage " + objMethod + "(", found = null;
		for (String e : AppHost.events)
			if (e.startsWith(head))
				found = e.substring(head.length(), e.length() - 1);
		return found;
	}

	private static JSONObject json(String objMethod) throws Exception {
		return new JSONObject(unity(objMethod));
	}

	private static boolean analytics(String name) {
		// The list is locked while it is streamed, so an event logged from another thread cannot
		// change it mid-scan.
		synchronized (FirebaseAnalytics.loggedEvents) {
			return FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.name.equals(name));
		}
	}

	/** Another player's device posting to the game's servers. */
	private static JSONObject rival(String path, String form) throws Exception {
		// The base URL comes from the gp.server system property, and every body starts with
		// uuid=rival-device. For example, rival("/ranks/setRanks", "rank_type=weekly&score=50")
		// posts uuid=rival-device&rank_type=weekly&score=50.
		HttpRequest req = HttpRequest.newBuilder(URI.create(System.getProperty("gp.server") + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("uuid=rival-device&" + form)).build();
		return new JSONObject(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body());
	}

	/** The score field of each log the server took, oldest first. */
	private static List<String> logs() {
		// Taking this lock also makes logs() wait while a test holds it to stall the server. Tests
		// parse each value as JSON with logid and a data array, or match it whole against a page
		// payload.
		synchronized (GameServer.gameLogs) {
			return GameServer.gameLogs.stream().map(f -> f.get("score")).collect(Collectors.toList());
		}
	}

	@Test
	public void startUpRegistersThenLogsInDropsAnUnknownUserAndStopsAfterThreeTries() throws Exception {
		Activity game = AppHost.game();
		int ui = AppHost.events.indexOf("UnitySendMessage GameObject.UseUIMode(1)");
		String packs = "UnitySendMessage GameObject.onGotPackListData(" + unity("GameObject.onGotPackListData") + ")";
		// Checks that UseUIMode(1) reached Unity before the last pack list message, and that this
		// pack list carries uitype 1. packs rebuilds that message's full event text so its index
		// can be found.
		assertTrue(AppHost.events.toString(), ui >= 0 && ui < AppHost.events.indexOf(packs) && packs.contains("\"uitype\":1"));
		// A fresh UserBiz reads the records the SDK stored at start-up, so saved is the account
		// just registered.
		UserBiz records = new UserBiz(game);
		User saved = records.getLastLoginRecord();
		assertEquals(String.valueOf(saved.uid), GPSDK.getUid());
		assertTrue(saved.password != null && analytics("NetCheck_Reg_Success"));
		assertEquals("[1, 1, 1, 0, 0, 0, 0, 1]", Arrays.toString(Constants.arrLogInit));
		assertEquals(3, Global.loginType); // a first login

		// A fast login with the stored account should give back the same uid; the success
		// analytics event appears only after settle.
		assertEquals(saved.uid, GPSDK.fastLogin().body.uid);
		AppHost.settle();
		assertTrue(analytics("NetCheck_Login_Success"));

		// A saved account that the server does not know: its login is refused and its record dropped.
		User ghost = new User();
		ghost.username = "ghost";
		ghost.password = "x";
		ghost.isRememberPwd = true;
		records.saveLoginRecord(ghost);
		// Saving ghost with a remembered password makes the next fast login try it. The test
		// expects a null body, a Login_Fail event, the ghost record removed and the registered
		// account as the last record again.
		assertNull(GPSDK.fastLogin().body);
		AppHost.settle();
		assertTrue(analytics("NetCheck_Login_Fail"));
		assertNull(records.getLoginRecord("ghost"));
		assertEquals(saved.uid, records.getLastLoginRecord().uid);
		// This is the third fastLogin call in the test, and it returns null itself rather than a
		// result with a null body.
		assertNull(GPSDK.fastLogin());
	}

	@Test
	public void updateUserInfoAnswersSDKLinkUIAndSavesTheNickname() throws Exception {
		Activity game = AppHost.game();
		// The answer goes to SDKLinkUI.OnUserUpdated with status 1. The nickname is then read from
		// both GPSDK and the stored record, so the update must also be saved locally.
		GPSDK.updateUserInfo("5551234", "Ace", "OnUserUpdated");
		AppHost.settle();
		assertEquals(1, json("SDKLinkUI.OnUserUpdated").getInt("status"));
		assertEquals("Ace", GPSDK.getNickName());
		assertEquals("Ace", new UserBiz(game).getLastLoginRecord().nickname);
	}

	@Test
	public void cdKeysPlanRanksChargeConfigAndLogInitAnswer() throws Exception {
		AppHost.game();
		GPSDK.getCDKey("GEMGIFT");
		// An empty key should answer status -1 on the given object, while the plain getCDKey
		// answer lands on GameObject.onGotCDKey.
		GPSDK.getCDKeyWithCallback("", "CdKeyObj");
		GPSDK.uploadRankScoreT(120, "OnPlanScore");
		// Settling here lets the score of 120 be stored before the ranks are read, so the board's
		// first row shows 120 at rank 1.
		AppHost.settle();
		GPSDK.getRanksDataT("OnPlanRanks");
		GPSDK.uploadUserRankDataT("OnPlanUser");
		GPSDK.getDynamicChargeConfig("ChargeObj");
		AppHost.settle();
		assertEquals(10, json("GameObject.onGotCDKey").getJSONObject("reward").getInt("gem"));
		assertEquals(-1, json("CdKeyObj.OnResult").getInt("status"));
		assertEquals(1, json("SDKLinkUI.OnPlanScore").getInt("rank"));
		assertEquals(120, json("SDKLinkUI.OnPlanRanks").getJSONArray("data").getJSONObject(0).getInt("score"));
		assertEquals(1, json("SDKLinkUI.OnPlanUser").getInt("rank"));
		assertEquals(3, json("ChargeObj.OnResult").getJSONArray("data").length());
		assertEquals("{\"status\":1,\"data\":[1,1,1,0,0,0,0,1]}", GPSDK.getLogInit());
	}

	@Test
	public void pushesAreScheduledInShanghaiTimeAndDeleted() throws Exception {
		AppHost.game();
		GPSDK.sendPushAtTime("Hi", "Come back", "2030-01-02 03:04:05", "PushObj");
		AppHost.settle();
		JSONObject first = json("PushObj.OnResult");
		// An unparseable time. The next push is still expected to get the first id plus one, so
		// this call must not take an id.
		GPSDK.sendPushAtTime("Hi", "Bad date", "tomorrow", "PushObj");
		GPSDK.sendPushAtTime("Bye", "See you", "2030-02-03 10:00:00", "PushObj");
		AppHost.settle();
		JSONObject second = json("PushObj.OnResult");
		// The time is read in the device zone and sent in Shanghai time: on a UTC device,
		// 2030-01-02 03:04:05 becomes 2030-01-02 11:04:05.
		assertEquals(LocalDateTime.parse("2030-01-02T03:04:05").atZone(ZoneId.systemDefault())
				.withZoneSameInstant(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
				first.getString("send_time"));
		assertEquals(first.getInt("id") + 1, second.getInt("id"));
		GPSDK.delPush(first.getInt("id") + "," + second.getInt("id"), "DelPushObj");
		AppHost.settle();
		assertEquals(2, json("DelPushObj.OnResult").getJSONArray("ids").length());
	}

	@Test
	public void gameLogsReachTheServerAtOnceOrOnHome() throws Exception {
		AppHost.game();
		LogAPI.initLogT(2);
		LogAPI.setConsumeItemId(7);
		// Fields stay set after sending, so the first entry has itemId 7 and the second has itemId
		// 7 plus heroId knight.
		LogAPI.sendLog(2);
		LogAPI.setConsumeHeroId("knight");
		LogAPI.sendLog(2);
		AppHost.settle();
		// Consume entries wait in the cache: even after settle, the server has received nothing
		// until the app goes home.
		assertTrue(logs().isEmpty());
		AppHost.home();
		JSONObject consume = new JSONObject(logs().get(0));
		assertEquals(2, consume.getInt("logid"));
		assertEquals("knight", consume.getJSONArray("data").getJSONObject(1).getString("heroId"));

		LogAPI.initLogT(3);
		LogAPI.setChargeId(4);
		LogAPI.setChargeMoney(0.99f);
		// The charge entry carries order-1 as its data field. Unlike consume logs, charge and page
		// logs reach the server without going home.
		LogAPI.sendLogT(3, "order-1");
		LogAPI.sendPageLogT(8, "{\"page\":\"shop\"}", "");
		AppHost.settle();
		// List.contains needs an exact match, so the page payload must arrive as its own value,
		// not inside a logid batch.
		assertTrue(logs().toString(), logs().contains("{\"page\":\"shop\"}"));
		JSONObject charge = new JSONObject(logs().stream().filter(l -> l.contains("\"logid\":3")).findFirst().get());
		assertEquals("order-1", charge.getJSONArray("data").getJSONObject(0).getString("data"));
		assertEquals(4, charge.getJSONArray("data").getJSONObject(0).getInt("chargeId"));
	}

	@Test
	public void aHeartbeatWhileTheLastIsStillSendingSendsEachEntryOnce() throws Exception {
		AppHost.game();
		LogAPI.initLogT(1);
		// While the test holds this lock, a server thread that tries to record a log blocks, so
		// each upload stays unanswered.
		synchronized (GameServer.gameLogs) { // the server is slow to take the logs: each send stays in flight
			LogAPI.setDeathScore(901);
			LogAPI.sendLog(1);
			// Waiting for a blocked server thread before the next send makes the second send start
			// while the first is still in flight.
			awaitLogsInFlight(1);
			LogAPI.setDeathScore(902);
			LogAPI.sendLog(1);
			awaitLogsInFlight(2);
		}
		AppHost.settle();
		List<Integer> scores = new java.util.ArrayList<Integer>();
		// Collects scores from every death upload; the comma after 1 keeps logid 10 or above from
		// matching. The result must be 901 then 902, each once.
		for (String log : logs())
			if (log.contains("\"logid\":1,"))
				for (int i = 0; i < new JSONObject(log).getJSONArray("data").length(); i++)
					scores.add(new JSONObject(log).getJSONArray("data").getJSONObject(i).getInt("score"));
		assertEquals(List.of(901, 902), scores);
	}

	/** Waits (at most five seconds) until that many log requests wait at the server. */
	private static void awaitLogsInFlight(int n) throws InterruptedException {
		// Polls every 10 ms, counting BLOCKED threads named gameserver. After five seconds it
		// returns without failing, so a timeout shows up only in a later assertion.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10))
			if (Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getName().equals("gameserver") && t.getState() == Thread.State.BLOCKED).count() >= n)
				return;
	}

	@Test
	public void pvpAndCommonRanksAnswerSDKLinkUI() throws Exception {
		AppHost.game();
		// The rival registers and posts arena 30 and weekly 50, so the player's boards have
		// someone above them.
		int rivalId = rival("/user/quickReg", "").getInt("id");
		rival("/commonpvp/setRank", "type=arena&value=30");
		rival("/ranks/setRanks", "rank_type=weekly&score=50&score_ext=0");
		RankAPI.setPvpArchiveT("{\"lv\":3}", "OnSetArchive");
		// Arena posts of 10 and 5 are expected to add up to 15. That is behind the rival's 30, so
		// myRank is 2 on both the board and the near-users list.
		RankAPI.setPvpRankT("arena", 10f, "OnPvpAdd");
		RankAPI.setRanksT("weekly", 5f, 1f, null, "OnSetRanks");
		AppHost.settle();
		RankAPI.setPvpRankT("arena", 5f, "OnPvpAdd");
		// Two weekly posts of 5 are expected to total 10.0, at rank 2 below the rival's 50.
		RankAPI.setRanksT("weekly", 5f, 1f, null, "OnSetRanks");
		AppHost.settle();
		RankAPI.getPvpArchiveT("OnGetArchive");
		RankAPI.getPvpRankT("arena", 0, 9, false, "OnPvpRank");
		RankAPI.getPvpRivalT("arena", "" + rivalId, "OnPvpRival");
		RankAPI.getPvpNearUsersT("arena", 15f, "OnPvpNear");
		RankAPI.getRanksT("weekly", 1, null, "OnGetRanks");
		AppHost.settle();
		assertEquals("{\"result\":1}", unity("SDKLinkUI.OnSetArchive"));
		assertEquals("{\"lv\":3}", json("SDKLinkUI.OnGetArchive").getJSONObject("payload").getString("archive"));
		assertEquals(15, json("SDKLinkUI.OnPvpAdd").getJSONObject("payload").getInt("score"));
		JSONObject board = json("SDKLinkUI.OnPvpRank"), near = json("SDKLinkUI.OnPvpNear");
		assertEquals(rivalId, board.getJSONArray("byRank").getJSONObject(0).getInt("uid"));
		assertEquals(rivalId, near.getJSONArray("payload").getJSONObject(0).getInt("uid"));
		assertEquals(2, board.getInt("myRank"));
		assertEquals(2, near.getInt("myRank"));
		assertEquals("{\"score\":30,\"rank\":1,\"myscore\":15,\"myrank\":2}", json("SDKLinkUI.OnPvpRival").getString("payload"));
		JSONObject weekly = json("SDKLinkUI.OnSetRanks"), top = json("SDKLinkUI.OnGetRanks");
		assertEquals("10.0 2", weekly.getJSONArray("users").getJSONObject(1).getDouble("score") + " " + weekly.getInt("rank"));
		assertEquals(rivalId + " 1 1", top.getJSONArray("users").getJSONObject(0).getInt("wid") + " "
				+ top.getJSONArray("users").length() + " " + top.getInt("rank_ext"));
	}

	@Test
	public void callbacksReachTheObjectGivenToInitAPI() throws Exception {
		AppHost.game();
		SDKCallbacks.giveUserReward("coin:5,gem:1");
		SDKCallbacks.reduceUserItems("gem:1");
		// commonMethod reaches Unity as one JSON object with method and param keys; the other
		// calls pass their text through unchanged.
		SDKCallbacks.commonMethod("openShop", "weekly");
		SDKCallbacks.jumpPage("store");
		SDKCallbacks.onGotCDKey("{\"status\":1}");
		AppHost.settle();
		assertEquals("coin:5,gem:1", unity("GameObject.giveUserReward"));
		assertEquals("gem:1", unity("GameObject.reduceUserItems"));
		assertEquals("{\"method\":\"openShop\",\"param\":\"weekly\"}", unity("GameObject.commonMethod"));
		assertEquals("store", unity("GameObject.jumpPage"));
		assertEquals("{\"status\":1}", unity("GameObject.onGotCDKey"));
	}

	@Test
	public void deviceServicesAnswer() throws Exception {
		Activity game = AppHost.game();
		assertEquals("hi", GPSDK.getRemoteStringParam("greeting", "none"));
		assertEquals("none", GPSDK.getRemoteStringParam("missing", "none"));
		assertTrue(GPSDK.getRemoteBooleanParam("hard", false));
		assertEquals(5L, GPSDK.getRemoteLongParam("lives", 1L));
		assertEquals(0.25, GPSDK.getRemoteDoubleParam("rate", 1.0), 0);
		assertEquals("US", GPSDK.getCountryCode());
		assertTrue(GPSDK.gethelpstr().startsWith("Tap the buttons") && GPSDK.getaboutstr().startsWith("GP SDK 1.0."));
		GPSDK.addMemListener();
		// Registering twice still leaves one line in listeners.txt, and that line ends with
		// |package|pid of this process.
		GPSDK.addMemListener();
		File listeners = new File(Environment.getExternalStorageDirectory(), ".joym/listeners.txt");
		assertEquals(1, Files.readAllLines(listeners.toPath()).size());
		assertTrue(Files.readAllLines(listeners.toPath()).get(0).endsWith("|" + game.getPackageName() + "|" + android.os.Process.myPid()));
		GPSDK.jumpToGP();
		GPSDK.showToastT("Saved");
		GPSDK.showDialog("Well done");
		AppHost.settle();
		// jumpToGP is expected to open the store details page for the game's own package;
		// showDialog shows a Notice dialog with an OK button.
		assertTrue(AppHost.events.toString(), AppHost.events.containsAll(List.of(
				"activity started: market://details?id=" + game.getPackageName() + "#Intent;package=com.android.vending;end",
				"toast: Saved", "dialog shown: Notice | Well done | OK |")));
	}
}
