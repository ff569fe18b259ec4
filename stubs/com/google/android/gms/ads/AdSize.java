// Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public class AdSize {
	/** Width value that asks for the full width of the screen. */
	public static final int FULL_WIDTH = -1;

	private final int mWidth;
	final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
