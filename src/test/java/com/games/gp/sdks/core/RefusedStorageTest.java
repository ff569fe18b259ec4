/*
 * Launches the app with both external storage permissions denied. It expects Unity to receive
 * RefuseStoragePermission only after the permission prompt is answered with a refusal, not at
 * launch.
 */
package com.games.gp.sdks.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.games.gp.sdks.SDKMainActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game activity asks for storage itself (unityplayer.SkipPermissionsDialog is true) and tells Unity of a refusal. */
@RunWith(RobolectricTestRunner.class)
public class RefusedStorageTest {

	@Test
	public void refusedStorageIsReportedToUnity() throws Exception {
		AppHost.startServer();
		AppHost.prepareDevice();
		// The permissions are denied before launch so the game activity finds them missing and
		// asks.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity game = AppHost.launch();
		assertTrue(String.valueOf(game), game instanceof SDKMainActivity);
		// Nothing is reported before the answer, so the message must come from the permission
		// result rather than from launch.
		assertFalse(AppHost.events.contains("UnitySendMessage SDKLinkUI.RefuseStoragePermission()"));
		AppHost.answerPermissions(false);
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage SDKLinkUI.RefuseStoragePermission()"));
	}
}
