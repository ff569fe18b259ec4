/*
 * Starts the local server, prepares the device, removes the Play Store package from the package
 * manager and then launches the app. It expects the shell activity to show the Tips dialog, and
 * after back both the dialog and the shell remain.
 */
package com.games.gp.sdks.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.games.gp.sdks.shell.ShellMainActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher on a device without the Play Store: a dialog that only exits, which back does not close. */
@RunWith(RobolectricTestRunner.class)
public class NoPlayStoreTest {

	@Test
	public void launcherRequiresThePlayStore() throws Exception {
		AppHost.startServer();
		AppHost.prepareDevice();
		// The package is removed before launch, because the dialog is expected as soon as the
		// launcher starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
		Activity shell = AppHost.launch();
		assertTrue(String.valueOf(shell), shell instanceof ShellMainActivity);
		assertTrue(AppHost.events.toString(), AppHost.events.contains("dialog shown: Tips | Require GooglePlay Store!!! | Cancel | Confirm |"));
		AppHost.back();
		AppHost.settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(shell, AppHost.top());
	}
}
