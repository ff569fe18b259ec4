// Stand-in for the Facebook SDK's Sharer (com.facebook.share): the result type of a share.
package com.facebook.share;

public interface Sharer {
	final class Result {
		private final String postId;

		/** The post id is null when the sharing app does not hand it back, as with a dialog share. */
		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
