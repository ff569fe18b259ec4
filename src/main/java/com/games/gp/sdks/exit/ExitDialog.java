/*
 * Builds a full-screen exit prompt around a promotional bitmap, with a "More games" button, a
 * "Yes" button that ends the process, and a way to close the prompt. The layout is fixed at
 * construction from screen orientation: landscape adds Cancel and spacers, portrait adds a close
 * icon. Show, image-click and more-games events are reported through ADNet on background threads,
 * with the link cut at its first "&". The dialog owns the bitmap and recycles it on dismiss.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

public class ExitDialog extends Dialog {

	private Context mContext;
	private ExitPushItem mItem;
	private DisplayMetrics mDisplayMetrics;
	private Bitmap mBitmap;
	
	/**
	 * 是否横屏展示
	 * @return
	 */
	protected boolean isHorizontal() {
		// Measured once when the dialog is built; a later rotation does not rebuild the layout.
		return mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels;
	}

	public ExitDialog(Context context,ExitPushItem item,Bitmap bitmap) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mItem = item;
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		mBitmap = bitmap;
		// InitUI reads mBitmap and mDisplayMetrics, so they must be set first. A null bitmap
		// throws while sizing the image.
		InitUI();
		
		// The report is a network call, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String exitLinkUrl = mItem.linkUrl;
				// Example: "id=5&src=x" is reported as "id=5".
				if(exitLinkUrl.contains("&")) {
					exitLinkUrl = exitLinkUrl.substring(0,exitLinkUrl.indexOf("&"));
				}
				String result = ADNet.getInstance().SendAdResult("exit_show",
						PushType.Null, 0, exitLinkUrl);
				Logger.i("send exit_show result : "+result);
			}
		}).start();
	}

	@Override
	public void dismiss() {
		// After dismissal the bitmap is recycled, so the caller must not draw it again.
		super.dismiss();
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * 蓝色背景
	 * @param view
	 */
	public void setBlueDrawable(View view) {
		Utils.setViewColorDrawable(view, 0xFF0000FF);
	}
	
	/**
	 * 灰色背景
	 * @param view
	 */
	public void setGrayDrawable(View view) {
		Utils.setViewColorDrawable(view, 0xFF888888);
	}
	
	/**
	 * 点击广告图片打开广告链接、更多游戏打开AppWall、Yes退出
	 */
	private void InitUI() {
		RelativeLayout rlRoot = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlRoot.setBackgroundColor(Color.BLACK);
		rlRoot.setLayoutParams(rootParams);
		
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		// Ids 1–3 let the relative rules refer to siblings: title above view 2, menu below view 2.
		rlTitle.setId(1);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleParams.addRule(RelativeLayout.ABOVE, 2);
		rlTitle.setLayoutParams(titleParams);
		rlRoot.addView(rlTitle);
		
		RelativeLayout rlView = new RelativeLayout(mContext);
		rlView.setId(2);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The image block is centred, and the title and menu take the space above and below it.
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlView.setLayoutParams(viewParams);
		rlRoot.addView(rlView);
		
		if(isHorizontal()) {
			// Landscape image height is about 69.4% of screen height, with the width scaled to
			// keep the bitmap's aspect ratio. Example: screen height 1080 and bitmap 800x500 give
			// height 749 and width 749/500*800 = 1198.
			int maxHeight = (int) (mDisplayMetrics.heightPixels * 0.6944444f);
			int maxWidth = (int) (maxHeight * 1.0f / mBitmap.getHeight() * mBitmap.getWidth());
			Logger.d("densityDpi:"+mDisplayMetrics.densityDpi);
			Logger.d("density:"+mDisplayMetrics.density);
			Logger.d("scaledDensity:"+mDisplayMetrics.scaledDensity);
			Logger.d("xdpi:"+mDisplayMetrics.xdpi);
			Logger.d("ydpi:"+mDisplayMetrics.ydpi);
			viewParams.width = maxWidth;
			viewParams.height = maxHeight;
		}else {
			// Portrait image width is the screen width less 48/432 of it. Example: 1080 becomes
			// 960, and an 800x500 bitmap then gets height 600.
			int maxWidth = (int) (mDisplayMetrics.widthPixels * (1.0f - 48.0f / 432.0f));
			int maxHeight = (int) (maxWidth * 1.0f / mBitmap.getWidth() * mBitmap.getHeight());
			viewParams.width = maxWidth;
			viewParams.height = maxHeight;
		}
		
		//菜单
		LinearLayout lineMenu = new LinearLayout(mContext);
		lineMenu.setGravity(Gravity.CENTER_VERTICAL);
		lineMenu.setOrientation(LinearLayout.HORIZONTAL);
		// Child weights sum to this. Landscape uses 1.6 + 0.7 + 1.4 + 0.7 + 1.6 = 6.0, and
		// portrait uses 2 + 4 = 6.
		lineMenu.setWeightSum(6);
		lineMenu.setId(3);
		lineMenu.setPadding(25, 8, 25, 8);
		RelativeLayout.LayoutParams menuRl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			menuRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menuRl.addRule(RelativeLayout.BELOW, 2);
		lineMenu.setLayoutParams(menuRl);
		rlRoot.addView(lineMenu);
		
		// 标题
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("Are you sure to exit?");
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(24);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(textParams);
		rlTitle.addView(tvTitle);
		
		// 内容
		ImageView imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setImageBitmap(mBitmap);
		rlView.addView(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//统计
				new Thread(new Runnable() {
					@Override
					public void run() {
						String exitLinkUrl = mItem.linkUrl;
						if(exitLinkUrl.contains("&")) {
							exitLinkUrl = exitLinkUrl.substring(0,exitLinkUrl.indexOf("&"));
						}
						String result = ADNet.getInstance().SendAdResult("exit_click",
								PushType.Null, 0, exitLinkUrl);
						Logger.i("send click result : "+result);
					}
				}).start();
					
				//打开广告链接
				ExitPushManager.getInstance().OnClick(mItem);
			}
		});

		Button btnMore = new Button(mContext);
		btnMore.setText("More games");
		setBlueDrawable(btnMore);
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = ADNet.getInstance().SendAdResult("exit_more",
								PushType.Null, 0, "");
						Logger.i("send exit_more result : "+result);
					}
				}).start();
				// The fallback page's screen flag uses GPSDK.staIshorizontal ("1" landscape, "2"
				// portrait), not this dialog's own orientation check.
				if (AdSDKApi.canAppWallShow()) {
					AdSDKApi.showAppWall();
				} else {
					Tools.showWebViewByDialog(
							"https://api.moregames.example/h5?screen="+(GPSDK.staIshorizontal ? "1" : "2"),null);
				}
			}
		});

		Button btnYes = new Button(mContext);
		btnYes.setTextColor(Color.WHITE);
		btnYes.setText("Yes");
		LinearLayout.LayoutParams paramsYes = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(isHorizontal()) {
			// Left spacer; a matching one is added after Cancel so the buttons sit centred.
			RelativeLayout rlNone = new RelativeLayout(mContext);
			LinearLayout.LayoutParams noneParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				noneParams.weight = 8f/5f;
				rlNone.setLayoutParams(noneParams);
			lineMenu.addView(rlNone);
			
			setGrayDrawable(btnYes);
			menuParams.weight = 7f/5f;
			paramsYes.weight = 0.7f;
			menuParams.setMargins(12, 0, 12, 0);
		}else {
			ImageView imageClose = new ImageView(mContext);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageClose.setLayoutParams(closeParams);
			closeParams.setMargins(8, 8, 8, 8);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The close icon exists only in portrait, at the image's top-left corner; landscape
			// uses Cancel instead.
			imageClose.setBackgroundDrawable(SDKDrawableUtil.getInstance(mContext).getDrawable("assets/ad/shell_close.png"));
			rlView.addView(imageClose);
			imageClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialog.this.dismiss();
				}
			});
			// In portrait, Yes is drawn as underlined text on a transparent background instead of
			// a button.
			btnYes.setBackgroundColor(0x0);
			btnYes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			menuParams.weight = 4;
			paramsYes.weight = 2;
		}
		// Children are added in this order: landscape is spacer, Yes, More, Cancel, spacer;
		// portrait is Yes, More.
		btnYes.setLayoutParams(paramsYes);
		lineMenu.addView(btnYes);
		
		btnMore.setLayoutParams(menuParams);
		lineMenu.addView(btnMore);
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the process directly without dismissing the dialog.
				System.exit(0);
			}
		});
		
		if(isHorizontal()) {
			Button btnNo = new Button(mContext);
			btnNo.setText("Cancel");
			LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				noParams.weight = 0.7f;
				
			btnNo.setLayoutParams(noParams);
			setGrayDrawable(btnNo);
			btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ExitDialog.this.dismiss();
					}
			});
			
			lineMenu.addView(btnNo);
			
			// Same weight as the first spacer so the button group stays centred.
			RelativeLayout rlNone = new RelativeLayout(mContext);
			LinearLayout.LayoutParams noneParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				noneParams.weight = 8f/5f;
				rlNone.setLayoutParams(noneParams);
			lineMenu.addView(rlNone);
		}
		
		this.setContentView(rlRoot);
	}
}
