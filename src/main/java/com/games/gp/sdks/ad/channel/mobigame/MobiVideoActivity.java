/*
 * Full-screen activity that plays one ad video on a SurfaceView, then shows an end image that
 * opens a link when tapped. onCreate reads the video path, image path, link and orientation from
 * intent extras and builds two stacked layers: playback with a progress bar and mute toggle, and
 * an end layer with the image and close button. Once the surface exists, Play creates a
 * MediaPlayer whose listeners set the display, seek, start and report the end. Errors and
 * completion go through OnComplete, which records the outcome, releases the player and swaps
 * layers. The MobiGame listener gets start and click events at once, and the recorded outcome plus
 * a close event in onDestroy.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.File;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class MobiVideoActivity extends Activity {
	/**
	 * Message code for the self-repeating progress refresh in mHandler.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	public static final String PARAM_VIDEO_PATH = "video_path";// 可以是本地路径，也可以是在线路径
	public static final String PARAM_IMAGE_PATH = "img_path";// 播放结束后显示的本地图片路径
	public static final String PARAM_LINK_PATH = "link_path";// 包名或跳转的URL
	public static final String PARAM_ORIENTATION = "orientation";//是否横屏播放

	private SurfaceView mAdView = null; // 显示视频的SurfaceView
	private MediaPlayer mPlayer = null;
	AudioManager audioManager = null;
	private boolean isMute = true;
	private SurfaceHolder mHolder = null;// 一层视频表面，它被设置在一个视频播放器使用 MediaPlayer.setDisplay(SurfaceHolder)设置。
	private VideoProgress progress = null;
	private RelativeLayout rlAdPlay = null;// 显示原生MediaPlayer的容器
	private RelativeLayout rlAdDesc = null;// 显示视频播放完后想要显示的视图的容器
	private ImageView imgClose = null; // 关闭按钮图
	private ImageView imgLogo = null; // 播放结束图片
	private Bitmap mBitmap = null; // logo图片的Bitmap
	private ImageView imgMute = null;
	private String mVideoPath = ""; // 视频保存path
	private String mLinkPath = ""; // logo链接地址
	private String mImagePath = ""; // 视频播放结束后显示图片path
	private PlayStatus mStatus = PlayStatus.等待加载完成; // 播放状态
	/**
	 * -1 means playback was never paused; Play seeks to this value only when it is above 0.
	 */
	private int mPositionOnPause = -1; // 播放一半，pause为seek后的Position存储值。
	private MobiGame.MobiVideoListener mListener = null;
	private boolean isComplete = false; // 用户MobiVideoListener callback,fasle因为中间还会暂停进入onDestroy，只有看完完成才能按需回调
	private boolean isError = false; // 是否因为错误结束
	private boolean isSkip = false; // 是否跳过，用于OnVideoEnd回调
	private String errorMsg = ""; // 用于中间播放错误等情况OnVideoFail(String msg)

	private enum PlayStatus {
		等待加载完成, 播放中, 暂停, 播放完成
	};

	/**
	 * Each refresh posts the next one with no delay while position is below duration, so the bar
	 * keeps updating until the end. onPause and OnComplete remove pending messages, and a null
	 * player stops the chain.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_PROGRESS && mPlayer != null) {
				progress.setCurrentTimeMillis(mPlayer.getCurrentPosition());
				if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
					mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isOrientation = true;//默认为横屏
		Bundle b = getIntent().getExtras();
		if(b != null) {
			mVideoPath = b.getString(PARAM_VIDEO_PATH);
			mImagePath = b.getString(PARAM_IMAGE_PATH);
			mLinkPath = b.getString(PARAM_LINK_PATH);
			// With no extras at all the default stays landscape, but with extras that lack the key
			// it becomes portrait, because the default here is false.
			isOrientation = b.getBoolean(PARAM_ORIENTATION, false);
		}
		// The listener is fetched once; later changes to MobiGame's listener do not reach this
		// activity.
		mListener = MobiGame.GetVideoListener();

		Window window = getWindow();
		// requestFeature must run before setContentView, which InitUI calls below, or Android
		// throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(isOrientation){
			//需要横屏
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		 
		WindowManager.LayoutParams param = window.getAttributes();
		param.dimAmount = 1.0f;
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		InitUI();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The end-image bitmap is owned here and recycled on exit, since nothing else holds it.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mListener != null) {
			// The outcome is reported only if OnComplete ran; an activity destroyed mid-play sends
			// only OnVideoClose.
			if(isComplete){
				if(isError){
					mListener.OnVideoFail(errorMsg);
				}else{
					mListener.OnVideoEnd(isSkip);
				}
			}
			mListener.OnVideoClose();
		}
		if (mPlayer == null) {
			return;
		}
		try{
			// After OnComplete the player is already null and this block is skipped by the check
			// above.
			if (mStatus == PlayStatus.播放中 || mStatus == PlayStatus.暂停) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	
	/**
	 * Back is swallowed, so the user cannot leave through it; the activity ends through finish
	 * calls from OnComplete or the close button.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing video is paused; its position is saved so onResume can rebuild the player
		// there. A failing pause ends playback as an error.
		if (mStatus == PlayStatus.播放中) {
			try {
				if (mPlayer == null) {
					return;
				}
				mPlayer.pause();
				mPositionOnPause = mPlayer.getCurrentPosition();
				mStatus = PlayStatus.暂停;
				mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			} catch (Exception e) {
				Log("onPause E:" + e.getMessage());
				e.printStackTrace();
				OnComplete(false, true , "暂停播放报错");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume is delayed 10 ms and, when paused, releases the paused player and builds a fresh
		// MediaPlayer via Play; the saved mPositionOnPause makes the new player seek back to where
		// playback stopped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (mPlayer == null) {
						return;
					}
					if (mStatus == PlayStatus.暂停) {
						mPlayer.release();
						Play(mVideoPath);
					}
				} catch (Exception e) {
					Log("onResume E:" + e.getMessage());
					e.printStackTrace();
					OnComplete(false, true , "恢复播放报错");
				}
			}
		}, 10);
	}

	@SuppressLint("NewApi")
	private void InitUI() {
		// 根布局，用来添加播放容器和结束页容器
		RelativeLayout rlTop = new RelativeLayout(this);
		rlTop.setKeepScreenOn(true);

		rlAdPlay = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlAdPlay.setLayoutParams(rlparams);

		mAdView = new SurfaceView(this);
		RelativeLayout.LayoutParams surfacePram = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAdView.setLayoutParams(surfacePram);

		// Converts 2 dp to pixels for the bar height, e.g. at density 3.0 this gives 6 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		progress = new VideoProgress(this);
		progress.setHeight(height);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		imgMute = new ImageView(this);
		RelativeLayout.LayoutParams muteParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		muteParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		muteParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Margins are raw pixels, so the gap shrinks visually on dense screens.
		muteParam.setMargins(0, 0, 20, 20);
		imgMute.setLayoutParams(muteParam);
		imgMute.setImageResource(Utils.getId(this, "muteon", "drawable"));
		imgMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isMute starts true with the "muteon" icon, so the first tap silences the player;
				// unmuting restores the full player gain, under the music stream's own volume.
				if (isMute) {
					mPlayer.setVolume(0, 0);
				} else {
					mPlayer.setVolume(1, 1);
				}
				isMute = !isMute;
				if (isMute) {
					imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteon", "drawable"));
				} else {
					imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteoff", "drawable"));
				}
			}
		});

		rlAdPlay.addView(mAdView);
		rlAdPlay.addView(progress, progressParams);
		rlAdPlay.addView(imgMute);

		rlAdDesc = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlDesc = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlAdDesc.setLayoutParams(rlDesc);
		imgLogo = new ImageView(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imgLogo.setLayoutParams(param);
		rlAdDesc.addView(imgLogo);

		rlTop.addView(rlAdPlay);
		// rlAdDesc is added last so it draws over the playback layer; only the visibility flags
		// decide which one shows.
		rlTop.addView(rlAdDesc);

		rlAdDesc.setVisibility(View.GONE);
		rlAdPlay.setVisibility(View.VISIBLE);

		imgClose = new ImageView(this);
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		// The close button takes a tenth of each screen dimension, e.g. 192 by 108 px on a 1920 by
		// 1080 display.
		LayoutParams cParam = new LayoutParams(metrics.widthPixels / 10, metrics.heightPixels / 10);
		cParam.setMargins(0, 20, 20, 0);
		cParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// loadImage returns null on any asset error, which leaves the button with no image but
		// still clickable.
		imgClose.setImageDrawable(loadImage("draw_btn_close.png"));
		imgClose.setLayoutParams(cParam);
		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once playback is marked finished the button closes the activity; otherwise it
				// records a skip through OnComplete.
				if (mStatus == PlayStatus.播放完成) {
					finish();
				} else {
					OnComplete(true, false , "跳过观看");
				}
			}
		});
		// The close button sits on the end layer, which stays hidden during playback.
		rlAdDesc.addView(imgClose);

		imgLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(mLinkPath.startsWith("http")){
						Tools.callWebBrowser(Global.gameContext, mLinkPath);
					} else if(mLinkPath.startsWith("www")){
						Tools.callWebBrowser(AdSDKApi.GetContext(), mLinkPath);
					} else {
						Uri uri = Uri .parse("market://details?id=" + mLinkPath);
						Tools.startIntent(Global.gameContext, uri, "com.android.vending");
					}
				}catch(Exception e){
					
				}
				// OnVideoClick fires even when opening the link threw, because the exception is
				// swallowed above.
				if (mListener != null) {
					mListener.OnVideoClick();
				}
			}
		});

		setContentView(rlTop);

		// Playback waits for the surface: SurfaceListener calls Play only once the surface is
		// created.
		mHolder = mAdView.getHolder();
		mHolder.setKeepScreenOn(true);//屏幕常亮
		mHolder.addCallback(new SurfaceListener());
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setKeepScreenOn(true);
	}

	/**
	 * Reads an image from the assets "ad" folder; returns null if the file cannot be opened or
	 * decoded.
	 */
	private Drawable loadImage(String fileName) {
		BitmapDrawable d = null;
		try {
			AssetManager am = getAssets();
			InputStream is = am.open("ad/" + fileName);
			d = new BitmapDrawable(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Each call builds a new MediaPlayer and overwrites mPlayer, so a caller must release any
	 * previous one first, as onResume does. Addresses starting with http go through a Uri;
	 * everything else is a file path.
	 */
	private void Play(String path) {
		Log("Play:" + path);
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);// 设置在MediaPlayer播放期间，屏幕保持亮屏。
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try{
			if (path.startsWith("http")) {// 网络地址
				mPlayer.setDataSource(MobiVideoActivity.this, Uri.parse(path));
			} else {
				mPlayer.setDataSource(path);
			}

		}catch(Exception e){
			// A cached file that cannot be played is removed, so the video no longer counts as ready.
			File file = new File(path);
			file.delete();
			Log(path + " , setDataSource Exception=>" + e.getMessage());
			e.printStackTrace();
			OnComplete(false, true, "设置播放源报错");
			return;
		}
		try{
			// prepare is synchronous and blocks the calling thread until the source is ready; a
			// failure ends playback as an error.
			mPlayer.prepare();
		  
		}catch(Exception e){
			 Log("prepare Exception=>" + e.getMessage());
			 e.printStackTrace();
			 OnComplete(false, true, "准备播放报错");
			 return;
		}
		
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPlayer.setDisplay(mHolder);
				// Both branches seek, so start always happens in onSeekComplete; on a resumed
				// player this restores the paused position.
				if (mPositionOnPause > 0) {// 从暂停时的位置继续播放
					mPlayer.seekTo(mPositionOnPause);
				} else {
					mPlayer.seekTo(0);
				}
				mStatus = PlayStatus.播放中;
				// Duration is in milliseconds, the same unit the progress refresh passes as
				// current time.
				progress.setMaxTimeMillis(mPlayer.getDuration());
				mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}
		});

		mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				SystemClock.sleep(100);
				// This runs after every seek, so a resume that rebuilds the player sends
				// OnVideoStart again.
				mPlayer.start();
				if (mListener != null) {
					mListener.OnVideoStart();
				}
			}
		});

		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				OnComplete(false, false, "播放完成");                                 	
			}
		});

		mPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log("onError:" + what + " , " + extra);
				// The MediaPlayer error code, turned into a string, becomes the message later
				// passed to OnVideoFail.
				OnComplete(false, true,  what + ""); 
				return false;
			}
		});
	}
	
	/**
	 * Stores the outcome for onDestroy to report, releases the player and marks playback finished
	 * in the finally block even if releasing throws. It then shows the end image, or finishes at
	 * once if the image cannot be loaded.
	 */
	private void OnComplete(boolean isSkip, boolean isError, String errorMsg) {
		Log("OnComplete:" + isSkip + " , " + errorMsg);
		isComplete = true;
		this.isSkip = isSkip;
		this.isError = isError;
		this.errorMsg = errorMsg;
		try{
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			if(mPlayer != null){
				mPlayer.release();
			}
			mPlayer = null;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			mStatus = PlayStatus.播放完成;
		}
		
		 
		mBitmap = new ImageDownloader(this).getLocalPic(mImagePath);
		if (mBitmap == null) {
			// Without an image there is nothing to show, so the activity closes and onDestroy
			// reports the stored outcome.
			finish();
			return;
		}
		imgLogo.setImageBitmap(mBitmap);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		rlAdDesc.setVisibility(View.VISIBLE);
		rlAdPlay.setVisibility(View.GONE);
	}
	
	/**
	 * Writes at error level under the tag "Unity", prefixed with "m:".
	 */
	private void Log(String s) {
		android.util.Log.e("Unity", "m:" + s);
	}

	private class SurfaceListener implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Only the first surface starts playback; a surface recreated after a pause is skipped
			// here, since onResume rebuilds the player itself.
			if (mStatus != PlayStatus.等待加载完成) {
				return;
			}
			Play(mVideoPath);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			

		}
	}
}
