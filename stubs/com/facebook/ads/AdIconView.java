// Stand-in for the Facebook Audience Network native icon view (com.facebook.ads.AdIconView): a plain
// view, inflated from the app's native ad layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
	public AdIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
