/*
 * Treats all types as one queue: each call returns at most one unit, the head of the first
 * non-empty queue in the order Banner, AD, Native, Video, whatever type is requested.
 * isInitFinished also ignores the type and is true only when every queue is drained.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ILoader_OneQueue_Impl extends ILoader {

    /**
     * Priority order for taking units; a type not listed here is never taken by this loader.
     */
    private final PushType[] orders = {
            PushType.Banner, PushType.AD, PushType.Native, PushType.Video
    };

    public ILoader_OneQueue_Impl(HashMap<PushType, List<PushItem>> mDatas) {
        super(mDatas);

    }

    @Override
    public List<PushItem> getNextInitItems(PushType ad) {
        List<PushItem> items = new ArrayList<PushItem>();

        //按以上顺序，找不为空的取第一个出来
        for (int i = 0; i < orders.length; i++) {
            PushType adType = orders[i];

            if (!mDatas.containsKey(adType)) {
                continue;
            }

            List<PushItem> tmp = mDatas.get(adType);
            if (tmp == null) {
                continue;
            }
            // Empty lists are removed along the way so that isInitFinished, which checks only
            // whether the map is empty, can become true.
            if (tmp.isEmpty()) {
                mDatas.remove(adType);
                continue;
            }

            //只要第一个
            items.add(tmp.get(0));
            tmp.remove(0);
            if (tmp.isEmpty()) {
                mDatas.remove(adType);
            }
            //只有有结果则返回
            break;
        }

        return items;
    }

    @Override
    public boolean isInitFinished(PushType ad) {
        return mDatas.isEmpty();
    }
}
