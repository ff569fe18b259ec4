/*
 * Shows one image ad as a full-screen dialog and reports clicks and closes to a MobiGame listener.
 * The constructor loads the bitmap for the item's imageUrl and reads the screen metrics. show()
 * then registers the dismiss callback, opens the window, builds the layout in initUI and wires the
 * image click in setFunction. Every way out ends in dismiss, which clears the shared Instance if
 * it still points at this page and reports OnAdClose.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

/**
 * Full-screen translucent dialog showing one image ad. Instance points at the most recently
 * constructed page until that page is dismissed.
 */
public class MobiAdGamePage extends Dialog {
	public static MobiAdGamePage Instance;
	private Context context = null;
	private ImageView ivClose = null;
	protected SDKDrawableUtil util = null;
	private RelativeLayout root = null;
	private ImageView ivBackground = null;
	private MobiGameAdItem mData;
	private MobiGame.MobiAdListener mListener;
	private int width;
	private int height;
	private Bitmap bmBackground = null;
	private int RL_WP = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private DisplayMetrics dm = null;

	public MobiAdGamePage(Context context, MobiGameAdItem mData,
			MobiGame.MobiAdListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mData = mData;
		MobiAdGamePage.Instance = this;
		this.mListener = listener;
		init(context);
	}

	private void init(Context cxt) {
		this.context = cxt;
		this.util = SDKDrawableUtil.getInstance(cxt);
		WindowManager wm = (WindowManager) cxt
				.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		ImageDownloader loader = new ImageDownloader(cxt);

		// If no bitmap comes back, initUI throws when it reads the size, and show() catches that
		// and dismisses the page.
		bmBackground = loader.getAdPic(mData.imageUrl);
	}

	@Override
	public void show() {
		// The close callback is registered first, so a page whose initUI fails still reports its
		// close when show() dismisses it. It fires on every dismiss, so a click reports OnAdClick
		// and then OnAdClose.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cleared only while it still points at this page, so dismissing an older page
				// leaves a newer one's reference in place.
				if (MobiAdGamePage.Instance == MobiAdGamePage.this) {
					MobiAdGamePage.Instance = null;
				}
				if (mListener != null) {
					mListener.OnAdClose();
				}
			}
		});
		// The window must exist before its background is set, so super.show runs first.
		super.show();
		try {

			getWindow().setBackgroundDrawable(
					util.getDrawable("assets/adImg/translate.png"));
			initUI();
			setFunction();
		} catch (Exception e) {
			e.printStackTrace();
			this.dismiss();
		}
	}

	private void initUI() {
		// 计算缩放比例
		float widthScale = (1.0f * dm.widthPixels / bmBackground.getWidth());// 两个比例中取较小的。确保所有背景图都显示全。
		float heightScale = (1.0f * dm.heightPixels / bmBackground.getHeight());
		// For a 1080x1920 screen and a 540x480 image the ratios are 2.0 and 4.0, so scale is 2.0
		// and the page is 1080x960; the int casts truncate any fraction.
		float scale = widthScale > heightScale ? heightScale : widthScale;
		width = (int) (bmBackground.getWidth() * scale);
		height = (int) (bmBackground.getHeight() * scale);

		Logger.d("bmBackground.getWidth()==" + bmBackground.getWidth());
		Logger.d("bmBackground.getHeight()==" + bmBackground.getHeight());
		Logger.d("width==" + width);
		Logger.d("height==" + height);
		Logger.d("scale==" + scale);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				width, height);
		root = new RelativeLayout(context);
		root.setBackgroundColor(Color.BLACK);
		root.setLayoutParams(rootParams);
		/* 游戏banner布局 */
		{
			ivBackground = new ImageView(context);
			RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
					width, height);
			backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivBackground.setLayoutParams(backgroundParams);
			ivBackground.setImageBitmap(bmBackground);
		}

		/* 关闭按钮布局 */
		{
			ivClose = new ImageView(context);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
					RL_WP, RL_WP);
			closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			Drawable closeDrawable = util.getDrawable("assets/adImg/chacha.png");
			// Each margin is half the gap between screen and image plus 20 px; the example above
			// gives a left of 20 and a top of 500.
			int mleft = (dm.widthPixels - width) / 2 + 20;
			int mtop = (dm.heightPixels - height) / 2 + 20;
			Logger.d("left:" + mleft);
			Logger.d("top:" + mtop);
			closeParams.setMargins(mleft, mtop, 0, 0);
			ivClose.setLayoutParams(closeParams);
			ivClose.setBackgroundDrawable(closeDrawable);
		}

		// action bar
		RelativeLayout actionbar = new RelativeLayout(context);
		// The square tap area is a sixth of the height in landscape and an eighth of the width in
		// portrait, 135 px on a 1080-wide portrait screen.
		int length = 0;
		if (dm.widthPixels > dm.heightPixels) {
			length = dm.heightPixels / 6;
		} else {
			length = dm.widthPixels / 8;
		}
		RelativeLayout.LayoutParams actionbarParams = new RelativeLayout.LayoutParams(
				length, length);
		actionbarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		actionbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		actionbar.setLayoutParams(actionbarParams);
		actionbar.addView(ivClose);
		// A tap anywhere in this square dismisses the page, so the listener gets OnAdClose without
		// OnAdClick.
		actionbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobiAdGamePage.this.dismiss();
			}
		});

		root.addView(ivBackground);
		root.addView(actionbar);
		this.setContentView(root);
	}

	private void setFunction() {
		ivBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A value starting with http opens a browser with the game context, one
					// starting with www opens one with the SDK context, and any other value is
					// used as a package id in a market URI sent to the com.android.vending
					// package.
					if (mData.value.startsWith("http")) {
						Tools.callWebBrowser(Global.gameContext, mData.value);
					} else if (mData.value.startsWith("www")) {
						Tools.callWebBrowser(AdSDKApi.GetContext(), mData.value);
					} else {
						Uri uri = Uri.parse("market://details?id="
								+ mData.value);
						Tools.startIntent(Global.gameContext, uri,
								"com.android.vending");
					}
				} catch (Exception e) {

				}
				// Launch failures above are ignored, so OnAdClick is reported even when nothing
				// opened, and the dismiss that follows adds OnAdClose.
				if (mListener != null) {
					mListener.OnAdClick();
				}
				MobiAdGamePage.this.dismiss();
			}
		});

	}

}
