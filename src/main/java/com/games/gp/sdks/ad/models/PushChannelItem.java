package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * Credentials of one ad channel, taken from the first ad_detail line of that channel.
 */
public class PushChannelItem {
	/**
	 * Defaults are Null and empty strings, so an unfilled item prints as "[Null, appId=,
	 * appKey=]".
	 */
	public ChannelType mChannel = ChannelType.Null;
	public String mAppId = "";
	public String mAppKey = "";

	@Override
	public String toString() {
		return "[" + mChannel + ", appId=" + mAppId + ", appKey=" + mAppKey + "]";
	}
}
