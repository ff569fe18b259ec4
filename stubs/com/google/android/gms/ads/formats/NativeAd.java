// Stand-in for the Google Mobile Ads native ad base (com.google.android.gms.ads.formats.NativeAd):
// only its image type, which a native ad's icon has.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
	public abstract static class Image {
		public abstract Drawable getDrawable();
	}
}
