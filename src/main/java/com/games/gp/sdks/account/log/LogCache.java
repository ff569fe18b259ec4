/*
 * Batches JSON log entries per log id in static memory and uploads them on background threads.
 * addCache appends an entry and decides when to call flush. flush starts one thread per id whose
 * list is non-empty and allowed by LogBiz.canSend. Each thread claims its entries in the shared
 * sending set, posts them with the token read at flush time, and drops them from the cache only on
 * a status 1 reply. Every read or write of cache and sending holds the LogCache class lock.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.PlaneBiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogCache {

    /**
     * -1 means nothing has been logged yet; the first addCache sets it, so the five-minute window
     * starts at the first entry rather than at class load.
     */
    private static long lastFlushTime = -1;
    private static HashMap<Integer,ArrayList<JSONObject>> cache = new HashMap<>();
    private static boolean isFlushing = false;
    /** The entries whose send is still in flight; a later flush leaves them to that send. */
    private static HashSet<JSONObject> sending = new HashSet<>();

    private static void addToCache(int logid, JSONObject log){
        Logger.d("addCache:"+logid+" , "+log.toString());
        if(!cache.containsKey(logid)){
            cache.put(logid,new ArrayList<JSONObject>());
        }
        cache.get(logid).add(log);
    }

    public static synchronized void addCache(int logid, JSONObject log) {
        if (lastFlushTime == -1) {
            lastFlushTime = System.currentTimeMillis();
        }
        addToCache(logid,log);
        //玩家等级（id=3）和心跳包（1）立即发送，其余最多 5分钟发送一次
        if (logid == 3 || logid == 1 || System.currentTimeMillis() - lastFlushTime > 5 * 60 * 1000) {//5分钟
            flush();
            return;
        }
        //其余是有一个打印数量达到阈值就发
        Iterator<Integer> it = cache.keySet().iterator();
        while(it.hasNext()){
            Integer key = it.next();
            if(cache.get(key).size()>30){
                flush();
                return;
            }
        }
    }

    //发送所有日志缓存
    public static synchronized void flush() {
        // A flush called from another thread waits for a running one (both methods are
        // synchronized); entered again on the same thread, it returns at once and the caller's
        // entries stay cached for the next flush.
        if(isFlushing){
            return;
        }
        isFlushing = true;
        try{
            final String token = GPSDK.getToken();
            // Reset before any send starts, so the timer counts from this attempt whether or not
            // the uploads succeed.
            lastFlushTime = System.currentTimeMillis();
            Iterator<Integer> it = cache.keySet().iterator();
            while(it.hasNext()){
                final Integer logid = it.next();
                if(!LogBiz.canSend(logid)){
                    continue;
                }
                // The thread holds this list itself, not a copy, so entries added before it takes
                // the lock join the same batch.
                final ArrayList<JSONObject> list = cache.get(logid);
                if (list.size() == 0) {
                    continue;
                }
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<JSONObject> sent = new ArrayList<>();
                        try {
                            JSONObject logData = new JSONObject();
                            logData.put("logid",logid);
                            logData.put("version","2");
                            JSONArray logs = new JSONArray();
                            synchronized (LogCache.class) {
                                for (int i = 0; i < list.size(); i++) {
                                    // add returns false for an entry an earlier send still holds,
                                    // so back-to-back flushes never post the same entry twice.
                                    if (sending.add(list.get(i))) {
                                        logs.put(list.get(i));
                                        sent.add(list.get(i));
                                    }
                                }
                            }
                            if (sent.isEmpty()) {
                                return;
                            }
                            logData.put("data",logs);
                            Logger.i("发送 log ----> "+logid+"==>"+logData.toString());
                            String result = PlaneBiz.getInstance().addRechargeLog(token, logData.toString());
                            // An empty reply keeps the entries in the list; the finally block
                            // frees their claim, so the next flush retries them.
                            if ("".equals(result)) {
                                return;
                            }
                            JSONObject jobj = new JSONObject(result);
                            if (jobj.has("status") && jobj.getInt("status") == 1) {
                                synchronized (LogCache.class) {
                                    // removeAll takes out only this batch, leaving entries added
                                    // during the request for a later flush.
                                    list.removeAll(sent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            synchronized (LogCache.class) {
                                sending.removeAll(sent);
                            }
                        }
                    }
                }).start();
            }
        }finally {
            // Runs on every path, so the guard is always released.
            isFlushing = false;
        }

    }

}
