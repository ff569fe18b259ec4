package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.shell.ShellMainActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A later run of the launcher (a new process): the device holds the shell config that the first run cached. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreenTest {

	static Activity launchLaterRun() throws Exception {
		AppHost.startServer();
		AppHost.prepareDevice();
		return AppHost.launchLater();
	}

	/** The image buttons of the shown screen whose parent is of this kind: the grid's tiles, or the close button. */
	static List<ImageButton> buttons(View v, Class<?> parent, List<ImageButton> found) {
		if (v instanceof ImageButton && parent.isInstance(v.getParent()))
			found.add((ImageButton) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			buttons(((ViewGroup) v).getChildAt(i), parent, found);
		return found;
	}

	static boolean started(String uri) {
		return AppHost.events.stream().anyMatch(e -> e.startsWith("activity started: " + uri));
	}

	@Test
	public void laterRunShowsTheShell() throws Exception {
		Activity shell = launchLaterRun();
		assertTrue(String.valueOf(shell), shell instanceof ShellMainActivity);
		assertEquals(1, DataCenter.GetIntFromSp("already_show_times_shell", 0));
		View screen = shell.getWindow().getDecorView();
		List<ImageButton> tiles = buttons(screen, LinearLayout.class, new ArrayList<ImageButton>());
		assertEquals(4, tiles.size());
		tiles.get(0).performClick();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), started("market://details?id=com.example.promo.beta"));
		assertEquals("[com.example.promo.beta]", ExitTest.adLogs("shell_click").toString());
		buttons(screen, LinearLayout.class, new ArrayList<ImageButton>()).get(0).performClick();
		AppHost.settle();
		assertTrue(AppHost.events.toString(), started("market://details?id=com.example.promo.gamma"));

		buttons(screen, RelativeLayout.class, new ArrayList<ImageButton>()).get(0).performClick();
		AppHost.settle();
		assertTrue(shell.isFinishing());
		assertTrue(String.valueOf(AppHost.top()), AppHost.top() instanceof SDKMainActivity);
	}
}
