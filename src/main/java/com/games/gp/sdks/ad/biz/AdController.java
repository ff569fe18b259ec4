/*
 * Turns the ad configuration into ad pools and shows ads through their channels. loadNetData gets
 * the configuration from the server, then from the local cache, then from the bundled default. It
 * may first ask for GDPR consent, and dealAdData then fills PushPoolManager and LoaderManager. The
 * show* methods record each PushAdConfig under its type and position and queue a MSG_PLAY.
 * Channels later report results through OnPlaySuccess and OnPlayFailed, which find that stored
 * config again. All display work and callbacks run in one Handler on the main looper, so channel
 * reports from other threads reach callers on the UI thread.
 */
package com.games.gp.sdks.ad.biz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.loader.LoaderManager;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.PopType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告控制器
 *
 */
public class AdController {

	/**
	 * Holds the most recent config for each ad type and position pair. Showing again at the same
	 * type and position replaces the earlier entry, so a channel report is matched to the latest
	 * request.
	 */
	private HashMap<String, PushAdConfig> mConfigMap = new HashMap<String, PushAdConfig>();
	
	private static AdController instance;
	/**
	 * Creates the single instance on first use. The constructor is private, so this is the only
	 * way to get a controller.
	 */
	public static AdController getInstance() {
		if (instance == null) {
			instance = new AdController();
		}
		return instance;
	}
	private AdController() {
	}
	
	/**
	 * Guards loadNetData against overlapping loads. While the GDPR dialog is open, it stays true
	 * until the user answers, so repeated calls return early in that time.
	 */
	private boolean isLoadingData = false;
	
	
	/**
	 * A null config is ignored, so no stale entry is stored for it.
	 */
	private void AddPushConfig(PushAdConfig config) {
		if(config == null) return;
		Logger.e("AddPushConfig " + config.realAdType + ", " + config.position);
		String key = config.realAdType + "_" + config.position;
		mConfigMap.put(key, config);
	}
	
