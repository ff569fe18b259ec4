/*
 * Plugs the Unity Ads video SDK into the shared channel framework. doInitSDK records GDPR consent,
 * then initializes the SDK with the app id and one listener. That listener maps each placement id
 * back to a PushItem and reports display, load, close, skip, completion and failure through the
 * base class. Only video units are handled: showVideo plays a placement and isReady asks the SDK
 * whether it is loaded.
 */
package com.games.gp.sdks.ad.channel.unity;

import android.text.TextUtils;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;

public class UnityManager extends BaseChannel {

    private static UnityManager Manager = new UnityManager();

    private UnityManager() {
    }

    public static UnityManager getInstance() {
        return Manager;
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // No load request is started here, because this channel only accepts video units and
        // learns of loaded placements through onUnityAdsReady after initialize.
        return (item.mUnitType == PushType.Video);
    }

    @Override
    protected void doInitSDK() {
        //GDPR Initialization Flag
        MetaData metaData = new MetaData(AdSDKApi.GetContext());
        // Consent metadata is committed before initialize, so the SDK has it from its first
        // request.
        metaData.set("gdpr.consent", AdSDKApi.getGDPRStatus());
        metaData.commit();

        String gameId = getAppId();
        printLog(PushType.Video, " 尝试加载[" + gameId + "]");
        UnityAds.initialize(getActivity(), gameId, new IUnityAdsListener() {

            @Override
            public void onUnityAdsStart(String placementId) {
                PushItem item = findPushItem(PushType.Video, placementId);
                onAdDisplay(item);
            }

            public void onUnityAdsReady(String placementId) {
                printLog(PushType.Video, "onUnityAdsReady:" + placementId);
                ArrayList<String> ids = new ArrayList<String>();
                // Ready events can arrive for any placement of the game, so only ids registered
                // for this channel in the AD or Video pools are reported as loaded.
                ids.addAll(PushPoolManager.findUnits(getChannel(), PushType.AD));
                ids.addAll(PushPoolManager.findUnits(getChannel(), PushType.Video));
                if (ids.contains(placementId)) {
                    PushItem item = findPushItem(PushType.Video, placementId);
                    onAdLoaded(item);
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                PushItem item = findPushItem(PushType.Video, placementId);
                if (item == null) {
                    return;
                }
                // Close is reported first for every finish state, then the outcome; an ERROR
                // finish is passed on as a load failure with the state name as the reason.
                onAdClose(item);
                switch (finishState) {
                    case ERROR:
                        onAdLoadFail(item, finishState.name());
                        break;
                    case SKIPPED:
                        onAdSkip(item);
                        break;
                    case COMPLETED:
                        onAdCompletion(item);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // The second argument is looked up as a placement id; when it matches no video
                // item, the error is dropped without any report.
                PushItem item = findPushItem(PushType.Video, s);
                if (item == null) {
                    return;
                }
                onAdLoadFail(item, unityAdsError.name());
            }
        });

    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.unity;
    }

    @Override
    public void reloadAd(PushItem item) {
    }

    @Override
    public void showVideo(int pid, final PushItem item) {
        super.showVideo(pid, item);
        UnityAds.show(AdSDKApi.GetContext(), item.mUnitId);
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case Video:
                return true;
        }
        return false;
    }

    @Override
    public boolean validateParam(PushType adType) {
        String id = getAppId();
        // Only the game id is checked and adType is ignored, so one non-empty id validates every
        // type.
        return !TextUtils.isEmpty(id);
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType) {
            case AD:
                return false;
            case Banner:
                return false;
            case Video:
                // AD and Banner are never ready on this channel; for video the SDK says whether
                // that placement is loaded.
                return UnityAds.isReady(item.mUnitId);
            default:
                break;
        }
        return false;
    }

}
