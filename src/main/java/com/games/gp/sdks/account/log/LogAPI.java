/*
 * Static entry points for game event logging. Each call is logged and forwarded to the LogBiz
 * singleton, which holds one record per log type: 1 death, 2 consume, 3 charge, 8 page. A type
 * must be set up with initLogT before its setters or sends are used. Sends catch and print their
 * errors, while initLogT and the setters pass exceptions to the caller, and sendPageLogT skips
 * LogBiz and posts to PlaneBiz directly.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.PlaneBiz;

public class LogAPI {

    /**
     * Creates a fresh record for the type and discards fields set on any earlier one; other type
     * numbers are ignored.
     */
    public static void initLogT(int type) {
    	Logger.i("initLogT : logType = "+type);
    	LogBiz.getInstance().initLog(type);
    }
    
    /**
     * Sends the type's record with empty data; a type that was never initialised throws inside
     * LogBiz, and the error is only printed here.
     */
    public static void sendLog(final int type) {
    	Logger.i("sendLogT : logType = "+type);
    	try {
    		LogBiz.getInstance().sendLog(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same as sendLog, but passes data on to the record's sendLog.
     */
    public static void sendLogT(final int type,final String data) {
    	Logger.i("sendLogT : logType = "+type+ "callback = "+data);
    	try {
    		LogBiz.getInstance().sendLog(type,data);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Runs only when the type's flag in Constants.arrLogInit is 1, where type 1 reads index 0; an
     * out-of-range type throws and is caught below. The token argument is only logged, because the
     * thread fetches its own token from GPSDK and posts data through PlaneBiz.addRechargeLog.
     */
    public static void sendPageLogT(final int type,final String data,final String token) {
    	Logger.i("sendLogT : logType = "+type+ "  data= + "+data+ "  callback = "+token);
    	try {
    		if(Constants.arrLogInit!=null&&Constants.arrLogInit[type-1]==1)
    		{
    			// A new thread per call keeps the PlaneBiz call off the caller's thread, and its
    			// errors are printed inside run.
    			new Thread(){
    	    		public void run() {
    	    			try {
    	    				Logger.i("new page log ----> " +data);
    						String token = GPSDK.getToken();
    						PlaneBiz.getInstance().addRechargeLog(token,data);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    	    		};
    	    	}.start();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Death setters each write one field of the type 1 record; they throw NullPointerException if
     * initLogT(1) has not run.
     */
    public static void setDeathScore(int score){
    	LogBiz.getInstance().setDeathScore(score);
    }
    
    public static void setDeathDistance(int distance){
    	LogBiz.getInstance().setDeathDistance(distance);
    	
    }
    
    /**
     * Forwards to LogBiz.setDeadRoadName, which is named differently from this method.
     */
    public static void setDeathRoadName(int roadname){
    	LogBiz.getInstance().setDeadRoadName(roadname);
    }
    
    public static void setDeathRevieveCount(int revieveCount){
    	LogBiz.getInstance().setDeathRevieveCount(revieveCount);
    }
    
    public static void setDeathItemCosts(String items){
    	LogBiz.getInstance().setDeathItemCosts(items);
    	
    }
    
    public static void setDeathDiamondNum(int diamondNum){
    	LogBiz.getInstance().setDeathDiamondNum(diamondNum);
    	
    }
    
    public static void setDeathResult(int result){
    	LogBiz.getInstance().setDeathResult(result);
    }
    
    public static void setDeathItems(String items){
    	LogBiz.getInstance().setDeathItems(items);
    }
    
    public static void setDeathGameStar(int gameStar){
    	LogBiz.getInstance().setDeathGameStar(gameStar);
    	
    }
    
    public static void setDeathCoinCollection(int coinCollection){
    	LogBiz.getInstance().setDeathCoinCollection(coinCollection);
    }
    
    public static void setDeathGameTime(int gameTime){
    	LogBiz.getInstance().setDeathGameTime(gameTime);
    }
    
    public static void setDeathPath(int path){
    	LogBiz.getInstance().setDeathPath(path);
    }
    
    public static void setDeathHeroId(String heroId){
    	LogBiz.getInstance().setDeathHeroId(heroId);
    }
    
    /**
     * Consume setters write the type 2 record and need initLogT(2) first.
     */
    public static void setConsumeItemId(int itemId){
    	LogBiz.getInstance().setConsumeItemId(itemId);
    }

    public static void setConsumeDistance(int distance){
    	LogBiz.getInstance().setConsumeDistance(distance);
    }

    public static void setConsumeMaxLevel(int level){
    	LogBiz.getInstance().setConsumeMaxLevel(level);
    }

    public static void setConsumeCardNum(int cardNum){
    	LogBiz.getInstance().setConsumeCardNum(cardNum);
    }

    public static void setConsumeDiamondNum(int diamondNum){
    	LogBiz.getInstance().setConsumeDiamondNum(diamondNum);
    }

    public static void setConsumePath(int path){
    	LogBiz.getInstance().setConsumePath(path);
    }

    public static void setConsumeHeroId(String heroId){
    	LogBiz.getInstance().setConsumeHeroId(heroId);
    }

    /**
     * Charge setters write the type 3 record and need initLogT(3) first.
     */
    public static void setChargeMoney(float money){
    	LogBiz.getInstance().setChargeMoney(money);
    }

    public static void setChargeMaxLevel(int level){
    	LogBiz.getInstance().setChargeMaxLevel(level);
    }

    public static void setChargeId(int chargeId){
    	LogBiz.getInstance().setChargeId(chargeId);
    }

    public static void setChargeLevel(int level){
    	LogBiz.getInstance().setChargeLevel(level);
    }

    public static void setChargePath(int path){
    	LogBiz.getInstance().setChargePath(path);
    }

    public static void setChargeHeroId(String heroId){
    	LogBiz.getInstance().setChargeHeroId(heroId);
    }
    
    public static void setChargeParam(String s){
    	LogBiz.getInstance().setChargeParam(s);
    }
    
    public static void setChargeParam2(String s){
    	LogBiz.getInstance().setChargeParam2(s);
    }
    
    public static void setConsumeParam(String s){
    	LogBiz.getInstance().setConsumeParam(s);
    }
    
    public static void setConsumeParam2(String s){
    	LogBiz.getInstance().setConsumeParam2(s);
    }

    public static void setDeathParam(String s){
    	LogBiz.getInstance().setDeathParam(s);
    }
    
    public static void setDeathParam2(String s){
    	LogBiz.getInstance().setDeathParam2(s);
    }
    
    /**
     * Page setters write the type 8 record and need initLogT(8) first; sendPageLogT does not read
     * these fields.
     */
    public static void setPageType(int type){
    	LogBiz.getInstance().setPageType(type);
    }
    
    public static void setPageFrom(String from){
    	LogBiz.getInstance().setPageFrom(from);
    }
    
    public static void setPageTo(String to){
    	LogBiz.getInstance().setPageTo(to);
    }
    
    public static void setPageRemark(String remark){
    	LogBiz.getInstance().setPageRemark(remark);
    }
    
    public static void setPageParam(String s){
    	LogBiz.getInstance().setPageParam(s);
    }
    
    public static void setPageParam2(String s){
    	LogBiz.getInstance().setPageParam2(s);
    }
}
