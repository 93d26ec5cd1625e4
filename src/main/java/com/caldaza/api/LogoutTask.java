package com.caldaza.api;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.caldaza.component.GameConfigManager;

/** Ends the session: the access token, the user info and the web screens' cookies go. */
public class LogoutTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		GameConfigManager.getInstance().setAccessToken(null);
		GameConfigManager.getInstance().setUserInfo(null);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
