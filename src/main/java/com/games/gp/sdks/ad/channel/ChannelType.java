/*
 * Enumerates the ad networks, each with a lowercase name string, and maps each one to the
 * singleton manager object that drives it. Outside text becomes a constant through paresType, and
 * Manager then picks the handler, with Null and any unmatched case falling to the do-nothing
 * default channel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.adcolony.AdcolonyManager;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.applovin.ApplovinManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.inmobi.InmobiManager;
import com.games.gp.sdks.ad.channel.ironsource.IronsourceManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.mobvista.MobvistaManager;
import com.games.gp.sdks.ad.channel.mopub.MobPubManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

import java.util.Locale;

// 渠道
public enum ChannelType {
    /**
     * Fallback value with an empty name. paresType never produces it from a string, because "Null"
     * lowercased to "null" matches no constant, so it only appears as the default.
     */
    Null(""),
    vungle("vungle"),
    unity("unity"),
    admob("admob"),
    mobvista("mobvista"),
    applovin("applovin"),
    adcolony("adcolony"),
    ironsource("ironsource"),
    facebook("facebook"),
    mopub("mopub"),
    inmobi("inmobi"),
    gmg("gmg");


    private String _name = "";

    ChannelType(String value) {
        this._name = value;
    }

    public String getName() {
        return _name;
    }

    /**
     * Lowercases the input before matching constant names, so "AdMob" yields admob. A null, empty
     * or unknown name throws inside the try, prints the stack trace and leaves Null as the result.
     */
    static public ChannelType paresType(String channel) {
        ChannelType tp = Null;
        try {
            tp = ChannelType.valueOf(channel.toLowerCase(Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tp;
    }

    /**
     * 获取对应渠道的管理类
     */
    public BaseChannel Manager() {
        // The gmg constant is served by MobiGameManager, and Null reaches the default branch and
        // gets the shared DefaultChannel, so every constant has a handler.
        switch (this) {
            case facebook:
                return FacebookManager.getInstance();
            case admob:
                return AdMobManager.getInstance();
            case vungle:
                return VungleManager.getInstance();
            case unity:
                return UnityManager.getInstance();
            case gmg:
                return MobiGameManager.getInstance();
            case mobvista:
                return MobvistaManager.getInstance();
            case applovin:
                return ApplovinManager.getInstance();
            case adcolony:
                return AdcolonyManager.getInstance();
            case ironsource:
                return IronsourceManager.getInstance();
            case mopub:
                return MobPubManager.getInstance();
            case inmobi:
                return InmobiManager.getInstance();
            default:
                return DefaultChannel.GetInstance();
        }

    }
}
