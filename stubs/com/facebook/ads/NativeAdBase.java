// Stand-in for the Facebook Audience Network native ad base (com.facebook.ads.NativeAdBase): the
// placement and the tags that name which native component a view shows.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
	private final String mPlacementId;

	NativeAdBase(String placementId) {
		mPlacementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return mPlacementId;
	}

	public enum NativeComponentTag {
		AD_ICON,
		AD_TITLE,
		AD_BODY,
		AD_SOCIAL_CONTEXT,
		AD_CALL_TO_ACTION;

		public static void tagView(View view, NativeComponentTag tag) {
			view.setTag(tag);
		}
	}
}
