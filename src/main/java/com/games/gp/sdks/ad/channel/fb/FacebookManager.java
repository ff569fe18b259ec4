/*
 * Connects the Facebook ads SDK to the shared ad channel for four unit kinds: interstitial,
 * rewarded video, banner and native. doLoadUnit builds the SDK object for an item and stores it.
 * Interstitial and video go in the base-class cache; banners and native views go in BannerManager
 * and NativeManager. Each object gets a listener that reports load, failure, no-fill, display,
 * completion and close through the base-class callbacks. Most loadAd calls are posted as messages
 * to a lazily built main-looper Handler, keyed by unit id, so reloadAd mostly just queues work.
 * isReady reads either the SDK's loaded flag or the status kept by the managers.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends BaseChannel {
    /**
     * Message codes read by the handler in GetSelfHandler. Every load message carries the unit id
     * string in obj. MSG_RELOAD_NATIVE instead carries the whole PushItem, because the native view
     * must be rebuilt from it.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_BANNER = 2;
    private static final int MSG_LOAD_VIDEO = 4;
    private static final int MSG_LOAD_NATIVE = 5;
    private static final int MSG_RELOAD_NATIVE = 6;
    /**
     * Eager singleton; with the private constructor, every caller shares one handler and one set
     * of cached ads.
     */
    private static FacebookManager _instance = new FacebookManager();

    public static FacebookManager getInstance(){
        return _instance;
    }

    private FacebookManager(){
    }

    //处理广告加载消息
    private Handler mHandler = null;

    /**
     * Test mode is on only when a marker file exists under the SD card path; any exception while
     * resolving the path leaves it off. In test mode, the hash read from the FBAdPrefs preferences
     * is registered as a test device, and a missing key registers an empty string. Otherwise the
     * test-device list is cleared, so no earlier registration stays in effect.
     */
    @Override
    protected void doInitSDK() {
        boolean isTestMode = false;
        try{
            String testMode = Sysgetter.getSDCardPathOnly(".aa/aa/aa/fb.txt");
            File file = new File(testMode);
            isTestMode = file.exists();
        }catch (Exception e){
            e.printStackTrace();
        }

        // 存在标记文件时将本设备加入测试设备
        if(isTestMode){
            AdSettings.isTestMode(AdSDKApi.GetContext());
            List<String> testDevices = new ArrayList<String>();
            SharedPreferences settings = AdSDKApi.GetContext().getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
            String deviceID = settings.getString("deviceIdHash","");
            testDevices.add(deviceID.trim());
            Logger.e("add to test devices: "+deviceID.trim());
            AdSettings.addTestDevices(testDevices);
        }
        else{
            AdSettings.clearTestDevices();
        }
    }

    /**
     * Returns true when a creator was started for the unit type and false for any other type. The
     * creators only queue or start the request, so true does not mean the ad has loaded.
     */
    @Override
    protected boolean doLoadUnit(final PushItem item) {
        switch(item.mUnitType)
        {
            case AD:
                createAd(item);
                break;
            case Video:
                createVideo(item);
                break;
            case Banner:
                createBanner(item);
                break;
            case Native:
                createNative(item);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The rewarded ad is cached under (Video, unitId) before loading, because the MSG_LOAD_VIDEO
     * handler finds it only through that cache lookup.
     */
    private void createVideo(final PushItem item){
        RewardedVideoAd ad = new RewardedVideoAd(getActivity(), item.mUnitId);
        setAdView(PushType.Video, item.mUnitId, ad);
        ad.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // No-fill is reported apart from other errors. Any other error passes its numeric
                // code as a string; for example, code 7 is reported as "7".
                if(AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    onAdNoFill(item);
                }
                else
                    onAdLoadFail(item, ""+adError.getErrorCode());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Qualified with FacebookManager.super because the listener declares its own
                // onAdLoaded, which hides the channel's inherited one inside this anonymous class.
                FacebookManager.super.onAdLoaded(item);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // For video, the impression counts as the display. The interstitial listener
                // reports display from onInterstitialDisplayed and leaves its impression callback
                // empty.
                onAdDisplay(item);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                onAdCompletion(item);
            }

            @Override
            public void onAdClicked(Ad ad) {
                //not pass it to client,
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed; reload after a short delay
                onAdClose(item);
                // The next load is queued 1000 ms after closing, on the main-looper handler.
                // reloadAd still applies the pool check before it queues anything.
                GetSelfHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadAd(item);
                    }
                },1000);
            }
        });
        // The first load also goes through reloadAd. If PushPoolManager refuses the unit, the ad
        // stays cached but unloaded until a later reloadAd is accepted.
        reloadAd(item);
    }

    private void createAd(final PushItem item){
        // Built with the SDK-wide context from AdSDKApi, unlike video and native, which use the
        // activity.
        InterstitialAd interstitialAd = new InterstitialAd(AdSDKApi.GetContext(), item.mUnitId);
        setAdView(PushType.AD, item.mUnitId, interstitialAd);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                FacebookManager.super.onAdLoaded(item);
            }
            @Override
            public void onLoggingImpression(Ad ad){
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                onAdDisplay(item);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing an interstitial is reported as a close and then as a completion, and
                // the next load is queued right away.
                onAdClose(item);
                onAdCompletion(item);
                reloadAd(item);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    onAdNoFill(item);
                }
                else
                    onAdLoadFail(item, ""+adError.getErrorCode());
            }

            @Override
            public void onAdClicked(Ad ad) {
                //todo:不回调点击
            }
        });
        reloadAd(item);
    }

    /**
     * Banners are 50dp high and kept in BannerManager rather than the base-class cache. Unlike the
     * other kinds, this first request calls loadAd directly instead of posting MSG_LOAD_BANNER.
     * The view is returned so showBanner can attach a newly made banner.
     */
    private AdView createBanner(final PushItem item){
        AdSize size =  AdSize.BANNER_HEIGHT_50;
        final AdView adView = new AdView(AdSDKApi.GetContext(), item.mUnitId, size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Banner failures pass the error message, not the code, and have no no-fill
                // branch. The false status makes isReady return false even though the view is
                // stored.
                onAdLoadFail(item, adError.getErrorMessage());
                BannerManager.setBannerStatus(item.mUnitId, false);
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                printLog(PushType.Banner, "onAdImpression:" + ad.getPlacementId());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad was loaded, set status
                FacebookManager.super.onAdLoaded(item);
                // Asks for a fresh layout pass so the loaded content is measured when the view is
                // attached or already shown.
                adView.forceLayout();
                // This status is the second condition isReady checks for banners, after the stored
                // view.
                BannerManager.setBannerStatus(item.mUnitId, true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        BannerManager.setBannerView(item.mUnitId, adView);
        // Request an ad
        adView.loadAd();
        return adView;
    }

    /**
     * Inflates a layout looked up by resource name and stores the NativeAd as the view's tag.
     * reloadAd and the handler reach the ad from the view through that tag. The returned view
     * stays empty until onAdLoaded fills it.
     */
    private View createNative(final PushItem item){
        final View adView = getActivity().getLayoutInflater()
                .inflate(Utils.getId(getActivity(), "fb_native_ad_unit", "layout"), null, false);
        final LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(
                Utils.getId(getActivity(), "ad_choices_container", "id"));
        final NativeAd nativeAd = new NativeAd(getActivity(), item.mUnitId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                FacebookManager.super.onAdLoaded(item);
                // The status is set before the stale-ad check, so it turns true even when that
                // check returns early.
                NativeManager.setNativeStatus(item.mUnitId, true);
                // Race condition, load() called again before last ad was displayed
                if (nativeAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add the Ad Choices icon
                if(adChoicesContainer != null && adChoicesContainer.getChildCount() == 0){
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                inflateNativeAd(nativeAd, adView, getActivity());
            }
            @Override
            public void onLoggingImpression(Ad ad){
                //todo:不回调曝光
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native failures report the error message and mark the unit not ready.
                onAdLoadFail(item, adError.getErrorMessage());
                NativeManager.setNativeStatus(item.mUnitId, false);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        // The view must be registered before the load message is sent. MSG_LOAD_NATIVE finds the
        // view, and then the ad through its tag, only by unit id.
        NativeManager.setNativeView(item.mUnitId, adView);
        adView.setTag(nativeAd);
        Message msg = new Message();
        msg.what = MSG_LOAD_NATIVE;
        msg.obj = item.mUnitId;
        GetSelfHandler().sendMessage(msg);
        return adView;
    }

    //原生广告展示
    private void inflateNativeAd(NativeAd nativeAd, View adView, Context context) {
        // Setting the Text
        AdIconView nativeAdIcon =  (AdIconView)adView.findViewById(Utils.getId(context,"native_ad_icon","id"));
        TextView nativeAdTitle =  (TextView)adView.findViewById(Utils.getId(context,"native_ad_title","id"));
        TextView nativeAdBody = (TextView)adView. findViewById(Utils.getId(context,"native_ad_body","id"));
        MediaView nativeAdMedia = (MediaView)adView. findViewById(Utils.getId(context,"native_ad_media","id"));
        TextView sponsoredLabel = (TextView)adView. findViewById(Utils.getId(context,"native_ad_sponsored_label","id"));
        TextView nativeAdSocialContext = (TextView)adView. findViewById(Utils.getId(context,"native_ad_social_context","id"));
        Button nativeAdCallToAction =(Button) adView. findViewById(Utils.getId(context,"native_ad_call_to_action","id"));


        // All seven views are found by resource name. Each must exist in the inflated layout, or
        // findViewById returns null and these calls throw.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // The title view shows the advertiser name.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the icon, media and button are clickable; the title, body and labels are not.
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.

        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
        // Tags each view with its component role for the SDK after the ad is bound to the layout.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Queues a load only when PushPoolManager allows the unit. For interstitial, video and banner,
     * the message carries the unit id. Any other type sends a message with what 0, which the
     * handler ignores.
     */
    @Override
    public void reloadAd(PushItem obj){
        if(!PushPoolManager.checkCanLoadUnit(obj))
            return;
        Message msg = new Message();
        msg.obj = obj.mUnitId;
        switch(obj.mUnitType)
        {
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
                // Marked not ready first, so isReady reports false for the whole teardown and
                // rebuild.
                NativeManager.setNativeStatus(obj.mUnitId, false);
                View view = NativeManager.getNativeView(obj.mUnitId);
                if(view != null){
                    // The old ad lets go of its views and is destroyed before they are dropped.
                    if(view.getTag() instanceof NativeAd) {
                        ((NativeAd)view.getTag()).unregisterView();
                        ((NativeAd)view.getTag()).destroy();
                    }
                    ViewGroup vp = (ViewGroup)(view.getParent());
                    // This clears every child of the parent, not just this ad view, so the
                    // container should hold only the native ad. A view never shown has no parent.
                    if(vp != null)
                        vp.removeAllViews();
                }
                // The entry is cleared so no stale view is returned before the handler runs
                // createNative with the PushItem and registers a fresh view.
                NativeManager.setNativeView(obj.mUnitId, null);
                msg.what = MSG_RELOAD_NATIVE;
                msg.obj = obj;
                break;
            default:
                break;
        }
        GetSelfHandler().sendMessage(msg);
    }

    @Override
    public void showAd(int style,PushItem item) {
        // The base showAd runs first. A missing cached interstitial is reported as a cache error,
        // and the SDK's loaded state is not checked here.
        super.showAd(style,item);
        InterstitialAd interstitialAd = (InterstitialAd)getAdView(PushType.AD, item.mUnitId);
        if(interstitialAd == null) {
            onCacheError(PushType.AD, item);
            return;
        }
        interstitialAd.show();
    }

    @Override
    public void showVideo(final int style,PushItem item) {
        // Same order as showAd: the base call, then a cache lookup, with onCacheError when no
        // rewarded ad is stored.
        super.showVideo(style,item);
        RewardedVideoAd videoAd = (RewardedVideoAd)getAdView(PushType.Video, item.mUnitId);
        if(videoAd == null) {
            onCacheError(PushType.Video, item);
            return;
        }
        videoAd.show();
    }

    @Override
    protected void showBanner(int style,PushItem item) {
        super.showBanner(style,item);
        AdView v = (AdView)BannerManager.getBannerView(item.mUnitId);
        if(v == null) {
            v = createBanner(item);
        }
        if(v.getParent() == null){
            BannerManager.addBannerView(v,item);
            v.forceLayout();
        }
    }

    /**
     * The handler is bound to the main looper, so queued loads and native rebuilds run on the main
     * thread whoever calls reloadAd. Overriding dispatchMessage still calls super.dispatchMessage,
     * which also runs Runnables such as the delayed video reload. Those carry what 0, so they
     * match no case here.
     */
    private Handler GetSelfHandler(){
        if (mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_AD:
                        {
                            String unitId = msg.obj.toString();
                            InterstitialAd interstitialAd = (InterstitialAd)getAdView(PushType.AD, unitId);
                            // These early returns skip super.dispatchMessage; plain messages built
                            // with new Message have no callback for it to run.
                            if(interstitialAd == null)
                                return;
                            interstitialAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_VIDEO:
                        {
                            String unitId = msg.obj.toString();
                            RewardedVideoAd videoAd = (RewardedVideoAd)getAdView(PushType.Video, unitId);
                            if(videoAd == null)
                                return;
                            videoAd.loadAd();
                        }
                        break;
                        case MSG_LOAD_BANNER: {
                            String unitId = msg.obj.toString();
                            // The banner is looked up in BannerManager rather than the base-class
                            // cache, matching where createBanner stored it.
                            AdView view = (AdView) BannerManager.getBannerView(unitId);
                            if (view != null)
                                view.loadAd();
                        }
                            break;
                        case MSG_LOAD_NATIVE: {
                            String unitId = msg.obj.toString();
                            View view = NativeManager.getNativeView(unitId);
                            if(view == null)
                                return;
                            NativeAd nativeAd = (NativeAd)view.getTag();
                            if(nativeAd == null)
                                return;
                            nativeAd.loadAd();
                        }
                            break;
                        case MSG_RELOAD_NATIVE:
                            // For this code, obj holds the PushItem set by reloadAd, not a unit id
                            // string.
                            PushItem item = (PushItem)msg.obj;
                            if(item == null)
                                return;
                            createNative(item);
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    @Override
    public ChannelType getChannel() {
        // Identifies this channel as the facebook type to the shared channel code.
        return ChannelType.facebook;
    }

    @Override
    public boolean hasAdType(PushType pt){
        switch(pt) {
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
    public boolean validateParam(PushType pt) {
        // Ignores the type; the channel counts as valid only when the Facebook app package is
        // installed.
        return Tools.isInstall(AdSDKApi.GetContext(),"com.facebook.katana");
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType) {
            case AD:{
                InterstitialAd interstitialAd = (InterstitialAd)getAdView(item.mUnitType, item.mUnitId);
                if(interstitialAd == null){
                    return false;
                }
                return interstitialAd.isAdLoaded();
            }
            case Video:{
                RewardedVideoAd videoAd = (RewardedVideoAd)getAdView(item.mUnitType, item.mUnitId);
                if(videoAd == null){
                    return false;
                }
                return videoAd.isAdLoaded();
            }
            case Banner:
                View bannerView = BannerManager.getBannerView(item.mUnitId);
                boolean status = BannerManager.getBannerStatus(item.mUnitId);
                if (bannerView == null) {
                    return false;
                }
                else if (!status) {
                    return false;
                }
                else
                    return true;
            case Native:
            {
                View nativeView = NativeManager.getNativeView(item.mUnitId);
                boolean nativeStatus = NativeManager.getNativeStatus(item.mUnitId);
                if (nativeView == null) {
                    return false;
                }
                else if (!nativeStatus) {
                    return false;
                }
                else
                    return true;
            }
        }
        return false;
    }
}
