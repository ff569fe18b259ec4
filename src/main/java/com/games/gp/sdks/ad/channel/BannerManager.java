/*
 * Keeps one banner container inside a full-screen overlay added to the current activity, stores
 * each unit's banner view and load flag in Redis under string keys, and rotates banners on the
 * main thread. HideBanner and ResumeBanner post messages to a main-looper handler that toggles the
 * container's visibility and records the visible banner's height, and ResumeBanner also queues a
 * replacement after the remote interval. doReplaceBanner picks the ready banner with the lowest
 * loop count, hides the current channel's view, has the chosen channel show its unit, copies the
 * old layout params and calls ResumeBanner, which queues the next swap.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;

public class BannerManager {

	private final static String BANNER_CONTAINER_LARGE = "banner_container_large";


	/**
	 * Created on first call and cached, so later calls return the same container; creating it also
	 * attaches the overlay and the container to the activity's views.
	 */
	public static ViewGroup getBannerContainer() {
		ViewGroup ret = (ViewGroup) Redis.getKey(BANNER_CONTAINER_LARGE);
		if (ret == null) {
			ret = createView();
			ret.setBackgroundColor(Color.TRANSPARENT);
			Redis.setKey(BANNER_CONTAINER_LARGE, ret);

		}
		return ret;
	}

	/**
	 * Adds the view centred horizontally at its own size. Incrementing mCurrentLoopCount counts
	 * this display in doReplaceBanner's fewest-shown choice; a null item is just not counted.
	 */
	public static void addBannerView(final View bannerView, PushItem mPushItem) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (mPushItem != null)
			mPushItem.mCurrentLoopCount += 1;
		getBannerContainer().addView(bannerView, layoutParams);

		isBannerShown = true;


		// The one-shot pre-draw listener reads the height only after layout has run; returning
		// false skips that one draw pass.
		ViewTreeObserver vto = bannerView.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewTreeObserver obs = bannerView.getViewTreeObserver();
				obs.removeOnPreDrawListener(this);
				bannerHeight = bannerView.getHeight();
				Logger.e("addBannerView view.getHeight(): "
						+ bannerView.getHeight());
				Logger.e("addBannerView view.getMeasuredHeight(): "
						+ bannerView.getMeasuredHeight());
				return false;
			}
		});
	}

	/**
	 * Prefixes keep views and flags apart: unit "42" gives "_banner_view_42" for its view and
	 * "_banner_status_42" for its flag.
	 */
	private static String getBannerViewKey(String unitId) {

		return "_banner_" + unitId;
	}

	public static View getBannerView(String unitId) {
		return (View) Redis.getKey(getBannerViewKey("view_" + unitId));
	}

	public static void setBannerView(String unitId, View banner) {
		Redis.setKey(getBannerViewKey("view_" + unitId), banner);
	}

	public static void setBannerStatus(String unitId, boolean loaded) {
		Redis.setKey(getBannerViewKey("status_" + unitId), loaded);
	}

	public static boolean getBannerStatus(String unitId) {
		Object ret = Redis.getKey(getBannerViewKey("status_" + unitId));
		return ret == null ? false : (boolean) ret;
	}

	/**
	 * Flag set by addBannerView and ResumeBanner, cleared by HideBanner and read by
	 * doReplaceBanner; the isBannerShown() method inspects the views instead.
	 */
	public static boolean isBannerShown;

	public static int bannerHeight;

	/**
	 * Reads the cached container directly rather than through getBannerContainer, so it never
	 * creates one; true only when the container is VISIBLE and holds at least one VISIBLE child.
	 */
	public static boolean isBannerShown() {

		ViewGroup container = (ViewGroup) Redis.getKey(BANNER_CONTAINER_LARGE);
		if (container == null)
			return false;
		if (container.getVisibility() != View.VISIBLE)
			return false;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child == null)
				continue;
			if (child.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}





	/**
	 * A RelativeLayout, so banner children can use the top or bottom alignment rules set in
	 * BaseChannel.
	 */
	private static ViewGroup createView() {
		Activity activity = AdSDKApi.GetContext();
		ViewGroup rootview = getRootView();
		RelativeLayout container = new RelativeLayout(activity);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		rootview.addView(container);
		return container;
	}

	private static final String CUSTOM_VIEW_CONTAINER = "custom_view_container";

	private static ViewGroup getRootView() {
		ViewGroup root = (ViewGroup) Redis.getKey(CUSTOM_VIEW_CONTAINER);
		if (root == null) {
			root = createRootView();
			Redis.setKey(CUSTOM_VIEW_CONTAINER, root);
		}
		return root;
	}

	/**
	 * addContentView places this full-screen layout over the activity's existing content;
	 * getRootView caches it so it is added once.
	 */
	private static ViewGroup createRootView() {
		Activity activity = AdSDKApi.GetContext();
		ViewGroup contentContainer = new RelativeLayout(activity);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		activity.addContentView(contentContainer, layoutParams);
		return contentContainer;
	}



	/**
	 * Removing pending replacements stops rotation while hidden; the hide message does nothing
	 * when the container has no children.
	 */
	public static void HideBanner() {
		Logger.e("HideBanner>>>>>");
		getHandler().sendEmptyMessage(MSG_HIDE_BANNER);
		getHandler().removeMessages(MSG_REPLACE_BANNER);
		
		isBannerShown = false;
	}

	/**
	 * Any queued replacement is removed before queuing a new one, so at most one is pending; with
	 * the default interval the next swap comes 30000 ms later.
	 */
	public static void ResumeBanner() {
		Logger.e("ResumeBanner: " + bannerHeight);
		getHandler().sendEmptyMessage(MSG_RESUME_BANNER);
		
		if(needBannerChange()) {
			getHandler().removeMessages(MSG_REPLACE_BANNER);
			int delay = getBannerChannageTime();
			getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, delay);
		}
		
		isBannerShown = true;
	}
	
	/**
	 * Remote value in ms, default 30000, cast to int; zero or less turns rotation off through
	 * needBannerChange.
	 */
	private static int getBannerChannageTime() {
		long delay = GPSDK.getRemoteLongParam("banner_change_time", 30*1000);
		return (int) delay;
	}
	
	private static boolean needBannerChange() {
		return getBannerChannageTime() > 0;
	}
	
	private static final int MSG_HIDE_BANNER = 1;
	private static final int MSG_RESUME_BANNER = 2;
	private static final int MSG_REPLACE_BANNER = 3;
	private static Handler mHandler;
	/**
	 * Created lazily on the main looper so its work runs on the UI thread; messages are handled in
	 * dispatchMessage before the default dispatch.
	 */
	private static Handler getHandler() {
		if(mHandler != null)
			return mHandler;
		
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what) {
				case MSG_HIDE_BANNER:{
					ViewGroup vg = BannerManager.getBannerContainer();
					if (vg == null)
						return;
					if (vg.getChildCount() == 0)
						return;
					vg.setVisibility(View.GONE);
				}break;
				case MSG_RESUME_BANNER:{
					ViewGroup vg = BannerManager.getBannerContainer();
					if (vg == null)
						return;
					vg.setVisibility(View.VISIBLE);
					try {
						for (int i = 0; i < vg.getChildCount(); i++) {
							View child = vg.getChildAt(i);
							if (child != null && child.getVisibility() == View.VISIBLE) {
								// If several children are visible, the last one's height is kept.
								bannerHeight = child.getHeight();
								Logger.e("currentBannerHeight:" + bannerHeight);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}break;
				case MSG_REPLACE_BANNER:{
					doReplaceBanner();
				}break;
				}
				super.dispatchMessage(msg);
			}
		};
		
		return mHandler;
	}
	
	private static void doReplaceBanner() {
		Logger.e("doReplaceBanner ：" + isBannerShown);
		if(!needBannerChange())
			return;
		
		ViewGroup vg = getBannerContainer();
		for(int i=0; i<vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			int visibility = v.getVisibility();
			Logger.e("doReplaceBanner : " + i + ", " + v + ", " + visibility);
		}
		if(isBannerShown) {
			PushItem find = null;
			ArrayList<PushItem> items = PushPoolManager.getReadysChannel(PushType.Banner);
			if(items!= null && items.size() > 0) {
				// pick the ready banner shown the fewest times
				int min = 9999;
				for(int i=0; i < items.size(); i++) {
					PushItem item = items.get(i);
					if(min > item.mCurrentLoopCount) {
						min = item.mCurrentLoopCount;
						find = item;
					}
				}
			}
			// Counting the pick spreads swaps over the ready items: counts 3, 1, 1 pick the second
			// item, and next time the third.
			if(find != null ) {
				find.mCurrentLoopCount++;
				
				final BaseChannel mCurrentBannerChannel = BaseChannel.mCurrentBannerChannel;
				View cur_view = null;
				BaseChannel channel = find.mChannel.Manager();
				// The unit shown now, of this channel or another, is hidden and its view is kept
				// so its layout params can be copied.
				if(mCurrentBannerChannel != null) {
					Logger.e("doReplaceBanner switch banner");
					PushItem pushItem = mCurrentBannerChannel.getStatus(PushType.Banner).mPushItem;
					if(pushItem != null) {
						cur_view = BannerManager.getBannerView(pushItem.mUnitId);
						if(cur_view != null) {
							cur_view.setVisibility(View.GONE);
						}
					}
				}else {
					cur_view = getBannerView(find.mUnitId);
				}
				BaseChannel.ChannelStatus status = channel.getStatus(PushType.Banner);
				// The two-argument showBanner records status and schedules the channel's reload
				// but adds no view, so a view must already be stored for find.mUnitId via
				// setBannerView.
				channel.showBanner(status == null ? 0 : status.mPosition, find);
				View view = BannerManager.getBannerView(find.mUnitId);
				view.setVisibility(View.VISIBLE);
				view.forceLayout();
				// Copying the outgoing view's params keeps the new banner on the same top or
				// bottom edge set by BaseChannel.showBanner.
				if(cur_view != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cur_view.getLayoutParams();
					if(lp != null)
						view.setLayoutParams(lp);
				}
				
				// ResumeBanner makes the container visible and queues the next replacement, which
				// keeps the rotation going.
				BannerManager.ResumeBanner();

				BaseChannel.mCurrentBannerChannel = channel;
			} else {
				// Nothing is ready now: try again after one more interval.
				getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, getBannerChannageTime());
			}
		}else {
			// While the flag says hidden nothing is swapped and the check is queued again after
			// one interval, so rotation picks up once a banner is shown.
			getHandler().removeMessages(MSG_REPLACE_BANNER);
			int delay = getBannerChannageTime();
			getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, delay);
		}
	}
}
