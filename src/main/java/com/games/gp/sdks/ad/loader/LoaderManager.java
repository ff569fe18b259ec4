/*
 * Collects ad units into per-type queues and feeds them to channels in rounds. addUnitItem filters
 * and deduplicates units into the shared map, and startInit begins a round for all types. Each
 * round asks the loader chosen by remote config for the next units, groups the loadable ones by
 * channel and hands each group to its channel. A load result for a unit starts the next round for
 * that unit's pool type, so the queues drain as results come back. The map and the loader are
 * static and shared by every caller.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoaderManager {

    /**
     * The loader gets this same map by reference and removes items and keys from it as it drains.
     */
    private static HashMap<PushType, List<PushItem>> maps = new HashMap<>();
    private static ILoader _loaderImpl;

    /**
     * The strategy is chosen once from remote config and cached, so later config changes do not
     * switch it. A value of 1 picks per-channel queues, 2 picks one priority queue, and anything
     * else picks one unit per type.
     */
    private static ILoader getLoader() {
        if (_loaderImpl != null) {
            return _loaderImpl;
        }
        long type = FirebaseRemoteConfigManager.getLoadType();
        printLog("loaderType==>" + type);
        if (type == 1L) {//多队列，按渠道加载
            _loaderImpl = new ILoader_MulQueue_WithChannels_Impl(maps);
        } else if (type == 2L) {//按类型排队一个个加载
            _loaderImpl = new ILoader_OneQueue_Impl(maps);
        } else {//按广告单元排队一个个加载
            _loaderImpl = new ILoader_MulQueue_WithUnits_Impl(maps);
        }
        return _loaderImpl;
    }

    private static void printLog(String msg) {
        Logger.i("LoaderManager", msg);
    }

    /**
     * 添加需要加载的广告单元pushItem
     */
    public static void addUnitItem(PushItem item) {

        printLog("[缓存队列] :" + item);
        if (item == null) {
            return;
        }

        if (item.mChannel == ChannelType.Null) {//没分配渠道不允许加载
            return;
        }

        //vip用户不加载插屏、原生和横幅广告
        if (AdSDKApi.IsVip() && (item.mPoolType == PushType.AD
                || item.mPoolType == PushType.Native
                || item.mPoolType == PushType.Banner)) {
            return;
        }
        //已经缓存的广告
        String key = item.mChannel + "_" + item.mUnitType + "_" + item.mUnitId;
        if (cacheTmp.contains(key)) {
            printLog("[缓存队列] 已经缓存过广告单元: " + item);
            return;
        }
        cacheTmp.add(key);

        //根据广告类型放进对应的list
        if (!maps.containsKey(item.mPoolType)) {
            // Lists are keyed by pool type, which can differ from the unit type.
            maps.put(item.mPoolType, new ArrayList<PushItem>());
        }

        if (maps.get(item.mPoolType).contains(item)) {//这一列表已经有该广告了
            return;
        }
        maps.get(item.mPoolType).add(item);
    }

    public static void startInit() {
        initNext(PushType.Null);
    }

    private static void initNext(PushType type) {
        printLog("[加载队列] initNext" + type);
        // Ends the chain when the loader has nothing left for this type, or for any type when Null
        // is passed.
        if (getLoader().isInitFinished(type)) {//全部加载完毕
            printLog("[加载队列] " + type + "的所有渠道的初始化已经完成");
            return;
        }
        List<PushItem> items = getLoader().getNextInitItems(type);
        printLog("[加载队列] " + items.size());

        //检测不能加载上的广告,有可加载广告的类型
        HashMap<ChannelType, List<PushItem>> channelAds = new HashMap<ChannelType, List<PushItem>>();
        HashMap<PushType, Integer> typeAds = new HashMap<PushType, Integer>();
        for (int i = 0; i < items.size(); i++) {

            PushItem it = items.get(i);
            if (!typeAds.containsKey(it.mPoolType)) {
                typeAds.put(it.mPoolType, 0);
            }

            printLog("[加载队列] 准备加载: " + it);

            // Units whose channel cannot load this unit type are left out of the round, yet the
            // loader has already taken them off the queue.
            if (!PushPoolManager.checkCanLoadChannelType(it.mChannel, it.mUnitType)) {
                printLog("[加载队列] 可以加载加载: " + it);
                continue;
            }
            if (!channelAds.containsKey(it.mChannel)) {
                channelAds.put(it.mChannel, new ArrayList<PushItem>());
            }
            channelAds.get(it.mChannel).add(it);
            typeAds.put(it.mPoolType, 1);
        }
        if (channelAds.isEmpty()) {//本轮没有可加载的广告
            // When nothing is loadable this round, the next round for the same type runs at once;
            // the recursion ends when the loader reports the type finished.
            initNext(type);
            return;
        }
        //没有可加载广告的类型马上进行下一个加载
        for (PushType t : typeAds.keySet()) {
            // A pool type whose units were all filtered out gets its own next round now, because
            // no load result will arrive to start one.
            if (typeAds.get(t) == 0) {//本轮没有广告位可加载，马上进行下一次加载
                printLog("[加载队列] 当轮无可加载广告，直接进行下一轮");
                initNext(t);
            }
        }
        //开始加载
        for (ChannelType channel : channelAds.keySet()) {
            // A one-element array lets the anonymous listener change the counter; it starts at
            // zero and drops by one for each result.
            final int[] total = {0};
            ChannelManager.getChannel(channel).doLoadUnits(channelAds.get(channel), new OnResultListener() {
                @Override
                public void OnResult(boolean success, Object obj) {
                    total[0]--;
                    PushItem item = (PushItem) obj;

                    printLog("[加载队列] 加载结果: " + item);

                    if (item != null) {
                        // The item's init callback is cleared once its result has arrived.
                        item.mInitCallback = null;
                    }

                    // Without an item its pool type is unknown, so no next round is started.
                    if (item != null && total[0] <= 0) {
                        initNext(item.mPoolType);
                    }
                }
            });
        }

    }

    /**
     * Keys of every unit addUnitItem has accepted, used to turn away repeats.
     */
    private static ArrayList<String> cacheTmp = new ArrayList<String>();
}
