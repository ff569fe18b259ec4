/*
 * Drains the per-type queues one channel at a time. Each call takes, for the requested type or for
 * every non-Null type when Null is passed, all units of the leading channel in that type's queue.
 * Taken units are removed, and a type's key is dropped once its queue is empty.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 方式一：多队列，逐个渠道加载
 * 按广告类型分队列，每次从每个类型的队列中取出第一个渠道的所有广告单元。
 */
public class ILoader_MulQueue_WithChannels_Impl extends ILoader {

    public ILoader_MulQueue_WithChannels_Impl(HashMap<PushType, List<PushItem>> mDatas) {
        super(mDatas);
    }

    @Override
    public List<PushItem> getNextInitItems(PushType type) {
        ArrayList<PushItem> list = new ArrayList<PushItem>();
        if (type == PushType.Null) {//初始化全部
            PushType[] adTypes = PushType.values();
            for (int i = 0; i < adTypes.length; i++) {
                PushType adType = adTypes[i];
                if (adType == PushType.Null) {
                    continue;
                }
                list.addAll(getFirstChannelUnits(adType));
            }
        } else {
            list.addAll(getFirstChannelUnits(type));
        }
        return list;
    }

    /**
     * Returns every unit of the first channel found in the queue, not only a contiguous run.
     * Example: a queue [A1, B1, A2] over channels A and B returns [A1, A2] and leaves [B1].
     */
    private List<PushItem> getFirstChannelUnits(PushType type) {
        ArrayList<PushItem> list = new ArrayList<PushItem>();
        if (!mDatas.containsKey(type)) {
            return list;
        }
        List<PushItem> items = mDatas.get(type);
        if (items == null) {
            return list;
        }
        if (items.isEmpty()) {
            return list;
        }
        //获取第一个渠道的所有元素
        ChannelType last = ChannelType.Null;
        for (int j = 0; j < items.size(); j++) {
            PushItem p = items.get(j);
            // Items whose pool type differs from the queue's key are skipped and stay in the
            // queue.
            if (p.mPoolType != type) {
                continue;
            }
            if (last == ChannelType.Null) {
                last = p.mChannel;
            }
            if (last != p.mChannel) {
                continue;
            }
            list.add(p);
        }
        //remove后直接返回
        items.removeAll(list);
        if (items.isEmpty()) {
            mDatas.remove(type);
        }
        return list;
    }
}
