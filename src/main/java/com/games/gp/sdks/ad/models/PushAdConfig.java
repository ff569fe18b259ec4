package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request: the position asked for, the item picked for it, the type reported back to
 * the caller, and the layout of a banner or native view.
 */
public class PushAdConfig {
	public AdResultCallback callback = null;
	public int position;
	public PushItem mItem = null;
	public PushType realAdType = PushType.Null;
	public int bgColor;
	/**
	 * Lower-left corner of the view; with height and bgColor it describes only banner or native
	 * layouts.
	 */
	public int xOfLeftBottom;
	public int yOfLeftBottom;
	public int height;
	public boolean flag = false;
}
