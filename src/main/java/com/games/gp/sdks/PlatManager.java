package com.games.gp.sdks;

import com.games.gp.sdks.plat.IPlat;

/**
 * Holds the platform implementation. No platform-specific IPlat exists in this build, so the
 * default one is used: a no-op initialize, the locale's country and no special exit handling.
 */
public class PlatManager {
	private static IPlat plat;

	/**
	 * Never null: the default platform is created on first use.
	 */
	public static synchronized IPlat getPlat() {
		if (plat == null) {
			// The empty body compiles only because IPlat declares no abstract methods.
			plat = new IPlat() {
			};
		}
		return plat;
	}
}
