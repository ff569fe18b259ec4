/*
 * Shows text in one shared Toast whose custom view stacks three image strips, with the text
 * centred in the middle strip. The view is built once in the constructor, and each show call only
 * swaps the text and gravity.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SDKGameboxToast extends Toast {
	
	private Context mContext = null;
	
	private static SDKGameboxToast instance = null;
	private LinearLayout root = null;
	private TextView tvContent = null;
	private SDKDrawableUtil util = null;
	
	@SuppressWarnings("deprecation")
	private SDKGameboxToast(Context _ctx) {
		super(_ctx);
		mContext = _ctx;
		
		// util must be set before init, which loads all three backgrounds through it.
		util = SDKDrawableUtil.getInstance(mContext);
		init();
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	public static SDKGameboxToast getInstance(Context _ctx) {
		if (instance == null) {
			instance = new SDKGameboxToast(_ctx);
		}
		
		return instance;
	}
	
	private void init() {
		root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout lay_top = new RelativeLayout(mContext);
		lay_top.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_toast_top));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lay_top.setLayoutParams(lp);
		
		RelativeLayout lay_center = new RelativeLayout(mContext);
		// Sizes here are raw pixels; the middle strip is at least 300 px wide, while the top and
		// bottom strips use FILL_PARENT, so their width follows the root's.
		lay_center.setMinimumWidth(300);
		lay_center.setPadding(0, 8, 0, 8);
		lay_center.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_toast_center_v));
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lay_center.setLayoutParams(lp);
		
		RelativeLayout lay_bottom = new RelativeLayout(mContext);
		lay_bottom.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_toast_bottom));
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lay_bottom.setLayoutParams(lp);
		
		root.addView(lay_top);
		root.addView(lay_center);
		root.addView(lay_bottom);
		
		tvContent = new TextView(mContext);
		tvContent.setGravity(Gravity.CENTER);
		tvContent.setTextColor(Res.color.toast_content);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlp.setMargins(10, 0, 10, 0);
		tvContent.setLayoutParams(rlp);
		lay_center.addView(tvContent);
		
		this.setView(root);
	}
	
	@Override
	public void setText(CharSequence s) {
		// Overridden so the text lands in the custom TextView rather than in Toast's own message
		// view.
		tvContent.setText(s);
	}
	
	public void show(String _str) {
		this.setText(_str);
		// Gravity is reset each time because the shared toast keeps whatever the last show(String,
		// int) set, e.g. BOTTOM with an offset.
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		instance.show();
	}
	
	public void show(String _str, int _height) {
		this.setText(_str);
		// _height is the y offset from the bottom edge.
		this.setGravity(Gravity.BOTTOM, 0, _height);
		instance.show();
	}
}
