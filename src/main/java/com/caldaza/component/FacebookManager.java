/*
 * One CallbackManager serves login, sharing, invites and game requests. Each call registers a
 * FacebookCallback on it and then opens Facebook's screen, and the result reaches that callback
 * only when the host activity passes its onActivityResult here. Each FacebookCallback passes
 * success, cancel and error on to the caller's callback and reshapes the success value: a post id
 * for shares, a Bundle for invites and game requests, and a token string for login. ShareContent
 * and InviteContent carry the fields that the content builders read.
 */
package com.caldaza.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Facebook login, sharing, app invites and game requests. Each starts Facebook's screen; its
 * result comes back through onActivityResult to the callback given.
 */
public class FacebookManager {
	private static final String TAG = FacebookManager.class.getSimpleName();
	private static FacebookManager instance;
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public static FacebookManager getInstance() {
		// The instance is created on first use and kept for the process, together with its
		// callbacks.
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// false means no callback registered here matches the request code, so the result is only
		// logged.
		if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
			Log.w(TAG, "no callback waits for request " + requestCode);
		}
	}

	public void shareLink(Activity activity, ShareContent content, ShareCallback callback) {
		// Uri.parse throws on null, so contentUrl and imageUrl must be set before a link is
		// shared.
		share(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(content.contentUrl))
				.setContentTitle(content.contentTitle).setContentDescription(content.contentDescription)
				.setImageUrl(Uri.parse(content.imageUrl)).build(), callback);
	}

	/** A null bitmap (no screenshot) ends in the callback's onError. */
	public void sharePhoto(Activity activity, Bitmap bitmap, ShareCallback callback) {
		share(activity, new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build())
				.build(), callback);
	}

	private void share(Activity activity, com.facebook.share.model.ShareContent content, final ShareCallback callback) {
		// A new dialog is made for each share, and its callback is registered before show so the
		// result can be matched to it.
		ShareDialog dialog = new ShareDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// Only the post id is passed on.
				callback.onSuccess(result.getPostId());
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
		dialog.show(content);
	}

	public void invite(Activity activity, InviteContent content, final InviteCallback callback) {
		AppInviteDialog dialog = new AppInviteDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				// The dialog's result Bundle is passed on unchanged.
				callback.onSuccess(result.getData());
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
		// Both addresses are passed to Facebook as strings, and nothing here checks them.
		dialog.show(new AppInviteContent.Builder().setApplinkUrl(content.applinkUrl)
				.setPreviewImageUrl(content.previewImageUrl).build());
	}

	/** Sends a game request to the friends the player picks; success gives "request" and "to". */
	public void sendGameRequest(Activity activity, String title, String message, final InviteCallback callback) {
		GameRequestDialog dialog = new GameRequestDialog(activity);
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Bundle values = new Bundle();
				values.putString("request", result.getRequestId());
				// The recipients are copied into an ArrayList because Bundle stores only that list
				// type. Example: request "123" sent to two friends gives request="123" and a
				// two-item "to" list.
				values.putStringArrayList("to", new ArrayList<String>(result.getRequestRecipients()));
				callback.onSuccess(values);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
		dialog.show(new GameRequestContent.Builder().setTitle(title).setMessage(message).build());
	}

	/** Logs in with Facebook: the access token it gives, or cancel or error. */
	public void login(Activity activity, final LoginCallback callback) {
		// The callback goes on the shared CallbackManager before login starts, so the login result
		// is caught when it is forwarded.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// Only the token string is passed on; its expiry and granted permissions are
				// dropped.
				callback.onSuccess(result.getAccessToken().getToken());
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(error);
			}
		});
		// Only the public profile and email read permissions are requested.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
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
		/**
		 * These fields have no getters; only the enclosing FacebookManager reads them.
		 */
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
		/**
		 * As with ShareContent, only FacebookManager reads these fields.
		 */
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
