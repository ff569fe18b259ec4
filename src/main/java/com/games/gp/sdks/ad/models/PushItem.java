package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.share.OnResultListener;

/**
 * One ad unit of a pool, built from an ad_detail line
 * "channel|priorityOrRate|maxPerDay|maxPerLoop|unitType|appId|unitId|appKey".
 */
public class PushItem {
	public ChannelType mChannel = ChannelType.Null;
	public PushType mPoolType = PushType.Null;//type of the pool holding the unit
	public PushType mUnitType = PushType.Null;//type of the unit itself
	public int mPriorityOrRate;//priority in 顺序 mode, weight in 概率 mode
	public String mUnitId = "";
	public int mUnitMaxTimeOneDay;//plays allowed per day
	public int mUnitMaxTimeOneLoop;//plays allowed per loop
	public int mCurrentOneLoopTime = 0;//plays in the current loop
	public int mCurrentLoopCount = 0;//times shown by banner rotation
	public boolean playCompleteFlags = false;
	public OnResultListener mInitCallback = null;
	public UnitLoadStatus mLoadStatus = UnitLoadStatus.NONE;

	/**
	 * Starts a new loop: the item may play mUnitMaxTimeOneLoop times again.
	 */
	public void tryNewLoop() {
		// Only the loop count resets; mCurrentLoopCount, the load status and the per-day limit
		// stay as they are.
		mCurrentOneLoopTime = 0;
	}

	@Override
	public String toString() {
		// Loop progress prints as played/allowed, e.g. "loop=1/3" after one play of three.
		return mChannel + ", pool=" + mPoolType + ", unit=" + mUnitType + ", id=" + mUnitId
				+ ", priority=" + mPriorityOrRate + ", day=" + mUnitMaxTimeOneDay
				+ ", loop=" + mCurrentOneLoopTime + "/" + mUnitMaxTimeOneLoop + ", status=" + mLoadStatus;
	}
}
