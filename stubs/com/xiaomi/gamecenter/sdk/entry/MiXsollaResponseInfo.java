// Stand-in for the Xiaomi game center SDK's payment result (com.xiaomi.gamecenter.sdk.entry). Code
// 200 is paid.
package com.xiaomi.gamecenter.sdk.entry;

public class MiXsollaResponseInfo {
	private final int code;
	private final String msg;

	public MiXsollaResponseInfo(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
