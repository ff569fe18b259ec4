/*
 * A static facade whose methods each forward to FirebaseAnalystics; sendStreamEvent also filters
 * out events meant only for new players.
 */
package com.games.gp.sdks.analysis;

import com.games.gp.sdks.ad.util.DataCenter;

public class Analystics {
	private static Analystics Instance;
	
	private Analystics() {
		super();
	}
	
	static {
		Instance = new Analystics();
	}
	
	public static void Send(String category, String action, String label) {
		FirebaseAnalystics.Send(category, action);
	}

	public static void sendStreamEvent(String event, String content, int isOnlyNew){
		// 看是否需要新用户才发
		if(isOnlyNew == 1 && !DataCenter.isFirstGame()){
			return ;
		}
		FirebaseAnalystics.Send(event, content);

	}
	public static void SendCampaignLog(String msg) {
		FirebaseAnalystics.SendCampaignLog(msg);
	}

    public static void sendViewCharges(String event, String content){
        FirebaseAnalystics.sendViewCharges(event, content);
    }

    public static void sendCallCharge(String event, String content){
        FirebaseAnalystics.sendCallCharge(event, content);
    }

    public static void sendChargeSuccess(String event, String content){
        FirebaseAnalystics.sendChargeSuccess(event, content);
    }

}
