/*
 * Stands in as the handler for ChannelType.Null. It never initialises or loads anything, reports
 * false for every readiness and capability check, and only logs when asked to show.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

public class DefaultChannel extends BaseChannel {
    /**
     * Created eagerly when the class loads, so GetInstance needs no null check.
     */
    private static DefaultChannel Instance = new DefaultChannel();

    public static DefaultChannel GetInstance() {
        return Instance;
    }


    @Override
    public ChannelType getChannel() {
        return ChannelType.Null;
    }

    @Override
    protected void doInitSDK() {

    }


    @Override
    protected boolean doLoadUnit(PushItem pushItem) {
        return false;
    }

    @Override
    public boolean isReady(PushItem item) {
        return false;
    }

    @Override
    public boolean hasAdType(PushType type) {
        return false;
    }

    @Override
    public boolean validateParam(PushType type) {
        return false;
    }

    @Override
    public void reloadAd(PushItem pushItem) {

    }

    /**
     * Still runs the base class show logic before logging, so whatever BaseChannel does on show
     * happens here too.
     */
    @Override
    public void showAd(int mPosition, PushItem item) {
        super.showAd(mPosition, item);
        Logger.i("DefaultChannel ShowAd");
    }

    @Override
    public void showVideo(int mPosition, PushItem item) {
        super.showVideo(mPosition, item);
        Logger.i("DefaultChannel ShowVideo");
    }
}
