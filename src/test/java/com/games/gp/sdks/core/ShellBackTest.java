/*
 * Launches a later run, which shows the shell, presses back and expects the game activity on top
 * after settling, instead of the app closing.
 */
package com.games.gp.sdks.core;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.shell.ShellMainActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later run of the launcher: back on the shell enters the game. */
@RunWith(RobolectricTestRunner.class)
public class ShellBackTest {

	@Test
	public void backOnTheShellEntersTheGame() throws Exception {
		Activity shell = ShellScreenTest.launchLaterRun();
		assertTrue(String.valueOf(shell), shell instanceof ShellMainActivity);
		AppHost.back();
		// Settling lets the started game activity become the top one before the check.
		AppHost.settle();
		assertTrue(String.valueOf(AppHost.top()), AppHost.top() instanceof SDKMainActivity);
	}
}
