/*
 * Manages the single full-screen overlay that native ads are drawn into, plus per-push view and
 * status slots, all kept in the Redis in-memory map. The overlay is a transparent RelativeLayout
 * nested in a root RelativeLayout added to the current activity's content, and both are created on
 * first use. Hide and resume requests are posted to a main-looper handler that toggles the
 * overlay's visibility, and hiding can also trigger a reload of the current native ad.
 * fixNativeView scales an ad view to the device height and places it by pixel offsets.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

public class NativeManager {
    private static Handler mHandler = null;
    private static final int MSG_HIDE_NATIVE = 0x01;     // 隐藏原生界面
    private static final int MSG_RESUME_NATIVE = 0x02;   // 显示原生界面
    /**
     * Redis keys under which the overlay and its root view are cached after creation.
     */
    private static final String NATIVE_CONTAINER = "native_container";
    private static final String CUSTOM_VIEW_CONTAINER = "custom_native_view_container";


    // 获取原生界面容器
    public static ViewGroup getNativeContainer() {
        ViewGroup viewGroup = (ViewGroup) Redis.getKey(NATIVE_CONTAINER);
        if (viewGroup == null) {
            viewGroup = createView();
            viewGroup.setBackgroundColor(0x00000000);       // 默认设定透明
            Redis.setKey(NATIVE_CONTAINER, viewGroup);
        }

        return viewGroup;
    }

    // 原生控件缓存键
    private static String getNativeViewKey(String pushId) {
        // Keys become "_native_view_<id>" and "_native_status_<id>", so the view and the status
        // for one push never collide.
        return "_native_" + pushId;
    }

    // 获取原生控件
    public static View getNativeView(String pushId) {
        return (View) Redis.getKey(getNativeViewKey("view_" + pushId));
    }

    // 保存原生控件
    public static void setNativeView(String pushId, View view) {
        Redis.setKey(getNativeViewKey("view_" + pushId), view);
    }

    // 保存原生控件状态
    public static void setNativeStatus(String pushId, boolean status) {
        Redis.setKey(getNativeViewKey("status_" + pushId), status);
    }

    // 获取原生控件状态
    public static boolean getNativeStatus(String pushId) {
        // An id with no stored status reads as false.
        Object status = Redis.getKey(getNativeViewKey("status_" + pushId));
        if (status == null) return false;
        return (boolean) status;
    }

    // 原生界面是否正在显示中
    public static boolean isNativeShown() {
        // Reads the cache directly rather than through getNativeContainer, so checking never
        // creates the overlay. It counts as shown only when the overlay and at least one child are
        // visible.
        ViewGroup viewGroup = (ViewGroup) Redis.getKey(NATIVE_CONTAINER);
        if (viewGroup == null) return false;
        if (viewGroup.getVisibility() != View.VISIBLE) return false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt == null) continue;
            if (childAt.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }


    // 创建广告视图
    private static ViewGroup createView() {
        // Requires AdSDKApi to hold an activity; the overlay fills its parent and starts with no
        // children.
        Activity activity = AdSDKApi.GetContext();
        ViewGroup customView = getRootView();
        RelativeLayout nativeContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nativeContainer.setLayoutParams(rl);
        customView.addView(nativeContainer);
        return nativeContainer;
    }

    // 最外层RootView
    private static ViewGroup getRootView() {
        ViewGroup customView = (ViewGroup) Redis.getKey(CUSTOM_VIEW_CONTAINER);
        if (customView == null) {
            customView = createRootView();
            Redis.setKey(CUSTOM_VIEW_CONTAINER, customView);
        }
        return customView;
    }

    // 创建根视图
    private static ViewGroup createRootView() {
        Activity activity = AdSDKApi.GetContext();
        RelativeLayout viewGroup = new RelativeLayout(activity);
        // addContentView places the root after the activity's existing content, so the overlay
        // draws on top of it.
        activity.addContentView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewGroup;
    }

    // 隐藏原生界面
    public static void HideNative() {
        // Visibility changes go through the main-looper handler, so this may be called from any
        // thread; the optional reload below runs on the caller's thread straight away.
        getHandler().sendEmptyMessage(MSG_HIDE_NATIVE);
        // Reloads only when the remote flag reloadNative is on and a current native channel has
        // been recorded; the item comes from that channel's Native status.
        if (GPSDK.getRemoteBooleanParam("reloadNative", false) && BaseChannel.mCurrentNativeChannel != null) {
            PushItem item = BaseChannel.mCurrentNativeChannel.getStatus(PushType.Native).mPushItem;
            if (item != null) {
                BaseChannel.mCurrentNativeChannel.reloadAd(item);
            }
        }
    }

    // 显示原生界面
    public static void ResumeNative() {
        getHandler().sendEmptyMessage(MSG_RESUME_NATIVE);
    }

    private static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                // Overrides dispatchMessage, so the switch runs before the normal handleMessage
                // path; msg.arg1 is always 0 for these empty messages.
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_HIDE_NATIVE: {
                            Logger.e("HideNative>>>>>" + msg.arg1);
                            ViewGroup viewGroup = getNativeContainer();
                            if (viewGroup == null) return;
                            viewGroup.setVisibility(View.GONE);
                            break;
                        }
                        case MSG_RESUME_NATIVE: {
                            Logger.e("ResumeNative>>>>>" + msg.arg1);
                            ViewGroup viewGroup = getNativeContainer();
                            if (viewGroup == null) return;
                            viewGroup.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    public static void fixNativeView(View adView, int x, int y, int deviceHeight) {
        // A view not yet laid out has height 0; it is left untouched, which also avoids dividing
        // by zero.
        if (adView.getHeight() <= 0) {
            return;
        }
        float realWidth = adView.getWidth();
        float realHeight = adView.getHeight();

        Logger.e("realWidth>>>>>" + realWidth);
        Logger.e("realHeight>>>>>" + realHeight);

        // One factor for both axes keeps the aspect ratio: a 200x100 view on a 300-pixel-high
        // device gets 3.
        float scaleY = deviceHeight / realHeight;
        Logger.e("scaleY>>>>>" + scaleY);

        // 水平方向
        boolean bLeft = x > 0;
        // Positive x offsets from the left; scaling is around the centre, so (1 - scale) * width /
        // 2 moves the scaled left edge back to x.
        if (bLeft) {
            adView.setTranslationX(x);
            adView.setScaleX(scaleY);
            // With that example and x = 50: 50 - (1 - 3) * 200 / 2 = 250, so the 600-wide scaled
            // view, centred on 100, has its left edge at 100 - 300 + 250 = 50.
            float current = adView.getTranslationX() - (1 - scaleY) * realWidth / 2;
            adView.setTranslationX(current);
        } else {
            adView.setScaleX(scaleY);
            // Non-positive x centres the view horizontally instead; this cast requires the view to
            // sit in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParamsChild = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            layoutParamsChild.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setLayoutParams(layoutParamsChild);
            adView.forceLayout();
        }

        // 垂直方向
        boolean bTop = y > 0;
        // Positive y moves the view up by y, with the same centre-scaling correction; otherwise it
        // is centred vertically.
        if (bTop) {
            adView.setTranslationY(-y);
            adView.setScaleY(scaleY);
            // Same example with y = 40: -40 + (1 - 3) * 100 / 2 = -140.
            float current = adView.getTranslationY() + (1 - scaleY) * realHeight / 2;
            adView.setTranslationY(current);
        } else {
            adView.setScaleY(scaleY);
            RelativeLayout.LayoutParams layoutParamsChild = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            layoutParamsChild.addRule(RelativeLayout.CENTER_VERTICAL);
            adView.setLayoutParams(layoutParamsChild);
            adView.forceLayout();
        }
    }
}
