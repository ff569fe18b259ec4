/*
 * Connects the Vungle SDK to the channel framework for interstitial (AD) and Video units.
 * doInitSDK starts SDK initialization, and a static one-shot latch is released when init succeeds
 * or fails. Each unit load runs on a new thread that waits on that latch, then posts the actual
 * Vungle.loadAd to the handler from GetHandler. Playing goes through playAd, whose callback
 * reports display, then close, then completion or skip, and then reloads the same unit so it is
 * cached again.
 */
package com.games.gp.sdks.ad.channel.vungle;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.concurrent.CountDownLatch;

public class VungleManager extends BaseChannel {

    private static VungleManager Instance = new VungleManager();

    private VungleManager() {

    }

    public static VungleManager getInstance() {
        return Instance;
    }

    @Override
    protected void doInitSDK() {
        try {
            // With no app id the SDK is not initialized at all.
            String vungleId = getAppId();
            if (TextUtils.isEmpty(vungleId)) {
                return;
            }
            printLog(PushType.Null, "vungleId == " + vungleId);
            Vungle.init(vungleId, getActivity().getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    Logger.e("Vungle Init Success");
                    try {
                        // countDown runs on both success and error, so threads waiting in
                        // waitForInitSuccess wake up either way.
                        mInitLatch.countDown();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        mInitLatch.countDown();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (throwable == null) {
                        Logger.e("Vungle Init onFailure: null..");
                    } else {
                        Logger.e("Vungle Init onFailure:" + throwable.getMessage());
                    }

                }

                @Override
                public void onAutoCacheAdAvailable(String s) {
                    Logger.e("Vungle Init onAutoCacheAdAvailable>> " + s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {

        }
    }

    /**
     * Count of one and shared by the class: after the first init result it stays open, so every
     * later wait returns at once.
     */
    private final static CountDownLatch mInitLatch = new CountDownLatch(1);

    /**
     * Blocks the calling thread until init reports, which is why createAd calls it on a new
     * thread. The listener gets true at once if the SDK is already initialized; otherwise it gets
     * the SDK state after the latch opens, or false if waiting throws, for example on interrupt.
     */
    private void waitForInitSuccess(OnResultListener listener) {
        try {
            if (Vungle.isInitialized()) {
                listener.OnResult(true,null);
            } else {
                mInitLatch.await();
                listener.OnResult(Vungle.isInitialized(),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.OnResult(false,null);
        }
    }

    @Override
    protected boolean doLoadUnit(final PushItem item) {
        // AD and Video both go through createAd and return true at once; the real load result
        // comes later through onAdLoaded or onAdLoadFail.
        switch (item.mUnitType) {
            case Video:
                createAd(item);
                return true;
            case AD:
                createAd(item);
                return true;
        }
        return false;
    }

    protected void createAd(final PushItem item) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForInitSuccess(new OnResultListener() {
                    @Override
                    public void OnResult(boolean success, Object obj) {

                        // The success flag is not checked; loadAd is posted to the handler in both
                        // cases.
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(item);
                            }
                        });
                    }
                });
            }
        }).start();

    }

    private void loadAd(final PushItem item) {
        Vungle.loadAd(item.mUnitId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                onAdLoaded(item);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                // A null throwable is reported with a fixed reason string instead of a message.
                onAdLoadFail(item, throwable == null ? "error_init" : throwable.getMessage());
            }
        });
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.vungle;
    }

    @Override
    public void reloadAd(PushItem item) {
        // Units the pool says may not load are skipped, and loadAd is called directly without
        // waiting on the init latch.
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }
        loadAd(item);
    }

    @Override
    public void showVideo(int pid, final PushItem item) {
        super.showVideo(pid, item);
        playAd(item);
    }

    @Override
    public void showAd(int pid, final PushItem item) {
        super.showAd(pid, item);
        playAd(item);
    }

    private void playAd(final PushItem item) {
        Vungle.playAd(item.mUnitId, null, new PlayAdCallback() {
            @Override
            public void onAdStart(String s) {
                onAdDisplay(item);
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                Logger.e("Vungle onAdEnd :" + placementReferenceId + "," + wasSuccessfulView + "," + wasCallToActionClicked);
                onAdClose(item);
                // An interstitial (AD) always counts as completed; a video completes only when the
                // SDK reports a successful view. Example: a video closed early gives
                // wasSuccessfulView false, so onAdSkip is called.
                if (wasSuccessfulView || item.mUnitType == PushType.AD) {
                    onAdCompletion(item);
                } else {
                    onAdSkip(item);
                }
                // Reloading after close caches the same placement for the next show.
                reloadAd(item);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                // Play errors are reported through the load-failure path.
                onAdLoadFail(item, throwable == null ? "null_play" : throwable.getMessage());
            }
        });
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case AD:
            case Video:
                return true;
        }
        return false;
    }

    @Override
    public boolean validateParam(PushType adType) {
        String id = getAppId();
        return !TextUtils.isEmpty(id);
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType) {
            case Video:
            case AD:
                // Readiness comes from the SDK's cached state for the placement; any other type is
                // never ready.
                return Vungle.canPlayAd(item.mUnitId);
        }
        return false;
    }
}
