package com.facebook.share;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a share's result. */
public interface Sharer {

	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