	/**
	 * Returns null when no show call registered this pair. The handler then skips the callback for
	 * the failure or success message.
	 */
	private PushAdConfig GetConfig(PushType realAdType, int position) {
		Logger.e("OnPlaySuccess " + realAdType + ", " + position);
		String key = realAdType + "_" + position;
		if(mConfigMap.containsKey(key)) {
			return mConfigMap.get(key);
		}
		return null;
	}
	
	
	// 展示
	public void showAd(PushAdConfig config) {
		AddPushConfig(config);
		// Marks an interstitial as playing for a fixed 5 seconds, whatever the outcome. The video
		// path uses 10 seconds, and banner and native set no flag.
		DataCenter.setIsADPlaying(true);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DataCenter.setIsADPlaying(false);
			}
			
		}, 5000);
		// Display is always deferred to the main-thread handler, so callers on any thread can
		// request an ad.
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}

	// 展示
	public void showVideo(PushAdConfig config) {
		AddPushConfig(config);
		DataCenter.setIsVideoPlaying(true);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DataCenter.setIsVideoPlaying(false);
			}

		}, 10000);
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}

	// 展示
	public void showBanner(PushAdConfig config) {
		AddPushConfig(config);
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}

	// 展示
	public void showNative(PushAdConfig config) {
		AddPushConfig(config);
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}
	
	
	// 最终展示
	private final void displayAd(PushAdConfig config) {
		// Runs only from the handler's MSG_PLAY case, on the main thread. The unit type stored in
		// the item, not the requested type, picks the channel method.
		Logger.e("展示广告 [" + config.position + ", " + config.mItem + "]");
		// Looks up the SDK channel that owns this unit. The native and banner branches also pass
		// the layout and colour fields from the config.
		BaseChannel channel = ChannelManager.getChannel(config.mItem.mChannel);
		switch (config.mItem.mUnitType) {
			case AD: {
				channel.showAd(config.position, config.mItem);
				break;
			}
			case Video: {
				channel.showVideo(config.position, config.mItem);
				break;
			}
			case Native: {
				channel.showNative(config.xOfLeftBottom,
						config.yOfLeftBottom,
						config.height,
						config.position,
						config.bgColor,
						config.mItem);
				break;
			}
			case Banner: {
				channel.showBanner(config.position, config.bgColor, config.flag, config.mItem);
				break;
			}
			default:
				break;
		}
	}
	

	/**
	 * Message codes handled by the handler below. The data-completed code triggers loader start-up
	 * once parsing ends.
	 */
	private static final int MSG_PLAY = 2;
	private static final int MSG_PLAY_SKIP = 57;
	private static final int MSG_PLAY_FAILED = 5;
	private static final int MSG_PLAY_SUCCESS = 6;
	private static final int MSG_PLAY_MAX_LIMIT = 9;
	private static final int MSG_SHOW_TOAST = 10;
	private static final int MSG_DATA_COMPLETED = 4;
	private void showToast(String content) {
		Message message = new Message();
		message.what = MSG_SHOW_TOAST;
		message.obj = content;
		getHandler().sendMessage(message);
	}
	
	
	// 渠道通知上层播放失败
	public void OnPlayFailed(PushType pushType, int position) {
		// Channels identify a finished show only by type and position, so the stored config is
		// looked up to reach the caller's callback.
		PushAdConfig config = GetConfig(pushType, position);
		Message message = new Message();
		message.what = MSG_PLAY_FAILED;
		message.obj = config;
		getHandler().sendMessage(message);
	}

	// 渠道通知上层播放成功
	public void OnPlaySuccess(PushType pushType, int position) {
		PushAdConfig config = GetConfig(pushType, position);
		Message message = new Message();
		message.what = MSG_PLAY_SUCCESS;
		message.obj = config;
		getHandler().sendMessage(message);
	}


	/**
	 * Loads and applies the ad configuration. Its result is stored in shared pools, not returned.
	 */
	public void loadNetData() {
		Logger.d("loadNetData...:" + isLoadingData);
		
		// 服务器正在请求数据，不需要频繁请求
		if (isLoadingData) {
			Logger.d("正在请求数据中，不需要重复请求...");
			return;
		}

		// This flag is reset in the finally block of dealAdData, and on each path that never reaches
		// dealAdData, so a later call can load again.
		isLoadingData = true;

		try {
			// 获取请求广告
			String adConfig = ADNet.getInstance().LoadServerAdConfig();
			Logger.e("loadNetData => " + adConfig);

			// An empty server reply falls back to the last good reply kept in shared preferences.
			// A failure is only reported when the device is online, so offline starts are not
			// counted as server failures.
			if (TextUtils.isEmpty(adConfig)) {
				adConfig = DataCenter.GetStringFromSp("ad_config_cache_pre", "");
				Logger.d("缓存中读取到配置:" + adConfig);

				// 如果有网络，同时连接失败
				if (Sysgetter.isNetWorking()) {
					// 统计：广告配置
					NetChecker.SendAdConfigResult(false);
				}
				
			} else {
				// Caches every non-empty server reply, so the next start without a server reply
				// still has a configuration.
				DataCenter.SetStringToSp("ad_config_cache_pre", adConfig);
				
				// 统计：广告配置
				NetChecker.SendAdConfigResult(true);
			}

			// 默认配置
			if (TextUtils.isEmpty(adConfig)) {
				adConfig = DataCenter.loadDefaultAdConfig();
				Logger.d("本地默认配置:" + adConfig);
			}
			
			// No source gave data. The guard is cleared here and, if PushController allows it, a
			// reload is tried again in 30 seconds.
			if (TextUtils.isEmpty(adConfig)) {
				Logger.d("没有获取到服务器数据");
				isLoadingData = false;
				
				// 再次读取配置
				if (PushController.canReloadConfig()) {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 再次读取配置
							PushController.tryReloadAdConfig();
						}
					}, 30000);
				}

			} else {
				// Invalid JSON throws here and is caught below, which clears the loading flag.
				final JSONObject retJson = new JSONObject(adConfig);
				
				// The do/while(false) lets break skip processing when the status field is missing
				// or not 1.
				do {
					// 没有成功
					if (!retJson.has("status")) {
						isLoadingData = false;
						break;
					}

					int status = JsonUtils.GetInt(retJson, "status", 0);

					if (status != 1) {
						isLoadingData = false;
						break;
					}

					// is_eu equal to 1 marks an EU user. The consent dialog is shown only if no
					// choice has been stored yet. Testers see it even outside the EU, but never
					// once a choice exists.
					int isEU = JsonUtils.GetInt(retJson, "is_eu", 0);

					// 是欧盟用户
					boolean showGDPR = (isEU == 1);
					
					Logger.e("showGDPR=" + showGDPR);
					// 如果已经设置过，就不管
					if (AdSDKApi.getIsAlreadyGDPR()) {
						showGDPR = false;
					}

					Logger.e("showGDPR=" + showGDPR);
					
					if (Utils.isTester()) {
						showGDPR = true;
					}
					
					if (showGDPR) {
						if (!AdSDKApi.getIsAlreadyGDPR()) {
							// The dialog is posted to the main thread. Either answer stores the
							// consent flag, marks consent as asked, then parses the same JSON, so
							// ads load whether consent is given or refused.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									(new ServerDialog(AdSDKApi.GetContext(), new OnShareResult() {
		
										@Override
										public void OnSuccess(Object msg) {
											AdSDKApi.setGDPRStatus(true);
											AdSDKApi.setIsAlreadyGDPR();
		
											// 处理广告数据
											dealAdData(retJson);
										}
		
										@Override
										public void OnFailed(Object msg) {
											AdSDKApi.setGDPRStatus(false);
											AdSDKApi.setIsAlreadyGDPR();
		
											// 处理广告数据
											dealAdData(retJson);
										}
		
									})).show();
								}
							});
						} else {
							// 处理广告数据
							dealAdData(retJson);
						}
					} else {
						// 处理广告数据
						dealAdData(retJson);
					}

				} while (false);
			}
		} catch (Exception error) {
			Logger.printStackTrace(error);
			isLoadingData = false;
		}
	}
	
	
	/**
	 * 处理广告数据
	 * @param retJson
	 */
	private void dealAdData(JSONObject retJson) {
		// Fills the ad pools from a successful response and always clears isLoadingData when it
		// finishes.
		try {
			do {
				JSONArray jsArrConf;
	
				try {
					// 解析覆盖配置
					if (retJson.has("coverParam")) {
						// Each coverParam entry can expand into several advance configs, and each
						// one is added to the pool.
						jsArrConf = retJson.optJSONArray("coverParam");
						if (jsArrConf != null && jsArrConf.length() > 0) {
							for (int i = 0; i < jsArrConf.length(); i++) {
								List<ADAdvanceConfig> list = ADAdvanceConfig.Parse(jsArrConf.getJSONObject(i));
								if (list != null && list.size() != 0) {
									for (int index = 0; index < list.size(); index ++) {
										PushPoolManager.addAdvanceConfig(list.get(index));
									}
								}
								
							}
						}
					}
				
				
					// 读取广告数据
					if ((jsArrConf = retJson.optJSONArray("data")) == null || jsArrConf.length() <= 0) {
						// Without a non-empty data array, MSG_DATA_COMPLETED is never sent, so
						// loaders are not started.
						break;
					}
	
					for (int m = 0; m < jsArrConf.length(); m++) {
						JSONObject jsObj = jsArrConf.getJSONObject(m);
						Logger.e("parse data:" + jsObj.toString());
		
						// Each data element describes one pool type. An unknown ad_type or a
						// missing ad_detail skips only that element.
						PushType poolType = PushType.Parse(jsObj.optInt("ad_type", -1));
						if (poolType == PushType.Null) {
							Logger.e("ad_type is null");
							continue;
						}
						
						JSONArray adDetailArr = jsObj.optJSONArray("ad_detail");
						if (adDetailArr == null) {
							Logger.e("ad_detail is null");
							continue;
						}
						
						PopType popType;
						// pop_type 0 means the rate mode. Any other value, or a missing key
						// (default 1), means the order mode.
						if (jsObj.optInt("pop_type", 1) == 0) {
							popType = PopType.概率;
						} else {
							popType = PopType.顺序;
						}
						
						
						PushPoolManager.setPopType(poolType, popType);
						
						
						// Items are grouped by adItem.mPoolType, which is always this element's
						// poolType, so the map has at most one key.
						HashMap<PushType, ArrayList<PushItem>> map = new HashMap<PushType, ArrayList<PushItem>>();
						// 将广告位添加
						for (int i = 0; i < adDetailArr.length(); i++) {
							String adDetailItem = adDetailArr.getString(i);
	
							if (TextUtils.isEmpty(adDetailItem)) {
								Logger.e("adDetailItem is empty");
								continue;
							}
	
							if (!adDetailItem.contains("|")) {
								Logger.e("adDetailItem do not contain split");
								continue;
							}
	
							// Each detail is a pipe-separated string of at least 8 fields:
							// channel, priority or rate, daily max, per-loop max, unit type, app
							// id, unit id and app key. The -1 limit keeps trailing empty fields,
							// so an empty app key still counts toward the 8. A non-numeric number
							// field throws and ends parsing of the whole response.
							String[] detailStrs = adDetailItem.split("\\|", -1);
	
							// 检验长度
							if (detailStrs.length < 8) {
								Logger.e("detailStrs lenght error: " + detailStrs.length);
								continue;
							}
	
							// 解析渠道类型
							ChannelType channelType = ChannelType.paresType(detailStrs[0]
									.trim());
	
							if (channelType == ChannelType.Null) {
								Logger.e("channelType is null");
								continue;
							}
	
							// 解析类型
							PushType adType = PushType.Parse(Integer.parseInt(detailStrs[4].trim()));
	
							if (adType == PushType.Null) {
								Logger.e("pushType is null");
								continue;
							}
	
							// 添加渠道配置
							if (PushPoolManager.getPushChannelConfig(channelType) == null) {
								PushChannelItem channelItem = new PushChannelItem();
								channelItem.mChannel = channelType;
								channelItem.mAppId = detailStrs[5].trim();
								if (detailStrs.length >= 8) {
									channelItem.mAppKey = detailStrs[7].trim();
								}
								PushPoolManager.addPushChannelConfig(channelItem);
							}
	
							PushItem adItem = new PushItem();
							adItem.mChannel = channelType;
							adItem.mPoolType = poolType;
							adItem.mUnitType = adType;
							adItem.mPriorityOrRate = Integer.parseInt(detailStrs[1].trim());
							adItem.mUnitId = detailStrs[6].trim();
							adItem.mUnitMaxTimeOneDay = Integer.parseInt(detailStrs[2].trim());
							adItem.mUnitMaxTimeOneLoop = Integer.parseInt(detailStrs[3].trim());
	
							// 添加单元
							PushPoolManager.addPushItem(poolType, adItem);
	
							if (!PushController.isPushItemHasPlayTimeToday(adItem)) {
								Logger.e(adItem + "   ==>已经没有播放的次数了, 不添加到缓存池");
								continue;
							}
	
							ArrayList<PushItem> units = null;
							if (map.containsKey(adItem.mPoolType)) {
								units = map.get(adItem.mPoolType);
							} else {
								units = new ArrayList<PushItem>();
								map.put(adItem.mPoolType, units);
							}
							
							units.add(adItem);
						}
						
						
						for (final PushType key: map.keySet()) {
							ArrayList<PushItem> units = map.get(key);
							
							// In rate mode, items sort from highest to lowest value. In order
							// mode, they sort from lowest to highest. For values 5, 1, 3, the
							// results are 5, 3, 1 and 1, 3, 5. LoaderManager receives them in that
							// order.
							Collections.sort(units, new Comparator<PushItem>() {
	
								@Override
								public int compare(PushItem oldItem, PushItem newItem) {
									int priority1 = oldItem.mPriorityOrRate;
									int priority2 = newItem.mPriorityOrRate;
	
									// 按照概率排序
									if (popType == PopType.概率) {
										return priority2 - priority1;
									} else { // 按照优先级排序
										return priority1 - priority2;
									}
								}
	
							});
	
							for (int i = 0; i < units.size(); i++) {
								// 将广告设置到列表
								LoaderManager.addUnitItem(units.get(i));
							}
						}
						
						
						if (poolType == PushType.AD) {
							// ad_cd is given in seconds and stored in milliseconds, for example 30
							// becomes 30000.
							int ad_cd = jsObj.optInt("ad_cd", 0);
							PushController.setVideoRevert2ADCDTime(ad_cd * 1000);
						}
					}
	
					getHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
				} catch (Exception error) {
					// Any parse error skips MSG_DATA_COMPLETED. Units added before the error stay
					// in the pools.
					Logger.e("parse error");
					Logger.printStackTrace(error);
				}
			} while (false);
		} finally {
			// Runs on every exit, including break and exceptions, so a later loadNetData can run.
			isLoadingData = false;
		}
	}
	
	
	private Handler mHandler = null;
	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		if (mHandler != null) {
			return mHandler;
		}
		
		// Created on first use and bound to the main looper, so every message below runs on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				PushAdConfig config = null;
				if (msg.obj instanceof PushAdConfig) {
					config = (PushAdConfig) msg.obj;
				}
				
				switch (msg.what) {
				case MSG_PLAY: { // 播放
					// 展示广告
					displayAd((PushAdConfig) msg.obj);
					break;
				}
				case MSG_PLAY_SKIP: { // 跳过播放
					// Result messages need both a stored config and a callback. Without them, the
					// handler returns without notifying anyone.
					if (config != null && config.callback != null) {
						Logger.d("播放跳过");
						config.callback.OnSkip(config.realAdType.value);
					} else {
						return;
					}
					break;
				}
				case MSG_PLAY_FAILED: { // 播放失败
					if (config != null && config.callback != null) {
						Logger.d("播放失败");
						config.callback.OnFail(config.realAdType.value);
					} else {
						return;
					}
					break;
				}
				case MSG_PLAY_SUCCESS: { // 播放成功
					if (config != null && config.callback != null) {
						// 成功后记录当天播放次数
						PushController.addPlaySuccessTimesToDay(config.position, config.mItem);
						Logger.d("播放成功 >>" + config.realAdType);
						config.callback.OnSuccess(config.realAdType.value);
					} else {
						return;
					}
					break;
				}
				case MSG_PLAY_MAX_LIMIT: { // 播放已经达到最大次数
					if (config != null && config.callback != null) {
						config.callback.OnLimit(config.realAdType.value);
					} else {
						return;
					}
					break;
				}
					
				case MSG_DATA_COMPLETED: { // 数据来了,初始化
					// Loaders start only after a full parse, then an initial show request for
					// position 0 is made.
					LoaderManager.startInit();
					// 广告数据来了
					AdSDKApi.Show(0, null);
					break;
				}

				case MSG_SHOW_TOAST: {
					Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		return mHandler;
		
	}
}
