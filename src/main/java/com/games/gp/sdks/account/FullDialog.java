package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * Full-screen promotion: one image over a dimmed screen with a close button. A tap on the image
 * opens the item's link (browser or store page) and closes the dialog.
 * The full page (getAllParam otherParam 1) shows the first usable item of the activity list that
 * getAllParam keeps in the prefs file activity_ad_file (key activity_ad, from getRecharge); the
 * start-up ad (GameAdBiz) shows its own item. Items are {"img": image url, "link": address or
 * package name}. The image is fetched off the main thread; the dialog appears only once it is
 * there, and not at all without an item or an image.
 */
public class FullDialog extends BaseDialog {

	private Context mContext = null;
	private JSONObject mItem = null;

	public FullDialog(Context context) {
		// Without a usable stored item, mItem is null and show does nothing.
		this(context, GameAdBiz.pickItem(context,
				context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE).getString("activity_ad", "")));
	}

	FullDialog(Context context, JSONObject item) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mItem = item;
	}

	@Override
	public void show() {
		if (mItem == null) {
			return;
		}
		final String img = mItem.optString("img", "");
		// The image download is network work, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = new ImageDownloader(mContext).getAdPic(img);
				// A failed download drops the show without a message; the dialog is never shown.
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Views are built on the main thread, and only once the bitmap exists.
						initView(bitmap);
						FullDialog.super.show();
					}
				});
			}
		}).start();
	}

	private void initView(Bitmap bitmap) {
		RelativeLayout root = new RelativeLayout(mContext);
		// Alpha 0x99 is 153 of 255, black at about 60% opacity.
		root.setBackgroundColor(0x99000000);

		// The image fits in 9/10 of the screen and keeps its aspect ratio. For example, a 600x400
		// image on 1080x1920 gets 972x648.
		int maxWidth = width * 9 / 10;
		int maxHeight = height * 9 / 10;
		int imgWidth = maxWidth;
		// The image is fitted to the width first; when that is too tall, the height limit wins.
		// For example, a 400x800 image on 1080x1920 gets 864x1728.
		int imgHeight = (int) (maxWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
		if (imgHeight > maxHeight) {
			imgHeight = maxHeight;
			imgWidth = (int) (maxHeight * 1.0f / bitmap.getHeight() * bitmap.getWidth());
		}

		RelativeLayout content = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.setLayoutParams(contentParams);
		root.addView(content);

		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		imageView.setContentDescription(Res.getString(mContext, Res.string.game_ad_notice));
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameAdBiz.openLink(mContext, mItem.optString("link", ""));
				// Closed after every tap, whichever kind of link was opened.
				dismiss();
			}
		});
		content.addView(imageView);

		ImageView btnClose = new ImageView(mContext);
		btnClose.setImageDrawable(util.getDrawable(Res.drawable.draw_ad_close));
		btnClose.setContentDescription(Res.getString(mContext, Res.string.lab_Close));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Raw pixels, not scaled by getWidth.
		closeParams.setMargins(8, 8, 8, 8);
		btnClose.setLayoutParams(closeParams);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(btnClose);

		setContentView(root);
	}
}
