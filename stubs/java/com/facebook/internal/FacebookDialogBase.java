package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): a dialog that
 * starts Facebook's screen for result with its action, its request code and the content's extras.
 * Content that can't be shown goes to the callback's onError.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {

	private final Activity activity;
	private final String action;
	private final int requestCode;
	private FacebookCallback<RESULT> callback;

	protected FacebookDialogBase(Activity activity, String action, int requestCode) {
		this.activity = activity;
		this.action = action;
		this.requestCode = requestCode;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		this.callback = callback;
		callbackManager.registerCallback(requestCode, callback, new CallbackManager.ResultParser<RESULT>() {
			@Override
			public RESULT parse(Bundle data) {
				return result(data);
			}
		});
	}

	public void show(CONTENT content) {
		Bundle extras;
		try {
			extras = extras(content);
		} catch (FacebookException e) {
			if (callback != null) {
				callback.onError(e);
			}
			return;
		}
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putExtra(FacebookActivity.EXTRA_ACTION, action).putExtras(extras), requestCode);
	}

	/** What Facebook's screen is given; throws for content it can't show. */
	protected abstract Bundle extras(CONTENT content);

	protected abstract RESULT result(Bundle data);
}
