/*
 * Connects Google Mobile Ads to the channel framework for interstitial, rewarded video, banner and
 * native units. doLoadUnit builds the SDK object for a unit, registers it (interstitial and video
 * in the base ad cache, banner and native in BannerManager and NativeManager), and attaches
 * listeners that turn SDK events into base class callbacks. Interstitial, video and native loads
 * are not started directly: reloadAd and createNative post a message holding the unit id to a
 * main-looper Handler, whose dispatchMessage looks the object up again and calls loadAd. The
 * object must therefore be registered before the message is handled, or that load is silently
 * dropped. Interstitial and video units reload themselves after closing.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;

public class AdMobManager extends BaseChannel {
    /**
     * Message codes for the main-thread handler, one per ad type; reloadAd picks the code from the
     * unit type.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_LOAD_BANNER = 4;
    private static final int MSG_LOAD_NATIVE = 5;
    private static AdMobManager _instance = new AdMobManager();
    /**
     * Created lazily by getSelfHandler and reused for every later message.
     */
    private Handler mHandler = null;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        String appId = getAppId();
        printLog(PushType.Null, "admobId == " + appId);
        // An empty app id skips consent setup and SDK initialization.
        if ("".equals(appId)) {
            return;
        }
        // Consent status is set before initialization: personalized when GDPR status is true,
        // non-personalized otherwise.
        if (AdSDKApi.getGDPRStatus()) {
            ConsentInformation.getInstance(AdSDKApi.GetContext())
                    .setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            ConsentInformation.getInstance(AdSDKApi.GetContext())
                    .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
        MobileAds.initialize(AdSDKApi.GetContext(), appId);
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Unsupported types return false and create nothing.
        switch (item.mUnitType) {
            case AD:
                createAd(item);
                return true;
            case Video:
                createVideo(item);
                return true;
            case Banner:
                createBanner(item);
                return true;
            case Native:
                createNative(item);
                return true;
        }
        return false;
    }

    /**
     * 创建一个视频广告
     */
    private void createVideo(final PushItem item) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Registered before the listener is set and the load is queued, so the handler can find it
        // by unit id.
        setAdView(PushType.Video, item.mUnitId, ad);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                onAdLoaded(item);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                onAdDisplay(item);
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                onAdClose(item);
                // The completion flag is cleared in showVideo and set by onRewardedVideoCompleted,
                // so closing a video that never finished reports a skip.
                if (!item.playCompleteFlags) {
                    onAdSkip(item);
                }
                // Every close queues the next load for this unit.
                reloadAd(item);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                onAdCompletion(item);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // No-fill is reported separately; any other error code is passed on as its decimal
                // string.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                item.playCompleteFlags = true;
            }
        });
        // Queues the first load through the handler.
        reloadAd(item);
    }

    /**
     * 插屏广告创建
     */
    private void createAd(final PushItem item) {
        InterstitialAd ad = new InterstitialAd(AdSDKApi.GetContext());
        // Cached under the unit id so showAd, isReady and the handler can retrieve it.
        setAdView(PushType.AD, item.mUnitId, ad);
        ad.setAdUnitId(item.mUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Qualified so it calls the channel's onAdLoaded rather than recursing into this
                // listener method of the same name.
                AdMobManager.this.onAdLoaded(item);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
            }

            @Override
            public void onAdOpened() {
                onAdDisplay(item);
            }

            @Override
            public void onAdClosed() {
                onAdClose(item);
                // Interstitials have no reward event, so closing counts as completion before the
                // next load is queued.
                onAdCompletion(item);
                reloadAd(item);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        reloadAd(item);
    }

    private AdView createBanner(final PushItem item) {
        // A new view is built on each call; showBanner only calls this when no banner is
        // registered for the unit.
        AdView mBannerAd = new AdView(getActivity());
        mBannerAd.setAdUnitId(item.mUnitId);
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Calls the base channel handler, then marks the banner ready for isReady.
                AdMobManager.super.onAdLoaded(item);
                BannerManager.setBannerStatus(item.mUnitId, true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
//                the ad request didn't successfully receive an ad. This can happen for a
//                variety of reasons, such as a lack of network connectivity or no ad
//                inventory. The error code value should be one of AdRequest.ERROR_CODE_XXX
//                fields in the AdRequest class.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    onAdNoFill(item);
                } else {
                    onAdLoadFail(item, errorCode + "");
                }
                // A failed load marks the banner not ready even if the view stays registered.
                BannerManager.setBannerStatus(item.mUnitId, false);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdImpression() {
                printLog(PushType.Banner, "onAdImpression");
            }

            @Override
            public void onAdClicked() {

            }
        });
        // Full-width banner, 50 dp high.
        mBannerAd.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
        // Banner loads start directly here rather than through the handler; later reloads use the
        // handler.
        mBannerAd.loadAd(getRequest());
        // Registration under the unit id lets showBanner, isReady and the handler find this view.
        BannerManager.setBannerView(item.mUnitId, mBannerAd);
        return mBannerAd;
    }

    private void createNative(final PushItem item) {
        // The layout is inflated by name with no parent and is then registered so it can be shown
        // later.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater()
                .inflate(Utils.getId(getActivity(), "admob_native_ad_unit", "layout"), null);
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), item.mUnitId);
        // OnUnifiedNativeAdLoadedListener implementation.
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Load and ready state are reported before the view is populated.
                onAdLoaded(item);
                NativeManager.setNativeStatus(item.mUnitId, true);
                if (adView == null) {
                    return;
                }
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
            }
        };
        builder.forUnifiedNativeAd(adListener);
        // Set default video options.
        VideoOptions videoOptions =
                new VideoOptions.Builder().build();
        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Every native failure is reported as a load failure; no-fill is not separated out
                // here.
                onAdLoadFail(item, errorCode + "");
                NativeManager.setNativeStatus(item.mUnitId, false);
            }
        }).build();
        // Registering the view before the load message is sent ensures the handler can find it.
        NativeManager.setNativeView(item.mUnitId, adView);
        // The loader rides in the view's tag; it is the only link the handler has from unit id to
        // loader.
        adView.setTag(adLoader);
        Message msg = new Message();
        msg.what = MSG_LOAD_NATIVE;
        msg.obj = item.mUnitId;
        // Queues the first native load on the main looper.
        getSelfHandler().sendMessage(msg);
    }

    /**
     * Binds each asset view by its resource name, always fills the headline, and for each optional
     * asset either fills it or hides it. Missing body, call-to-action, price, store, rating and
     * advertiser become INVISIBLE and keep their space, while a missing icon becomes GONE.
     * setNativeAd is called last, after all views are set.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(Utils.getId(getActivity(),
                "native_ad_media", "id")));
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(Utils.getId(getActivity(), "ad_headline", "id")));
        adView.setBodyView(adView.findViewById(Utils.getId(getActivity(), "ad_body", "id")));
        adView.setCallToActionView(adView.findViewById(Utils.getId(getActivity(), "ad_call_to_action", "id")));
        adView.setIconView(adView.findViewById(Utils.getId(getActivity(), "ad_app_icon", "id")));
        adView.setPriceView(adView.findViewById(Utils.getId(getActivity(), "ad_price", "id")));
        adView.setStarRatingView(adView.findViewById(Utils.getId(getActivity(), "ad_stars", "id")));
        adView.setStoreView(adView.findViewById(Utils.getId(getActivity(), "ad_store", "id")));
        adView.setAdvertiserView(adView.findViewById(Utils.getId(getActivity(), "ad_advertiser", "id")));
        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        Logger.e("nativeAd.getBody()=" + nativeAd.getBody());
        // The view casts assume the inflated layout uses these widget types for these ids.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        Logger.e("nativeAd.getCallToAction()=" + nativeAd.getCallToAction());
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        Logger.e("nativeAd.getIcon()=" + nativeAd.getIcon());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        Logger.e("nativeAd.getPrice()=" + nativeAd.getPrice());
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        Logger.e("nativeAd.getStore()=" + nativeAd.getStore());
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        Logger.e("nativeAd.getStarRating()=" + nativeAd.getStarRating());
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        Logger.e("nativeAd.getAdvertiser()=" + nativeAd.getAdvertiser());
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void showVideo(int level, PushItem item) {
        super.showVideo(level, item);
        RewardedVideoAd ad = (RewardedVideoAd) getAdView(PushType.Video, item.mUnitId);
        if (ad == null) {
            onCacheError(PushType.Video, item);
            return;
        }
        // Clearing the flag before showing lets onRewardedVideoAdClosed tell a full view from a
        // skip.
        item.playCompleteFlags = false;
        ad.show();
    }

    @Override
    public void reloadAd(PushItem item) {
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }
        Message msg = new Message();
        msg.obj = item.mUnitId;
        switch (item.mUnitType) {
            case AD:
                msg.what = MSG_LOAD_AD;
                break;
            case Video:
                msg.what = MSG_LOAD_VIDEO;
                break;
            case Banner:
                msg.what = MSG_LOAD_BANNER;
                break;
            case Native:
                msg.what = MSG_LOAD_NATIVE;
                break;
        }
        getSelfHandler().sendMessage(msg);
    }

    @Override
    public void showAd(int level, PushItem item) {
        super.showAd(level, item);
        InterstitialAd ad = (InterstitialAd) getAdView(PushType.AD, item.mUnitId);
        if (ad == null) {
            onCacheError(PushType.AD, item);
            return;
        }
        // An interstitial that is not yet loaded is neither shown nor reported, and no callback
        // fires.
        if (ad.isLoaded()) {
            ad.show();
            try {
                // The mediation adapter class name goes to analytics, with "none" when absent;
                // exceptions are caught so the show is not affected.
                String type = ad.getMediationAdapterClassName();
                if (type == null) {
                    type = "none";
                }
                FirebaseAnalystics.Send("admob-screen-media", type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showBanner(int level, PushItem item) {
        super.showBanner(level, item);
        // Reuses the registered banner, or creates one (which also starts its load) when none
        // exists.
        AdView adView = (AdView) BannerManager.getBannerView(item.mUnitId);
        if (adView == null) {
            adView = createBanner(item);
        }
        // The view is attached only when it has no parent, because adding a view that already has
        // a parent throws.
        if (adView.getParent() == null) {
            BannerManager.addBannerView(adView, item);
            adView.requestFocus();
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.admob;
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case AD:
                return true;
            case Video:
                return true;
            case Banner:
                return true;
            case Native:
                return true;
        }
        return false;
    }

    @Override
    public boolean validateParam(PushType type) {
        // Class.forName catching Throwable also covers a missing-class error when the ads library
        // is absent; a test toast is then shown and validation fails.
        try {
            Class.forName("com.google.android.gms.ads.MobileAds");
        } catch (Throwable throwable) {
            Utils.tryShowTestToast("admob配置错误，请检查");
            return false;
        }
        // The ad type is ignored; apart from the library check, only a non-empty app id is
        // required.
        String appId = getAppId();
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean isReady(PushItem item) {
        // Each type has its own readiness test; unlisted types return false.
        boolean ret = false;
        switch (item.mUnitType) {
            case AD:
                InterstitialAd adView = (InterstitialAd) getAdView(item.mUnitType, item.mUnitId);
                ret = adView != null && adView.isLoaded();
                break;
            case Video:
                RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(item.mUnitType, item.mUnitId);
                ret = videoAd != null && videoAd.isLoaded();
                break;
            case Banner:
                View bannerView = BannerManager.getBannerView(item.mUnitId);
                boolean adState = BannerManager.getBannerStatus(item.mUnitId);
                // A banner needs both a registered view and a successful-load flag from its
                // listener.
                ret = bannerView != null && adState;
                break;
            case Native:
                UnifiedNativeAdView nativeView = (UnifiedNativeAdView) NativeManager.getNativeView(item.mUnitId);
                // Native readiness uses the same view-plus-status test as banners.
                ret = nativeView != null && NativeManager.getNativeStatus(item.mUnitId);
                break;
        }
        return ret;
    }

    private AdRequest getRequest() {
        // A test device id, if present, is read from a file under the SD card path; read errors
        // are logged and the request is built without one.
        String testDeviceId = "";
        try {
            String path = Sysgetter.getSDCardPathOnly(".aa/aa/aa/admob.txt");
            File f = new File(path);
            if (f.exists()) {
                testDeviceId = FileUtil.readFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // The id is trimmed before use, so a trailing newline from the file does no harm.
        if (!TextUtils.isEmpty(testDeviceId)) {
            builder.addTestDevice(testDeviceId.trim());
        }
        return builder.build();
    }

    private Handler getSelfHandler() {
        if (mHandler == null) {
            // Bound to the main looper so every queued load runs on the UI thread, whatever thread
            // called reloadAd.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case AdMobManager.MSG_LOAD_AD:
                            // msg.obj is the unit id set by reloadAd or createNative.
                            String key = msg.obj.toString();
                            InterstitialAd adView = (InterstitialAd) getAdView(PushType.AD, key);
                            if (adView == null) {
                                return;
                            }
                            adView.loadAd(getRequest());
                            break;
                        case AdMobManager.MSG_LOAD_VIDEO:
                            String videoUnitId = msg.obj.toString();
                            RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(PushType.Video, videoUnitId);
                            if (videoAd == null) {
                                return;
                            }
                            videoAd.loadAd(videoUnitId, getRequest());
                            break;
                        case AdMobManager.MSG_LOAD_BANNER:
                            AdView bannerView = (AdView) BannerManager.getBannerView(msg.obj.toString());
                            if (bannerView != null) {
                                bannerView.loadAd(getRequest());
                            }
                            break;
                        case AdMobManager.MSG_LOAD_NATIVE:
                            UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) NativeManager.getNativeView(msg.obj.toString());
                            if (nativeAdView == null) {
                                return;
                            }
                            // The loader was stored in the tag by createNative; a view without one
                            // cannot be loaded.
                            AdLoader adLoader = (AdLoader) nativeAdView.getTag();
                            if (adLoader == null) {
                                return;
                            }
                            adLoader.loadAd(getRequest());
                            break;
                    }
                    // Passes the message on to Handler's own dispatching once this load step is
                    // done.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }


}
