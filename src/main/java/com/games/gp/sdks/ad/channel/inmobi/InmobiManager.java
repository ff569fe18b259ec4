/*
 * Connects the InMobi interstitial SDK to the BaseChannel ad framework, and serves both AD and
 * Video unit types with InMobiInterstitial objects. doInitSDK starts the SDK with a GDPR consent
 * object. doLoadUnit builds one interstitial per unit, stores it with setAdView under the unit
 * type and id, and then requests it through reloadAd. A listener bound to that unit's PushItem
 * forwards SDK events to BaseChannel callbacks. showAd, showVideo, isReady and reloadAd fetch the
 * stored interstitial by type and id, so they find nothing until createAd has run for that unit.
 */
package com.games.gp.sdks.ad.channel.inmobi;

import android.text.TextUtils;

import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONObject;

public class InmobiManager extends BaseChannel {
    private InmobiManager() {
    }

    /**
     * Built eagerly, with a private constructor, so every caller shares this one instance through
     * getInstance.
     */
    private static InmobiManager Instance = new InmobiManager();

    public static InmobiManager getInstance() {
        return Instance;
    }

    @Override
    protected void doInitSDK() {
        JSONObject consentObject = new JSONObject();
        // If a put throws, the error is only printed and init still runs with whatever keys were
        // already added.
        try {
            consentObject.put("gdpr_consent_available", true);
            // Provide 0 if GDPR is not applicable and 1 if applicable
            consentObject.put("gdpr", AdSDKApi.getGDPRStatus() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Verbose SDK logging is switched on only for tester builds.
        if (Utils.isTester()) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
        // Uses the app id from BaseChannel, which validateParam requires to be non-empty.
        InMobiSdk.init(getActivity(), getAppId(), consentObject);
    }

    @Override
    protected boolean doLoadUnit(final PushItem pushItem) {
        // Both AD and Video are served by the same interstitial class; any other type returns
        // false so the caller knows the unit was not handled.
        switch (pushItem.mUnitType) {
            case AD:
            case Video: {
                createAd(pushItem);
                return true;
            }
            default:
                return false;
        }
    }

    private void createAd(final PushItem pushItem) {
        final String unitId = pushItem.mUnitId;
        // The unit id must be a numeric placement id: "1234567890" parses, but a non-numeric id is
        // printed and the method returns before anything is registered, so later lookups get null
        // and a show reports onCacheError.
        long adId = 0;
        try {
            adId = Long.parseLong(unitId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The listener captures this unit's pushItem, so each interstitial reports its events
        // against its own unit.
        InterstitialAdEventListener adEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
                onAdLoaded(pushItem);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitial) {
                onAdClose(pushItem);
                // Close is reported first, then a new load is started only if the shown ad is no
                // longer ready, and completion comes last.
                if (!interstitial.isReady()) {
                    reloadAd(pushItem);
                }
                onAdCompletion(pushItem);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial interstitial) {
                // A display failure goes through the load-failure callback with a fixed reason
                // text.
                onAdLoadFail(pushItem, "onAdDisplayFailed");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial interstitial) {
                onAdDisplay(pushItem);
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                // The SDK status message becomes the failure reason, or the method name when
                // status is null.
                onAdLoadFail(pushItem, status != null ? status.getMessage() : "onAdLoadFailed");
            }

            // The remaining callbacks only log the unit type with the creative id and drive no
            // state change.
            @Override
            public void onAdReceived(InMobiInterstitial interstitial) {
                printLog(pushItem.mUnitType, "onAdReceived>>>" + interstitial.getCreativeId());
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial interstitial) {
                printLog(pushItem.mUnitType, "onAdWillDisplay>>>" + interstitial.getCreativeId());
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial interstitial) {
                printLog(pushItem.mUnitType, "onUserLeftApplication>>>" + interstitial.getCreativeId());
            }

            @Override
            public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
                printLog(pushItem.mUnitType, "onAdClicked>>>" + interstitial.getCreativeId());
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                printLog(pushItem.mUnitType, "onRequestPayloadCreated>>>");
            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                printLog(pushItem.mUnitType, "onRequestPayloadCreationFailed>>>");
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
                printLog(pushItem.mUnitType, "onRewardsUnlocked>>>" + interstitial.getCreativeId());
            }

        };

        InMobiInterstitial interstitialAd = new InMobiInterstitial(getActivity(), adId, adEventListener);
        // Registration must come before loading, because reloadAd finds the interstitial through
        // getAdView and would do nothing otherwise.
        setAdView(pushItem.mUnitType, unitId, interstitialAd);
        reloadAd(pushItem);
    }

    @Override
    public void showAd(int level, PushItem pushItem) {
        super.showAd(level, pushItem);
        InMobiInterstitial mInterstitialAd = (InMobiInterstitial) getAdView(PushType.AD, pushItem.mUnitId);
        // No stored interstitial reports onCacheError; a stored one that is not ready is silently
        // skipped with no callback.
        if (mInterstitialAd == null) {
            onCacheError(PushType.AD, pushItem);
            return;
        }
        if (mInterstitialAd.isReady()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void showVideo(int level, PushItem pushItem) {
        super.showVideo(level, pushItem);
        InMobiInterstitial mInterstitialAd = (InMobiInterstitial) getAdView(PushType.Video, pushItem.mUnitId);
        // Same as showAd, but the lookup uses the Video type, so a unit stored under AD is not
        // found here.
        if (mInterstitialAd == null) {
            onCacheError(PushType.Video, pushItem);
            return;
        }
        if (mInterstitialAd.isReady()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.inmobi;
    }

    @Override
    public boolean validateParam(PushType adType) {
        // Only the app id is checked, whatever adType is asked about.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem pushItem) {
        // False both when no interstitial was registered for this type and id and when one exists
        // but has not finished loading.
        InMobiInterstitial mInterstitialAd = (InMobiInterstitial) getAdView(pushItem.mUnitType, pushItem.mUnitId);
        if (mInterstitialAd == null) return false;
        return mInterstitialAd.isReady();
    }

    @Override
    public boolean hasAdType(PushType adType) {
        switch (adType) {
            case AD:
            case Video:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void reloadAd(PushItem pushItem) {
        // PushPoolManager may refuse the load, and a unit with no registered interstitial is also
        // skipped without any callback.
        if (!PushPoolManager.checkCanLoadUnit(pushItem)) return;
        InMobiInterstitial mInterstitialAd = (InMobiInterstitial) getAdView(pushItem.mUnitType, pushItem.mUnitId);
        if (mInterstitialAd == null) return;
        mInterstitialAd.load();
    }
}
