package com.games.gp.sdks.ad.models;

/**
 * Ad type. The value is the number exchanged with Unity and the ad server (ad_type, the unit type
 * field of ad_detail, ext_type); the name is a short label used in stored keys.
 */
public enum PushType {
	Null(0, "null"),
	AD(1, "ad"),//interstitial
	Video(3, "video"),//rewarded video; the GMG wall reports its reward with this value ("3_<n>")
	/**
	 * Declared after Video, so ordinal order differs from value order; look types up by value,
	 * never by ordinal.
	 */
	Banner(2, "banner"),//banner
	Native(4, "native");//native

	public int value;
	public String name;

	PushType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Maps a server or Unity number to its type; any unknown number, including 0 and -1, gives
	 * Null.
	 */
	public static PushType Parse(int value) {
		for (PushType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		// Gives Null rather than throwing, so callers must treat Null as "no type".
		return Null;
	}
}
