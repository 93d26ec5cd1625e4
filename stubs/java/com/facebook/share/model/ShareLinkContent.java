package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a shared link. */
public class ShareLinkContent extends ShareContent {

	private Uri contentUrl;
	private String contentTitle;
	private String contentDescription;
	private Uri imageUrl;

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentUrl(Uri contentUrl) {
			content.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			content.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			content.contentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			content.imageUrl = imageUrl;
			return this;
		}

		/**
		 * Returns the builder's single instance, so later setters alter content already built;
		 * Facebook's build makes a new object each call.
		 */
		public ShareLinkContent build() {
			return content;
		}
	}
}
