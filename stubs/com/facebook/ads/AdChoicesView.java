// Stand-in for the Facebook Audience Network AdChoices icon (com.facebook.ads.AdChoicesView): a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
	public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
		super(context);
	}
}
