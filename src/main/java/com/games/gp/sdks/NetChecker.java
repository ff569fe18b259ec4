package com.games.gp.sdks;

import com.games.gp.sdks.analysis.FirebaseAnalystics;

/**
 * Reports the outcome of the startup requests as analytics events, in the way
 * Sysgetter.getNetworkClass reports the network type: the outcome is part of the event name and
 * the current network type (Sysgetter.getNetType) is the action. The callers report a failure only
 * while a network is up, so a failure means the server could not be reached or answered badly.
 */
public class NetChecker {

	public static void SendAdConfigResult(boolean success) {
		send("NetCheck_AdConfig", success);
	}

	public static void SendRegResult(boolean success) {
		send("NetCheck_Reg", success);
	}

	public static void SendLoginResult(boolean success) {
		send("NetCheck_Login", success);
	}

	private static void send(String name, boolean success) {
		// For example, a failed login sends the event "NetCheck_Login_Fail", with the network type
		// as text as its action.
		FirebaseAnalystics.Send(name + (success ? "_Success" : "_Fail"), "" + Sysgetter.getNetType());
	}
}
