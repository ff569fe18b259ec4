/*
 * Holds one shared instance with the exit promotion data. Initialize fetches JSON on a background
 * thread and fills mPushData.items from the "images" map, where the ids come from the keys, and
 * from the "mores" array, where the ids come from the index. It skips games that are already
 * installed and downloads their images ahead of time. getCurPushItem picks the first item whose id
 * is above the last shown id kept in SharedPreferences, or else the first item. exitGame then
 * either shows an ExitDialog for that item and records its id, or ends the process when
 * canShowExit fails. Initialize must run first, because the other methods use the context and
 * downloader it stores.
 */
package com.games.gp.sdks.exit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitPushManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ExitPushManager _instance = null;
    private Context mContext = null;
    private ImageDownloader mDownloader = null;
    private ExitPushData mPushData;
    
    /**
     * -1 means the stored id has not been read from preferences yet.
     */
    private int mLastPushItemId = -1;
    private ExitPushItem mCurPushItem = null;
    
    private ExitPushManager() {
    }

    public static ExitPushManager getInstance() {
        if (_instance == null) {
            _instance = new ExitPushManager();
        }
        return _instance;
    }
 
    /**
     * Stores the context and fetches exit data on a background thread. Until that thread assigns
     * mPushData, getData returns null. After that it returns the list while the list is still
     * being filled; the list is changed and read under this instance's lock.
     */
    public void Initialize(Context ctx) {
    	mContext = ctx;
    	
    	mDownloader = new ImageDownloader(mContext);
    	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mPushData = new ExitPushData();
				mPushData.items = new ArrayList<ExitPushItem>();

		        String netData = ADNet.getInstance().GetExitData();

		        try {
		            JSONObject root = new JSONObject(netData);
		            // Any early return here also skips the final image download for the current
		            // item below.
		            if (root.has("data") == false) return;

		            JSONObject data = root.optJSONObject("data");
		            if (data == null) return;

		            // 首先获取Main图片的展示
		            if (data.has("images")) {
		                try {
		                    JSONObject mainObj = data.optJSONObject("images");
		                    if (mainObj != null) {
		                        Iterator iter = mainObj.keys();
		                        if (iter != null) {
		                            while(iter.hasNext()) {
		                                String key = (String)iter.next();
		                                JSONObject imgObj = mainObj.optJSONObject(key);
		                                
		                                // Keys that are not numbers give id 0, e.g. key "7" gives
		                                // 7 and key "a" gives 0. Such an item is never above a
		                                // stored last id of 0 or more, so it is chosen only as the
		                                // fallback first item.
		                                int itemId = 0;
		                                try {
		                                	itemId = Integer.parseInt(key);
		                                } catch(Exception ex) {}
		                                ExitPushItem item = ExitPushItem.Parse(itemId, imgObj);
		                                // 过滤已安装的游戏
		                                if (item == null || Tools.isInstall(mContext, item.linkUrl)) continue;
		                                synchronized (ExitPushManager.this) {
		                                    mPushData.items.add(item);
		                                }
		                            }
		                        }
		                    }

		                    // Downloads the current item's image and recycles the bitmap at once.
		                    // The call is there so that canShowExit, which only does a local
		                    // lookup with getPicWithoutDownload, can find the image later.
		                    new Thread(new Runnable() {
		                        @Override
		                        public void run() {
		                            ExitPushItem curPushItem = getCurPushItem();
		                            if (curPushItem == null) return;

		                            Bitmap bitmap = mDownloader.getPic(curPushItem.imgUrl);
		                            if (bitmap != null) {
		                                bitmap.recycle();
		                            }
		                        }
		                    }).start();
		                }catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }

		            // mores 更多游戏下载
		            if (data.has("mores")) {
		                try {
		                    JSONArray moreArray = data.optJSONArray("mores");
		                    // Ids here are array indexes, so they can equal ids taken from the
		                    // "images" keys.
		                    for(int i = 0 ; i < moreArray.length() ; i++) {
		                        JSONObject moreObj = moreArray.getJSONObject(i);
		                        final ExitPushItem item = ExitPushItem.Parse(i, moreObj);
		                        // 过滤已安装的游戏
		                        if(item == null|| Tools.isInstall(mContext, item.linkUrl)) continue;
		                        synchronized (ExitPushManager.this) {
		                            mPushData.items.add(item);
		                        }

		                        // 提前下载图片
		                        Bitmap bitmap = mDownloader.getPic(item.imgUrl);
		                        if (bitmap != null) {
		                            bitmap.recycle();
		                        } else {
		                        	new Thread(new Runnable() {
										@Override
										public void run() {
									        Bitmap bitmap = mDownloader.getPic(item.imgUrl);
									        if (bitmap != null) bitmap.recycle();
										}}).start();
		                        }
		                    }
		                } catch (Exception ex) {
		                    ex.printStackTrace();
		                }
		            }
		        } catch (Exception ex) {
		        }
		        
				// Runs after both sections are parsed. It also fixes mCurPushItem, since
				// getCurPushItem caches its first choice.
				ExitPushItem curPushItem = getCurPushItem();
		        if (curPushItem == null) return;

		        Bitmap bitmap = mDownloader.getPic(curPushItem.imgUrl);
		        if (bitmap != null) {
		            bitmap.recycle();
		        }
			}
		}).start();
    }
    
    public void OnClick(ExitPushItem item) {
        String linkUrl = item.linkUrl;
        if (linkUrl.startsWith("http")) {
            Tools.callWebBrowser(mContext, linkUrl);
        } else if (linkUrl.startsWith("www")) {
            Tools.callWebBrowser(mContext, linkUrl);
        } else {
            Uri uri = Uri.parse("market://details?id=" + linkUrl);
            Tools.startIntent(mContext, uri, "com.android.vending");
        }
    }
    
    /*
     * 从列表中移除已安装的游戏
     */
    public synchronized void RefreshData() {
        if (mPushData == null) return;
        // mores is only pruned here; Initialize only fills items.
        if (mPushData.items == null && mPushData.mores == null) return;

        if (mPushData.items != null) {
            ArrayList<ExitPushItem> removeArr = new ArrayList<ExitPushItem> ();
            for(int i = 0 ; i < mPushData.items.size() ; i++) {
                ExitPushItem item = mPushData.items.get(i);
                if (Tools.isInstall(mContext, item.linkUrl)) {
                    removeArr.add(item);
                }
            }
            if (removeArr.size() > 0)
                mPushData.items.removeAll(removeArr);
            // Clearing the cached choice makes the next getCurPushItem pick again from what is
            // left.
            if (removeArr.contains(mCurPushItem))
                mCurPushItem = null;
        }
        // mores
        if (mPushData.mores != null) {
            ArrayList<ExitPushItem> removeArr = new ArrayList<ExitPushItem> ();
            for(int i = 0 ; i < mPushData.mores.size() ; i++) {
                ExitPushItem item = mPushData.mores.get(i);
                if (Tools.isInstall(mContext, item.linkUrl)) {
                    removeArr.add(item);
                }
            }
            if (removeArr.size() > 0)
                mPushData.mores.removeAll(removeArr);
        }
    }
    
    public int getLastPushItemId() {
        // Only a positive id is cached, so a stored 0 is read from preferences again on every
        // call.
        if (mLastPushItemId > 0) return mLastPushItemId;
        final String MAIN_STR = "exit_push";
        final String LAST_ID_STR = "exit_push_last_id";

        SharedPreferences sp = mContext.getSharedPreferences(MAIN_STR, 0);
        mLastPushItemId = sp.getInt(LAST_ID_STR, 0);
        return mLastPushItemId;
    }

    public void setLastPushItemId(int id) {
        final String MAIN_STR = "exit_push";
        final String LAST_ID_STR = "exit_push_last_id";
        
        SharedPreferences sp = mContext.getSharedPreferences(MAIN_STR, 0);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes at once. mLastPushItemId is not updated here, so once it is positive
        // getLastPushItemId keeps returning the old value in this process.
        editor.putInt(LAST_ID_STR, id).commit();
    }
    
    public ExitPushData getData() {
    	return mPushData;
    }
    
    public synchronized ExitPushItem getCurPushItem() {
        // The first choice is cached until RefreshData removes it. setLastPushItemId does not
        // change it.
        if (mCurPushItem != null) return mCurPushItem;
        if (mPushData == null || mPushData.items == null || mPushData.items.size() == 0) {
            return null;
        }
        // 获取最新的
        int id = getLastPushItemId();
        for (int i = 0; i < mPushData.items.size(); i++) {
            final ExitPushItem exitPush = mPushData.items.get(i);
            // Example: with last id 3 and item ids [2, 5, 7] the item with id 5 is chosen; with
            // last id 9 no id is larger, so the fallback picks id 2.
            if (exitPush.id > id) {
                mCurPushItem = exitPush;
                return exitPush;
            }
        }

        mCurPushItem = mPushData.items.get(0);
        return mCurPushItem;
    }
    
    /**
     * True only when the current item has a link and an image URL and the image is already
     * available locally. The bitmap is recycled because only its presence is tested.
     */
    public boolean canShowExit() {
        ExitPushItem curPushItem = getCurPushItem();
        if (curPushItem == null) return false;
        if (mDownloader == null) return false;
        if (mPushData == null) return false;
        if (TextUtils.isEmpty(curPushItem.linkUrl)) return false;
        if (TextUtils.isEmpty(curPushItem.imgUrl)) return false;

        Bitmap exitBit = mDownloader.getPicWithoutDownload(curPushItem.imgUrl);
        if (exitBit == null) return false;
        exitBit.recycle();
        return true;
    }
    
    public void exitGame() {
        if (!canShowExit()) {
            // With nothing to show, the process ends at once instead of showing a dialog.
            System.exit(0);
        } else {
            final ExitPushItem curPushItem = getCurPushItem();
            ExitDialog exit = new ExitDialog(mContext, curPushItem, mDownloader.getPicWithoutDownload(curPushItem.imgUrl));
            exit.show();
            // The stored id lets getCurPushItem pick a later item once its cached choice is gone,
            // such as in a new process.
            setLastPushItemId(curPushItem.id);
        }
    }
}
