/*
 * Shows a full-screen list of promoted games taken from AdSDKApi.getAllPushDatas(). Each row has
 * an icon, a title, a description and an install button. show() loads the list first: when it is
 * null or empty it reports no data through the callback, logs "no fill" and dismisses; otherwise
 * it builds the layout, scales the icon size and attaches the adapter. The adapter reuses rows
 * through a tag holder and loads icons through a per-URL cache. A bitmap found in the cache or
 * through downloader.getPicWithoutDownload is shown at once. Otherwise one background thread per
 * URL downloads it and posts to a main-looper handler, which rebinds the shown rows.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;

import java.util.HashMap;
import java.util.List;

public class ExitMoreDialog extends Dialog{
    private Context mContext = null;
    private List<GameShowData> items = null;
    private ImageDownloader downloader = null;
    private ListView mListView = null;
    private ExitMoreAdapter mAdapter = null;
    private DisplayMetrics mDisplayMetrics = null;
    /**
     * Default icon edge in pixels; show() rescales it against a 720-pixel-wide screen before any
     * row is created.
     */
    private int iconSize = 136;
    private OnResultListener mIntallListener = null;
    private AdResultCallback mCallback;
    
	/**
	 * Only stores the callback and context; the list data and views are created in show(), not
	 * here.
	 */
	public ExitMoreDialog(Context context, AdResultCallback callback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Logger.e("Show App wall");
		mCallback = callback;
    	mContext = context;
	}
	
	/**
	 * The order matters: iconSize is set before setAdapter, because getView reads it when it
	 * creates a row. Rows built with the old value would keep the 136-pixel icon.
	 */
	public void show() {
		super.show();
		DataCenter.setIsVideoPlaying(false);
		this.items = AdSDKApi.getAllPushDatas();
		if(this.items == null || this.items.size() == 0){
			Logger.e("app wall no data");
			if (mCallback != null) {
				mCallback.OnNoData(PushType.Video.value);
			}
			// The "no fill" log and the dismiss follow the super.show() call above, so an empty
			// list still opens the dialog for a moment.
			AdLogManager.sendNotAdLog("gp_wall", -1, "no fill");
			this.dismiss();
			return;
		}
		AdLogManager.sendNotAdLog("gp_wall", -1, "display");
		this.downloader = new ImageDownloader(this.mContext);
		this.mAdapter = new ExitMoreAdapter();
		this.mDisplayMetrics = this.mContext.getResources().getDisplayMetrics();
		InitUI();
		// Scales by screen width, e.g. widthPixels 1080 gives 1080 / 720 * 136 = 204 pixels, and
		// 720 gives 136.
		this.iconSize = (int)(this.mDisplayMetrics.widthPixels / 720.0F * 136);
		this.mListView.setAdapter(this.mAdapter);
	}
	
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Builds a black root holding a white title bar one tenth of the screen height and a white
	 * list area below it that fills the rest, e.g. heightPixels 1920 gives a 192-pixel title and a
	 * 1728-pixel list area.
	 */
	private void InitUI() {
        RelativeLayout rl_content = new RelativeLayout(this.mContext);
        rl_content.setBackgroundColor(Color.BLACK);
        LayoutParams lpContent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl_content.setLayoutParams(lpContent);
        
        int title_height = this.mDisplayMetrics.heightPixels / 10;
        final RelativeLayout rl_title = new RelativeLayout(this.mContext);
        rl_title.setBackgroundColor(Color.WHITE);
        // Ids 1 and 2 only serve the BELOW rule inside this layout; they need to stay unique among
        // siblings in rl_content.
        rl_title.setId(1);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.MATCH_PARENT, title_height);
        rl_title.setLayoutParams(lpTitle);
        rl_content.addView(rl_title);
        
        final RelativeLayout rl_list = new RelativeLayout(this.mContext);
        rl_list.setId(2);
        rl_list.setBackgroundColor(Color.WHITE);
        LayoutParams lpList = new LayoutParams(LayoutParams.MATCH_PARENT, this.mDisplayMetrics.heightPixels - title_height);
        lpList.addRule(RelativeLayout.BELOW, 1);
        rl_list.setLayoutParams(lpList);
        // The margins go on the LayoutParams instance that is already attached, so they still
        // apply at the next layout pass.
        lpList.setMargins(0, 8, 0, 8);
        rl_content.addView(rl_list);
        
        TextView tvTitle = new TextView(this.mContext);
        tvTitle.setText("Fun Games");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(28);
        LayoutParams lpTitleText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitleText.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setLayoutParams(lpTitleText);
        rl_title.addView(tvTitle);

        // List Layout
        this.mListView = new ListView(this.mContext);
        // The black 8-pixel divider shows as a black band between the white rows.
        this.mListView.setDivider(new ColorDrawable(Color.BLACK));
        this.mListView.setDividerHeight(8);
        LayoutParams lpListView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mListView.setLayoutParams(lpListView);
        rl_list.addView(this.mListView);

        setContentView(rl_content);
	}
	
	/**
	 * View holder kept as the tag of each row's root layout, so recycled rows skip the view
	 * building. tvReward is never created in getView, so it stays null and the reward text step is
	 * skipped.
	 */
	class ExitMoreAdapterItem {
        public RelativeLayout rlContent;
        public ImageView imgIcon;
        public Button btnDown;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvReward;
    }
	
	/**
	 * One cache entry per icon URL. isDownloading keeps a URL to a single download thread while
	 * rows bind it again and again.
	 */
	class ExitMoreAdapterTmp {
        public Bitmap bitmap;
        public ImageView imgIcon;
        public boolean isDownloading = false;  // 是否正在请求图片
    }

	class ExitMoreAdapter extends BaseAdapter {
        /**
         * Keyed by icon URL and touched only from getView and the main-looper handler, both on the
         * UI thread.
         */
        private HashMap<String, ExitMoreAdapterTmp> imageCaches = new HashMap<String, ExitMoreAdapterTmp>();
        private final int MSG_IMG_DOWNLAOD_FINISH = 1;

        /**
         * Runs on the main looper so that the rows get their icons on the UI thread. Download
         * threads post their results here.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_IMG_DOWNLAOD_FINISH) {
                    final int position = msg.arg1;
                    // msg.arg1 is the row position captured when the download started. items may
                    // have shrunk since then, so getItem checks it.
                    final GameShowData pushItem = (GameShowData) getItem(position);
                    if (pushItem == null) return;
                    final ExitMoreAdapterTmp holder= (ExitMoreAdapterTmp)msg.obj;
                    if (holder == null )  return;
                    
                    // The rows that started the download may show other items by now, so the
                    // shown rows are bound again and each takes its own icon from the cache.
                    notifyDataSetChanged();
                }
            }
        };

        public int getCount() {
            // items is not null here, because show() attaches the adapter only after checking that
            // the list has entries.
            return items.size();
        }

        public Object getItem(int index) {
            if (index < 0 || index >= items.size()) return null;

            return items.get(index);
        }

        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final GameShowData pushItem = items.get(position);

            ExitMoreAdapterItem holder = null;
            // A new row is built only when the ListView has none to recycle. Ids 1 to 6 are local
            // to the row and let the RelativeLayout rules place the text column between the icon
            // and the button.
            if (convertView == null) {
                holder = new ExitMoreAdapterItem();

                holder.rlContent = new RelativeLayout(mContext);
                holder.rlContent.setBackgroundColor(Color.WHITE);
                holder.rlContent.setPadding(10, 10, 10, 10);
                LayoutParams rlItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                holder.rlContent.setLayoutParams(rlItemParams);

            	holder.imgIcon = new ImageView(mContext);
            	holder.imgIcon.setId(1);
            	// Uses the iconSize in effect when the row is created, so recycled rows keep their
            	// first size.
            	LayoutParams iconImgParams = new LayoutParams(iconSize, iconSize);
            	iconImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            	iconImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            	holder.imgIcon.setLayoutParams(iconImgParams);
            	holder.rlContent.addView(holder.imgIcon);

            	holder.btnDown = new Button(mContext);
            	holder.btnDown.setId(3);
            	// The button background is looked up at runtime by drawable name through
            	// Utils.getId.
            	holder.btnDown.setBackgroundResource(Utils.getId(mContext, "pj_blue_btn_style", "drawable"));
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.btnDown.setLayoutParams(params);
                holder.rlContent.addView(holder.btnDown);

                // 文字分部
                LinearLayout llPart = new LinearLayout(mContext);
                llPart.setOrientation(LinearLayout.VERTICAL);
                llPart.setId(2);
                LayoutParams lpPart = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lpPart.addRule(RelativeLayout.LEFT_OF, 3);
                lpPart.addRule(RelativeLayout.RIGHT_OF, 1);
                // Aligning top and bottom to the icon makes the text column exactly as tall as the
                // icon.
                lpPart.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                lpPart.addRule(RelativeLayout.ALIGN_TOP, 1);
                lpPart.setMargins(10, 0, 10, 0);
                llPart.setLayoutParams(lpPart);
                holder.rlContent.addView(llPart);

                // 标题title
                holder.tvTitle = new TextView(mContext);
                holder.tvTitle.setId(4);
                holder.tvTitle.setTextColor(Color.BLACK);
                holder.tvTitle.setTextSize(16);
                LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                holder.tvTitle.setLayoutParams(lpTitle);
                llPart.addView(holder.tvTitle);

                // 第二行描述和reward
                LinearLayout llDesc = new LinearLayout(mContext);
                llDesc.setOrientation(LinearLayout.HORIZONTAL);
                llDesc.setId(5);
                LinearLayout.LayoutParams ll_desc_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llDesc.setLayoutParams(ll_desc_params);
                llPart.addView(llDesc);

                // 描述
                holder.tvDesc = new TextView(mContext);
                holder.tvDesc.setTextColor(Color.BLACK);
                holder.tvDesc.setTextSize(12);
                holder.tvDesc.setId(6);
                holder.tvDesc.setGravity(Gravity.BOTTOM);
                LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lpDesc.gravity = Gravity.BOTTOM;
                holder.tvDesc.setLayoutParams(lpDesc);
                llPart.addView(holder.tvDesc);

                holder.rlContent.setTag(holder);
            } else {
            	holder = (ExitMoreAdapterItem)convertView.getTag();
            }
            
            // The listener is set again on every bind, because a recycled row still carries the
            // listener of the item it showed before. Installed games get an empty listener, so a
            // stale INSTALL action cannot fire.
            if(Tools.isInstall(mContext, pushItem.packageName)) {
            	holder.btnDown.setText("ACHIEVED");
            	holder.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
            } else {
            	holder.btnDown.setText("INSTALL");
            	holder.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// downloadUrl is used as the id parameter of the store URI and is opened
						// in the com.android.vending package with Global.gameContext. The log
						// carries the row position and the package name from
						// Tools.getRealPackageName.
						Uri uri = Uri.parse("market://details?id=" + pushItem.downloadUrl);
						Tools.startIntent(Global.gameContext, uri, "com.android.vending");
						AdLogManager.sendNotAdLog("gp_wall_download", position, Tools.getRealPackageName(pushItem.packageName));
					}
				});
            }
            
            holder.tvTitle.setText(pushItem.title);
            holder.tvDesc.setText(pushItem.description);
            if(holder.tvReward != null) {
            	// Reward is rewardMul times the basic number, truncated to int, e.g. 1.5 * 100
            	// gives 150 in the format string.
            	holder.tvReward.setText(String.format(AdSDKApi.mGMGWallRewardTipFormat, (int)(pushItem.rewardMul * AdSDKApi.mGMGWallRwardBasicNum)));
            }
            
            //获取cacheEntry
            ExitMoreAdapterTmp cacheEntry = null;
            if (imageCaches.containsKey(pushItem.icon)) {
                cacheEntry=imageCaches.get(pushItem.icon);
            }
            //获取bitmap
            Bitmap bit = null;
            if (cacheEntry != null) {
                bit = cacheEntry.bitmap;
            } else {
                // The first bind of a URL creates an entry with no bitmap. Later binds of the same
                // URL and the download thread share this entry.
                cacheEntry = new ExitMoreAdapterTmp();
                cacheEntry.bitmap = null;
                cacheEntry.imgIcon = holder.imgIcon;
                imageCaches.put(pushItem.icon, cacheEntry);
            }

      		if (bit==null) {
                // An entry whose bitmap is still null, because a download is pending or has
                // failed, falls back to the downloader's local lookup on each bind.
                bit = downloader.getPicWithoutDownload(pushItem.icon);
      		}
        	
        	if (bit == null) {
        		// Clears the icon so a recycled row does not show the previous item's picture
        		// while this one loads.
        		holder.imgIcon.setImageBitmap(null);
        		// 如果当前位图是正在下载中，则不再重复下载
                if (!cacheEntry.isDownloading) {
                    cacheEntry.isDownloading = true;  // 图片下载时，均用此标志位

                    final ExitMoreAdapterTmp downloadEntry = cacheEntry;
                    
                    new Thread(new Runnable() {
        				@Override
        				public void run() {
        					Bitmap bitmap = downloader.getPic(pushItem.icon);
        					if (bitmap == null) return;
                            
        					// The entry the UI thread made gets the bitmap; the HashMap itself is
        					// only used on the UI thread.
        					downloadEntry.bitmap = bitmap;
        					
        					Message msg = new Message();
        					msg.what = MSG_IMG_DOWNLAOD_FINISH;
        					// The position is recorded for the handler, which only uses it to
        					// check that the row still exists.
        					msg.arg1 = position;
        					msg.obj = downloadEntry;
        					mHandler.sendMessage(msg);
        				}
                    }).start();
                    
                }
        	} else {
        		// A bitmap found locally is stored in the entry and the flag is reset, so later
        		// binds take it from the cache without asking the downloader.
        		cacheEntry.bitmap = bit;
        		cacheEntry.imgIcon = holder.imgIcon;
                cacheEntry.isDownloading = false;
                holder.imgIcon.setImageBitmap(bit);
        	}
        	
            return holder.rlContent;
        }
    }
	
	/**
	 * Reads a flag from DataCenter preferences keyed by "gmg_wall_" plus the real package name; a
	 * stored 1 means the reward was already given, and a missing key reads as 0.
	 */
	private boolean checkIsAlreadyGetReward(GameShowData data) {
		String realPkgName = Tools.getRealPackageName(data.packageName);
		return DataCenter.GetIntFromSp("gmg_wall_" + realPkgName, 0) == 1;
	}
	
	/**
	 * Sets the same preference key to 1, which makes checkIsAlreadyGetReward return true for that
	 * package.
	 */
	private void setAlreadyGetReward(GameShowData data) {
		String realPkgName = Tools.getRealPackageName(data.packageName);
		DataCenter.SetIntToSp("gmg_wall_" + realPkgName, 1);
	}
	
}
