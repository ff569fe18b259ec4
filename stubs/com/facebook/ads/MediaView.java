// Stand-in for the Facebook Audience Network native media view (com.facebook.ads.MediaView): a plain
// view, inflated from the app's native ad layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
