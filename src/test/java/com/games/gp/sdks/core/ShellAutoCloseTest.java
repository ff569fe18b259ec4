package com.games.gp.sdks.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.shell.ShellMainActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A later run of the launcher left alone: the shell enters the game after the config's close time (cd, 5 s). */
@RunWith(RobolectricTestRunner.class)
public class ShellAutoCloseTest {

	@Test
	public void shellEntersTheGameWhenItsTimeIsUp() throws Exception {
		Activity shell = ShellScreenTest.launchLaterRun();
		assertTrue(String.valueOf(shell), shell instanceof ShellMainActivity);
		// Five seconds is the cached config's cd. Once it passes without input, the shell starts
		// the game on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppHost.settle();
		assertTrue(String.valueOf(AppHost.top()), AppHost.top() instanceof SDKMainActivity);
	}
}
