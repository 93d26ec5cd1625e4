package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): shared photos. */
public class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static class Builder {
		private final SharePhotoContent content = new SharePhotoContent();

		public Builder addPhoto(SharePhoto photo) {
			content.photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return content;
		}
	}
}
