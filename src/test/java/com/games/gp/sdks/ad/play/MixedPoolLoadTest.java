package com.games.gp.sdks.ad.play;

import static org.junit.Assert.assertTrue;

import gameserver.GameServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A video pool that also holds an interstitial unit: the units after it still load. */
@RunWith(RobolectricTestRunner.class)
public class MixedPoolLoadTest {

	private static Map<String, Object> pool(int type, String... units) {
		Map<String, Object> pool = new HashMap<String, Object>();
		pool.put("ad_type", type);
		pool.put("ad_detail", Arrays.asList(units));
		return pool;
	}

	@Test
	public void unitsAfterAnOtherTypeUnitLoad() throws Exception {
		List<Object> data = Arrays.<Object>asList(pool(1, "admob|1|50|2|1|admob-app-1001|admob-interstitial-1|"),
				pool(3, "admob|1|50|2|3|admob-app-1001|admob-rewarded-1|", "facebook|2|50|2|1|fb-app-1001|fb-interstitial-1|",
						"vungle|4|50|2|3|vungle-app-1001|vungle-rewarded-1|"));
		GameServer.settings.put("adconfig.json", Collections.<String, Object>singletonMap("data", data));
		AppHost.game();
		AppHost.settle();
		boolean loaded = false;
		synchronized (GameServer.adLogs) {
			for (Map<String, String> log : GameServer.adLogs)
				loaded |= "vungle".equals(log.get("type")) && "init_success".equals(log.get("result"));
		}
		assertTrue(GameServer.adLogs.toString(), loaded);
	}
}
