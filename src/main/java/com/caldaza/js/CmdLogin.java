/*
 * Turns each login command from the page into one form post to the platform. Facebook and Google
 * logins open their sign-in on the UI thread and post the token they return, and guest login posts
 * the device's ANDROID_ID. Every post raises the loading indicator and sends a single field
 * through postUrl. When the platform answers, the page calls mobLoginSuccess, which stores the
 * access token in GameConfigManager and then broadcasts category "login" locally.
 */
package com.caldaza.js;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.caldaza.component.FacebookManager;
import com.caldaza.component.GameConfigManager;
import com.caldaza.component.GoogleAuthManager;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.utils.Constants;
import com.caldaza.utils.Utils;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The login page's commands. Each login method posts what it carries to the platform, whose
 * answer the page hands back to mobLoginSuccess with the account's access token.
 */
public class CmdLogin {
	private static final String TAG = CmdLogin.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static CmdLogin instance;

	public static CmdLogin getInstance() {
		if (instance == null) {
			instance = new CmdLogin();
		}
		return instance;
	}

	/** Keeps the page's access token; the global receiver completes the login on "login". */
	public void mobLoginSuccess(Activity activity, CaldaZaWebFragment webFragment, String params) {
		try {
			// optString gives "" for a missing key, so the empty check below covers a missing
			// token as well as a blank one. Unparsable params go to the catch and are only
			// printed.
			String accessToken = new JSONObject(params).optString("access_token");
			if (TextUtils.isEmpty(accessToken)) {
				Log.e(TAG, "mobLoginSuccess without access token: " + params);
				return;
			}
			// The token is stored before the broadcast goes out, so the receiver can read it while
			// it completes the login.
			GameConfigManager.getInstance().setAccessToken(accessToken);
			Intent intent = new Intent(Constants.INTENT_FILTER);
			intent.putExtra("category", "login");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same Facebook sign-in as mobUpgradeFacebook; only the platform address the token is
	 * posted to differs. params is ignored.
	 */
	public void mobLoginFacebook(Activity activity, CaldaZaWebFragment webFragment, String params) {
		loginFacebook(activity, webFragment, Constants.URL_RECEIVE_ACCESS_TOKEN);
	}

	public void mobUpgradeFacebook(Activity activity, CaldaZaWebFragment webFragment, String params) {
		loginFacebook(activity, webFragment, Constants.URL_UPDATE_FROM_FACEBOOK);
	}

	public void mobLoginGuest(Activity activity, CaldaZaWebFragment webFragment, String params) {
		// ANDROID_ID can come back null or empty, and post then logs and sends nothing.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		post(activity, webFragment, Constants.URL_RECEIVE_MAC_ADDRESS, "device_id", deviceId);
	}

	public void mobLoginGooglePlay(Activity activity, CaldaZaWebFragment webFragment, String params) {
		loginGoogle(activity, webFragment, Constants.URL_LOGIN_GOOGLE_PLAY);
	}

	/**
	 * Same flow as mobLoginGooglePlay with a different platform address; params is ignored.
	 */
	public void mobLoginGoogleAccount(Activity activity, CaldaZaWebFragment webFragment, String params) {
		loginGoogle(activity, webFragment, Constants.URL_LOGIN_GOOGLE_ACCOUNT);
	}

	private void loginFacebook(final Activity activity, final CaldaZaWebFragment webFragment, final String url) {
		// FacebookManager.login gets the activity from the UI thread whatever thread the page
		// command arrived on.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookManager.getInstance().login(activity, new FacebookManager.LoginCallback() {
					@Override
					public void onSuccess(String accessToken) {
						post(activity, webFragment, url, "access_token", accessToken);
					}

					@Override
					public void onError(Throwable t) {
						Log.e(TAG, "Facebook login failed", t);
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "Facebook login cancelled");
					}
				});
			}
		});
	}

	private void loginGoogle(final Activity activity, final CaldaZaWebFragment webFragment, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only onSuccess is overridden, so a failed Google sign-in leads to no post and no
				// further step here.
				GoogleAuthManager.getInstance().login(activity, new GoogleAuthManager.LoginCallback() {
					@Override
					public void onSuccess(String token) {
						post(activity, webFragment, url, "access_token", token);
					}
				});
			}
		});
	}

	/** Posts one value from the page with the loading indicator up; an empty value posts nothing. */
	private void post(final Activity activity, final CaldaZaWebFragment webFragment, final String url,
			final String name, final String value) {
		// The empty check runs on the caller's thread before any UI work, so an empty value never
		// raises the indicator.
		if (TextUtils.isEmpty(value)) {
			Log.e(TAG, "nothing to post to " + url);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// showLoading first dismisses any earlier dialog. This one stays up until
				// something calls Utils.hideLoading.
				Utils.showLoading(activity);
				webFragment.postUrl(url, Collections.singletonMap(name, value));
			}
		});
	}
}
