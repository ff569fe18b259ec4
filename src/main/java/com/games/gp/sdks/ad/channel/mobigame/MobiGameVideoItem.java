/*
 * Holds one ad video entry: its remote video, image and click-target addresses, local cache paths,
 * orientation and a load-attempt counter. Parse builds an entry from a JSON object and returns
 * null if any of the three addresses is missing or empty, or if reading throws, so callers get
 * either a complete entry or nothing.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

public class MobiGameVideoItem {
	public int id;
	public String videoUrl;//视频地址
	public String imageUrl;//图片地址
	public String linkPath;//点击后的跳转地址

	public String localVideoPath;//本地缓存视频路径
	public String localVideoImagePath;//本地缓存图片路径
	public boolean isVideoLandscape;
	int tryLoadTimes ;
	/**
	 * Every string starts empty rather than null, so the "".equals checks and string concatenation
	 * in toString work before anything is assigned.
	 */
	public MobiGameVideoItem(){
		videoUrl = "";
		imageUrl = "";
		linkPath = "";
		localVideoPath = "";
		localVideoImagePath = "";
		tryLoadTimes = 0;
		
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("videoUrl:" + videoUrl);
		sb.append("imageUrl:" + imageUrl);
		sb.append("linkPath:" + linkPath);
		sb.append("localVideoPath:" + localVideoPath);
		sb.append("localVideoImagePath:" + localVideoImagePath);
		return sb.toString();
	}
	
	public static MobiGameVideoItem Parse(JSONObject jo){
		MobiGameVideoItem item = new MobiGameVideoItem();
		try{
			item.id = JsonUtils.GetInt(jo, "id", 0);
			// Orientation is not read from the JSON; each parsed entry takes the SDK-wide
			// horizontal flag as it stands at parse time.
			item.isVideoLandscape = GPSDK.staIshorizontal;
			item.videoUrl = JsonUtils.GetString(jo, "video_link", "");
			item.imageUrl = JsonUtils.GetString(jo, "image", "");
			item.linkPath = JsonUtils.GetString(jo, "issue_link", "");
			
			if("".equals(item.videoUrl) || "".equals(item.imageUrl) || "".equals(item.linkPath)){
				return null;
			}
			
		}catch(Exception e){
			Logger.printStackTrace(e);
			return null;
		}
		return item;
	}
}
