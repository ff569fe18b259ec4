// Stand-in for the Xiaomi game center SDK's signed-in account (com.xiaomi.gamecenter.sdk.entry).
// The stand-in platform signs nobody in, so it never makes one.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private final String uid;
	private final String sessionId;

	public MiAccountInfo(String uid, String sessionId) {
		this.uid = uid;
		this.sessionId = sessionId;
	}

	public String getUid() {
		return uid;
	}

	public String getSessionId() {
		return sessionId;
	}
}
