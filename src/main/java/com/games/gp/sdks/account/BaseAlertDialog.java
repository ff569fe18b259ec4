/*
 * Dialog base that builds a three-part layout in code: a container 80% of the screen width holding
 * a title bar, a centre section below it and a bottom section below that. Subclasses fill the
 * public rlCenter, rlBottom and tvTitle, and can override needBackKey to drop the back button,
 * which otherwise dismisses the dialog. It also owns one progress dialog, created while the layout
 * is built, which the showWaitDialog and hideWaitDialog methods show and hide.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Sysgetter;

/**
 * 提示窗AlertDialog基类，以后具体的实现均由此扩展
 */
public class BaseAlertDialog extends Dialog {
	
	private static final RelativeLayout.LayoutParams RL_WRAP_PARENT = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	public Context mContext = null;
	public RelativeLayout rlTop = null;
	public RelativeLayout rlCenter = null;
	public RelativeLayout rlBottom = null;
	public RelativeLayout rlContainer = null;
	private ImageView imgBtnBack = null;
	public TextView tvTitle = null;
	
	private SDKProgressBarDialog pbWait = null;
	
	/** 图片处理类 */
	protected SDKDrawableUtil util = null;
	
	public BaseAlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		Window window = getWindow();
		// The no-title feature must be requested before any content is set on the window, so this
		// step comes first.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);		
		this.mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		loadResource();
		
		// needBackKey is read during setWidget, inside this constructor, so a subclass override
		// runs before the subclass's own fields are initialised and should return a constant.
		setWidget();
	}
	
	protected boolean needBackKey() {
		return true;
	}

	private View setWidget() {
		pbWait = new SDKProgressBarDialog(mContext);  
		final DisplayMetrics dm = Sysgetter.getDisplayMetrics();
		
		// CONTAINER
		rlContainer = new RelativeLayout(mContext);
		rlContainer.setBackgroundColor(0xfff7f3e7);
		// The width is fixed at 80% of the display width read at build time, for example 864 px on
		// a 1080 px wide screen; the height wraps its content.
		RelativeLayout.LayoutParams rlParamsContainer = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.80d), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlContainer.setLayoutParams(rlParamsContainer);
		
		//---------- TOP ----------//
		rlTop = new RelativeLayout(mContext);
		// These ids link the sections: center sits below lay_top and bottom sits below lay_center.
		rlTop.setId(Res.id.lay_top);
		
		rlTop.setBackgroundDrawable(util.getDrawable("assets/pic/draw_top_bg.png"));
		
		RelativeLayout.LayoutParams rlParamsTop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParamsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTop.setLayoutParams(rlParamsTop);
		
		imgBtnBack = new ImageView(mContext);
		imgBtnBack.setPadding(0, 0, 0, 0);
		imgBtnBack.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams rlParamsBack = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParamsBack.addRule(RelativeLayout.CENTER_VERTICAL);
		rlParamsBack.setMargins(10, 0, 0, 0);
		imgBtnBack.setLayoutParams(rlParamsBack);
		imgBtnBack.setOnTouchListener(onTouchListener);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tvTitle = new TextView(mContext);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(20f);
		RelativeLayout.LayoutParams rlParamsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParamsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(rlParamsTitle);
		
		// The back button is added only when needBackKey allows it, but it is created and wired
		// either way.
		if (needBackKey()) {
			rlTop.addView(imgBtnBack);
		}
		rlTop.addView(tvTitle);
		
		//---------- CENTER ----------//
		rlCenter = new RelativeLayout(mContext);
		rlCenter.setPadding(8, 8, 8, 8);
		rlCenter.setId(Res.id.lay_center);
		RelativeLayout.LayoutParams rlParamsCenter = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// BELOW refers to the id set on rlTop, so the top bar must keep that id for the centre
		// section to sit under it.
		rlParamsCenter.addRule(RelativeLayout.BELOW, Res.id.lay_top);
		rlParamsCenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlCenter.setLayoutParams(rlParamsCenter);
		
		//---------- BOTTOM ----------//
		rlBottom = new RelativeLayout(mContext);
		rlBottom.setId(Res.id.lay_bottom);
		RelativeLayout.LayoutParams rlParamsBottom = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParamsBottom.addRule(RelativeLayout.BELOW, Res.id.lay_center);
		rlBottom.setLayoutParams(rlParamsBottom);
		
		rlContainer.addView(rlTop);
		rlContainer.addView(rlCenter);
		rlContainer.addView(rlBottom);
		
		return rlContainer;
	}

	/**
	 * Shows a pressed background while the finger is down and clears it on up, cancel, hover exit
	 * or outside. Returning false lets the click listener still receive the tap.
	 */
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_HOVER_EXIT || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				v.setBackgroundDrawable(null);
			} else {
				v.setBackgroundDrawable(util.getDrawable("assets/pic/draw_btn_ck_bg.png"));
			}
			return false;
		}
	};
	

	private void loadResource() {
	}

	public void showWaitDialog(String message, DialogInterface.OnCancelListener onCancelListener) {

		pbWait.setMessage(message);
		// The cancel listener stays on the shared progress dialog, so later calls through the
		// other overloads keep it.
		pbWait.setOnCancelListener(onCancelListener);
		pbWait.show(); 
	}
	
	public void showWaitDialog(String message) {
		pbWait.setMessage(message);
		pbWait.show(); 
	}
	
	/**
	 * Shows the progress dialog with whatever message was last set on it.
	 */
	public void showWaitDialog() {
		pbWait.show(); 
	}

	public void hideWaitDialog() {
		pbWait.dismiss();
	}
	
	protected void showToast(String message) {
		SDKGameboxToast.getInstance(mContext).show(message, 100);
	}
	

}
