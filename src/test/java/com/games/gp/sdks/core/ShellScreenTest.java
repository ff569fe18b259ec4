package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.shell.ShellItem;
import com.games.gp.sdks.shell.ShellMainActivity;

import gameserver.GameServer;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** A later run of the launcher (a new process): the device holds the shell config that the first run cached. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreenTest {

	/**
	 * Starts the server and prepares the device, then launches as a later run, so the shell config
	 * a first run cached is already present.
	 */
	static Activity launchLaterRun() throws Exception {
		AppHost.startServer();
		AppHost.prepareDevice();
		return AppHost.launchLater();
	}

	/** The image buttons of the shown screen whose parent is of this kind: the grid's tiles, or the close button. */
	static List<ImageButton> buttons(View v, Class<?> parent, List<ImageButton> found) {
		// Collects every ImageButton whose direct parent is an instance of the given class,
		// searching the whole tree.
		if (v instanceof ImageButton && parent.isInstance(v.getParent()))
			found.add((ImageButton) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			buttons(((ViewGroup) v).getChildAt(i), parent, found);
		return found;
	}

	static boolean started(String uri) {
		return AppHost.events.stream().anyMatch(e -> e.startsWith("activity started: " + uri));
	}

	/** The games of the carousel's pages that are in the pager now. */
	static Set<String> pages(ViewPager pager) {
		Set<String> games = new TreeSet<String>();
		// A sorted set of package names from each page view's ShellItem tag. It covers only the
		// pages the pager holds as children now.
		for (int i = 0; i < pager.getChildCount(); i++)
			games.add(((ShellItem) pager.getChildAt(i).getTag()).getPgName());
		return games;
	}

	/** The user installs a game from the store and comes back to the shell. */
	static void install(Activity shell, String pkg) {
		// The package is installed before resume, so the shell sees it as installed when it comes
		// back.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(shell.getPackageManager()).installPackage(info);
		AppHost.resume();
	}

	@Test
	public void laterRunShowsTheShell() throws Exception {
		// Three big pages, and a close time long enough for the carousel to turn.
		GameServer.settings.put("shell.json", Collections.<String, Object>singletonMap("data", new JSONObject(
				"{\"show_type\":1,\"cd\":60,\"show_times\":3,\"big_images\":{"
				+ "\"com.example.promo.alpha\":\"https://api.adhost.example/res/promo1_port.png\","
				+ "\"com.example.promo.beta\":\"https://api.adhost.example/res/promo2_port.png\","
				+ "\"com.example.promo.gamma\":\"https://api.adhost.example/res/promo3_port.png\"},\"small_images\":{"
				+ "\"com.example.promo.beta\":\"https://api.adhost.example/res/promo2_icon.png\","
				+ "\"com.example.promo.gamma\":\"https://api.adhost.example/res/promo3_icon.png\"}}")));
		Activity shell = launchLaterRun();
		assertTrue(String.valueOf(shell), shell instanceof ShellMainActivity);
		// A later run that shows the shell counts one showing toward show_times.
		assertEquals(1, DataCenter.GetIntFromSp("already_show_times_shell", 0));
		View screen = shell.getWindow().getDecorView();
		List<ImageButton> tiles = buttons(screen, LinearLayout.class, new ArrayList<ImageButton>());
		assertEquals(4, tiles.size());
		// The first tile opens beta's store page and logs shell_click with that package.
		tiles.get(0).performClick();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), started("market://details?id=com.example.promo.beta"));
		assertEquals("[com.example.promo.beta]", ExitTest.adLogs("shell_click").toString());
		// The tiles are looked up again after the click, and the first one now leads to gamma.
		buttons(screen, LinearLayout.class, new ArrayList<ImageButton>()).get(0).performClick();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), started("market://details?id=com.example.promo.gamma"));

		// The user installs the first tile's game: its page leaves the turning carousel; once every game is
		// installed the carousel is empty and stops.
		ViewPager pager = (ViewPager) AppHost.first(screen, ViewPager.class);
		install(shell, "com.example.promo.beta");
		// Three 4-second turns, and the installed beta page is never among the pager's pages.
		for (int turn = 0; turn < 3; turn++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals("[com.example.promo.alpha, com.example.promo.gamma]", pages(pager).toString());
		}
		install(shell, "com.example.promo.alpha");
		install(shell, "com.example.promo.gamma");
		// With all three installed, one turn leaves the pager with no pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("[]", pages(pager).toString());

		// The close button is the ImageButton in a RelativeLayout. It finishes the shell and
		// starts the game.
		buttons(screen, RelativeLayout.class, new ArrayList<ImageButton>()).get(0).performClick();
		AppHost.settle();
		assertTrue(shell.isFinishing());
		assertTrue(String.valueOf(AppHost.top()), AppHost.top() instanceof SDKMainActivity);
	}
}
