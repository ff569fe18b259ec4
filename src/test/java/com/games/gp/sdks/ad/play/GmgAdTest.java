package com.games.gp.sdks.ad.play;

import static com.games.gp.sdks.ad.play.AdPlayTest.assertEvent;
import static com.games.gp.sdks.ad.play.AdPlayTest.assertPlayed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.MobiAdGamePage;
import com.games.gp.sdks.ad.channel.mobigame.MobiVideoActivity;
import com.games.gp.sdks.ad.inf.AdResultCallback;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The SDK's own promotion (channel gmg, slots 21 and -21): an image page, and a downloaded video with its end page. */
@RunWith(RobolectricTestRunner.class)
public class GmgAdTest {

	@Test
	public void gmgShowsItsImagePageAndVideo() throws Exception {
		AppHost.game();
		AdSDKApi.ShowWithCallbackName(21, "Slot21");
		AppHost.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MobiAdGamePage);
		// While the page shows, another interstitial is refused.
		AdSDKApi.ShowWithCallbackName(1, "Busy");
		AppHost.back();
		AppHost.settle();
		assertEvent("UnitySendMessage Busy.OnPlaying(1)");
		assertEvent("UnitySendMessage Slot21.OnSuccess(1)");
		assertPlayed(21, "gmg");

		// The video, asked for through the Java form.
		final List<String> heard = new ArrayList<String>();
		AdSDKApi.Show(-21, (AdResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdResultCallback.class }, (proxy, m, args) -> heard.add(m.getName() + args[args.length - 1])));
		AppHost.settle();
		// The clip has played to its end: the end page shows, with its close button at the top right.
		assertTrue(AppHost.top() instanceof MobiVideoActivity);
		assertTrue(heard.isEmpty());
		View page = AppHost.top().getWindow().getDecorView();
		assertTrue(AppHost.tap(page.getWidth() - 30, 40));
		AppHost.settle();
		assertTrue(AppHost.top() + "", !(AppHost.top() instanceof MobiVideoActivity));
		assertEquals("[OnSuccess3]", heard.toString());
		assertPlayed(-21, "gmg");
	}
}
