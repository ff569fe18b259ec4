/*
 * Abstract base for an ad network adapter: subclasses supply SDK init, unit loading, readiness and
 * reload, while this class records per-type status, arms load timeouts and routes load, display
 * and close callbacks to the pool, logs and listeners. The static mCurrentBannerChannel and
 * mCurrentNativeChannel are shared by every channel and name the one whose banner or native view
 * is on screen; the show methods hide the previous owner's view before taking over. Each instance
 * has its own main-looper handler for timeouts and banner reloads, and a banner reload chain runs
 * showBanner, reloadBanner, reloadAd, onAdLoaded, then reloadBanner again.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.inf.ADCallBack;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.models.UnitLoadStatus;
import com.games.gp.sdks.share.OnResultListener;

import java.util.HashMap;
import java.util.List;

public abstract class BaseChannel {
	
	protected Activity getActivity() {
		return AdSDKApi.GetContext();
	}
	
	/**
	 * Empty string when the pool has no config for this channel; getAppKey behaves the same.
	 */
	public String getAppId() {
		PushChannelItem chan_config = PushPoolManager.getPushChannelConfig(getChannel());
		if(chan_config == null)
			return "";
		return chan_config.mAppId;
	}
	
	public String getAppKey() {
		PushChannelItem chan_config = PushPoolManager.getPushChannelConfig(getChannel());
		if(chan_config == null)
			return "";
		return chan_config.mAppKey;
	}

	public abstract ChannelType getChannel();
	
	/**
	 * Position is -1 until a show call stores the caller's position, which later callbacks report.
	 */
	public class ChannelStatus{
		public int mPosition = -1;
		public boolean isRequestPlaying = false;
		public PushItem mPushItem = null;
	}
	
	private HashMap<PushType, ChannelStatus> mStatusMap = new HashMap<PushType, ChannelStatus>();
	
	/**
	 * Creates and stores a status on first request, so it never returns null and callers' changes
	 * to it persist for that type.
	 */
	@NonNull
	public ChannelStatus getStatus(PushType type) {
		ChannelStatus status;
		if(mStatusMap.containsKey(type)) {
			status = mStatusMap.get(type);
		}else {
			status = new ChannelStatus();
			mStatusMap.put(type, status);
		}
		return status;
	}
	
	public abstract boolean hasAdType(PushType type);
	
	/**
	 * Per instance: doInitSDK runs once, on the first item of the first doLoadUnits call; an empty
	 * list does not initialise.
	 */
	private boolean isChannelIntialized = false;
	
	/**
	 * True from onAdDisplay to onAdClose of an AD or Video unit, shared across all channels.
	 */
	public static boolean hasVideoOrAdViewShowing = false;
	
	public static BaseChannel mCurrentNativeChannel;
	public static BaseChannel mCurrentBannerChannel;

	public abstract boolean validateParam(PushType type);

	protected abstract void doInitSDK();

	/**
	 * Returning true means a load began and a timeout is armed; false makes doLoadUnits report
	 * success at once.
	 */
	protected abstract boolean doLoadUnit(final PushItem item);
	
	public abstract boolean isReady(PushItem item);
	
	public abstract void reloadAd(PushItem item);
	
	/**
	 * Only records status and sends the display log; showAd does the same for AD.
	 */
	public void showVideo(int mPosition, PushItem item) {
		printLog(PushType.Video, " 广告请求播放[" + item + "]");
		ChannelStatus status = getStatus(PushType.Video);
		status.mPosition = mPosition;
		status.isRequestPlaying = true;
		status.mPushItem = item;
		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, mPosition);
	}
	
	public void showAd(int mPosition, PushItem item) {
		printLog(PushType.AD, " 广告请求播放[" + item + "]");
		ChannelStatus status = getStatus(PushType.AD);
		status.mPosition = mPosition;
		status.isRequestPlaying = true;
		status.mPushItem = item;
		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, mPosition);
	}
	
	/**
	 * Each channel has its own handler, so the current banner owner's pending reload is cancelled
	 * on its handler before this item's reload is scheduled on this one.
	 * BannerManager.doReplaceBanner calls this directly.
	 */
	protected void showBanner(int mPosition, PushItem item) {
		ChannelStatus status = getStatus(PushType.Banner);
		status.mPosition = mPosition;
		status.isRequestPlaying = true;
		status.mPushItem = item;
		
		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, mPosition);
		
		if(mCurrentBannerChannel != null ) {
			mCurrentBannerChannel.GetHandler().removeMessages(MSG_RELOAD_BANNER);
		}
		reloadBanner(item);
	}
	
	/**
	 * Preconditions: a view for item.mUnitId is stored through BannerManager.setBannerView and
	 * sits in a RelativeLayout, since its params are cast. The pointer is set to this only after
	 * ResumeBanner, and an item already ready is reported as completed straight away.
	 */
	public final void showBanner(int mPosition, int bgColor, boolean atBottom, PushItem item) {
		printLog(PushType.Banner, " 广告请求播放[" + item + "] "  + atBottom);
		
		PushType type = PushType.Banner;
		String unitId = item.mUnitId;

		// The banner shown now, of this channel or another, is hidden and the pointer cleared
		// before showing, then set to this channel afterwards.
		if(mCurrentBannerChannel != null) {
			PushItem pushItem = mCurrentBannerChannel.getStatus(type).mPushItem;
			if(pushItem != null) {
				View mBanner = BannerManager.getBannerView(pushItem.mUnitId);
				if(mBanner != null) {
					mBanner.setVisibility(View.GONE);
				}
			}
			mCurrentBannerChannel = null;
		}
		showBanner(mPosition, item);
		
		View bannerView = BannerManager.getBannerView(unitId);
		bannerView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		if(atBottom) {
			// removeRule needs API 17; the rule for the chosen edge is then added.
			if (Build.VERSION.SDK_INT >= 17) {
				lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}else {
			if (Build.VERSION.SDK_INT >= 17) {
				lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		bannerView.setLayoutParams(lp);
		bannerView.forceLayout();
		
		BannerManager.ResumeBanner();

		mCurrentBannerChannel = this;
		
		// bgColor is an ARGB colour; -1 means leave it alone (it is
		// also opaque white, which therefore can't be set).
		if(bgColor!= -1){
			ViewGroup container = BannerManager.getBannerContainer();
			Logger.e("setBackgroundColor:" + container + " ==> " + bgColor);
			if(container != null)
				container.setBackgroundColor(bgColor);
		}
		
		if(isReady(item))
			onAdCompletion(item);
	}
	
	/**
	 * x, y and height go to NativeManager.fixNativeView. Unlike banners, showing again from the
	 * same channel does not hide its own view. A view not yet attached is added bottom-aligned to
	 * the native container; bgColor 0 leaves the background unchanged.
	 */
	public void showNative(int x,int y,int height,int mPosition, int bgColor, PushItem item) {
		printLog(PushType.Native, " 广告请求播放[" + item + "]");
		PushType type = PushType.Native;
		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, mPosition);
		ChannelStatus status = getStatus(PushType.Native);
		status.mPosition = mPosition;
		status.isRequestPlaying = true;
		status.mPushItem = item;
		final String unitId = item.mUnitId;
		
		if(mCurrentNativeChannel != this && mCurrentNativeChannel != null) {
			PushItem pushItem = mCurrentNativeChannel.getStatus(type).mPushItem;
			if(pushItem != null) {
				View nativeView = NativeManager.getNativeView(pushItem.mUnitId);
				if(nativeView != null)
					nativeView.setVisibility(View.GONE);
			}
			mCurrentNativeChannel = null;
		}
		
		final View view = NativeManager.getNativeView(unitId);
		if(view == null)
			return;
		boolean isAddNativeView = false;
		if(view.getParent() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			NativeManager.getNativeContainer().addView(view, params);
			view.forceLayout();
			isAddNativeView = true;
		}
		view.setVisibility(View.VISIBLE);

		if(!isAddNativeView) {
			NativeManager.fixNativeView(view, x, y, height);
		}else {
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			view.setLayoutParams(mLayoutParams);
			// keep the freshly added view off-screen until it has been laid out
			view.setTranslationX(5000);
			view.forceLayout();
			
			
			// After the first pre-draw the view is brought back on-screen and positioned in a 1 ms
			// post, on a later main-thread turn.
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			        @Override
			        public boolean onPreDraw() {
			            ViewTreeObserver obs= view.getViewTreeObserver();   
			            obs.removeOnPreDrawListener(this);
								GetHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										view.setTranslationX(0);
										NativeManager.fixNativeView(view, x, y, height);
									}
								}, 1);
			            return false;
			        }
			    });
		}
		
		if(bgColor!= 0)
			view.setBackgroundColor(bgColor);
		
		NativeManager.ResumeNative();
		mCurrentNativeChannel = this;
		
		if(isReady(item))
			onAdCompletion(item);
	}

	/**
	 * For each item, a ready one is reported true at once; otherwise the listener is stored on the
	 * item for onAdLoaded and onAdLoadFail, and if doLoadUnit started a load a timeout is posted.
	 * With no remote value a Banner still LOADING after 15000 ms becomes TIMEOUT and is reported
	 * false; Video waits 30000 ms, and a type outside the four gets delay 0. A load finishing
	 * after the timeout still reaches onAdLoaded, which reports true.
	 */
	public final void doLoadUnits(List<PushItem> items, @NonNull final OnResultListener listener) {
		for(int i=0; i<items.size(); i++) {
			final PushItem item = items.get(i);
			if(!isChannelIntialized) {
				doInitSDK();
				isChannelIntialized = true;
			}
			printLog(item.mUnitType, "加载广告:" + item);
			
			if(isReady(item)){
				printLog(item.mUnitType, "广告已经加载完成，不需要重复加载");
				listener.OnResult(true, item);
			}else{
				item.mInitCallback = listener;
				if(!doLoadUnit(item)) {
					printLog(item.mUnitType, "广告真正执行加载");
					listener.OnResult(true, item);
				}else {
					item.mLoadStatus = UnitLoadStatus.LOADING;
					
					long delay = 0;
					switch(item.mUnitType) {
					case AD: delay = GPSDK.getRemoteLongParam("timeout_screen", 15*1000); break;
					case Video: delay = GPSDK.getRemoteLongParam("timeout_video", 30*1000); break;
					case Banner: delay = GPSDK.getRemoteLongParam("timeout_banner", 15*1000); break;
					case Native: delay = GPSDK.getRemoteLongParam("timeout_native", 15*1000); break;
					}
					GetHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only still-LOADING items time out, so a success or failure recorded
							// first means no timeout report.
							if(item.mLoadStatus == UnitLoadStatus.LOADING) {
								item.mLoadStatus = UnitLoadStatus.TIMEOUT;
								printLog(item.mUnitType, "timeout real");
								if(listener != null)
									listener.OnResult(false, item);
							}
						}
					}, delay);
				}
			}
		}
	}
	
    /**
     * Sent only to this channel's own handler, so sharing the value 2 with BannerManager's resume
     * message causes no clash.
     */
    private static final int MSG_RELOAD_BANNER = 2;
	/**
	 * banner_reload_time defaults to 0, which disables reloads; removing first keeps one pending
	 * reload per channel, carrying the item.
	 */
	private void reloadBanner(PushItem item) {
		int delay = (int) GPSDK.getRemoteLongParam("banner_reload_time", 0);
		if(delay <= 0)
			return;
		
		GetHandler().removeMessages(MSG_RELOAD_BANNER);
		Message msg = new Message();
		msg.what = MSG_RELOAD_BANNER;
		msg.obj = item;
		GetHandler().sendMessageDelayed(msg , delay);
	}
	
	/**
	 * Reports a play error coded "<name>_<TYPE>_cache_error" with the last position stored for the
	 * type.
	 */
	protected void onCacheError(PushType type, PushItem item) {
		printLog(type, " 内部代码缓存报错[" + item + "]");
		int pos =  getStatus(type).mPosition;
		ADCallBack.getInstance().onPlayError(getChannel(), type, getChannel().getName() + "_" + type.name() + "_cache_error", pos);
	}
	
	/**
	 * Key is "<CHANNEL>_<TYPE>_<unitId>__view" built from the enum name(), giving each channel,
	 * type and unit its own slot.
	 */
	protected Object getAdView(PushType type, String unitId) {
		return Redis.getKey(getChannel().name() + "_" + type.name() + "_" + unitId+ "__view");
	}
	
	protected void setAdView(PushType type, String unitId, Object view) {
		Redis.setKey(getChannel().name() + "_" + type.name() + "_" + unitId+ "__view", view);
	}
	
	protected void printLog(PushType type, String content) {
		if(type == PushType.Null)
			Logger.e("[" + getChannel() + "]    " + content);
		else
			Logger.e("[" + getChannel() + ", " + type + "]    " + content);
	}
	
	private Handler mHandler = null;
	protected Handler GetHandler() {
		if(mHandler != null)
			return mHandler;
		
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// A reload is skipped when the banner view is missing or hidden, or its parent is
				// hidden as after HideBanner; an exception during the checks is printed and the
				// reload still goes ahead.
				if (msg.what == MSG_RELOAD_BANNER){
					Logger.e("check reload banner.." + getChannel());
					PushItem req_item = (PushItem) msg.obj;
					if(req_item == null)
						return;
					
					try {
						View cur_view = BannerManager.getBannerView(req_item.mUnitId);
						if(cur_view == null)
							return;
						if(cur_view.getVisibility() != View.VISIBLE)
							return;
						View parent = (View) cur_view.getParent();
						if(parent != null && parent.getVisibility() != View.VISIBLE)
							return;
					}catch(Exception e) {
						e.printStackTrace();
					}

					Logger.e("reload banner.." + getChannel());
					reloadAd(req_item);
				}
			}
		};
		return mHandler;
	}
	
	protected PushItem findPushItem(PushType type, String unitId) {
		return PushPoolManager.findPushItemByUnit(getChannel(), type, unitId);
	}
	
	/**
	 * Also answers the pending load listener. For a banner of the channel now showing it schedules
	 * the next reload, continuing the chain.
	 */
	protected void onAdLoaded(PushItem item) {
		Logger.i("广告加载成功: " + item);
		if(item == null)
			return;	
		item.mLoadStatus = UnitLoadStatus.SUCCESS;
		LoaderPool.addSuccessLoad(item);
		AdLogManager.sendADInitResultLog(getChannel(), item.mUnitType, true);
		
		if(item.mInitCallback != null)
			item.mInitCallback.OnResult(true, item);
		
		if(item.mUnitType == PushType.Banner && mCurrentBannerChannel == this) {
			reloadBanner(item);
		}
	}
	
	/**
	 * Nothing is rescheduled here, so a failed banner reload ends this channel's chain until the
	 * next show or successful load.
	 */
	protected void onAdLoadFail(PushItem item, String reason) {
		Logger.i("广告加载错误: " + item + " , " + reason);
		if(item == null)
			return;	
		item.mLoadStatus = UnitLoadStatus.FAILED;
		LoaderPool.addLoadFail(item);
		AdLogManager.sendADErrorLog(getChannel(), item.mUnitType, reason);
		
		if(item.mInitCallback != null)
			item.mInitCallback.OnResult(false, item);
	}
	
	protected void onAdNoFill(PushItem item) {
		onAdLoadFail(item, "nofill");
	}
	
	protected void onAdDisplay(PushItem item) {
		Logger.i("广告开始播放: " + item);
		if(item == null)
			return;	
		
		if(item.mUnitType == PushType.AD || item.mUnitType == PushType.Video)
			hasVideoOrAdViewShowing = true;
	}
	
	protected void onAdClose(PushItem item) {
		Logger.i("广告关闭: " + item);
		
		if(item.mUnitType == PushType.AD || item.mUnitType == PushType.Video)
			hasVideoOrAdViewShowing = false;
	}
	
	/**
	 * Reports with the position last stored for the item's type, -1 if never shown.
	 */
	protected void onAdCompletion(PushItem item) {
		Logger.i("广告播放成功: " + item);
		if(item == null)
			return;	
		int pos =  getStatus(item.mUnitType).mPosition;
		ADCallBack.getInstance().onPlayCompletion(getChannel(), item.mUnitType, pos);
	}
	
	/**
	 * Always reported as a Video error coded "<name>_Video_skip".
	 */
	protected void onAdSkip(PushItem item) {
		Logger.i("广告跳过: " + item);
		int pos =  getStatus(PushType.Video).mPosition;
		ADCallBack.getInstance().onPlayError(getChannel(), PushType.Video, getChannel().getName() + "_Video_skip", pos);
	}
	
	
}
