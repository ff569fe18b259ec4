/*
 * Adapts MobiGame to the BaseChannel contract as the gmg channel. doLoadUnit registers a MobiGame
 * listener for a video or full-screen unit and maps its callbacks onto BaseChannel's loaded,
 * no-fill, display, close, skip and completion events for that PushItem. MobiGame keeps one
 * listener per kind, so each load replaces the previous one and callbacks reach the latest item.
 * Showing and readiness checks are handed on to MobiGame.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

public class MobiGameManager extends BaseChannel
{
	private static MobiGameManager Instance = new MobiGameManager();
	private MobiGameManager() {}
	public static MobiGameManager getInstance()
	{
		return Instance;
	}

	/**
	 * Returns false for any unit type other than Video or AD, so the base class can treat it as
	 * unsupported.
	 */
	@Override
	protected boolean doLoadUnit(final PushItem item)
	{
		switch(item.mUnitType)
		{
			case Video:
			{
				createVideo(item);
				break;
			}
			case AD:
			{
				createScreen(item);
				break;
			}
			default:
				return false;
		}

		return true;
	}


	private void createScreen(final PushItem item)
	{
		MobiGame.InitAd(GPSDK.staIshorizontal, new MobiGame.MobiAdListener() {
			@Override
			public void OnAdReady() {

				onAdLoaded(item);
			}

			@Override
			public void OnAdFail(String error) {
				onAdLoadFail(item,error);
			}

			@Override
			public void OnNoFill() {
				onAdNoFill(item);

			}

			@Override
			public void OnAdStart() {
				onAdDisplay(item);
			}

			@Override
			public void OnAdClose() {
				// Closing a full-screen ad also counts as completion, since it has no separate end
				// event.
				MobiGameManager.super.onAdClose(item);
				onAdCompletion(item);
			}

			@Override
			public void OnAdClick() {

			}

			@Override
			public void ImageNotLoaded() {

			}
		});
	}

	private void createVideo(final PushItem item)
	{
		printLog(PushType.Video, " 尝试加载[]");
		MobiGame.InitVideo(GPSDK.staIshorizontal, new MobiGame.MobiVideoListener() {
			@Override
			public void OnVideoReady() {
				onAdLoaded(item);
			}

			@Override
			public void OnVideoFail(String error) {
				onAdLoadFail(item,error);
			}

			@Override
			public void OnNoFill() {
				onAdNoFill(item);
			}

			@Override
			public void OnVideoStart() {
				onAdDisplay(item);
			}

			@Override
			public void OnVideoClose() {
				onAdClose(item);
			}

			@Override
			public void OnVideoClick() {

			}

			@Override
			public void OnVideoEnd(boolean isSkip) {
				// The video activity reports whether it was skipped; a skip and a full watch lead
				// to different base events.
				if(isSkip)
				{
					onAdSkip(item);
				}
				else
				{
					onAdCompletion(item);
				}
			}
		});
	}
	
	
	@Override
	public void showAd(int nPriority,PushItem item)
	{
		super.showAd(nPriority,item);
		MobiGame.ShowAd();
	}

	@Override
	public void showVideo(int nPriority,PushItem item)
	{
		super.showVideo(nPriority,item);
		MobiGame.ShowVideo();
	}

	/**
	 * Empty because MobiGame needs no setup; fetching starts in doLoadUnit.
	 */
	@Override
	protected void doInitSDK()
	{
		
	}
	
	@Override
	public void reloadAd(PushItem item)
	{
		
	}

	@Override
	public ChannelType getChannel()
	{
		return ChannelType.gmg;
	}

	@Override
	public boolean hasAdType(PushType type) 
	{
		switch(type)
		{
		case Video:
		case AD:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean isReady(PushItem item)
	{
		switch(item.mUnitType)
		{
		case Video:
		{
			return MobiGame.IsVideoReady();
		}
		case AD:
		{
			return MobiGame.IsAdReady();
		}
		default:
			return false;
		}
	}

	/**
	 * Always true: this channel takes no configuration parameters.
	 */
	@Override
	public boolean validateParam(PushType type) {
		return true;
	}
}
