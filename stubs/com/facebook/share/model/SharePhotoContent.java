// Stand-in for the Facebook SDK's SharePhotoContent (com.facebook.share.model): the photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps an unmodifiable copy of the builder's photos; toString lists each photo URL.
 */
public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		this.photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SharePhotoContent");
		for (SharePhoto photo : photos) {
			sb.append(' ').append(photo.getImageUrl());
		}
		return sb.toString();
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
