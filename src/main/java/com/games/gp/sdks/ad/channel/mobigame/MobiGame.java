/*
 * Keeps a static pool of image ads and video ads fetched from the ad server, downloads their files
 * in the background, and tells listeners when one is ready or when none exist. InitAd and
 * InitVideo store a listener and then either start LoadData or post a load step to a main-thread
 * Handler. LoadData turns the response into items through ParseAd and ParseVideo, which post
 * MSG_LOAD_IMAGE or MSG_LOAD_VIDEO. Each such message runs LoadNextImage or LoadNextVideo, which
 * fetches one item on a new thread and posts the same message again, so files load one at a time
 * until no candidate is left. LoadGameInfo separately fetches promoted-game data for AdSDKApi,
 * retrying each minute while offline or on an empty reply.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.SynFileDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobiGame {

	/**
	 * Shared by ParseAd (cache check) and LoadNextImage (download); InitVideo recreates it if it
	 * is null.
	 */
	private static ImageDownloader downloader = new ImageDownloader(Global.gameContext);
	/**
	 * Set once the first OnAdReady has been sent; nothing in this class resets it, so the ready
	 * callback fires at most once per process.
	 */
	private static  boolean hasNotifyAdReady ;
	private static MobiAdListener mAdListener ;

	private static boolean hasNotifyVideoReady;
	private static MobiVideoListener mVideoListener ;
	
	/**
	 * Replaced wholesale by ParseAd; items whose link package is installed are skipped both here
	 * and at every selection.
	 */
	private static ArrayList<MobiGameAdItem> Ads = new ArrayList<MobiGameAdItem>();
	private static ArrayList<MobiGameVideoItem> Videos = new ArrayList<MobiGameVideoItem>();
	
	
	/**
	 * Guards LoadData so a second call returns while a request thread is running.
	 */
	private static boolean isLoading = false;
	/**
	 * True only after a response with a non-empty data array; it separates "still loading" (try
	 * again) from "server has nothing" (report no fill).
	 */
	private static boolean isAlreadyGetServerData = false;
	private static boolean isRequestGameInfo = false;
	private static boolean isAlreadyGetGMGData = false;
	
	
	/**
	 * Message codes posted to the Handler from GetHandler; worker threads use them to get back
	 * onto the main thread.
	 */
	private static final int MSG_DATA_NO_FILL = 1;
	private static final int MSG_LOAD_IMAGE = 2;
	private static final int MSG_RELOAD_DATA = 3;
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_GAME_INFO = 5;
	
	/**
	 * Counts LoadData retries after a failed fetch; capped at 3 and not reset here, so at most
	 * three automatic retries per process.
	 */
	private static int ReloadTimes = 0;
	
	private static Handler mHandler = null;

	/**
	 * With no ads yet, reports no fill if the server already answered, else starts a fetch; with
	 * ads present, it starts the image loop unless a step is already queued.
	 */
	public static void InitAd(boolean isHorizontal, MobiAdListener listener) {
		mAdListener = listener;
		if (Ads == null || Ads.size() == 0) {
			if (isAlreadyGetServerData) {
				if (mAdListener != null) {
					mAdListener.OnNoFill();
				}
			} else {
				LoadData();
			}
		} else {
			if (!GetHandler().hasMessages(MSG_LOAD_IMAGE)) {
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
			}
		}
	}

	/**
	 * Same decision as InitAd, for the video list and MSG_LOAD_VIDEO.
	 */
	public static void InitVideo(boolean isHorizontal, MobiVideoListener listener) {
		mVideoListener = listener;
		if (downloader == null) {
			downloader = new ImageDownloader(Global.gameContext);
		}
		if (Videos == null || Videos.size() == 0) {
			if (isAlreadyGetServerData) {
				if (mVideoListener != null) {
					mVideoListener.OnNoFill();
				}
			} else {
				LoadData();
			}
		} else {
			if (!GetHandler().hasMessages(MSG_LOAD_VIDEO)) {
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
		}
	}



	public static MobiVideoListener GetVideoListener() {
		return mVideoListener;
	}
	public static boolean IsVideoReady() {
		return GetItemByVideoStatus(true) != null;
	}

	/**
	 * Optimistic: true while the server has not answered yet, so a caller may still try to show.
	 */
	public static boolean CanShowVideo() {
		if (Videos.size() > 0) {
			return true;
		} else {
			return !isAlreadyGetServerData;
		}
	}

	/**
	 * Shows a random fully downloaded video; without one, it reports no fill or a
	 * fetch-in-progress failure only when the list is empty.
	 */
	public static void ShowVideo() {
		MobiGameVideoItem item = GetItemByVideoStatus(true);
		if (item == null) {

			if (Videos.size() == 0) {
				// 服务器无数据
				if (isAlreadyGetServerData) {
					if (mVideoListener != null) {
						mVideoListener.OnNoFill();
					}
				} else {
					// 服务器数据加载时未结束，
					LoadData();
					if (mVideoListener != null) {
						mVideoListener.OnVideoFail("未获取服务器数据");
					}
				}
			}
		} else {
			// MobiVideoActivity gets the local file paths and the link through extras; the paths
			// were written by GetItemByVideoStatus.
			Bundle bundle = new Bundle();
			bundle.putString("video_path",item.localVideoPath);
			bundle.putString("img_path",item.localVideoImagePath);
			bundle.putString("link_path",item.linkPath);
			bundle.putBoolean("orientation", GPSDK.staIshorizontal);
			Context context = AdSDKApi.GetContext();
			Intent intent = new Intent(context,MobiVideoActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}



	// 链接以包名结尾时，取最后一段作为包名
	private static boolean isIntalledByUrl(String url) {
		// For an http value whose last path segment is a.b, the package checked is a.b; any other
		// value is used as the package name unchanged.
		String packageName = url;
		if (packageName.startsWith("http")) {
			int indexLast = packageName.lastIndexOf("/");
			packageName = packageName.substring(indexLast + 1);
		}
		if (Tools.isInstall(Global.gameContext, packageName)) {
			return true;
		} else {
			return false;
		}
	}

	// 获取能显示（或需要加载）的视频广告
	private static MobiGameVideoItem GetItemByVideoStatus(boolean boolLoaded) {
		// With boolLoaded true it collects videos whose folder, video.mp4 and image.png exist,
		// whose stored length matches and whose image decodes; with false it collects unfinished
		// items that have had fewer than 3 attempts; then it picks one at random.
		ArrayList<MobiGameVideoItem> list = new ArrayList<MobiGameVideoItem>();
		for (int i = 0; i < Videos.size(); i++) {
			MobiGameVideoItem item = Videos.get(i);
			if (item == null) {
				continue;
			}

			if (isIntalledByUrl(item.linkPath)) {
				continue;
			}
			boolean isLoaded = true;

			// The folder naming must match LoadNextVideo exactly, or downloaded files would never
			// be found here.
			String videoRoot = Sysgetter.getPath(Constants.getAppVideoPath());
			String videoUrl = item.videoUrl;
			// The folder name is the file name without its extension. For example, "a\\b/clip.mp4"
			// gives "clip"; a last segment with no '.' is the name as it is.
			videoUrl = videoUrl.replace("\\", "/");
			int start = videoUrl.lastIndexOf("/");
			String videoName = videoUrl.substring(start + 1);
			start = videoName.lastIndexOf(".");
			videoName = start < 0 ? videoName : videoName.substring(0, start);

			File videoFolder = new File(videoRoot, videoName);
			File videoFile = new File(videoFolder, "video.mp4");
			File videoImageFile = new File(videoFolder, "image.png");
			if (!videoFolder.exists()) {
				isLoaded = false;
			} else if (!videoFile.exists() || !videoImageFile.exists()) {
				isLoaded = false;
			} else {
				// The length stored after a completed download; any mismatch means a partial or
				// replaced file, which counts as not loaded.
				int savedLength = DataCenter.GetIntFromSp("res_" + videoName + "_video", 0);
				if (savedLength != videoFile.length()) {
					isLoaded = false;
				}
				if (isLoaded) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Reads only the image header; a width or height of 0 or less means the file
					// is not a readable image.
					options.inJustDecodeBounds = true;
					Bitmap image = BitmapFactory.decodeFile(videoImageFile.getPath(), options);
					if (options.outWidth <= 0 || options.outHeight <= 0) {
						isLoaded = false;
					}
					if (image != null) {
						try {
							image.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (isLoaded == false) {

				// Marks the folder for removal when the VM exits; nothing is deleted during this
				// scan.
				videoFolder.deleteOnExit();
			}
			if (boolLoaded) {
				// Local paths are written for every scanned item, loaded or not, before filtering.
				item.localVideoImagePath = videoImageFile.getPath();
				item.localVideoPath = videoFile.getPath();
				if (isLoaded) {
					list.add(item);
				}

			} else {

				if (isLoaded == false) {
					// tryLoadTimes is raised by LoadNextVideo, so after 3 attempts an item stops
					// being a download candidate.
					if (item.tryLoadTimes < 3) {
						list.add(item);
					}
				}
			}
		}
		if (list.size() == 0) {
			return null;
		}
		Random r = new Random();
		int index = r.nextInt(list.size());
		
		return list.get(index);
	}

	/**
	 * Sends OnVideoReady once any video is complete, then downloads one unfinished video and its
	 * image on a new thread and posts MSG_LOAD_VIDEO, which repeats this until
	 * GetItemByVideoStatus(false) finds nothing.
	 */
	private static void LoadNextVideo() {
		Logger.d("LoadNextVideo");
		if (hasNotifyVideoReady == false) {
			MobiGameVideoItem item = GetItemByVideoStatus(true);
			if (item != null) {
				if (mVideoListener != null)
					mVideoListener.OnVideoReady();
				hasNotifyVideoReady = true;
			}
		}

		final MobiGameVideoItem item = GetItemByVideoStatus(false);
		if (item == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("LoadNextVideo start Video :" + item.videoUrl);

				String videoRoot = Sysgetter.getPath(Constants.getAppVideoPath());
				String videoUrl = item.videoUrl;
				videoUrl = videoUrl.replace("\\", "/");
				int start = videoUrl.lastIndexOf("/");
				String videoName = videoUrl.substring(start + 1);
				start = videoName.lastIndexOf(".");
				videoName = start < 0 ? videoName : videoName.substring(0, start);

				File videoFolder = new File(videoRoot, videoName);
				if (!videoFolder.exists()) {
					videoFolder.mkdirs();
				}

				boolean isLoaded = false;
				File videoFile = new File(videoFolder, "video.mp4");
				File videoImageFile = new File(videoFolder, "image.png");
				String localTempDirPath = videoFolder.getPath();

				// Files download into a tmp subfolder and are renamed into place, so video.mp4
				// appears only after a finished download.
				String tempDir = new File(localTempDirPath, "tmp").getPath();

				// start loading;
				if (videoFile.exists()) {
					// A cached video is kept only if its size equals the stored length; otherwise
					// it is deleted and fetched again.
					int savedLength = DataCenter.GetIntFromSp("res_" + videoName + "_video", 0);
					if (savedLength == videoFile.length()) {
						isLoaded = true;
					} else {
						isLoaded = false;
						videoFile.delete();
					}
				}

				if (!isLoaded) {
					if (!videoFile.getParentFile().exists()) {
						try {
							videoFile.getParentFile().mkdirs();
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
					}
					File tempFolder = new File(tempDir);
					if (!tempFolder.exists()) {
						try {
							tempFolder.mkdirs();
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
					}

					SynFileDownloader fileDownloader = new SynFileDownloader(videoFile.getName(), videoUrl, tempDir);
					fileDownloader.download();

					File tempLoadedFile = new File(tempDir, videoFile.getName());
					if (tempLoadedFile.exists()) {
						tempLoadedFile.renameTo(videoFile);
						isLoaded = true;
						// Records the size that GetItemByVideoStatus checks; the int cast limits
						// this check to files under 2 GB.
						DataCenter.SetIntToSp("res_" + videoName + "_video", (int) videoFile.length());
					} else {
						item.tryLoadTimes++;
						isLoaded = false;
					}
				}

				if (isLoaded) {
					// The flag is reused for the image step, so the video counts as loaded only
					// once its image is valid too.
					isLoaded = false;
					Logger.d("LoadNextVideo start Image :" + item.imageUrl);
					String videoImageUrl = item.imageUrl;
					videoImageUrl = videoImageUrl.replace("\\", "/");
					if (videoFile.exists()) {

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Bitmap image = BitmapFactory.decodeFile(videoImageFile.getPath(), options);
						if (options.outWidth <= 0 || options.outHeight <= 0) {
							isLoaded = false;
						} else {
							isLoaded = true;
						}
						if (image != null) {
							try {
								image.recycle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (!isLoaded) {
						SynFileDownloader fileDownloader = new SynFileDownloader(videoImageFile.getName(), videoImageUrl, tempDir);
						fileDownloader.download();
						// Every image attempt counts toward the same 3-attempt limit as the video,
						// even a successful one.
						item.tryLoadTimes++;
						File tempLoadedFile = new File(tempDir, videoImageFile.getName());
						if (tempLoadedFile.exists()) {
							tempLoadedFile.renameTo(videoImageFile);
							isLoaded = true;
						}
						item.localVideoPath = videoFile.getPath();
						item.localVideoImagePath = videoImageFile.getPath();
					}

				}

				 // Posted whatever the outcome so the next scan can pick another item or end the
				 // loop.
				 GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
		}).start();
	}

	public static boolean IsAdReady() {
		MobiGameAdItem item = GetItemByImageStatus(true);
		return item != null;
	}

	public static boolean CanShowAd() {
		if (Ads.size() > 0) {
			return true;
		} else {
			return !isAlreadyGetServerData;
		}
	}

	/**
	 * Same random selection as GetItemByVideoStatus, but loaded means isImageLoaded, and
	 * candidates need needTryLoadImage still true.
	 */
	private static MobiGameAdItem GetItemByImageStatus(boolean boolLoaded) {
		ArrayList<MobiGameAdItem> list = new ArrayList<MobiGameAdItem>();
		for (int i = 0; i < Ads.size(); i++) {
			MobiGameAdItem item = Ads.get(i);
			if (item == null) {
				continue;
			}
			if (isIntalledByUrl(item.value)) {
				continue;
			}
			if (boolLoaded) {
				if (item.isImageLoaded) {
					list.add(item);
				}
			} else {
				if (item.isImageLoaded == false) {
					if (item.needTryLoadImage) {
						list.add(item);
					}
				}
			}
		}
		if (list.size() == 0) {
			return null;
		}
		Random r = new Random();
		int index = r.nextInt(list.size());

		return list.get(index);
	}

	/**
	 * No loaded ad: an empty list triggers a fetch plus OnNoFill, a non-empty one reports
	 * ImageNotLoaded.
	 */
	public static void ShowAd() {
		MobiGameAdItem item = GetItemByImageStatus(true);
		if (item == null) {
			if (mAdListener != null) {

				if (Ads.size() == 0) {
					LoadData();
					mAdListener.OnNoFill();
				} else {
					mAdListener.ImageNotLoaded();
				}
			}
		} else {
			if (!item.isImageLoaded) {
				if (mAdListener != null) {
					mAdListener.ImageNotLoaded();
				}
			} else {
				// OnAdStart is sent right after the page is asked to show.
				new MobiAdGamePage(Global.gameContext, item, mAdListener).show();
				if (mAdListener != null)
					mAdListener.OnAdStart();
			}
		}
	}

	/**
	 * Same loop as LoadNextVideo for ad images: one ready notice, then one download per step,
	 * re-posted until no candidate remains.
	 */
	private static void LoadNextImage() {
		Logger.d("LoadNextImage");
		if (hasNotifyAdReady == false) {
			MobiGameAdItem item = GetItemByImageStatus(true);
			if (item != null) {
				if (mAdListener != null)
					mAdListener.OnAdReady();
				hasNotifyAdReady = true;
			}
		}

		final MobiGameAdItem item = GetItemByImageStatus(false);
		if (item == null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("LoadNextImage start:" + item.imageUrl);
				Bitmap bitmap = downloader.getAdPic(item.imageUrl);
				Logger.d("LoadNextImage start:" + item.imageUrl + " , " + (bitmap != null));
				if (bitmap != null) {
					item.isImageLoaded = true;
				} else {

					// A failed download while online drops the item from retries; a failure while
					// offline leaves it as a candidate for the next step.
					if (Sysgetter.isNetWorking()) {
						item.needTryLoadImage = false;
					}
				}
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
			}
		}).start();
	}

	/**
	 * An empty or null input keeps the previous list; otherwise the list is rebuilt, with already
	 * cached images marked loaded.
	 */
	private static void ParseAd(ArrayList<MobiGameAdItem> targets) {
		if (targets == null || targets.size() == 0) {
			return;
		}
		try
        {
			Ads.clear();

			ArrayList<MobiGameAdItem> unloadList = new ArrayList<MobiGameAdItem>();
			for(int i=0;i<targets.size();i++)
			{
				MobiGameAdItem item = targets.get(i);
				
				if (isIntalledByUrl(item.value)) {
					continue;
				}
				
				item.isGameToShow = false;

				boolean isLoaded = false;
				
				isLoaded = downloader.isHasFile(item.imageUrl);
				if(isLoaded )
				{
					item.isImageLoaded = true;
				}
				
				Ads.add(item);
			}

			
			
			// Without a listener the loop is not started here; InitAd starts it when a listener
			// arrives.
			if (mAdListener != null) {
				GetHandler().sendEmptyMessage(MSG_LOAD_IMAGE);
			}
        }
        catch(Exception e)
        {
            Logger.printStackTrace(e);
        }

	}

	/**
	 * Rebuilds Videos from the non-null items whose link package is not installed; an empty input
	 * keeps the old list.
	 */
	private static void ParseVideo(ArrayList<MobiGameVideoItem> targets) {
		if (targets == null || targets.size() == 0) {
			return;
		}
		try
        {
			Videos.clear();
			for(int i=0;i<targets.size();i++)
			{
				MobiGameVideoItem item = targets.get(i);

				if (item == null) {
					continue;
				}
				
				if (isIntalledByUrl(item.linkPath)) {
					continue;
				}
				Videos.add(item);
			}
			if (mVideoListener != null) {
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
        }
        catch(Exception e)
        {
            Logger.printStackTrace(e);
        }

	}

	/**
	 * Runs at most one request at a time and stops once data has arrived; while offline or on an
	 * empty reply it retries via MSG_LOAD_GAME_INFO after 60 seconds.
	 */
	public static void LoadGameInfo()
	{
		if (isRequestGameInfo)
		{
			return;
		}

		if (isAlreadyGetGMGData)
		{
			return;
		}
		if (Sysgetter.isNetWorking() == false)
		{
			GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
			GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60*1000);
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				isRequestGameInfo = true;

				ArrayList<GameShowData> gameDataList = new ArrayList<GameShowData>();

				String response = ADNet.getInstance().GetGMGInfo(GPSDK.staIshorizontal);

				if ("".equals(response))
				{
					GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
					GetHandler().sendEmptyMessageDelayed(MSG_LOAD_GAME_INFO, 60*1000);
					isRequestGameInfo = false;
					return;
				}
				try
				{
					JSONObject jObject = new JSONObject(response);
					JSONArray dataArray = jObject.optJSONArray("data");
					
					if (dataArray == null || dataArray.length() == 0)
					{

					}
					else
					{
						// Set as soon as the array is non-empty, so later calls return early even
						// if reading an entry throws.
						isAlreadyGetGMGData = true; 
						for (int i = 0; i < dataArray.length(); i++)
						{
							JSONObject itemObject = dataArray.getJSONObject(i);

							GameShowData data = GameShowData.Parse(itemObject);
							if(data == null)
							{
								Logger.d("item null");
								continue;
							}

							Logger.d("addPushData "+data.icon);
							// Every parsed entry goes to addPushData, including installed games;
							// only uninstalled ones reach SetInnerPushDatas.
							AdSDKApi.addPushData(data);

							if (isIntalledByUrl(data.packageName))
							{
							    continue;
							}

							gameDataList.add(data);

						}

						AdSDKApi.SetInnerPushDatas(gameDataList);
					}
					
				}
				catch (Exception e) {
					Logger.printStackTrace(e);
				}

				// Drops any queued retry, since this request finished.
				GetHandler().removeMessages(MSG_LOAD_GAME_INFO);
				isRequestGameInfo = false;
			}
		}).start();
	}

	/**
	 * One entry of the server's data array; missing keys become empty strings, and ad_type
	 * defaults to 0 before PushType.Parse.
	 */
	static class ServerDataItem
	{
		public String remark;
		public String image;
		public String banner;
		public String video_link;
		public String issue_link;
		public PushType ad_type;
		public String url_scheme;
		public static ServerDataItem Parse(JSONObject obj)
		{
			if (obj == null)
			{
				return null;
			}
			ServerDataItem item = new ServerDataItem();
			item.remark = JsonUtils.GetString(obj, "remark", "");
			item.image = JsonUtils.GetString(obj, "image", "");
			item.banner = JsonUtils.GetString(obj, "banner", "");
			item.video_link = JsonUtils.GetString(obj, "video_link", "");
			item.issue_link = JsonUtils.GetString(obj, "issue_link", "");
			item.ad_type = PushType.Parse(JsonUtils.GetInt(obj, "ad_type", 0));
			item.url_scheme = JsonUtils.GetString(obj, "url_scheme", "");
			return item;
		}
	}

	/**
	 * Returns silently when offline. On a response with data, entries with ad_type Video become
	 * video items and all others become image ads, then both lists are parsed. On an empty array
	 * or any exception, it sends MSG_DATA_NO_FILL, which only the ad listener receives, and
	 * schedules a reload 10 seconds later.
	 */
	private static void LoadData() {
		if (Sysgetter.isNetWorking() == false) {

			return;
		}

		if (isLoading) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				isLoading = true;
				String response = ADNet.getInstance().LoadGMGAd(GPSDK.staIshorizontal);


				try
				{
					JSONObject jObject = new JSONObject(response);
					JSONArray dataArray = jObject.optJSONArray("data");
					if(dataArray == null || dataArray.length() == 0)
					{

					}
					else
					{
						ArrayList<MobiGameAdItem> adItems = new ArrayList<MobiGameAdItem>();
						ArrayList<MobiGameVideoItem> videoItems = new ArrayList<MobiGameVideoItem>();
						for(int i=0;i<dataArray.length();i++)
						{
							JSONObject itemObject = dataArray.getJSONObject(i);
							ServerDataItem serverItem = ServerDataItem.Parse(itemObject);

							if(serverItem.ad_type == PushType.Video)
							{
								MobiGameVideoItem videoItem = new MobiGameVideoItem();
								videoItem.imageUrl = serverItem.image;
								videoItem.videoUrl = serverItem.video_link;
								videoItem.linkPath = serverItem.issue_link;
								videoItems.add(videoItem);
							}
							else
							{
								MobiGameAdItem item = new MobiGameAdItem();
								item.imageUrl = serverItem.image;
								item.value = serverItem.issue_link;
								item.isGameToShow = false;
								adItems.add(item);
							}


							
						}

						ParseAd(adItems);
						ParseVideo(videoItems);

						// Set even if every entry was filtered out as installed, so InitAd and
						// InitVideo then report no fill instead of fetching again.
						isAlreadyGetServerData = true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isAlreadyGetServerData == false) {
					GetHandler().sendEmptyMessage(MSG_DATA_NO_FILL);
					if (ReloadTimes < 3) {
						ReloadTimes++;
						GetHandler().sendEmptyMessageDelayed(MSG_RELOAD_DATA, 1000 * 10);
					}
				}
				isLoading = false;
			}
		}).start();
	}

	/**
	 * Created lazily on the main looper, so listener callbacks and every Load* step run on the
	 * main thread, while the work runs on worker threads that post back here.
	 */
	private static Handler GetHandler()
	{
		if(mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper())
					{
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_DATA_NO_FILL: {
                            if (mAdListener != null) {
                                mAdListener.OnNoFill();
                            }
                            break;
                        }
                        case MSG_LOAD_IMAGE: {
                            LoadNextImage();
                            break;
                        }
                        case MSG_RELOAD_DATA: {
                            LoadData();
                            break;
                        }
                        case MSG_LOAD_VIDEO: {
                            LoadNextVideo();
                            break;
                        }
						case MSG_LOAD_GAME_INFO:
						{
							LoadGameInfo();
							break;
						}
                        default:
                    }
                    super.handleMessage(msg);
                }
            };
		}

		return mHandler;
	}
	
	
	/**
	 * This class itself calls only OnAdReady, OnNoFill, OnAdStart and ImageNotLoaded;
	 * MobiAdGamePage receives the listener too.
	 */
	public interface MobiAdListener {
		public void OnAdReady();

		public void OnAdFail(String error);

		public void OnNoFill();

		public void OnAdStart();

		public void OnAdClose();

		public void OnAdClick();

		public void ImageNotLoaded();
	}

	/**
	 * This class calls only OnVideoReady, OnVideoFail and OnNoFill; GetVideoListener exposes the
	 * current listener to other callers.
	 */
	public interface MobiVideoListener {
		public void OnVideoReady();

		public void OnVideoFail(String error);

		public void OnNoFill();

		public void OnVideoStart();

		public void OnVideoClose();

		public void OnVideoClick();

		public void OnVideoEnd(boolean isSkip);
	}
}
