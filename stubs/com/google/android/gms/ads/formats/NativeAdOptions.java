// Stand-in for the Google Mobile Ads native options (com.google.android.gms.ads.formats.NativeAdOptions):
// they carry the video options.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
	private final VideoOptions mVideoOptions;

	private NativeAdOptions(VideoOptions videoOptions) {
		mVideoOptions = videoOptions;
	}

	public static class Builder {
		private VideoOptions mVideoOptions;

		public Builder() {
		}

		public Builder setVideoOptions(VideoOptions videoOptions) {
			mVideoOptions = videoOptions;
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions(mVideoOptions);
		}
	}
}
