// Stand-in for the Xiaomi game center SDK's login listener (com.xiaomi.gamecenter.sdk). Code 0 is
// success.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code, MiAccountInfo userInfo, int accountType);
}
