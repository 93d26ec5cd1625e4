package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): login. It starts
 * Facebook's screen for result under request code 64206; the access token it answers becomes the
 * LoginResult.
 */
public class LoginManager {

	public static final int REQUEST_CODE = 64206;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultParser<LoginResult>() {
			@Override
			public LoginResult parse(Bundle data) {
				return new LoginResult(new AccessToken(data.getString(FacebookActivity.EXTRA_ACCESS_TOKEN)));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putExtra(FacebookActivity.EXTRA_ACTION, "login")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
	}
}
