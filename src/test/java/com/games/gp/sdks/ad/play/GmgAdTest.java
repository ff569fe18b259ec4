package com.games.gp.sdks.ad.play;

import static com.games.gp.sdks.ad.play.AdPlayTest.assertEvent;
import static com.games.gp.sdks.ad.play.AdPlayTest.assertPlayed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.MobiAdGamePage;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.channel.mobigame.MobiVideoActivity;
import com.games.gp.sdks.ad.inf.AdResultCallback;

import gameserver.GameServer;

import host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own promotion (channel gmg, slots 21 and -21): an image page, and a downloaded video with its end page.
 * The game starts once, in the first test (name order); only that test's device holds the clips the game downloaded then.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GmgAdTest {

	/**
	 * The game. Its server also promotes a game whose download link is a web address, and lists a clip whose preview
	 * image it does not have, a clip whose preview image link gives no picture (the clip itself) and a clip whose link
	 * has no file extension (which it does not have either).
	 */
	private static void game() throws Exception {
		// promoWithWebLinkIsLeftOutOnceInstalled installs the package named in this web
		// download_link.
		GameServer.settings.put("gmginfo.json", dataWith("gmginfo.json", "{'id':4,'title':'Delta Drive','description':'Race the dunes.',"
				+ "'download_link':'https://play.example/apps/com.example.promo.delta','icon':'https://api.adhost.example/res/promo1_icon.png',"
				+ "'img':'https://api.adhost.example/res/promo1_land.png','banner':'https://api.adhost.example/res/promo1_banner.png'}"));
		// Echo Ridge's image is not on the server. Golf Green's image link is its own clip.
		// Foxtrot's video link has no extension.
		GameServer.settings.put("gmgadissue.json", dataWith("gmgadissue.json",
				"{'remark':'Echo Ridge','image':'https://api.adhost.example/res/promo4_land.png',"
						+ "'video_link':'https://api.adhost.example/res/promo4.mp4','issue_link':'com.example.promo.echo','ad_type':3}",
				"{'remark':'Golf Green','image':'https://api.adhost.example/res/promo5.mp4',"
						+ "'video_link':'https://api.adhost.example/res/promo5.mp4','issue_link':'com.example.promo.golf','ad_type':3}",
				"{'remark':'Foxtrot','image':'https://api.adhost.example/res/promo2_land.png',"
						+ "'video_link':'https://api.adhost.example/res/clips/foxtrot','issue_link':'com.example.promo.foxtrot','ad_type':3}"));
		// Started only after the settings are in, so its first requests already get the added
		// promotion and clips.
		AppHost.game();
	}

	/** The "data" list of that server data file, with these entries added. */
	private static Map<String, Object> dataWith(String file, String... entries) throws Exception {
		// Read from the stub file relative to the working directory. The stub's own entries, such
		// as Beta Blocks, stay and these are added after them. org.json takes the single-quoted
		// strings as written.
		JSONArray data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "gameserver", "data", file)),
				StandardCharsets.UTF_8)).getJSONArray("data");
		for (String e : entries)
			data.put(new JSONObject(e));
		return Collections.<String, Object>singletonMap("data", data);
	}

	@Test
	public void gmgShowsItsImagePageAndVideo() throws Exception {
		game();
		AdSDKApi.ShowWithCallbackName(21, "Slot21");
		AppHost.settle();
		// The image page is a dialog, so it is the latest dialog shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MobiAdGamePage);
		// While the page shows, another interstitial is refused.
		AdSDKApi.ShowWithCallbackName(1, "Busy");
		// Busy is asked for while the page is still up. Back then closes the page, and that gives
		// Slot21 its answer.
		AppHost.back();
		AppHost.settle();
		assertEvent("UnitySendMessage Busy.OnPlaying(1)");
		assertEvent("UnitySendMessage Slot21.OnSuccess(1)");
		assertPlayed(21, "gmg");

		// The video, asked for through the Java form; a second into the clip the player leaves the game and comes back.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player the SDK creates is recorded, so both the paused one and its replacement can
		// be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A 3000 ms clip with no preparation delay.
		ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(3000, 0);
		clip.scheduleEventAtOffset(1000, (player, shadow) -> {
			// Only the first player leaves and comes back. Without this check the replacement
			// would do it again at its own 1000 ms.
			if (players.size() == 1)
				AppHost.resume();
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
		final List<String> heard = new ArrayList<String>();
		// Records each callback as its method name followed by its last argument, so a video
		// success reads OnSuccess3.
		AdSDKApi.Show(-21, (AdResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AdResultCallback.class }, (proxy, m, args) -> heard.add(m.getName() + args[args.length - 1])));
		AppHost.settle();
		// The clip has played to its end: the end page shows, with its close button at the top right.
		assertTrue(AppHost.top() instanceof MobiVideoActivity);
		// Nothing is heard until the end page is closed.
		assertTrue(heard.isEmpty());
		// The player paused on leaving and the one that played on are both released.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer p : players)
			assertEquals(ShadowMediaPlayer.State.END, p.getState());
		View page = AppHost.top().getWindow().getDecorView();
		// Taps 30 px in from the right edge and 40 px down, where the close button sits.
		assertTrue(AppHost.tap(page.getWidth() - 30, 40));
		AppHost.settle();
		assertTrue(AppHost.top() + "", !(AppHost.top() instanceof MobiVideoActivity));
		assertEquals("[OnSuccess3]", heard.toString());
		assertPlayed(-21, "gmg");
	}

	/** The clip whose link has no file extension does not stop the gmg video from loading. */
	@Test
	public void gmgVideoLoadsBesideALinkWithoutExtension() throws Exception {
		game();
		boolean loaded = false;
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs)
				loaded |= "gmg".equals(log.get("type")) && "3".equals(log.get("ad_type")) && "init_success".equals(log.get("result"));
		}
		assertTrue(GameServer.adLogs.toString(), loaded);
	}

	/**
	 * A page whose picture can't be had (the phone's storage was cleared, and the server is down) closes at once: the
	 * game hears its answer, and the next interstitial is not refused as if the page still showed.
	 */
	@Test
	public void imagePageWithoutItsPictureCloses() throws Exception {
		game();
		Path storage = Environment.getExternalStorageDirectory().toPath();
		// Reverse order puts a directory's files before the directory, so each one is empty when
		// deleted. The storage root itself stays.
		Files.walk(storage).filter(p -> !p.equals(storage)).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		GameServer.stop();
		AdSDKApi.ShowWithCallbackName(21, "NoPicture");
		AppHost.settle();
		// The server is back before Next is asked for, so only a page left open could refuse it.
		AppHost.startServer();
		AdSDKApi.ShowWithCallbackName(1, "Next");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.stream().anyMatch(e -> e.startsWith("UnitySendMessage NoPicture.")));
		assertFalse(AppHost.events.contains("UnitySendMessage Next.OnPlaying(1)"));
	}

	/** A promoted game whose download link is a web address is no longer offered once it is installed. */
	@Test
	public void promoWithWebLinkIsLeftOutOnceInstalled() throws Exception {
		game();
		PackageInfo delta = new PackageInfo();
		delta.packageName = "com.example.promo.delta";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(delta);
		String offered = AdSDKApi.GetPushDataJson(false, 0);
		// Beta Blocks being offered shows the list is not simply empty.
		assertTrue(offered, offered.contains("Beta Blocks"));
		assertFalse(offered, offered.contains("Delta Drive"));
	}

	/**
	 * A preview image the server does not have, or one that is no picture, is tried three times, then left: no download
	 * goes on without end.
	 */
	@Test
	public void videoImageThatKeepsFailingIsLeft() throws Exception {
		game();
		AppHost.settle();
		long tries = imageTries();
		assertTrue("" + tries, tries <= 3);
		// The file saved from Golf Green's image link, which is its clip and not a picture.
		File noPicture = new File(Sysgetter.getPath(Constants.getAppVideoPath()), "promo5/image.png");
		noPicture.delete();
		// The clips are looked at again, as each load of the gmg video unit does.
		MobiGame.InitVideo(GPSDK.staIshorizontal, MobiGame.GetVideoListener());
		AppHost.settle();
		assertEquals(tries, imageTries());
		assertFalse(noPicture.exists());
	}

	private static long imageTries() {
		// Counts log lines naming Echo Ridge's image, which the server does not have; each line is
		// one try.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("res/promo4_land.png")).count();
	}
}
