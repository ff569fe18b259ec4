/*
 * Holds one record object per log type and routes sends and field setters to it. The four fields
 * start null and are filled by initLog, so a type must be initialised before its setters or
 * sendLog, which use the field without a null check. Type numbers 1, 2, 3 and 8 map to the death,
 * consume, charge and page records; initLog and sendLog ignore any other number.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.account.Constants;

public class LogBiz
{

    /**
     * Created lazily by getInstance, with no locking.
     */
    private static LogBiz instance = null;


    /**
     * Null until initLog runs for the matching type, and replaced by each later initLog call for
     * that type.
     */
    private BaseLog chargeLog = null;
    private BaseLog consumeLog = null;
    private BaseLog deathLog = null;
    private BaseLog pageLog = null;


    private LogBiz()
    {
    }

    public static LogBiz getInstance()
    {
        if (instance == null)
        {
            instance = new LogBiz();
        }
        return instance;
    }

    /**
     * True when the type's flag is 1. The array is indexed by type - 1, so type 8 reads index 7
     * and needs at least 8 entries, while type 0 throws ArrayIndexOutOfBoundsException.
     */
    public static boolean canSend(int sendType)
    {
        return (Constants.arrLogInit != null && Constants.arrLogInit[sendType - 1] == 1);
    }
    
    /**
     * Each call builds a new record, so fields set before a second initLog for the same type are
     * lost.
     */
    public void initLog(int type) {
    	
    	switch (type) {
    	case 1:
    		deathLog = new DeathLog();
    		break;
    		
    	case 2:
    		consumeLog = new ConsumeLog();
    		break;
    		
    	case 3:
    		chargeLog = new ChargeLog();
    		break;
    		
    	case 8:
    		pageLog = new PageLog();
    		break;
    		
    		default:
    			break;
    	}
    }
    
    public void sendLog(final int type) {
    	
    	sendLog(type,"");
    }
    
    /**
     * Calls the record's sendLog with data; a type whose record was never initialised throws
     * NullPointerException.
     */
    public void sendLog(int type,String data)
    {
    	switch (type) {
    	case 1:
    		deathLog.sendLog(data);
    		break;
    		
    	case 2:
    		consumeLog.sendLog(data);
    		break;
    		
    	case 3:
    		chargeLog.sendLog(data);
    		break;
    		
    	case 8:
    		pageLog.sendLog(data);
    		break;
    		
    		default:
    			break;
    	}
    }

    /**
     * Death field setters; each forwards one value to deathLog without any check.
     */
    public void setDeathScore(int score) {
        deathLog.setScore(score);
    }

    public void setDeathDistance(int distance) {
        deathLog.setDistance(distance);
    }

    public void setDeadRoadName(int roadname){
        deathLog.setDeadRoadName(roadname);
    }

    public void setDeathRevieveCount(int revieveCount){
        deathLog.setRevieveCount(revieveCount);
    }

    public void setDeathItemCosts(String items){
        deathLog.setItemCosts(items);
    }

    public void setDeathDiamondNum(int diamondNum){
        deathLog.setDiamondNum(diamondNum);
    }

    public void setDeathResult(int result){
        deathLog.setResult(result);
    }

    public void setDeathItems(String items){
        deathLog.setItems(items);
    }

    public void setDeathGameStar(int gameStar){
        deathLog.setGameStar(gameStar);
    }
    
    public void setDeathCoinCollection(int coinCollection){
        deathLog.setCoinCollection(coinCollection);
    }
    
    public void setDeathGameTime(int gameTime){
        deathLog.setGameTime(gameTime);
    }
    
    public void setDeathPath(int path){
        deathLog.setPath(path);
    }
    
    public void setDeathHeroId(String heroId){
        deathLog.setHeroId(heroId);
    }
    
    /**
     * Consume field setters, forwarding to consumeLog.
     */
    public void setConsumeItemId(int itemId) {
        consumeLog.setItemId(itemId);
    }

    public void setConsumeDistance(int distance) {
        consumeLog.setDistance(distance);
    }

    public void setConsumeMaxLevel(int level) {
        consumeLog.setMaxLevel(level);
    }

    public void setConsumeCardNum(int cardNum) {
        consumeLog.setCardNum(cardNum);
    }

    public void setConsumeDiamondNum(int diamondNum) {
        consumeLog.setDiamondNum(diamondNum);
    }

    public void setConsumePath(int path) {
        consumeLog.setPath(path);
    }

    public void setConsumeHeroId(String heroId) {
        consumeLog.setHeroId(heroId);
    }

    /**
     * Charge field setters, forwarding to chargeLog.
     */
    public void setChargeMoney(float money){
    	chargeLog.setMoney(money);
    }

    public void setChargeId(int chargeId){
    	chargeLog.setChargeId(chargeId);
    }

    public void setChargeLevel(int level){
    	chargeLog.setLevel(level);
    }

    public void setChargeMaxLevel(int maxLevel) {
    	chargeLog.setMaxLevel(maxLevel);
    }

    public void setChargePath(int path){
    	chargeLog.setPath(path);
    }

    public void setChargeHeroId(String heroId){
    	chargeLog.setHeroId(heroId);
    }
    
    public void setChargeParam(String param){
    	chargeLog.setParam(param);
    }
    
    public void setChargeParam2(String param){
    	chargeLog.setParam2(param);
    }
    
    
    /**
     * Extra string parameters for the consume and death records.
     */
    public void setConsumeParam(String param) {
        consumeLog.setParam(param);
    }
    
    public void setConsumeParam2(String param2) {
        consumeLog.setParam2(param2);
    }
    

    public void setDeathParam(String param) {
        deathLog.setParam(param);
    }
    
    public void setDeathParam2(String param2) {
        deathLog.setParam2(param2);
    }

    /**
     * Page field setters, forwarding to pageLog, which exists only after initLog(8).
     */
    public void setPageType(int type)
    {
    	pageLog.setType(type);
    }
    
    public void setPageFrom(String from)
    {
    	pageLog.setFrom(from);
    }
    
    public void setPageTo(String to)
    {
    	pageLog.setTo(to);
    }
    
    public void setPageRemark(String remark)
    {
    	pageLog.setRemark(remark);
    }
   
    public void setPageParam(String param)
    {
    	pageLog.setParam(param);
    }
    public void setPageParam2(String param2)
    {
    	pageLog.setParam2(param2);
    }
}
