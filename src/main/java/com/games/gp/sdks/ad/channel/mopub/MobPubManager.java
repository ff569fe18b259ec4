/*
 * Wraps the MoPub SDK as one ad channel for interstitials (AD) and rewarded videos (Video).
 * doInitSDK starts the SDK once, seeded with the first configured unit id. When init finishes, it
 * registers one global rewarded-video listener and opens a static latch. doLoadUnit starts a
 * thread per unit that waits on that latch through waitForInitSuccess, then posts to GetHandler.
 * On that handler the interstitial object is created, or the video load is started. Interstitials
 * are kept through setAdView, while videos are tracked by unit id inside MoPubRewardedVideos.
 * Every load goes through reloadAd, which PushPoolManager.checkCanLoadUnit can refuse.
 */
package com.games.gp.sdks.ad.channel.mopub;

import android.support.annotation.NonNull;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class MobPubManager extends BaseChannel {
    /**
     * The only instance, built when the class loads.
     */
    private static MobPubManager Manager = new MobPubManager();
    public static MobPubManager getInstance(){ return Manager; }
    private MobPubManager(){
    }

    @Override
    protected void doInitSDK() {
        // Makes repeated init calls return early once the SDK is up.
        if (MoPub.isSdkInitialized()){
            return;
        }

        // Video units are listed before AD units, so the first video unit seeds the configuration;
        // for example, video ["v1"] and AD ["a1"] give "v1". With no units at all, init is not
        // started.
        List<String> unitList = new ArrayList<>();
        unitList.addAll(PushPoolManager.findUnits(getChannel(),PushType.Video));
        unitList.addAll(PushPoolManager.findUnits(getChannel(),PushType.AD));
        if (unitList.isEmpty()){
            return;
        }
        String firstUnitId = unitList.get(0);

        SdkConfiguration sdkConfig = new SdkConfiguration.Builder(firstUnitId).build();
        MoPub.initializeSdk(getActivity(), sdkConfig, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                printLog(PushType.Null,"onInitializationFinished");
                // A single listener serves every rewarded-video unit and is registered only after
                // init; each callback maps its adUnitId back to a PushItem with findPushItem.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                        onAdLoaded(findPushItem(PushType.Video, adUnitId));
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                        onAdLoadFail(findPushItem(PushType.Video, adUnitId), errorCode.toString());
                    }

                    @Override
                    public void onRewardedVideoStarted(@NonNull String adUnitId) {
                        onAdDisplay(findPushItem(PushType.Video, adUnitId));
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                        // Unknown unit ids are ignored; NO_FILL is reported as no fill, and any
                        // other playback error as a load failure.
                        PushItem item = findPushItem(PushType.Video, adUnitId);
                        if (item == null){
                            return;
                        }

                        if (errorCode == MoPubErrorCode.NO_FILL){
                            onAdNoFill(item);
                        }else {
                            onAdLoadFail(item, errorCode.toString());
                        }
                    }

                    @Override
                    public void onRewardedVideoClicked(@NonNull String adUnitId) {
                        printLog(PushType.Video,"onRewardedVideoClicked:" + adUnitId);
                    }

                    @Override
                    public void onRewardedVideoClosed(@NonNull String adUnitId) {
                        // Closing only reports the close and queues a reload; completion arrives
                        // separately through onRewardedVideoCompleted.
                        PushItem item = findPushItem(PushType.Video, adUnitId);
                        if (item == null){
                            return;
                        }
                        onAdClose(item);
                        reloadAd(item);
                    }

                    @Override
                    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                        // Only the first unit id in the set is used; an empty set gives an empty
                        // id, and the callback stops if findPushItem yields null.
                        String curId = adUnitIds!=null&&!adUnitIds.isEmpty() ? adUnitIds.iterator().next() : "";
                        PushItem item = findPushItem(PushType.Video, curId);
                        if (item == null){
                            return;
                        }

                        onAdCompletion(item);
                    }
                });
                try {
                    // Opens the latch, so every thread blocked in waitForInitSuccess continues.
                    mInitLatch.countDown();
                } catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
    /**
     * A static latch with count 1, shared by all waiters; once it is counted down, later await
     * calls return at once.
     */
    private final static CountDownLatch mInitLatch = new CountDownLatch(1);
    /**
     * If the SDK is already up, this reports true right away. Otherwise it blocks the calling
     * thread until the latch opens, then reports whether init succeeded; an exception such as an
     * interrupt reports false.
     */
    private void waitForInitSuccess(OnResultListener callBack){
        try{
            if (MoPub.isSdkInitialized()){
                callBack.OnResult(true, null);
                return;
            }
            mInitLatch.await();
            callBack.OnResult(MoPub.isSdkInitialized(), null);
        }catch (Exception e){
            e.printStackTrace();
            callBack.OnResult(false, null);
        }
    }



    @Override
    protected boolean doLoadUnit(final PushItem item) {
        switch (item.mUnitType){
            case AD:
                // The wait runs on a new thread so the caller is not blocked; the interstitial is
                // then created on GetHandler's thread, whatever isSuccess holds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        waitForInitSuccess(new OnResultListener() {
                            @Override
                            public void OnResult(boolean isSuccess, Object other) {
                                GetHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        createScreenAd(item);
                                    }
                                });
                            }
                        });
                    }
                }).start();
                // Returns true at once, before the interstitial exists.
                return true;
            case Video:
                createVideo(item);
                return true;
        }
        return false;
    }

    /**
     * Videos need no per-unit object, so after init the unit is just handed to reloadAd on
     * GetHandler's thread.
     */
    private void createVideo(final PushItem item){
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForInitSuccess(new OnResultListener() {
                    @Override
                    public void OnResult(boolean isSuccess, Object other) {
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                reloadAd(item);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void createScreenAd(final PushItem item){
        // Stored before the listener and the first load, so showAd, isReady and reloadAd can find
        // it by type and unit id.
        MoPubInterstitial screenAd = new MoPubInterstitial(getActivity(),item.mUnitId);
        setAdView(item.mUnitType, item.mUnitId,screenAd);
        screenAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                onAdLoaded(item);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                onAdLoadFail(item,errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                onAdDisplay(item);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                printLog(PushType.AD,"onInterstitialClicked");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // A dismissed interstitial reports both close and completion, then queues the next
                // load.
                onAdClose(item);
                onAdCompletion(item);
                reloadAd(item);
            }
        });
        reloadAd(item);
    }


    @Override
    public void showAd(int position,PushItem item) {
        super.showAd(position,item);
        // With no stored interstitial, a cache error is reported instead of showing.
        MoPubInterstitial screenAd = (MoPubInterstitial) getAdView(item.mUnitType, item.mUnitId);
        if (screenAd == null){
            onCacheError(PushType.AD,item);
            return;
        }
        screenAd.show();
    }

    @Override
    public void showVideo(int position,PushItem item) {
        super.showVideo(position,item);
        // No readiness check is made here; the static API shows whatever video it holds for this
        // unit id.
        MoPubRewardedVideos.showRewardedVideo(item.mUnitId);

    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.mopub;
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType){
            case AD:
                // Interstitial readiness comes from the stored object, and video readiness from
                // MoPubRewardedVideos by unit id.
                MoPubInterstitial screenAd = (MoPubInterstitial) getAdView(item.mUnitType, item.mUnitId);
                if (screenAd == null){
                    return false;
                }
                return screenAd.isReady();
            case Video:
                return MoPubRewardedVideos.hasRewardedVideo(item.mUnitId);
        }
        return false;
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type){
            case AD:
                return true;
            case Video:
                return true;
        }
        return false;
    }

    @Override
    public void reloadAd(PushItem item) {
        // Stops here if PushPoolManager refuses the unit; an AD unit with no stored interstitial
        // is also skipped without a report.
        if (!PushPoolManager.checkCanLoadUnit(item)){
            return;
        }
        switch (item.mUnitType){
            case AD:
                MoPubInterstitial screenAd = (MoPubInterstitial) getAdView(item.mUnitType, item.mUnitId);
                if (screenAd == null){
                    return;
                }
                screenAd.load();
                break;
            case Video:
                MoPubRewardedVideos.loadRewardedVideo(item.mUnitId);
                break;
        }
    }

    @Override
    public boolean validateParam(PushType pushType) {
        // Always true; this channel takes no app-level parameters, since a unit id is enough to
        // start the SDK.
        return true;
    }



}
