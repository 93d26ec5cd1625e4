package com.caldaza.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public class FacebookManager {
	private static FacebookManager instance;

	public static FacebookManager getInstance() {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareLink(Activity activity, ShareContent content, ShareCallback callback) {
	}

	public void sharePhoto(Activity activity, Bitmap bitmap, ShareCallback callback) {
	}

	public void invite(Activity activity, InviteContent content, InviteCallback callback) {
	}

	/** Logs in with Facebook: the access token it gives, or cancel or error. */
	public void login(Activity activity, LoginCallback callback) {
	}

	public interface LoginCallback {
		void onSuccess(String accessToken);

		void onError(Throwable t);

		void onCancel();
	}

	public interface ShareCallback {
		void onSuccess(String postId);

		void onError(Throwable t);

		void onCancel();
	}

	public interface InviteCallback {
		void onSuccess(Bundle values);

		void onError(Throwable t);

		void onCancel();
	}

	public static class ShareContent {
		private String contentUrl;
		private String contentTitle;
		private String contentDescription;
		private String imageUrl;

		public void setContentUrl(String contentUrl) {
			this.contentUrl = contentUrl;
		}

		public void setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
		}

		public void setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	public static class InviteContent {
		private String applinkUrl;
		private String previewImageUrl;

		public void setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
		}

		public void setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
		}
	}
}
