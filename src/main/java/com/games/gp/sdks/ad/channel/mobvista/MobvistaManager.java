/*
 * Wraps the Mintegral SDK as one ad channel that serves interstitials (AD) and reward videos
 * (Video). doInitSDK starts the SDK with the app id, the app key and the GDPR choice. Each loaded
 * unit gets its own SDK handler, stored through setAdView under its type and unit id. reloadAd
 * does not load directly: it posts the unit id to a main-looper Handler, which looks the stored
 * handler up again and starts the load. Listener callbacks report to BaseChannel's onAd* hooks and
 * queue a new load after each close. Interstitial readiness is kept in a Redis flag, while video
 * readiness is asked of the handler.
 */
package com.games.gp.sdks.ad.channel.mobvista;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class MobvistaManager extends BaseChannel {
    //region Single
    private final static int MSG_REQUARE_VIDEO = 2;
    private final static int MSG_REQUARE_AD = 3;

    /**
     * The only instance, built when the class loads; the private constructor stops others being
     * made.
     */
    private static MobvistaManager _instance = new MobvistaManager();
    public static MobvistaManager getInstance(){ return _instance; }
    private MobvistaManager(){}
    //endregion
    /////////////////////
    //region InitSDK
    @Override
    protected void doInitSDK() {
        String mAppId = getAppId();
        String mAppKey = getAppKey();
        printLog(PushType.Null,"mAppId == " + mAppId);
        // Logs only whether the key is present, never the key itself.
        printLog(PushType.Null,"mAppKey set == " + !TextUtils.isEmpty(mAppKey));
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The SDK builds its configuration from the id and key, and init then runs with the
        // application context.
        Map<String, String> map = sdk.getMTGConfigurationMap(mAppId, mAppKey);
        sdk.init(map,AdSDKApi.GetContext());
        // The GDPR status becomes a 1 or 0 for "authority_all_info", which is set right after
        // init.
        if (AdSDKApi.getGDPRStatus()) {
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info", 1);
        }else {
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info", 0);
        }
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Only AD and Video units get a handler; any other type returns false and creates nothing.
        switch (item.mUnitType){
            case AD:
                createAd(item);
                return true;
            case Video:
                createVideo(item);
                return true;
        }
        return false;
    }
    //endregion



    ///////////////////////
    //region Video
    private void createVideo(final PushItem item){
        // One reward-video handler per unit id, created with the application context.
        MTGRewardVideoHandler videoHandler = new MTGRewardVideoHandler(AdSDKApi.GetContext(), item.mUnitId);
        videoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String s) {
                // Only onVideoLoadSuccess marks the unit as loaded; onLoadSuccess below just logs.
                onAdLoaded(item);
            }

            @Override
            public void onLoadSuccess(String s) {
                printLog(PushType.Video,"onLoadSuccess: " + s);
            }

            @Override
            public void onVideoLoadFail(String s) {
                onAdLoadFail(item,s);
            }

            @Override
            public void onShowFail(String s) {
                printLog(PushType.Video,"onShowFail: " + s);
            }

            @Override
            public void onAdShow() {
                onAdDisplay(item);
            }

            // isCompleteView is the reward flag: true reports completion, false reports a skip. Close
            // is always reported first, and the next video is requested last.
            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                MobvistaManager.super.onAdClose(item);
                if (isCompleteView) {
                    onAdCompletion(item);
                }else {
                    onAdSkip(item);
                }
                reloadAd(item);
            }

            @Override
            public void onVideoAdClicked(String s) {
                printLog(PushType.Video,"onVideoAdClicked:" + s);
            }

            @Override
            public void onVideoComplete(String s) {
                printLog(PushType.Video,"onVideoComplete:" + s);
            }

            @Override
            public void onEndcardShow(String s) {
                printLog(PushType.Video,"onEndcardShow:" + s);
            }
        });
        // The handler must be stored before reloadAd, because the queued load looks it up by type
        // and unit id and is dropped if none is found.
        setAdView(item.mUnitType,item.mUnitId,videoHandler);
        reloadAd(item);
    }
    //endregion
    ////////////////////
    //ad
    private void createAd(final PushItem item){
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", item.mUnitId);
        // The interstitial handler takes its unit id from a properties map under "unit_id".
        MTGInterstitialHandler handler = new MTGInterstitialHandler(AdSDKApi.GetContext(), properties);
        handler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialShowSuccess() {
                // Clears the ready flag once the ad is on screen, so isReady reports false until
                // the next load succeeds.
                Redis.setKey(getInterstitialReadyKey(item.mUnitId),false);
                onAdDisplay(item);
            }

            @Override
            public void onInterstitialShowFail(String s) {
                printLog(PushType.AD,"onInterstitialShowFail: " + s);
            }

            @Override
            public void onInterstitialLoadSuccess() {
                // Sets the flag that isReady reads for interstitials.
                Redis.setKey(getInterstitialReadyKey(item.mUnitId),true);
                onAdLoaded(item);
            }

            @Override
            public void onInterstitialLoadFail(String s) {
                onAdLoadFail(item,s);
            }

            @Override
            public void onInterstitialClosed() {
                // Interstitials have no skip path: a close reports both close and completion, then
                // queues the next load.
                onAdClose(item);
                onAdCompletion(item);
                reloadAd(item);
            }

            @Override
            public void onInterstitialAdClick() {

            }
        });

        setAdView(item.mUnitType,item.mUnitId,handler);
        reloadAd(item);
    }

    /////////////
    //region reloadAd
    @Override
    public void reloadAd(final PushItem item) {
        // When PushPoolManager refuses the unit, nothing is queued and no load starts.
        if (!PushPoolManager.checkCanLoadUnit(item)){
            return;
        }
        // For a type other than AD or Video, msg.what stays 0, which dispatchMessage does not act
        // on.
        Message msg = new Message();
        msg.obj = item.mUnitId;
        switch (item.mUnitType){
            case AD:
                msg.what = MSG_REQUARE_AD;
                break;
            case Video:
                msg.what = MSG_REQUARE_VIDEO;
                break;
        }
        // The load runs later on the main looper, so this method returns before any load has
        // started.
        GetSelfHandler().sendMessage(msg);
    }
    //endregion
    ///////////
    //region showAdAndVideo
    @Override
    public void showVideo(int position, PushItem item) {
        super.showVideo(position, item);
        // A missing handler, such as for a unit never created through doLoadUnit, is reported as a
        // cache error instead of being shown.
        MTGRewardVideoHandler handler = (MTGRewardVideoHandler)getAdView(PushType.Video,item.mUnitId);
        if (handler == null){
            onCacheError(PushType.Video,item);
            return;
        }

        String userId = "123";
        String rewardId = "1";
        handler.show(rewardId, userId);
    }
    /**
     * Builds the per-unit Redis key from the enum names; for example, unit "u1" gives
     * "mobvista__AD_u1__ad_ready_key".
     */
    private String getInterstitialReadyKey(String unitId){
        return getChannel().name() + "__" + PushType.AD.name() + "_" + unitId + "__ad_ready_key";
    }
    @Override
    public void showAd(int position, PushItem item) {
        super.showAd(position, item);
        MTGInterstitialHandler handler = (MTGInterstitialHandler)getAdView(PushType.AD,item.mUnitId);
        if (handler == null){
            onCacheError(PushType.AD,item);
            return;
        }
        handler.show();
    }
    //endregion


    /////////////
    //region required
    @Override
    public ChannelType getChannel() {
        return ChannelType.mobvista;
    }

    @Override
    public boolean validateParam(PushType pushType) {
        // Both the app id and the app key must be non-empty; pushType is not consulted.
        if (TextUtils.isEmpty(getAppId())){
            return false;
        }
        if (TextUtils.isEmpty(getAppKey())){
            return false;
        }
        return true;
    }

    @Override
    public boolean isReady(PushItem item) {
        boolean result = false;
        switch (item.mUnitType){
            case AD:
                // With no stored value (no load has succeeded yet) the unit counts as not ready;
                // otherwise the stored Boolean is the answer.
                Object readyObj = Redis.getKey(getInterstitialReadyKey(item.mUnitId));
                result = readyObj != null && (boolean)readyObj;
                break;
            case Video:
                // Video readiness comes straight from the SDK handler; with no stored handler the
                // answer is false.
                MTGRewardVideoHandler handler = (MTGRewardVideoHandler)getAdView(item.mUnitType, item.mUnitId);
                if (handler == null){
                    return false;
                }
                result = handler.isReady();
                break;
        }
        return result;
    }

    @Override
    public boolean hasAdType(PushType type) {
        // Reports support for AD and Video only.
        switch (type){
            case AD:
                return true;
            case Video:
                return true;
        }
        return false;
    }
    //endregion
    ////////////////
    //region Handler
    // Loads are posted to the main looper
    private Handler mHandler = null;
    private Handler GetSelfHandler(){
        // Built on first use, bound to the main looper whatever thread calls reloadAd.
        if (mHandler ==null){
            mHandler = new Handler(Looper.getMainLooper()){

                @Override
                public void dispatchMessage(Message msg) {
                    // Both cases look up the handler stored by createAd or createVideo; if none is
                    // stored, the message is dropped and super.dispatchMessage is skipped.
                    switch(msg.what){
                        case MSG_REQUARE_AD:
                            String unitId_ad = msg.obj.toString();
                            MTGInterstitialHandler handler_ad = (MTGInterstitialHandler)getAdView(PushType.AD,unitId_ad);
                            if (handler_ad == null){
                                return;
                            }
                            // Interstitials start with preload(), while reward videos start with
                            // load().
                            handler_ad.preload();
                            break;
                        case MSG_REQUARE_VIDEO:
                            String unitId_video = msg.obj.toString();
                            MTGRewardVideoHandler handler_video = (MTGRewardVideoHandler)getAdView(PushType.Video,unitId_video);
                            if (handler_video == null){
                                return;
                            }
                            handler_video.load();
                            break;
                    }
                    // Passing the message on lets any callback or handleMessage still run after
                    // the load has been started.
                    super.dispatchMessage(msg);
                }
            };
        }

        return mHandler;
    }
    //endregion
}
