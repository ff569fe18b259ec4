/*
 * Tracks ad units that failed or succeeded to load and schedules delayed reloads for failures on a
 * main-looper handler. A failure moves the unit into the fail list and posts a message whose delay
 * grows with the unit's failure count and with how many reloads of the same channel and type are
 * already queued. A success clears the failure count, cancels the pending message and resets that
 * queue count. When a message fires, the handler calls the channel's reloadAd unless the ad is
 * already ready or the pool manager refuses.
 */
package com.games.gp.sdks.ad.channel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LoaderPool {

    /**
     * One tracked unit. failTimes indexes reloadTimes for the next delay, and reloadMsgId is the
     * Message.what used to cancel its pending reload.
     */
    private static class PoolItem {
        PushItem mItem;
        public int failTimes = 0; // 失败次数
        public long cacheTime;    // 缓存时间
        public int reloadMsgId = 0;
    }

    private static final ArrayList<PoolItem> successMap = new ArrayList<>();
    private static final ArrayList<PoolItem> failMap = new ArrayList<>();
    /**
     * Per channel-and-type key, the number of reloads currently waiting; each one adds 5 s to
     * later delays for the same key.
     */
    private static final HashMap<String, Integer> reloadQueue = new HashMap<>();
    /**
     * Reload delays in seconds, picked by how many times the unit has failed before; the array
     * length also caps the retry count.
     */
    private static final int[] reloadTimes = new int[]{60, 180, 360, 600};

    /**
     * Joins the two values' string forms with an underscore, e.g. "admob_" followed by the push
     * type.
     */
    private static String getKey(ChannelType channel, PushType pt) {
        return channel + "_" + pt;
    }

    private static void printLog(String text) {
        Logger.i("LoaderPool", text);
    }

    private static Handler mHandler = null;

    private static Handler getHander() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    PoolItem item = (PoolItem) msg.obj;
                    if (item == null) return;
                    // Decrements the same queue count that addLoadFail incremented, treating a
                    // missing key as one pending entry.
                    String key = getKey(item.mItem.mChannel, item.mItem.mUnitType);
                    int queueCount = 1;
                    if (reloadQueue.containsKey(key)) {
                        queueCount = reloadQueue.get(key);
                    }
                    // A success may have reset the count already; it never goes below 0.
                    if (queueCount > 0) queueCount--;
                    reloadQueue.put(key, queueCount);
                    // Both checks run after the decrement, so a skipped reload still frees its
                    // queue slot.
                    if (ChannelManager.getChannel(item.mItem.mChannel).isReady(item.mItem)) return;
                    if (!PushPoolManager.checkCanLoadUnit(item.mItem)) return;
                    // 开始重新加载
                    BaseChannel ch = ChannelManager.getChannel(item.mItem.mChannel);
                    ch.reloadAd(item.mItem);
                    LoaderPool.printLog("尝试重新加载广告:[" + item.mItem + "]");
                }
            };

        }
        return mHandler;
    }

    public final synchronized static void addLoadFail(PushItem item) {
        // The remote value defaults to 4 and is clamped to at most 4; zero or below disables
        // retries entirely.
        int total = (int) GPSDK.getRemoteLongParam("ad_reload_times", reloadTimes.length);
        if (total <= 0) return;
        total = Math.min(total, reloadTimes.length);

        ChannelType channel = item.mChannel;
        PushType pt = item.mUnitType;
        String unitId = item.mUnitId;
        PoolItem existItem = find(channel, pt, unitId, failMap);
        if (existItem == null) {
            existItem = new PoolItem();
            existItem.mItem = item;
            failMap.add(existItem);
        }
        existItem.cacheTime = System.currentTimeMillis();

        // 从成功列表中移除
        remove(channel, pt, unitId, successMap);

        if (existItem.failTimes >= total) {
            // 尝试次数已经使用完，不再重新加载
            LoaderPool.printLog("尝试次数已经使用完，不再重新加载广告:[" + item + "]");

        } else {
            // Worked example: a third failure (failTimes 2) with one reload already queued for the
            // key waits 360*1000 + 5*1*1000 = 365000 ms.
            int delay = reloadTimes[existItem.failTimes];

            // 同类型排队中的重试次数
            String key = getKey(channel, pt);
            int times = 0;
            if (reloadQueue.containsKey(key)) {
                times = reloadQueue.get(key);
            }
            // 每个排队项多等5s
            int deltaSecond = 5 * times * 1000;
            // 最终等待时间
            int finalWaitTime = delay * 1000 + deltaSecond;

            // A random id lets addSuccessLoad cancel just this unit's message; the id is replaced
            // on each failure.
            existItem.reloadMsgId = new Random().nextInt();
            existItem.failTimes += 1;
            LoaderPool.printLog((finalWaitTime / 1000) + "秒之后尝试重新加载广告:[" + item + "]");
            Message msg = new Message();
            msg.what = existItem.reloadMsgId;
            msg.obj = existItem;
            getHander().sendMessageDelayed(msg, finalWaitTime);
            times += 1;
            reloadQueue.put(key, times);
        }
        printPool();
    }

    public static synchronized void addSuccessLoad(PushItem item) {
        ChannelType channel = item.mChannel;
        PushType pt = item.mUnitType;
        String unitId = item.mUnitId;
        // The entry is taken from the fail list so its reloadMsgId can be cancelled; a unit that
        // never failed gets a fresh entry with id 0.
        PoolItem existItem = find(channel, pt, unitId, failMap);
        if (existItem == null) {
            existItem = new PoolItem();
            existItem.mItem = item;
        }
        existItem.cacheTime = System.currentTimeMillis();
        existItem.failTimes = 0;
        boolean result = remove(channel, pt, unitId, failMap);
        LoaderPool.printLog("[" + channel + ", " + pt + ", " + unitId + "]加载成功，从失败表中移除>>" + result);
        int msgId = existItem.reloadMsgId;
        // 取消失败重试flag
        getHander().removeMessages(msgId);

        // 添加到成功列表
        if (find(channel, pt, unitId, successMap) == null) {
            successMap.add(existItem);
        }

        // 取消队列重试
        String key = getKey(channel, pt);
        // Set to 0 rather than removed; the handler keeps the count from going negative when
        // messages that were already queued fire.
        reloadQueue.put(key, 0);
        printPool();
    }

    // 打印当前池数据
    private static void printPool() {
        LoaderPool.printLog("成功列表:");
        for (int i = 0; i < successMap.size(); i++) {
            PoolItem item = successMap.get(i);
            LoaderPool.printLog("[" + item.mItem + ", " + item.failTimes + "]");
        }

        LoaderPool.printLog("失败列表:");
        for (int i = 0; i < failMap.size(); i++) {
            PoolItem item = failMap.get(i);
            LoaderPool.printLog("[" + item.mItem + ", " + item.failTimes + "]");
        }
    }

    /**
     * Matches by enum identity on channel and type and by equals on unitId, which must be
     * non-null; only the first match is removed.
     */
    private final static boolean remove(ChannelType channel, PushType pt, String unitId, ArrayList<PoolItem> list) {
        if (list == null) return false;

        for (int i = 0; i < list.size(); ++i) {
            PoolItem it = list.get(i);
            if (it == null) continue;
            if (it.mItem.mChannel == channel
                    && it.mItem.mUnitType == pt
                    && unitId.equals(it.mItem.mUnitId)) {
                list.remove(it);

                return true;
            }
        }
        return false;
    }

    private final static PoolItem find(ChannelType channel, PushType pt, String unitId, ArrayList<PoolItem> list) {
        if (list == null) return null;

        for (int i = 0; i < list.size(); ++i) {
            PoolItem it = list.get(i);
            if (it == null) continue;
            if (it.mItem.mChannel == channel
                    && it.mItem.mUnitType == pt
                    && unitId.equals(it.mItem.mUnitId)) {

                return it;
            }
        }
        return null;
    }
}
