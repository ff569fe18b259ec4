// Stand-in for the Xiaomi game center SDK's payment listener (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

public interface OnXsollaPayProcessListener {
	void finishXsollaPayProcess(MiXsollaResponseInfo info);
}
