/*
 * Connects ironSource mediation to BaseChannel, using interstitials for the AD type and rewarded
 * videos for the Video type. The SDK is global, not per unit: doInitSDK registers one
 * rewarded-video listener and one interstitial listener before IronSource.init. Because the SDK
 * callbacks carry no unit id, each one looks up its PushItem by type with an empty id.
 * Interstitials are requested explicitly, first from doLoadUnit and again after every close.
 * Rewarded videos are never requested here; their loads are reported only through availability
 * changes. Readiness and show calls go straight to the SDK.
 */
package com.games.gp.sdks.ad.channel.ironsource;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronsourceManager extends BaseChannel {

    private IronsourceManager() {
    }

    /**
     * Built eagerly, with a private constructor, so all callers share this instance through
     * getInstance.
     */
    private static IronsourceManager _instance = new IronsourceManager();

    public static IronsourceManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        // The app id is preferred, and the app key is used only when the id is empty.
        String appKey = getAppId();
        if (TextUtils.isEmpty(appKey)) {
            appKey = getAppKey();
        }
        printLog(PushType.Null, "appKey == " + appKey);

        // Both listeners are set before IronSource.init is called below.
        RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Logger.d("Video onRewardedVideoAdOpened");
            }

            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                // The video is looked up by type alone, because the SDK callback names no unit.
                PushItem item = findPushItem(PushType.Video, "");
                onAdClose(item);
                // Completion is reported on close for every rewarded video, and no reload follows
                // because the SDK handles video loading.
                onAdCompletion(item);
            }

            /**
             * Invoked when there is a change in the ad availability status.
             *
             * @param available true when rewarded videos are available, false when none are.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                printLog(PushType.Video, "onRewardedVideoAvailabilityChanged(" + available + ")");
                PushItem item = findPushItem(PushType.Video, "");
                // True maps to onAdLoaded and false to onAdNoFill. For example, once the only
                // available video has been watched, a false here reports no fill for the Video
                // item.
                if (available) {
                    onAdLoaded(item);
                } else {
                    onAdNoFill(item);
                }
            }

            /**
             * Invoked when the video ad starts playing.
             */
            @Override
            public void onRewardedVideoAdStarted() {
                // The start of playback is what counts as the display event for videos.
                PushItem item = findPushItem(PushType.Video, "");
                onAdDisplay(item);
            }

            /**
             * Invoked when the video ad finishes playing.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                printLog(PushType.Video, "onRewardedVideoAdEnded");
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param placement the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // The reward is only logged here; completion is reported separately when the ad
                // closes.
                printLog(PushType.Video, "onRewardedVideoAdRewarded(" + placement.getPlacementId() + ")");
            }

            /**
             * Invoked when a call to show a rewarded video has failed.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // A failed show is only logged, so no BaseChannel callback follows it.
                printLog(PushType.Video, "onRewardedVideoAdShowFailed(" + error.getErrorCode() + ", " + error.getErrorMessage() + ")");
            }

            /**
             * Invoked when the video ad was clicked.
             *
             * @param placement the Placement the user clicked on.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                printLog(PushType.Video, "onRewardedVideoAdClicked(" + placement.getPlacementId() + ")");
            }
        };
        IronSource.setRewardedVideoListener(rewardedVideoListener);

        InterstitialListener iListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                PushItem item = findPushItem(PushType.AD, "");
                onAdLoaded(item);
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError err) {
                PushItem pushItem = findPushItem(PushType.AD, "");
                // The numeric error code, turned into text, becomes the failure reason.
                onAdLoadFail(pushItem, "" + err.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                PushItem item = findPushItem(PushType.AD, "");
                onAdDisplay(item);
            }

            @Override
            public void onInterstitialAdClosed() {
                // The interstitial is looked up by type alone, the same way as the video
                // callbacks.
                PushItem pushItem = findPushItem(PushType.AD, "");
                onAdClose(pushItem);
                onAdCompletion(pushItem);
                //必须先调用close（播放完成）回调，再请求下个广告（必须调用）
                reloadAd(pushItem);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                printLog(PushType.AD, "onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError err) {
                printLog(PushType.AD, "onInterstitialAdShowFailed(" + err.getErrorCode() + ", " + err.getErrorMessage() + ")");
            }

            @Override
            public void onInterstitialAdClicked() {
                printLog(PushType.AD, "onInterstitialAdClicked");
            }
        };
        IronSource.setInterstitialListener(iListener);
        IronSource.init(getActivity(), appKey);

        // Tester builds also run the SDK's integration check once init has been called.
        if (Utils.isTester()) {
            IntegrationHelper.validateIntegration(getActivity());
        }
    }

    @Override
    protected boolean doLoadUnit(PushItem pushItem) {
        // AD starts a load right away, Video is accepted without a request, and any other type
        // falls out of the switch and returns false.
        switch (pushItem.mUnitType) {
            case AD: {
                reloadAd(pushItem);
                return true;
            }
            case Video: {
                // Rewarded video availability is reported through the listener
                return true;
            }
        }
        return false;
    }

    @Override
    public void reloadAd(PushItem pushItem) {
        // Only AD issues a request; Video and any other type do nothing here.
        switch (pushItem.mUnitType) {
            case Video: {
                break;
            }
            case AD: {
                IronSource.loadInterstitial();
                break;
            }
        }
    }

    @Override
    public void showVideo(int level, PushItem pushItem) {
        super.showVideo(level, pushItem);
        // No readiness check is made first; the unit id goes straight to the SDK, and a failure
        // only reaches the logging callback.
        IronSource.showRewardedVideo(pushItem.mUnitId);
    }

    @Override
    public void showAd(int level, PushItem pushItem) {
        super.showAd(level, pushItem);
        // No readiness check is made first either, and a failure is only logged by
        // onInterstitialAdShowFailed.
        IronSource.showInterstitial(pushItem.mUnitId);
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.ironsource;
    }

    @Override
    public boolean validateParam(PushType adType) {
        // Init uses the app id, or the app key when the id is empty, so either one will do.
        return !TextUtils.isEmpty(getAppId()) || !TextUtils.isEmpty(getAppKey());
    }

    @Override
    public boolean isReady(PushItem pushItem) {
        // Readiness comes from global SDK state, so every unit of the same type gets the same
        // answer whatever its unit id.
        switch (pushItem.mUnitType) {
            case AD:
                return IronSource.isInterstitialReady();
            case Video:
                return IronSource.isRewardedVideoAvailable();
            default:
                return false;
        }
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
}
