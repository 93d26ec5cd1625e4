/*
 * login keeps the activity and callback and opens the system account chooser. onActivityResult,
 * which the host must forward, takes the chosen name and asks AccountManager for an email-scoped
 * OAuth2 token. The stored callback is used at most once, then cleared, and it is called only when
 * a token arrives.
 */
package com.caldaza.component;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.caldaza.utils.Constants;

/**
 * Google sign-in through Android's own accounts: the player chooses a "com.google" account and
 * its token is handed to the callback. A cancelled choice or a missing token gives nothing.
 */
public class GoogleAuthManager {
	private static final String TAG = GoogleAuthManager.class.getSimpleName();
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String AUTH_TOKEN_TYPE = "oauth2:email";
	private static GoogleAuthManager instance;

	private Activity activity;
	private LoginCallback callback;

	public static GoogleAuthManager getInstance() {
		if (instance == null) {
			instance = new GoogleAuthManager();
		}
		return instance;
	}

	/** Opens the choose-account screen; the choice comes back through onActivityResult. */
	@SuppressWarnings("deprecation")
	public void login(Activity activity, LoginCallback callback) {
		this.activity = activity;
		this.callback = callback;
		// With alwaysPromptForAccount set to false, a single matching account may be returned
		// without a choice being shown.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, false, null,
				null, null, null);
		activity.startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that arrive with no login waiting, are
		// ignored here.
		if (requestCode != Constants.REQUEST_CODE_LOGIN_PLAY_SERVICES || callback == null) {
			return;
		}
		final LoginCallback loginCallback = callback;
		// The callback is cleared before the result is read, so a repeated result cannot call it
		// twice.
		callback = null;
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(name)) {
			Log.i(TAG, "no Google account chosen");
			return;
		}
		// Passing the activity lets the system show its own consent screen when the token needs
		// the player's approval. With a null handler, the callback then runs on the main thread.
		AccountManager.get(activity).getAuthToken(new Account(name, ACCOUNT_TYPE), AUTH_TOKEN_TYPE, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
							if (TextUtils.isEmpty(token)) {
								Log.i(TAG, "no Google token");
							} else {
								loginCallback.onSuccess(token);
							}
						} catch (Exception e) {
							Log.e(TAG, "Google token failed", e);
						}
					}
				}, null);
	}

	public interface LoginCallback {
		void onSuccess(String token);
	}
}
