package com.facebook.share.model;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): an app invite. */
public class AppInviteContent {

	private String applinkUrl;
	private String previewImageUrl;

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public static class Builder {
		private final AppInviteContent content = new AppInviteContent();

		public Builder setApplinkUrl(String applinkUrl) {
			content.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			content.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return content;
		}
	}
}
