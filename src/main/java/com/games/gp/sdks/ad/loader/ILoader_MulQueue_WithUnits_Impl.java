/*
 * Drains the per-type queues one unit at a time. A typed call pops the head of that type's queue,
 * and a Null call pops one head from each non-Null type in enum order. Empty queues are removed
 * from the map, which is what isInitFinished checks.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 方式二：多队列，逐个广告加载
 * 把所有的广告pushItem按类型区分，每次从每个类型的队列中按顺序取出一个。
 */
public class ILoader_MulQueue_WithUnits_Impl extends ILoader {

    public ILoader_MulQueue_WithUnits_Impl(HashMap<PushType, List<PushItem>> mDatas) {
        super(mDatas);
    }

    @Override
    public List<PushItem> getNextInitItems(PushType type) {
        List<PushItem> items = new ArrayList<PushItem>();

        if (type != PushType.Null) {
            PushItem pushItem = getNextItemByType(type);
            if (pushItem != null) {
                items.add(pushItem);
            }
        } else {
            //首个初始化
            PushType[] adTypes = PushType.values();
            for (int i = 0; i < adTypes.length; i++) {
                PushType adType = adTypes[i];
                if (adType == PushType.Null) {
                    continue;
                }
                PushItem pushItem = getNextItemByType(adType);
                if (pushItem == null) {
                    continue;
                }
                items.add(pushItem);
            }
        }
        return items;
    }

    /**
     * Returns null for a type with no queue; an empty list found here is removed, so the type then
     * reads as finished.
     */
    private PushItem getNextItemByType(PushType type) {
        if (!mDatas.containsKey(type)) {
            return null;
        }
        List<PushItem> tmp = mDatas.get(type);
        if (tmp == null) {
            return null;
        }
        if (tmp.isEmpty()) {
            mDatas.remove(type);
            return null;
        }
        // Popping index 0 keeps the queue in the order LoaderManager.addUnitItem added the units.
        PushItem item = tmp.remove(0);
        if (tmp.isEmpty()) {
            mDatas.remove(type);
        }
        return item;
    }

}
