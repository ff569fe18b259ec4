/*
 * Base list adapter that reads the display size once at construction and derives from it an icon
 * size, a width-scaling rule and a scale factor for subclasses to use when building rows. A list
 * view and a LoadMoreScrollListener may be attached later, either separately or together.
 * getView(long) needs both before it can map an item id back to the row view currently on screen.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

public abstract class AbsBaseAdapter extends BaseAdapter {

	/** Listview上下文 */
	protected Context mContext = null;

	/** 列表View对象 */
	protected AbsListView listView = null;

	/** 图片处理类 */
	protected SDKDrawableUtil util = null;

	/** 列表滚动监听器 */
	protected LoadMoreScrollListener scrollListener = null;

	/** 设备屏幕宽度 */
	protected int width = -1;

	/** 设备屏幕高度 */
	protected int height = -1;

	/** 每项左边图片显示的大小 */
	protected int iconWidth = 72;

	protected float scale;

	/**
	 * 此构造函数设置上下文信息
	 * @param context
	 */
	public AbsBaseAdapter(Context context) {
		// Width and height must be set before getIconWidth and getScale run, since both read them;
		// subclass overrides of those two run here, before the subclass's own fields are
		// initialised.
		mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		DisplayMetrics dm = Sysgetter.getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		iconWidth = getIconWidth();
		scale = getScale();
	}

	/**
	 *  设置列表View
	 * @param listView
	 */
	public void setListView(AbsListView listView) {
		this.listView = listView;
	}
	
	/**
	 * 列表设置滚动监听
	 * @param scrollListener
	 */
	public void setListener(LoadMoreScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}


	/**
	 * 设置列表View并设置滚动监听
	 * @param listView
	 * @param scrollListener
	 */
	public void setListView(AbsListView listView, LoadMoreScrollListener scrollListener) {
		this.listView = listView;
		this.scrollListener = scrollListener;
	}

	/**
	 * Returns the visible child whose adapter item id, cast to int, equals id, or null if none
	 * matches, nothing is attached or an exception occurs. Child i is taken to sit at adapter
	 * position hideCount + i, so with hideCount 5 the third child (i = 2) is checked against
	 * getItemId(7).
	 */
	protected View getView(long id) {
		if (scrollListener == null || listView == null) {
			return null;
		}
		
		int hideCount = scrollListener.getHideCount();
		try {
			for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
				View v = listView.getChildAt(i);
				if ((int) getItemId(hideCount + i) == id) {
					return v;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 根据屏幕尺寸缩放adapter可占用的宽度
	 * 
	 * @param widthV
	 *            原始宽度
	 * @return 缩放后的宽度
	 */
	protected int adapterWidth(int widthV) {
		// 竖屏
		if (width < height) {
			// The shorter screen side picks the factor: on a portrait 800 x 1280 screen, 300
			// becomes 180; at 1000 or more the value is returned unchanged.
			if (width < 1000 && width >= 720) {
				widthV = (widthV * 6 / 10);
			} else if (width < 720) {
				widthV = (widthV * 4 / 10);
			}
		} else {
			// 横屏
			if (height < 1000 && height >= 720) {
				widthV = (widthV * 6 / 10);
			} else if (height < 720) {
				widthV = (widthV * 4 / 10);
			}
		}
		return widthV;
	}

	/**
	 * 取图片显示的大小
	 * 
	 * @return
	 */
	protected int getIconWidth() {
		int iconWidth = 48;
		// Uses the width alone, whatever the orientation: 320 gives 60, 480 gives 84, anything
		// wider gives 108.
		if (width <= 320) {
			iconWidth = 60;
		} else if (width <= 480) {
			iconWidth = 84;
		} else {
			iconWidth = 108;
		}
		return iconWidth;
	}

	/**
	 * 取比例
	 * 
	 * @return
	 */
	protected float getScale() {
		// 竖屏
		if (width < height) {
			if (width >= 1000) {
				scale = 1f;
			} else if (width < 1000 && width >= 720) {
				scale = 0.6f;
			} else {
				scale = 0.4f;
			}
			// 横屏
		} else {
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height < 1000 && height >= 720) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}
		}
		// The result is also left in the scale field, which the constructor then assigns again.
		return scale;
	}

}
