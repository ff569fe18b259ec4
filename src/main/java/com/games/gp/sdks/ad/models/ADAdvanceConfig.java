/*
 * Holds per-position advanced ad rules read from JSON and gives the forced push type and sign
 * channel for a position, dropping them once today's forced-conversion count reaches its limit.
 * Parse builds one instance per comma-separated position, and every other field is shared by all
 * of them. setConvertSuccess raises a day-scoped counter stored through DataCenter under
 * PushController's key for the position, and the getters and toString read that counter back.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADAdvanceConfig{

    /**
     * Sentinel returned by lookups that miss; toString compares against it by identity.
     */
    public static final ADAdvanceConfig NOT_FOUND = new ADAdvanceConfig();

    public int position;
    private PushType mPushType = PushType.Null;
    public int mPushRate = 0;
    private ChannelType signChannel = ChannelType.Null;
    public int mConvertTimeLimit;
    public int maxPlayTimeOneDay;
    public boolean useCd = false;

    /**
     * Once today's conversions reach mConvertTimeLimit the configured type is ignored and the type
     * follows the sign of the position: position 3 gives AD and -2 gives Video. With a limit of 0,
     * the count of 0 already meets it, so the fallback applies from the start.
     */
    public PushType getPushType() {
        if (getConvertSuccessTimeToday() >= mConvertTimeLimit) {
            return position >= 0 ? PushType.AD : PushType.Video;
        }
        return mPushType;
    }

    /**
     * Returns Null under the same limit check as getPushType, so a capped position no longer pins
     * an ad network.
     */
    public ChannelType getSignChannel() {
        if (getConvertSuccessTimeToday() >= mConvertTimeLimit) {
            return ChannelType.Null;
        }
        return signChannel;
    }

    /**
     * Unlike getPushType and getSignChannel, the real getters skip the daily limit and return the
     * parsed values.
     */
    public PushType getRealPushType() {
        return mPushType;
    }

    public ChannelType getRealSignChannel() {
        return signChannel;
    }

    /**
     * The counter key contains today's date, so each new day starts again from 0.
     */
    public void setConvertSuccess() {
        int times = getConvertSuccessTimeToday();
        DataCenter.SetIntToSp(PushController.getUniqueKey(this), times + 1);

        Logger.e("[" + this + "] 强转成功");
    }

    /**
     * Reads 0 when nothing has been stored under today's key yet.
     */
    private int getConvertSuccessTimeToday() {
        return DataCenter.GetIntFromSp(PushController.getUniqueKey(this), 0);
    }


    @Override
    public String toString() {
        if (this == NOT_FOUND) {
            return "[未找到高级选项配置]";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("位置[").append(position);
        builder.append("] ").append("概率[").append(this.mPushRate);
        builder.append("] ").append("日限定次数[").append(maxPlayTimeOneDay);
        builder.append("] ").append("日已播放次数[").append(PushController.getAdPlayedTimesToDayAtPosition(position));
        builder.append("] ").append("限定广告类型[").append(mPushType);
        builder.append("] ").append("限定广告商[").append(signChannel);
        builder.append("] ").append("强转限定次数[").append(mConvertTimeLimit);
        builder.append("] ").append("当日已强转次数[").append(getConvertSuccessTimeToday());
        builder.append("] ").append("是否使用CD[").append(useCd);
        builder.append("] ");

        return builder.toString();
    }

    public static List<ADAdvanceConfig> Parse(JSONObject json) {
        List<ADAdvanceConfig> lst = new ArrayList<ADAdvanceConfig>();

        try {
            // ext_site holds one or more positions; "5,-1" yields two configs that differ only in
            // position.
            String poss = JsonUtils.GetString(json, "ext_site", "");

            List<String> strs = new ArrayList<String>();
            if (poss.contains(",")) {
                String[] tmp = poss.split(",");
                for (int i = 0; i < tmp.length; i++) {
                    strs.add(tmp[i]);
                }
            } else {
                strs.add(poss);
            }


            for (int i = 0; i < strs.size(); i++) {
                // A position that does not parse as an integer, such as an empty ext_site, throws
                // here and is skipped, so the list may come back empty.
                try {
                    ADAdvanceConfig tmp = new ADAdvanceConfig();
                    tmp.position = Integer.parseInt(strs.get(i));
                    tmp.mPushType = PushType.Parse(JsonUtils.GetInt(json, "ext_type", 0));
                    // An ext_type that maps to Null falls back by sign, as in getPushType.
                    if (tmp.mPushType == PushType.Null) {
                        tmp.mPushType = (tmp.position >= 0 ? PushType.AD : PushType.Video);
                    }
                    tmp.mPushRate = JsonUtils.GetInt(json, "ext_prop", 0);
                    tmp.maxPlayTimeOneDay = JsonUtils.GetInt(json, "ext_site_num", 0);
                    String plat = JsonUtils.GetString(json, "ext_plat", "");
                    // An empty ext_plat leaves signChannel at Null.
                    if (!"".equalsIgnoreCase(plat)) {
                        tmp.signChannel = ChannelType.paresType(plat);
                    }
                    int ucd = JsonUtils.GetInt(json, "ext_cd", 0);
                    // Only the value 1 turns the cooldown on; any other number leaves it off.
                    tmp.useCd = ucd == 1;
                    tmp.mConvertTimeLimit = JsonUtils.GetInt(json, "ext_limit", 0);

                    lst.add(tmp);
                } catch (Exception e) {

                }
            }


            return lst;
        } catch (Exception e) {
            return null;
        }
    }

}
