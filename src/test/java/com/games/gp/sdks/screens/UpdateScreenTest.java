/*
 * Seeds the game server's allparam.json with a checkVersion entry (a download link and is_update
 * 0) before the launch. It then checks that the app asks for an update and that Update opens the
 * download URL.
 */
package com.games.gp.sdks.screens;

import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {

	@Test
	public void globalParametersCheckVersionAsksForTheUpdateAndOpensTheDownload() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("checkVersion", Map.of("download", "https://api.gamehost.example/res/game.apk", "is_update", 0));
		// Set before AppHost.game(), so the launch reads the seeded parameters.
		GameServer.settings.put("allparam.json", Map.of("data", data));
		AppHost.game();
		assertTrue(AppHost.events.toString(), AppHost.events.contains(
				"dialog shown: New version available | A new version is available. Please update. | Cancel | Update |"));
		assertTrue(AppHost.click("Update"));
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains(
				"activity started: https://api.gamehost.example/res/game.apk"));
	}
}
