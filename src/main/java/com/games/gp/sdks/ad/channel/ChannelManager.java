/*
 * Maps a ChannelType to its channel instance through ChannelType.Manager().
 */
package com.games.gp.sdks.ad.channel;

public class ChannelManager {
	
	public static BaseChannel getChannel(ChannelType channel) {
		return channel.Manager();
	}
	
}
