/*
 * Reports ad lifecycle events: channel initialisation, display, play results and missing ads.
 * Server reports go through ADNet on a new thread for each call, so callers are not blocked by
 * network I/O. Play results are also sent as success or failure events to the Firebase and
 * Facebook analytics wrappers.
 */
package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.share.FacebookShareManager;

/**
 * 广告日志上报
 *
 */
public class AdLogManager {

	/**
	 * Maps the ad type to the event prefix. AD becomes "ScreenAd", and any type without a case
	 * uses its enum name.
	 */
	private static String getTypeName(PushType adType) {
		String adname = "";

		switch (adType) {
			case AD:
				adname = "ScreenAd";
				break;
			case Video:
				adname = "Video";
				break;
			case Banner:
				adname = "Banner";
				break;
			case Native:
				adname = "Native";
				break;
			default:
				adname = adType.name();
		}
		return adname;
	}

	/**
	 * 发送初始化广告日志。
	 * @param channel  渠道类型
	 * @param type     广告类型
	 */
	public static void sendStartADInitLog(final ChannelType channel, final PushType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Initialisation logs use position -1, since no ad slot is involved.
				ADNet.getInstance().SendAdResult(channel.getName(), type, -1, "init");
			}
		}).start();
	}

	/**
	 * 发送初始化广告结果日志
	 * @param channel
	 * @param type
	 * @param success
	 */
	public static void sendADInitResultLog(final ChannelType channel, final PushType type, final boolean success) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is sent as "init_success" or "init_fail".
				ADNet.getInstance().SendAdResult(channel.getName(), type, -1, "init" + "_" + (success ? "success" : "fail"));
			}
		}).start();
	}

	// 展示日志
	public static void sendADDisplayLog(final ChannelType channel, final PushType type, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ADNet.getInstance().SendAdResult(channel.getName(), type, position, getTypeName(type));
			}
		}).start();
	}

	/**
	 * 发送广告播放结果日志
	 * @param channel
	 * @param type
	 * @param position
	 * @param message
	 */
	public static void sendADPlayResultLog(final ChannelType channel, 
			final PushType type, 
			final int position, 
			final String message) {
		
		// 统计播放结果
		if (message != null && "1".equals(message.trim())) {
			// Only a message that trims to "1" counts as success. For example, " 1 " on a video
			// gives "VideoPlaySuccess", while null or any other text gives "VideoPlayFail".
			FirebaseAnalystics.Send(getTypeName(type) + "PlaySuccess", channel.getName());
			FacebookShareManager.sendEvent(getTypeName(type) + "PlaySuccess", channel.getName());
		} else {
			FirebaseAnalystics.Send(getTypeName(type) + "PlayFail", channel.getName());
			FacebookShareManager.sendEvent(getTypeName(type) + "PlayFail", channel.getName());
		}

		// 自身服务器
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null message is sent as the text "null".
				ADNet.getInstance().SendAdResult(channel.getName(), type, position, message == null ? "null" : message);
			}
		}).start();
		
	}

	/**
	 * 发送广告错误日志
	 * @param channel
	 * @param type
	 * @param message
	 */
	public static void sendADErrorLog(ChannelType channel, final PushType type, final String message) {
		// Errors are reported as play results at position 0, so they are counted as failures.
		sendADPlayResultLog(channel, type, 0, message);
	}


	// 发送没广告的日志
	public static void sendNotAdLog(final String _channelType, final int position, final String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Takes the channel name as a plain string and sends type Null, because no ad unit
				// is involved.
				ADNet.getInstance().SendAdResult(_channelType, PushType.Null, position, message);
			}
		}).start();
	}

}
