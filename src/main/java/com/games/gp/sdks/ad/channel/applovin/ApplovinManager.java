/*
 * Adapts the AppLovin SDK to the shared ad-channel framework for two unit kinds, rewarded video
 * (Video) and interstitial (AD). doLoadUnit creates one view object per unit, stores it with
 * setAdView and calls reloadAd, which checks PushPoolManager and then requests an ad. The load
 * callbacks keep the received AppLovinAd in Redis under a key built from unit type and id, and
 * report the outcome to the base class. isReady depends on that cached ad, and showVideo/showAd
 * clear it before displaying, so each loaded ad is shown once; closing an ad starts the next
 * reloadAd. One shared instance is reached through getInstance.
 */
package com.games.gp.sdks.ad.channel.applovin;

import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.Map;

public class ApplovinManager extends BaseChannel {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static ApplovinManager _instance = new ApplovinManager();

    private ApplovinManager() {

    }

    public static ApplovinManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        // The key comes from the app's manifest meta-data and is only logged here; validateParam
        // reads the same entry to decide whether the channel is usable.
        String applovinKey = Utils.getMetaData(AdSDKApi.GetContext(), "applovin.sdk.key");
        printLog(PushType.Null, "applovinKey == " + applovinKey);

        //用户不同意,不能获取 gps gaid
        AppLovinPrivacySettings.setHasUserConsent(false, getActivity());
        //未成年
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, getActivity());

        // The callback only logs the consent dialog state; nothing in this class waits for it
        // before loading units.
        AppLovinSdk.initializeSdk(getActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized
                Logger.e("onSdkInitialized:" + configuration.getConsentDialogState());
            }
        });
    }

    /**
     * Cache key format, e.g. type Video and placement "abc" give "Video_abc__info". Callers pass
     * null to drop the ad after a failed load or before a show.
     */
    private void setAdInfo( PushType type, String placementId, AppLovinAd info)
    {
        String key = type.name() + "_" +placementId + "__info";
        Redis.setKey( key, info);
    }

    private AppLovinAd getAdInfo( PushType type, String placementId)
    {
        String key = type.name() + "_" + placementId + "__info";
        // The cast relies on the "__info" keys holding only AppLovinAd values, which setAdInfo
        // ensures within this class.
        return  (AppLovinAd)Redis.getKey( key);
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Any unit type other than Video or AD creates nothing and returns false.
        switch (item.mUnitType) {
            case Video:
                createVideo(item);
                return true;
            case AD:
                createAd(item);
                return true;
            default:
                return false;
        }
    }

    private void createVideo( PushItem item)
    {
        // The unit id is used as the AppLovin zone id. The view is stored so requestVideo,
        // showVideo and isReady can find it by type and id.
        AppLovinIncentivizedInterstitial view = AppLovinIncentivizedInterstitial.create( item.mUnitId, AppLovinSdk.getInstance( getActivity()));
        setAdView( item.mUnitType, item.mUnitId, view);

        // Starts the first preload right away, subject to the PushPoolManager check in reloadAd.
        reloadAd( item);
    }

    private void requestVideo(PushItem item) {
        // Returns without loading if createVideo has not yet stored a view for this unit.
        final AppLovinIncentivizedInterstitial incentivizedInterstitial = (AppLovinIncentivizedInterstitial) getAdView( PushType.Video, item.mUnitId);
        if(null == incentivizedInterstitial)
            return;

        // Preload the rewarded video
        incentivizedInterstitial.preload( new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                // AppLovin SDK preloaded an ad, you are now ready to show it via incentivizedInterstitial.show()
                setAdInfo( item.mUnitType, item.mUnitId, ad);
                onAdLoaded( item);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                // AppLovin SDK failed to preload an ad; 204 means no fill
                if (errorCode == 204) {
                    onAdNoFill( item);
                }
                else {
                    onAdLoadFail( item, "" + errorCode);
                }

                setAdInfo( item.mUnitType, item.mUnitId, null);
            }
        } );
    }

    private void createAd( PushItem item)
    {
        AppLovinSdk sdk = AppLovinSdk.getInstance( getActivity());
        // The display listener is attached once at creation, so it handles every later show of
        // this dialog, including showAndRender.
        final AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create( sdk, getActivity());

        interstitialAdDialog.setAdDisplayListener( new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(final AppLovinAd ad) {
                // AppLovin SDK displayed an interstitial

                onAdDisplay( item);
            }

            @Override
            public void adHidden(final AppLovinAd ad) {
                // AppLovin SDK closed the interstitial
                onAdClose( item);
                // Close is followed by completion for every interstitial, since there is no skip
                // notion here, and then a new load begins.
                onAdCompletion( item);
                reloadAd( item);
            }
        } );

        setAdView( item.mUnitType, item.mUnitId, interstitialAdDialog);

        reloadAd( item);
    }

    /**
     * Interstitials are loaded through the SDK ad service by zone id rather than through the
     * dialog; the received ad is cached so showAd can render exactly that ad.
     */
    private void requestAd(PushItem item) {
        AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(final int errorCode) {
                // AppLovin SDK failed to load an ad; 204 means no fill
                if (errorCode == 204) {
                    onAdNoFill( item);
                }
                else {
                    onAdLoadFail( item, "" + errorCode);
                }

                setAdInfo( item.mUnitType, item.mUnitId, null);
            }

            @Override
            public void adReceived(AppLovinAd ad) {
                // Uses PushType.AD directly, which matches item.mUnitType because reloadAd only
                // routes AD units here.
                setAdInfo( PushType.AD, item.mUnitId, ad);
                onAdLoaded( item);
            }
        } ;

        AppLovinSdk sdk = AppLovinSdk.getInstance( getActivity());
        sdk.getAdService().loadNextAdForZoneId( item.mUnitId, listener);
    }

    @Override
    public void reloadAd(PushItem item) {
        // Nothing is requested when the pool manager refuses the unit, so the cached ad stays as
        // it was.
        if(!PushPoolManager.checkCanLoadUnit( item)){
            return;
        }

        switch (item.mUnitType) {
            case Video:
                requestVideo(item);
                break;
            case AD:
                requestAd(item);
                break;
            default:
                break;
        }
    }

    /**
     * All reward callbacks are empty; completion and skip for rewarded video are reported from the
     * playback listener in showVideo instead.
     */
    private AppLovinAdRewardListener mRewadListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
            // 超过限制
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        }
    };

    @Override
    public void showVideo( int position, PushItem item) {
        super.showVideo( position, item);
       String placementId = item.mUnitId;
        final AppLovinIncentivizedInterstitial screen = (AppLovinIncentivizedInterstitial)getAdView( PushType.Video, placementId);
        // Clearing the cache before display makes isReady return false during and after the show
        // until the reload triggered on close succeeds.
        setAdInfo( item.mUnitType, item.mUnitId, null);
        // A unit whose view was never created is reported through onCacheError instead of being
        // shown.
        if ( screen == null) {
            onCacheError( PushType.Video, item);
            return;
        }

        screen.show( AdSDKApi.GetContext(), mRewadListener, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                        onAdDisplay( item);
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                        // Only a fully watched video counts as completion; a partial view is
                        // reported as a skip.
                        if(fullyWatched)
                            onAdCompletion( item);
                        else
                            onAdSkip( item);
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {

                        onAdClose( item);
                        // Starts the next preload once the video is closed, so the unit becomes
                        // ready again only after a new adReceived.
                        reloadAd( item);
                    }

                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                    }
                }
        );
    }

    @Override
    public void showAd( int position, PushItem item) {
        super.showAd( position, item);
        String placementId = item.mUnitId;
        final AppLovinInterstitialAdDialog screen = (AppLovinInterstitialAdDialog)getAdView( PushType.AD, placementId);
        // The zone's cached ad is read before the cache is cleared, so showAndRender shows it.
        final AppLovinAd currentAd = getAdInfo(PushType.AD, placementId);
        setAdInfo( item.mUnitType, item.mUnitId, null);
        if ( screen == null) {
            onCacheError( PushType.AD, item);
            return;
        }

        // Without a cached ad the dialog's plain show() is used; otherwise the ad cached by
        // requestAd is rendered.
        if (null == currentAd) {
            screen.show();
        }
        else {
            screen.showAndRender(currentAd);
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.applovin;
    }

    @Override
    public boolean validateParam(PushType type) {
        String param = Utils.getMetaData(AdSDKApi.GetContext(), "applovin.sdk.key");
        // The PushType argument is ignored, so an empty or missing key fails validation for both
        // unit types.
        return !TextUtils.isEmpty(param);
    }

    @Override
    public boolean isReady(PushItem item) {
        // The view checks only log problems; readiness is decided solely by whether a loaded ad is
        // cached for the unit.
        switch (item.mUnitType) {
            case Video: {
                AppLovinIncentivizedInterstitial videoView = (AppLovinIncentivizedInterstitial) getAdView( PushType.Video, item.mUnitId);

                if(null == videoView)
                    Logger.e("videoView null? " + item);

                if( videoView != null && !videoView.isAdReadyToDisplay())
                    Logger.e("videoView not AdReadyToDisplay? " + item);

                if (getAdInfo(item.mUnitType, item.mUnitId) == null)
                    return false;

                break;
            }
            case AD: {
                AppLovinInterstitialAdDialog screenView = (AppLovinInterstitialAdDialog) getAdView( item.mUnitType, item.mUnitId);

                if(null == screenView)
                    Logger.e("screenView null? " + item);

                if( screenView != null && !screenView.isAdReadyToDisplay())
                    Logger.e("screenView not AdReadyToDisplay? " + item);

                if (getAdInfo(item.mUnitType, item.mUnitId) == null)
                    return false;

                break;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean hasAdType(PushType type) {
        // Only rewarded video and interstitial units are supported; every other PushType returns
        // false.
        switch (type) {
            case Video:
                return true;
            case AD:
                return true;
            default:
                return false;
        }
    }

}
