package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a shared photo. */
public class SharePhoto {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static class Builder {
		private final SharePhoto photo = new SharePhoto();

		public Builder setBitmap(Bitmap bitmap) {
			photo.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return photo;
		}
	}
}
