/*
 * Base for the load-queue strategies: it holds the per-type queues of PushItems, which subclasses
 * drain through getNextInitItems, and it reports when one type or the whole map is drained.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.HashMap;
import java.util.List;

public abstract class ILoader {
    protected HashMap<PushType, List<PushItem>> mDatas = null;

    public ILoader(HashMap<PushType, List<PushItem>> mDatas) {
        this.mDatas = mDatas;
    }

    public abstract List<PushItem> getNextInitItems(PushType ad);

    /**
     * 是否应经全部加载完毕
     *
     * @return
     */
    public boolean isInitFinished(PushType ad) {
        // Null means all types, so this is finished only when no queue is left in the map; a
        // missing or null list also counts as finished.
        if (ad == PushType.Null) {
            return mDatas.isEmpty();
        }
        if (!mDatas.containsKey(ad)) {
            return true;
        }
        List<PushItem> items = mDatas.get(ad);
        if (items == null) {
            return true;
        }
        return items.isEmpty();
    }
}
