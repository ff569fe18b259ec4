package com.games.gp.sdks.ad.models;

/**
 * Outcome of the checks made before an ad is shown; each one leads to exactly one callback.
 */
public enum FilterFlag {
	/**
	 * Only this value lets the ad show; every other one names why it was held back.
	 */
	可以展示广告,
	VIP用户,
	缺少高级选项配置,
	达到播放上限,
	在CD等待中,
	概率跳过,
	无广告配置数据,
	没有准备好的广告,
	有同类型广告在播放中
}
