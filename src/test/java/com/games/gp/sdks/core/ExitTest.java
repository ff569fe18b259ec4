package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;

import gameserver.GameServer;

import host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Exit: the exit screen with the current promoted game, up to the point where "Yes" would end the process. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	/** The results of the ad logs of one type that reached the server. */
	static List<String> adLogs(String type) {
		// Read under the lock of the server's list, since entries can still be added to it during
		// the run.
		List<String> found = new ArrayList<String>();
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs)
				if (type.equals(log.get("type")))
					found.add(log.get("result"));
		}
		return found;
	}

	/**
	 * Depth-first search for the first ImageView with a click listener. On the exit screen this is
	 * the promoted game's image. Null when there is none.
	 */
	static View firstClickableImage(View v) {
		if (v instanceof ImageView && v.hasOnClickListeners())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = firstClickableImage(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void exitShowsThePromotedGame() throws Exception {
		// Eight games on the wall of "More games", more than its list shows at once. The last three icons are on the
		// device before the wall opens (the exit screen's images); the others are downloaded when their rows show.
		String[] icons = { "promo1_land", "promo2_land", "promo3_land", "promo2_exit", "promo1_icon", "promo2_icon",
				"promo3_icon", "promo1_exit" };
		// Ids run 1 to 8 and packages com.example.wall1 to wall8, so each wall row can be matched
		// to its icon by index.
		JSONArray games = new JSONArray();
		for (int i = 0; i < icons.length; i++)
			games.put(new JSONObject().put("id", i + 1).put("title", "Game " + (i + 1)).put("description", "Play it.")
					.put("download_link", "com.example.wall" + (i + 1)).put("icon", "https://api.adhost.example/res/" + icons[i] + ".png"));
		GameServer.settings.put("gmginfo.json", Collections.<String, Object>singletonMap("data", games));
		Activity game = AppHost.game();
		// One second of main-looper time lets delayed start-up work run before exit is asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
		GPSDK.exitGame();
		AppHost.settle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("dialog shown: Are you sure to exit? | Yes | More games |"));
		assertEquals("[com.example.promo.alpha]", adLogs("exit_show").toString());
		// Showing the exit screen stores the promo's id (3) under exit_push_last_id. -1 would mean
		// nothing was stored.
		assertEquals(3, game.getSharedPreferences("exit_push", 0).getInt("exit_push_last_id", -1));

		// In portrait the promoted image leaves room for the title and both buttons, inside the window.
		View window = exit.getWindow().getDecorView();
		// Each label must have a non-zero size, and its top and bottom must lie within the dialog
		// window's vertical span.
		int[] win = new int[2], at = new int[2];
		window.getLocationOnScreen(win);
		for (String label : new String[] { "Are you sure to exit?", "Yes", "More games" }) {
			ArrayList<View> found = new ArrayList<View>();
			window.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
			View v = found.get(0);
			v.getLocationOnScreen(at);
			assertTrue(label + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[1], v.getWidth() > 0 && v.getHeight() > 0
					&& at[1] >= win[1] && at[1] + v.getHeight() <= win[1] + window.getHeight());
		}

		// Clicking the promoted image opens its store page and logs exit_click with the same
		// package.
		firstClickableImage(exit.getWindow().getDecorView()).performClick();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.stream().anyMatch(e -> e.startsWith("activity started: market://details?id=com.example.promo.alpha")));
		assertEquals("[com.example.promo.alpha]", adLogs("exit_click").toString());

		AppHost.click("More games");
		// The wall opens and lays out its first rows, which download their icons; the user's finger scrolls (the
		// window is in touch mode) before those downloads end, so those rows come back at the bottom for other games.
		// Each row shows its own game's icon.
		ListView wall = null;
		// Runs main-looper tasks one at a time, up to 1000, until the wall's list exists and has
		// rows. Stopping there keeps their icon downloads unfinished for the scroll below.
		for (int n = 0; n < 1000 && (wall == null || wall.getChildCount() == 0); n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			wall = (ListView) AppHost.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		}
		// ensureTouchMode is not public, so it is called by reflection on the wall window's view
		// root.
		ReflectionHelpers.callInstanceMethod(wall.getRootView().getParent(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
		// Half a list height pushes the first rows off the top, so their views are reused further
		// down while their downloads are still pending.
		wall.scrollListBy(wall.getHeight() / 2);
		AppHost.settle();
		assertEquals(1, adLogs("exit_more").size());
		assertTrue(AppHost.events.toString(), AppHost.events.stream().anyMatch(e -> e.startsWith("dialog shown: Fun Games | INSTALL")));
		assertTrue(wall.getFirstVisiblePosition() > 0);
		// Each visible row's icon must equal the cached picture of that row's own game, not of the
		// game its recycled view held first.
		ImageDownloader images = new ImageDownloader(game);
		for (int i = 0; i < wall.getChildCount(); i++) {
			GameShowData item = (GameShowData) wall.getItemAtPosition(wall.getFirstVisiblePosition() + i);
			ImageView icon = (ImageView) ((ViewGroup) wall.getChildAt(i)).getChildAt(0);
			assertTrue(item.title, ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(images.getPicWithoutDownload(item.icon)));
		}
		// The first back closes the wall and the second closes the exit screen, leaving the game
		// on top.
		AppHost.back();
		AppHost.back();
		AppHost.settle();
		assertFalse(exit.isShowing());
		assertEquals(game, AppHost.top());
	}
}
