/*
 * Checks what the first launch shows once the global parameters arrive: two "Game notice" dialogs,
 * one for the start-up ad and one for the full page. Closing one and tapping the other opens a
 * single Play Store link.
 */
package com.games.gp.sdks.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPagesTest {

	@Test
	public void startUpAdAndFullPageShowAfterTheGlobalParametersAndOpenTheirLinks() throws Exception {
		AppHost.game();
		// getAdList's item (start-up ad) and getRecharge's item (full page, otherParam 1)
		assertEquals(AppHost.events.toString(), 2,
				AppHost.events.stream().filter(e -> e.equals("dialog shown: Game notice | Close |")).count());
		// Close dismisses one of the two, and the remaining notice is then tapped to open its
		// link.
		assertTrue(AppHost.click("Close"));
		assertTrue(AppHost.click("Game notice"));
		AppHost.settle();
		assertFalse(AppHost.click("Game notice"));
		// Exactly one promo link opens, and which package it names depends on which dialog was
		// left.
		assertEquals(AppHost.events.toString(), 1, AppHost.events.stream()
				.filter(e -> e.matches("activity started: market://details\\?id=com\\.example\\.promo\\.(alpha|beta)#Intent;package=com\\.android\\.vending;end"))
				.count());
	}
}
