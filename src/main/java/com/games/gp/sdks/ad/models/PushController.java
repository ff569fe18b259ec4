/*
 * Keeps the process-wide timers and daily play counters that the ad selection code reads. Timer
 * state lives in static fields and starts over with the process. Daily counts go to DataCenter
 * under keys that begin with today's date, so each new day reads fresh keys that default to 0.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.util.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushController {

	public static boolean canAutoConvertVideoToAD(){
		// True once 35 000 ms have passed since the last auto conversion; with the initial 0 it is
		// true at once.
		return (System.currentTimeMillis() - lastVideoAutoConvertToADTime) >= 1000 * 35;
	}
	
	public static void setLastVideoAutoConvertToADTime(){
		lastVideoAutoConvertToADTime = System.currentTimeMillis();
	}
	
	private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static long lastVideoAutoConvertToADTime = 0L;
	private static int mReloadConfigTimes = 0;


    private static long lastReverseAdTime = 0L;
    private static long mVideoChangeADCDTime = 0L;

    public static void setVideoRevert2ADCDTime(long t){
    	mVideoChangeADCDTime = t;
	}

	/**
	 * Remaining cooldown in ms, negative once it has passed: with a 30 000 ms cooldown and 10 000
	 * ms since the last switch, 20 000 remains.
	 */
	public static long getNextRevert2AdTimeRemain(){
    	return mVideoChangeADCDTime - (System.currentTimeMillis() - lastReverseAdTime);
	}

	public static void setLastVideoToAdTime(){
    	lastReverseAdTime = System.currentTimeMillis();
	}


    public static void tryReloadAdConfig(){
		mReloadConfigTimes ++;
		// The reload runs on a new thread, so this returns before the config is loaded; the
		// counter rises first, so canReloadConfig turns false even when the loads fail.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().loadNetData();
			}
		}).start();
	}
	
	public static boolean canReloadConfig(){
		// True until tryReloadAdConfig has been called three times.
		return mReloadConfigTimes < 3;
	}
	
	public static int getPushItemAlreadyPlayTimesToday(PushItem item){
		return DataCenter.GetIntFromSp(getUniqueKey(item), 0);
	}
	
	public static boolean isPushItemHasPlayTimeToday(PushItem item){
		int hasUseTimes = getPushItemAlreadyPlayTimesToday(item);
		// Plays remain while the stored count is below the item's daily maximum; a maximum of 0
		// allows none.
		return item.mUnitMaxTimeOneDay > hasUseTimes;
	}


	public static int getAdPlayedTimesToDayAtPosition(int pos){
	    return DataCenter.GetIntFromSp("position_" + pos +"_" + getDayKey(), 0);
    }
	
	/**
	 * Each success updates three counters: the item's in-memory loop count, the position's daily
	 * count and the item's daily count.
	 */
	public static void addPlaySuccessTimesToDay(int pos, PushItem item){
		item.mCurrentOneLoopTime ++;
        DataCenter.SetIntToSp("position_" + pos +"_" + getDayKey(), getAdPlayedTimesToDayAtPosition(pos) + 1);
		DataCenter.SetIntToSp(getUniqueKey(item), getPushItemAlreadyPlayTimesToday(item) + 1);
	}
	
	private static String getDayKey(){
		return mDateFormat.format(new Date());
	}
	
	private static String getUniqueKey(PushItem item){
		// Items that differ in pool name, unit id or priority/rate get separate daily counters.
		return getDayKey() + "_pushitem_" + item.mPoolType.name + "_" + item.mUnitId + "_" + item.mPriorityOrRate;
	}

	public static String getUniqueKey(ADAdvanceConfig config){
		return getDayKey() + "_advance_" + config.position;
	}

}
