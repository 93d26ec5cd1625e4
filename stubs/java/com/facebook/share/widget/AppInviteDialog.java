package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): the app-invite
 * dialog, request code 64213. Facebook's screen gets "app_link_url" and "preview_image_url"; its
 * answer's extras are the result's data.
 */
public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

	public static final int REQUEST_CODE = 64213;

	public static class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
		super(activity, "appinvite", REQUEST_CODE);
	}

	@Override
	protected Bundle extras(AppInviteContent content) {
		Bundle extras = new Bundle();
		extras.putString("app_link_url", content.getApplinkUrl());
		extras.putString("preview_image_url", content.getPreviewImageUrl());
		return extras;
	}

	@Override
	protected Result result(Bundle data) {
		return new Result(data);
	}
}
