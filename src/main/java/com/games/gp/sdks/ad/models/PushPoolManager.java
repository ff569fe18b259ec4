/*
 * Holds the ad pools in static maps and chooses which push item to show. Config loading fills the
 * maps through the add and set methods. findNextPushItem keeps only items passing validatePushItem
 * (plays left today per PushController and the channel reporting ready), may narrow them to one
 * channel, and picks by the pop mode set for the push type. The other check and find methods
 * answer narrower questions over the same maps, such as which unit ids may still load or whether
 * any item is ready. No method here removes entries, so repeated adds accumulate.
 */
package com.games.gp.sdks.ad.models;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class PushPoolManager {
	
	/**
	 * Pop mode per push type; a type absent from this map uses sequential mode (顺序).
	 */
	private static HashMap<PushType, PopType> mPopTypes = new HashMap<>();
	private static HashMap<ChannelType, PushChannelItem> mChannelConfig = new HashMap<>();
	/**
	 * Items per push type in insertion order, which sequential mode uses to break ties between
	 * equal priorities.
	 */
	private static HashMap<PushType, ArrayList<PushItem>> mPushItemsByPushType = new HashMap<>();
	/**
	 * Keyed by position, so a second config for the same position replaces the first.
	 */
	private static HashMap<Integer, ADAdvanceConfig> mAdvanceList = new HashMap<>();
	
	/**
	 * A later config for the same channel replaces the earlier one.
	 */
	public static void addPushChannelConfig(PushChannelItem channelItem){
		mChannelConfig.put(channelItem.mChannel, channelItem);
	}
	
	public static PushChannelItem getPushChannelConfig(ChannelType type){
		if (!mChannelConfig.containsKey(type)) {
			return null;
		}
		return mChannelConfig.get(type);
	}
	
	public static void addPushItem(PushType pushType, PushItem pushItem){
		if (pushItem == null) {
			return;
		}
		
		if (!mPushItemsByPushType.containsKey(pushType)) {
			mPushItemsByPushType.put(pushType, new ArrayList<PushItem>());
		}
		
		mPushItemsByPushType.get(pushType).add(pushItem);
	}

	/**
	 * Scans every push-type list, not just one. It keeps unit ids for the given channel and unit
	 * type that are non-empty, not yet listed and still have plays today; an empty list means
	 * nothing qualifies.
	 */
	public static ArrayList<String> findUnits(ChannelType channel, PushType type){
		ArrayList<String> channelOfType = new ArrayList<>();
		Iterator<PushType> iter = mPushItemsByPushType.keySet().iterator();
		if (iter == null) {
			return null;
		}
		
		while(iter.hasNext()){
			ArrayList<PushItem> pushItems = mPushItemsByPushType.get(iter.next());
			
			
			if (pushItems == null || pushItems.size() == 0) {
				continue;
			}
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				if (pushItem.mChannel != channel) {
					continue;
				}
				if (pushItem.mUnitType != type) {
					continue;
				}
				if (TextUtils.isEmpty(pushItem.mUnitId)) {
					continue;
				}
				if (channelOfType.contains(pushItem.mUnitId)) {
					continue;
				}
				
				if (!PushController.isPushItemHasPlayTimeToday(pushItem)) {
					continue;
				}
				
				channelOfType.add(pushItem.mUnitId);
			}
		}
		
		return channelOfType;
	}

	/**
	 * Returns the first item in map iteration order that matches channel, unit type and unit id,
	 * or null; daily limits and readiness are not checked.
	 */
	public static PushItem findPushItemByUnit(ChannelType channel, PushType type, String unitId){
		Iterator<PushType> iter = mPushItemsByPushType.keySet().iterator();
		if (iter == null) {
			return null;
		}

		while(iter.hasNext()){
			ArrayList<PushItem> pushItems = mPushItemsByPushType.get(iter.next());

			if (pushItems == null || pushItems.size() == 0) {
				continue;
			}
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				if (pushItem.mChannel != channel) {
					continue;
				}
				if (pushItem.mUnitType != type) {
					continue;
				}
				if (pushItem.mUnitId.equals(unitId)) {
					return pushItem;
				}
			}
		}

		return null;
	}



	public static void addAdvanceConfig(ADAdvanceConfig config){
		mAdvanceList.put(config.position, config);
	}

	public static ADAdvanceConfig findAdvanceConfig(int position){
		if (mAdvanceList == null) {
			return ADAdvanceConfig.NOT_FOUND;
		}
		if (!mAdvanceList.containsKey(position)) {
			return ADAdvanceConfig.NOT_FOUND;
		}
		ADAdvanceConfig advanceConfig = mAdvanceList.get(position);
		if (advanceConfig == null) {
			return ADAdvanceConfig.NOT_FOUND;
		}
		return advanceConfig;
	}

	/**
	 * AD takes positive positions and Video negative ones, so position 0 is never returned; any
	 * other type gives null.
	 */
	public static ArrayList<Integer> findAllAdvancePos(PushType type) {
		if (mAdvanceList == null) {
			return null;
		}
		if (type != PushType.Video && type != PushType.AD) {
			return null;
		}
		Iterator<Integer> iter = mAdvanceList.keySet().iterator();
		ArrayList<Integer> result = new ArrayList<>();
		while(iter.hasNext()){
			int pos = iter.next();

			if (type == PushType.AD && pos > 0 || (type == PushType.Video && pos < 0)) {
				result.add(pos);
			}

		}
		return result;
	}
	
	
	/**
	 * 按弹出模式查找下一个可播放的PushItem
	 */
	public static PushSelectResult findNextPushItem(PushType type, ChannelType channel){
		PushSelectResult result = new PushSelectResult();
		result.hasData = false;
		result.isLimit = false;
		
		if (mPushItemsByPushType.containsKey(type)) {
			//获取该类型列表
			ArrayList<PushItem> pushItems = mPushItemsByPushType.get(type);
			if (pushItems != null && pushItems.size() != 0) {
				// hasData is true whenever the type has at least one item, even when nothing ends
				// up picked.
				result.hasData = true;
				// This loop only logs each item's readiness; the pick below runs the same checks
				// again.
				for (int i = 0; i < pushItems.size(); i++) {
					PushItem pushItem = pushItems.get(i);
					boolean isReady = validatePushItem(pushItem);
					if (!isReady) {
						Logger.e("["+ channel+", " +type+"]  [" + pushItem + "] NotReady...");
					}else{
						Logger.e("["+ channel+", " +type+"]  [" + pushItem + "] IsReady...");
					}
				}

				// Narrowing to the requested channel is only a preference: if no item uses that
				// channel, the whole type list is kept.
				if (channel != ChannelType.Null) {
					ArrayList<PushItem> searchResult = new ArrayList<>();
					for (int i = 0; i < pushItems.size(); i++) {
						PushItem pushItem = pushItems.get(i);
						if (pushItem.mChannel == channel) {
							searchResult.add(pushItem);
						}
					}

					if (searchResult.size() > 0) {
						pushItems = searchResult;
					}else{
						Logger.e("["+ channel+"] 没有可以播放的广告");
					}
				}
				
				// A type with no pop mode set takes the sequential branch through getPopType's
				// default.
				switch (getPopType(type)) {
				case 概率:

					result.mPushItem = findNextPushItemRate(pushItems);
					break;
				case 顺序:
					result.mPushItem = findNextPushItemQueue(pushItems);
					break;
				}
				
				if (result.mPushItem == null) {
					// isLimit separates "daily caps used up" from "nothing loaded yet": it is true
					// only when no item of the type has plays left today.
					result.isLimit = !checkTodayHasAdToPlayForType(type);
				}
			}
		}
		Logger.e("["+ channel + ", " + type + "] "+ "条件的查找结果为 [hasData=" + result.hasData + ", isLimit="+ result.isLimit + ", pushItem=" + result.mPushItem + "]");
		return result;
	}
	
	/**
	 * 顺序模式逻辑
	 */
	private static PushItem findNextPushItemQueue(ArrayList<PushItem> pushItems){
		// May hold the same priority several times; after sorting, only the smallest one is used.
		ArrayList<Integer> priorities = new ArrayList<Integer>();
		HashMap<Integer, ArrayList<PushItem>> tempItems = new HashMap<Integer, ArrayList<PushItem>>();
		
		boolean hasValidItem = false;
		
		//查找FT
		for (int i = 0; i < pushItems.size(); i++) {
			PushItem pushItem = pushItems.get(i);
			//检查限制条件
			if (!validatePushItem(pushItem)) {
				continue;
			}else{
				// hasValidItem guards the reset: if no item is both under its daily cap and ready,
				// no new loop starts and null is returned.
				hasValidItem = true;
			}
			
			//是否在本轮播放限制次数内
			if (pushItem.mCurrentOneLoopTime < pushItem.mUnitMaxTimeOneLoop) {
				priorities.add(pushItem.mPriorityOrRate);
				if (!tempItems.containsKey(pushItem.mPriorityOrRate)) {
					tempItems.put(pushItem.mPriorityOrRate, new ArrayList<PushItem>());
				}
				tempItems.get(pushItem.mPriorityOrRate).add(pushItem);
			}
		}
		
		//如果所有的FT都判断完后，FT列表依旧为空，判断是否需要重置轮循
		if (priorities.size() == 0 && hasValidItem) {
			Logger.e("[重置循环次数]");
			// Every item gets tryNewLoop, including ones that failed validation, and then the list
			// is rebuilt with the same checks.
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				if (pushItem != null) {
					pushItem.tryNewLoop();
				}
			}
			
			//重新获取FT列表
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				
				if (!validatePushItem(pushItem)) {
					continue;
				}
				
				if (pushItem.mCurrentOneLoopTime < pushItem.mUnitMaxTimeOneLoop) {
					priorities.add(pushItem.mPriorityOrRate);
					if (!tempItems.containsKey(pushItem.mPriorityOrRate)) {
						tempItems.put(pushItem.mPriorityOrRate, new ArrayList<PushItem>());
					}
					tempItems.get(pushItem.mPriorityOrRate).add(pushItem);
				}
			}
		}
		PushItem result = null;
		if (priorities.size() > 0) {
			// The smallest mPriorityOrRate wins, and among equal priorities the earliest item in
			// list order wins. With A at priority 2 and B then C at priority 1, all still inside
			// their loop, B is chosen.
			Collections.sort(priorities);
			ArrayList<PushItem> tempList = tempItems.get(priorities.get(0));
			result = tempList.get(0);
		}
		
		return result;
	}
	
	/**
	 * 概率模式逻辑
	 */
	private static PushItem findNextPushItemRate(ArrayList<PushItem> pushItems){
		int totalRange = 0;
		ArrayList<PushItem> tempItems = new ArrayList<>();
		PushItem result = null;
		
		//查找有效项并获取分布值
		for (int i = 0; i < pushItems.size(); i++) {
			PushItem pushItem = pushItems.get(i);
			
			if (!validatePushItem(pushItem)) {
				continue;
			}
			
			// mPriorityOrRate acts as a weight here; an item with weight 0 is counted as valid but
			// can never be drawn.
			totalRange += pushItem.mPriorityOrRate;
			tempItems.add(pushItem);
		}

		// No valid item, or only zero weights, yields null.
		if (totalRange <= 0) {
			return null;
		}
		
		//进行随机数运算
		int randomNumber = new Random().nextInt(totalRange);
		// Shifting nextInt's 0..total-1 to 1..total makes each item win as many values as its
		// weight. With weights 3 and 1, draws 1 to 3 pick the first item and 4 picks the second, a
		// 75/25 split.
		randomNumber++;
		
		totalRange = 0;
		for (int i = 0; i < tempItems.size(); i++) {
			PushItem item = tempItems.get(i);
			totalRange += item.mPriorityOrRate;
			
			if (totalRange >= randomNumber) {
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	public static PopType getPopType(PushType type){
		if (!mPopTypes.containsKey(type)) {
			return PopType.顺序;
		}
		
		return mPopTypes.get(type);
	}
	
	public static void setPopType(PushType type, PopType popType){
		mPopTypes.put(type, popType);
	}
	
	/**
	 * True as soon as one item of the type has plays left today; channel readiness is not checked.
	 */
	public static boolean checkTodayHasAdToPlayForType(PushType type){
		if (!mPushItemsByPushType.containsKey(type)) {
			return false;
		}
		
		ArrayList<PushItem> pushItems = mPushItemsByPushType.get(type);
		if (pushItems == null || pushItems.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < pushItems.size(); i++) {
			PushItem item = pushItems.get(i);
			if (PushController.isPushItemHasPlayTimeToday(item)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Asks each item's channel whether it is ready, without looking at daily play counts.
	 */
	public static boolean checkIsPushTypeHasReady(PushType type){
		if (type == PushType.Null) {
			return false;
		}
		
		if (!mPushItemsByPushType.containsKey(type)) {
			return false;
		}
		
		ArrayList<PushItem> pushItems = mPushItemsByPushType.get(type);
		if (pushItems == null || pushItems.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < pushItems.size(); i++) {
			PushItem pushItem = pushItems.get(i);
			BaseChannel channel = ChannelManager.getChannel(pushItem.mChannel);
			if (channel.isReady(pushItem)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the same readiness test as checkIsPushTypeHasReady but collects every ready item. It
	 * gives null for Null or an unknown type and an empty list when none is ready.
	 */
	public static ArrayList<PushItem> getReadysChannel(PushType type){
		if (type == PushType.Null) {
			return null;
		}
		
		if (!mPushItemsByPushType.containsKey(type)) {
			return null;
		}
		
		ArrayList<PushItem> source = mPushItemsByPushType.get(type);
		if (source == null || source.size() == 0) {
			return null;
		}
		
		ArrayList<PushItem> result = new ArrayList<>();
		
		for (int i = 0; i < source.size(); i++) {
			PushItem pushItem = source.get(i);
			BaseChannel channel = ChannelManager.getChannel(pushItem.mChannel);
			if (channel.isReady(pushItem)) {
				result.add(pushItem);
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the full validatePushItem test, so the channel must have an item of this type that is
	 * both under its daily cap and loaded.
	 */
	public static boolean checkChannelCanPlay(ChannelType channel, PushType type){
		if (channel == ChannelType.Null) {
			return false;
		}
		if (type == PushType.Null) {
			return false;
		}
		
		if (!mPushItemsByPushType.containsKey(type)) {
			return false;
		}
		
		ArrayList<PushItem> source = mPushItemsByPushType.get(type);
		if (source == null || source.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < source.size(); i++) {
			PushItem pushItem = source.get(i);
			if (channel == pushItem.mChannel) {
				if (validatePushItem(pushItem)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Allows loading one unit only when the channel supports the type, its parameters validate,
	 * and some item with the same channel, type and unit id still has plays today. The search
	 * covers all push-type lists. item.mUnitId must be non-null, since equals is called on it.
	 */
	public static boolean checkCanLoadUnit(PushItem item)
	{
		ChannelType channel = item.mChannel;
		PushType type = item.mUnitType;
		String unitId = item.mUnitId;

		if (channel == ChannelType.Null) {
			return false;
		}
		if (type == PushType.Null) {
			return false;
		}

        BaseChannel baseChannel = ChannelManager.getChannel(channel);
        if (!baseChannel.hasAdType(type)) {
            return false;
        }

        if (!baseChannel.validateParam(type)) {
            return false;
        }

		Iterator<PushType> iter = mPushItemsByPushType.keySet().iterator();
		if (iter == null) {
			return false;
		}
		while (iter.hasNext()) {
			ArrayList<PushItem> pushItems = mPushItemsByPushType.get(iter.next());

			if (pushItems == null || pushItems.size() == 0) {
				continue;
			}
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				if (pushItem.mChannel != channel) {
					continue;
				}
				if (pushItem.mUnitType != type) {
					continue;
				}
				if (!unitId.equals(pushItem.mUnitId)) {
					continue;
				}

				if (PushController.isPushItemHasPlayTimeToday(pushItem)) {
					return true;
				}
			}
		}
		Logger.e(channel + ", " + type + " 没有可播放的次数，不继续加载");
		return false;
	}
	
	/**
	 * Works like checkCanLoadUnit but for any unit of the channel and type; a matching Banner item
	 * passes at once, without the daily cap.
	 */
	public static boolean checkCanLoadChannelType(ChannelType channel, PushType type){
		if (channel == ChannelType.Null) {
			return false;
		}
		if (type == PushType.Null) {
			return false;
		}

		BaseChannel baseChannel = ChannelManager.getChannel(channel);
		if (!baseChannel.hasAdType(type)) {
			Logger.e("[" + channel + ", " + type + "] no this type config");
			return false;
		}

		if (!baseChannel.validateParam(type)) {
			Logger.e("[" + channel + ", " + type + "] 参数不对");
			return false;
		}
		
		Iterator<PushType> iter = mPushItemsByPushType.keySet().iterator();
		if (iter == null) {
			return false;
		}
		while(iter.hasNext()){
			ArrayList<PushItem> pushItems = mPushItemsByPushType.get(iter.next());
			
			
			if (pushItems == null || pushItems.size() == 0) {
				continue;
			}
			for (int i = 0; i < pushItems.size(); i++) {
				PushItem pushItem = pushItems.get(i);
				if (pushItem.mChannel != channel) {
					continue;
				}
				if (pushItem.mUnitType != type) {
					continue;
				}
				
				//Banner不判定日限制
				if (pushItem.mUnitType == PushType.Banner) {
					return true;
				}
				
				if (PushController.isPushItemHasPlayTimeToday(pushItem)) {
					return true;
				}else{
					Logger.e("[" + channel +", " + type + "] 今日次数已用尽");
				}
			}
		}
		Logger.e(channel + ", " + type + " 没有可播放的次数，跳过");
		return false;
	}

	/**
	 * PushType.Null asks whether any pool has been registered at all.
	 */
	public static boolean checkHasData(PushType type){
		if (type == PushType.Null) {
			return !mPushItemsByPushType.isEmpty();
		}

		if (!mPushItemsByPushType.containsKey(type)) {
			return false;
		}

		ArrayList<PushItem> pushItems = mPushItemsByPushType.get(type);
		if (pushItems == null || pushItems.size() == 0) {
			return false;
		}

		return true;
	}
	
	/**
	 * The daily cap is checked before channel readiness, so an item out of plays is rejected
	 * without asking its channel.
	 */
	private static boolean validatePushItem(PushItem item){
		if (item == null) {
			return false;
		}
		
		//检查次数限制
		if(!PushController.isPushItemHasPlayTimeToday(item)){
			return false;
		}
		
		//检查是否加载成功
		BaseChannel channelInstance = ChannelManager.getChannel(item.mChannel);
		if (!channelInstance.isReady(item)) {
			return false;
		}
		
		return true;
	}

}
