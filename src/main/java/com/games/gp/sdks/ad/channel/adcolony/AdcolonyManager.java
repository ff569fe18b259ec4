/*
 * Connects the AdColony SDK to the shared ad channel framework for rewarded video and interstitial
 * units, and serves both kinds as AdColonyInterstitial objects. doInitSDK collects this channel's
 * configured unit ids, configures the SDK with them and a GDPR flag, and installs one global
 * reward listener that turns reward results into completion or skip. requestAd's listener caches
 * each filled ad under its zone id and forwards lifecycle events to the base class callbacks. The
 * show methods and isReady read that cache, interstitials request again after closing, and both
 * types request again when an ad expires.
 */
package com.games.gp.sdks.ad.channel.adcolony;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;

public class AdcolonyManager extends BaseChannel {
    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach the
     * instance.
     */
    private static AdcolonyManager _instance = new AdcolonyManager();

    private AdcolonyManager() {
    }

    public static AdcolonyManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        String appId = getAppId();
        // Unit ids for both ad types are passed together to configure, because AdColony must know
        // every zone up front.
        ArrayList<String> a_videos = PushPoolManager.findUnits(getChannel(), PushType.Video);
        ArrayList<String> a_ads = PushPoolManager.findUnits(getChannel(), PushType.AD);
        ArrayList<String> all = new ArrayList<>();
        all.addAll(a_ads);
        all.addAll(a_videos);
        // With no configured units the SDK is never configured and no reward listener is
        // installed.
        if (all.size() == 0) {
            return;
        }
        // The array holds interstitial ids first, then video ids; for example one interstitial and
        // two video units give a three-element array.
        String[] unitIds = new String[all.size()];
        all.toArray(unitIds);
        printLog(PushType.Null, "appId == " + appId);
        printLog(PushType.Video, " 尝试加载" + a_videos.toString());
        printLog(PushType.AD, " 尝试加载" + a_ads.toString());
        // The GDPR status becomes the consent string "1" when true and "0" when false, and also
        // sets whether GDPR applies.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().
                setGDPRConsentString(AdSDKApi.getGDPRStatus() ? "1" : "0").
                setGDPRRequired(AdSDKApi.getGDPRStatus());
        AdColony.configure(AdSDKApi.GetContext(), appOptions, appId, unitIds);
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                printLog(PushType.Video, "onReward: " + adColonyReward.getZoneID());
                // Rewards are matched to a video unit by zone id; a reward for a zone with no
                // matching video item is ignored.
                PushItem item = findPushItem(PushType.Video, adColonyReward.getZoneID());
                if (item == null) {
                    return;
                }
                // Video completion is reported only here, not in onClosed, so a failed reward
                // counts as a skip.
                if (adColonyReward.success()) {
                    onAdCompletion(item);
                } else {
                    onAdSkip(item);
                }
            }
        });
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Both supported types load through the same interstitial request; any other type returns
        // false and nothing is requested.
        switch (item.mUnitType) {
            case Video:
                requestAd(item);
                return true;
            case AD:      /**插屏广告*/
                requestAd(item);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showVideo(int level, @NonNull PushItem item) {
        super.showVideo(level, item);
        // The ad was cached by requestAd under the zone id of the filled ad, which was requested
        // with this unit id; a miss is reported as a cache error.
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(PushType.Video, item.mUnitId);
        if (ad == null) {
            onCacheError(PushType.Video, item);
            return;
        }
        ad.show();
    }

    @Override
    public void reloadAd(PushItem item) {
        switch (item.mUnitType) {
            case Video:     /**拉取视频广告*/
                requestAd(item);
                break;
            case AD:
                requestAd(item);
                break;
            default:
                break;
        }
    }

    @Override
    public void showAd(int level, @NonNull PushItem item) {
        super.showAd(level, item);
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(PushType.AD, item.mUnitId);
        if (ad == null) {
            onCacheError(PushType.AD, item);
            return;
        }
        ad.show();
    }

    /**
     * 拉取广告（视频或插屏）
     */
    private void requestAd(final PushItem item) {
        // The pool manager can veto loading, in which case no request is made and no callback
        // fires.
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }
        AdColony.requestInterstitial(item.mUnitId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Caching before onAdLoaded ensures isReady and the show methods find the ad once
                // the base class is told it loaded.
                setAdView(item.mUnitType, adColonyInterstitial.getZoneID(), adColonyInterstitial);
                onAdLoaded(item);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                onAdNoFill(item);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                onAdDisplay(item);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                onAdClose(item);
                // Interstitials have no reward callback, so closing counts as completion and
                // immediately requests the next ad.
                if (item.mUnitType == PushType.AD) {
                    /**插屏不参与完成,跟随关闭回调*/
                    onAdCompletion(item);
                    requestAd(item);
                }
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Clearing the cache makes isReady return false until the fresh request is filled.
                setAdView(item.mUnitType, ad.getZoneID(), null);
                requestAd(item);
            }
        });

    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.adcolony;
    }

    @Override
    public boolean isReady(PushItem item) {
        // Readiness means only that a filled ad is cached; expiry and onExpiring clear it.
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(item.mUnitType, item.mUnitId);
        return ad != null;
    }

    @Override
    public boolean validateParam(PushType type) {
        String appId = getAppId();
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case Video:
                return true;
            case AD:
                return true;
        }
        return false;
    }
}
