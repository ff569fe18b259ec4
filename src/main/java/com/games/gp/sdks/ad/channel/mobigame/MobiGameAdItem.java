package com.games.gp.sdks.ad.channel.mobigame;

/**
 * One image ad of the gmg channel, built from a gmgadissue entry that is not a video.
 */
public class MobiGameAdItem {
	/**
	 * Both strings default to "" rather than null.
	 */
	public String imageUrl = "";//image URL
	public String value = "";//tap target: an http/www link or a package name
	public boolean isGameToShow = false;
	public boolean isImageLoaded = false;//image downloaded
	public boolean needTryLoadImage = true;//cleared when a download fails

	@Override
	public String toString() {
		// isGameToShow and needTryLoadImage are left out of this text.
		return "imageUrl:" + imageUrl + " value:" + value + " isImageLoaded:" + isImageLoaded;
	}
}
