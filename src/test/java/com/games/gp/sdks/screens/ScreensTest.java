/*
 * Exercises the SDK's in-game screens: the mail box, the feedback dialog, the web page dialog and
 * its script bridge, and the remote-config update prompt. Each test launches through AppHost,
 * triggers a screen, and settles. It then reads back the "dialog shown:", "toast:", "activity
 * started:" and UnitySendMessage lines in AppHost.events, and taps views by their visible text
 * with AppHost.click. The web tests find the WebView inside the latest dialog's decor view and use
 * its Robolectric shadow to read the last loaded URL and the object registered for script as
 * "Android". Its methods are called directly, as a page script would call them.
 */
package com.games.gp.sdks.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.JavaScriptInterface;
import com.games.gp.sdks.account.NewBrowserDialog;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * This URL already carries a query, so the SDK's own fields are appended with "&", as the
	 * assert on MORE_GAMES + "&appid=" expects.
	 */
	private static final String MORE_GAMES = "https://api.moregames.example/h5?screen=2";

	@Test
	public void mailBoxListsMarksReadGivesRewardAndTellsOnClose() throws Exception {
		AppHost.game();
		// A one-element array lets the lambda set the flag, since a captured local must be
		// effectively final.
		boolean[] closed = { false };
		GPSDK.showMailDialog(() -> closed[0] = true);
		AppHost.settle();
		// Listing marks the mail without a reward read; the one with a reward waits for its button.
		assertTrue(AppHost.events.toString(), AppHost.events.contains(
				"dialog shown: Mail | Close | Welcome | Thanks for playing! Here is a small gift. | Get it free | Weekend event | Double stars all weekend. |"));
		// One unread mail remains after listing, the one whose reward has not been taken.
		assertEquals(1, GPSDK.getNeverReadMailNum());
		assertTrue(AppHost.click("Get it free"));
		AppHost.settle();
		assertEquals(0, GPSDK.getNeverReadMailNum());
		// After the claim, the button's text changes; click returns true because a shown view
		// carries that text. The count of one reward message below shows the second tap gives
		// nothing more.
		assertTrue(AppHost.click("Reward already claimed"));
		assertTrue(AppHost.click("Close"));
		AppHost.settle();
		assertTrue(closed[0]);
		// Each count message loses its non-digits, so "UnitySendMessage
		// GameObject.onMailCountChanged(2)" becomes "2". The prefix holds no digits, so only the
		// count is left, and the counts must come in the order 2, 1, 0.
		assertEquals(java.util.List.of("2", "1", "0"), AppHost.events.stream()
				.filter(e -> e.startsWith("UnitySendMessage GameObject.onMailCountChanged("))
				.map(e -> e.replaceAll("\\D", "")).collect(java.util.stream.Collectors.toList()));
		assertEquals(1, AppHost.events.stream().filter(e -> e.equals("UnitySendMessage GameObject.giveUserReward(coin:100)")).count());
	}

	@Test
	public void complaintSendsTheTextToTheMailApp() throws Exception {
		AppHost.game();
		GPSDK.showActivityDialog();
		AppHost.settle();
		// The dialog is taken before typing, so that the same instance can be checked for showing
		// after each Send.
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("dialog shown: Feedback | Send | Close |"));
		assertTrue(AppHost.click("Send"));
		// Send on an empty field is still a tap on a shown button, so click returns true, but the
		// dialog stays open.
		assertTrue("an empty text is not sent", box.isShowing());
		find(box.getWindow().getDecorView(), EditText.class).setText("The level 3 boss cannot be beaten");
		assertTrue(AppHost.click("Send"));
		AppHost.settle();
		assertFalse(box.isShowing());
		// Sending starts the mail intent last, so the final event holds the mailto URI with the
		// text percent-encoded (spaces as %20).
		String sent = AppHost.events.get(AppHost.events.size() - 1);
		assertTrue(sent, sent.startsWith("activity started: mailto:#Intent;action=android.intent.action.SENDTO;")
				&& sent.contains("The%20level%203%20boss%20cannot%20be%20beaten"));
		// The dialog is opened again to check that Close dismisses it without sending.
		GPSDK.showActivityDialog();
		AppHost.settle();
		assertTrue(AppHost.click("Close"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void webPageGetsTheFixedFieldsAndItsScriptCallsReachTheGame() throws Exception {
		AppHost.game();
		Tools.showWebViewByDialog(MORE_GAMES, null);
		AppHost.settle();
		Dialog page = ShadowDialog.getLatestDialog();
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL gains appid and versionCode, and it ends in an empty token= field.
		assertTrue(url, url.startsWith(MORE_GAMES + "&appid=") && url.contains("&versionCode=") && url.endsWith("&token="));
		JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		js.showMsg("Saved");
		js.giveUserReward("gold_5");
		// The key names a text resource, and the SDK shows it as a Notice dialog with an OK
		// button.
		js.showDialog("lab_notice_info");
		// The page's nickname update is readable at once through GPSDK.getNickName below.
		js.updateNickname("Ace");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.containsAll(java.util.List.of("toast: Saved |",
				"UnitySendMessage GameObject.giveUserReward(gold_5)", "dialog shown: Notice | Information | OK |")));
		assertEquals("Ace", GPSDK.getNickName());
		js.close();
		AppHost.settle();
		assertFalse(page.isShowing());
	}

	@Test
	public void webPageShowsTheLocalErrorAndDefaultPages() throws Exception {
		AppHost.game();
		Tools.showWebViewByDialog(MORE_GAMES, null);
		AppHost.settle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, and the client answers it by loading a
		// local error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", MORE_GAMES);
		assertLocalPage(shadowOf(web).getLastLoadedUrl(), "error/error.html");
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).reload();
		AppHost.settle();
		assertEquals(MORE_GAMES, shadowOf(web).getLastLoadedUrl());

		Bundle extras = new Bundle();
		extras.putBoolean(NewBrowserDialog.PARAM_IS_SHOW_DEFAULT_PAGE, true);
		extras.putString(NewBrowserDialog.PARAM_DEFAULT_PAGE_URL, "award");
		Tools.showWebViewByDialog("https://api.moregames.example/award", extras);
		AppHost.settle();
		web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The query is cut at the first '?', which follows shiwu.html, so assertLocalPage sees
		// only the file URL.
		assertLocalPage(url.substring(0, url.indexOf('?')), "award/shiwu.html");
		// The local page gets the remote URL as its query, with flag=1 and the app fields added.
		assertTrue(url, url.contains("shiwu.html?https://api.moregames.example/award?flag=1&appid="));
	}

	@Test
	public void pageScriptCallsWithoutACallbackOfTheirOwnReachTheGameByName() throws Exception {
		AppHost.game();
		Tools.showWebViewByDialog(MORE_GAMES, null);
		AppHost.settle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		js.shareSuccess();
		js.shareFailed();
		js.addMoney("100");
		js.addItem("sword_1");
		js.startChallenge("3");
		js.startCharge("coins_100");
		js.startPromotActivity("weekend");
		js.shareWx(true, 1, "Play with me", "https://api.moregames.example/share", "coin:5");
		AppHost.settle();
		// Script calls with no callback of their own all reach GameObject.commonMethod as a JSON
		// object with method and param; calls without an argument send an empty param.
		String call = "UnitySendMessage GameObject.commonMethod({\"method\":";
		assertTrue(AppHost.events.toString(), AppHost.events.containsAll(java.util.List.of(
				call + "\"shareSuccess\",\"param\":\"\"})", call + "\"shareFailed\",\"param\":\"\"})",
				call + "\"addMoney\",\"param\":\"100\"})", call + "\"addItem\",\"param\":\"sword_1\"})",
				call + "\"startChallenge\",\"param\":\"3\"})", call + "\"startCharge\",\"param\":\"coins_100\"})",
				call + "\"startPromotActivity\",\"param\":\"weekend\"})")));
		// If the shareWx line is missing, the fallback string holds no valid JSON, so the test
		// fails in the parse below.
		String wx = AppHost.events.stream().filter(e -> e.startsWith(call + "\"shareWx\"")).findFirst().orElse(call + "})");
		// The substring drops the "UnitySendMessage ...commonMethod(" prefix and the closing
		// parenthesis, and param is itself a JSON string that is parsed a second time.
		JSONObject share = new JSONObject(new JSONObject(wx.substring(wx.indexOf('{'), wx.length() - 1)).getString("param"));
		// The four share fields are joined into one string, so a single assert checks text,
		// reward, type and friend flag.
		assertEquals("Play with me coin:5 1 true", share.getString("shareContent") + " " + share.getString("shareReward") + " "
				+ share.getInt("shareType") + " " + share.getBoolean("isShareFriend"));
		// The share URL had no query, so appid is appended after "?".
		assertTrue(share.toString(), share.getString("url").startsWith("https://api.moregames.example/share?appid="));
	}

	@Test
	public void webPageAskedNotToShowTheDefaultPageShowsTheHomePage() throws Exception {
		AppHost.game();
		Bundle extras = new Bundle();
		extras.putBoolean(NewBrowserDialog.PARAM_IS_SHOW_DEFAULT_PAGE, false);
		extras.putString(NewBrowserDialog.PARAM_DEFAULT_PAGE_URL, "award");
		Tools.showWebViewByDialog(MORE_GAMES, extras);
		AppHost.settle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// With the default page turned off, the remote URL is loaded with the app fields even
		// though a default page is named.
		assertTrue(url, url.startsWith(MORE_GAMES + "&appid="));
	}

	@Test
	public void remoteConfigAsksForTheUpdateOnlyWhenTheBuildIsOlder() throws Exception {
		// The server value has the form "type_build"; equal to this build, no prompt should
		// appear.
		int build = Utils.getVersionCode(AppHost.game());
		FirebaseRemoteConfig.setServerValues(Map.of("checkUpdate", "1_" + build));
		FirebaseRemoteConfigManager.initModule();
		AppHost.settle();
		// click returns false because no view shows "Update".
		assertFalse(AppHost.click("Update"));
		FirebaseRemoteConfig.setServerValues(Map.of("checkUpdate", "1_99999"));
		FirebaseRemoteConfigManager.initModule();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains(
				"dialog shown: New version available | A new version of this game is available on Google Play. Please update to keep playing. | Cancel | Update |"));
		// Update opens the Play Store listing for the app's package and closes the prompt.
		assertTrue(AppHost.click("Update"));
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains(
				"activity started: market://details?id=com.games.gp.sdks#Intent;package=com.android.vending;end"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Type 2 forces the update: back does not close it (its buttons end the game).
		FirebaseRemoteConfig.setServerValues(Map.of("checkUpdate", "2_99999"));
		FirebaseRemoteConfigManager.initModule();
		AppHost.settle();
		// Back reaches the latest shown dialog through AppHost.back and leaves the type 2 prompt
		// showing.
		AppHost.back();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The forced prompt is dismissed by hand, since back cannot close it.
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static void assertLocalPage(String url, String page) {
		assertTrue(url, url.startsWith("file://") && url.endsWith("/" + page));
		assertTrue(url, new File(url.substring("file://".length())).isFile());
	}

	/**
	 * Depth-first, in child order, including v itself; it returns the first match or null. Unlike
	 * AppHost.first, it does not skip hidden views.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
