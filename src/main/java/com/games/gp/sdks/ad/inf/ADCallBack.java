/*
 * Passes a finished or failed play first to the ad controller and then to the play-result log.
 * Completion logs the result "1", while failure logs the error text as the result.
 */
package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;

public class ADCallBack {
    private static ADCallBack _intance;

    private ADCallBack() {
    }

    public static ADCallBack getInstance() {
        // The single instance is created lazily on the first call.
        if (_intance == null) {
            _intance = new ADCallBack();
        }
        return _intance;
    }

    /**
     * 播放完成回调
     *
     * @param channel
     * @param type
     */
    public void onPlayCompletion(ChannelType channel, PushType type, int position) {
        AdController.getInstance().OnPlaySuccess(type, position);
        AdLogManager.sendADPlayResultLog(channel, type, position, "1");
    }

    /**
     * 播放失败回调
     *
     * @param channel
     * @param type
     * @param error
     */
    public void onPlayError(ChannelType channel, PushType type, String error, int position) {
        AdController.getInstance().OnPlayFailed(type, position);
        AdLogManager.sendADPlayResultLog(channel, type, position, error);
    }
}
