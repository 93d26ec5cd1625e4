/*
 * Posts an empty form to the user-info address on a background thread; the token header that
 * RequestHelper adds identifies the player. An answer whose status is not true becomes an
 * IOException, which is passed to onFailure on the main thread. Otherwise Gson maps the whole
 * answer into UserInfo.
 */
package com.caldaza.api;

import android.os.AsyncTask;

import com.caldaza.model.UserInfo;
import com.caldaza.utils.Constants;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;

/** Fetches the logged-in player's info with the access token. */
public class GetInfoAfterAuthenTask extends AsyncTask<Void, Void, UserInfo> {

	public interface Listener {
		void onSuccess(UserInfo userInfo);

		void onFailure(Throwable t);
	}

	private final Listener listener;
	/**
	 * doInBackground writes this and onPostExecute reads it; AsyncTask runs them in that order.
	 */
	private Throwable error;

	public GetInfoAfterAuthenTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		try {
			JSONObject answer = RequestHelper.checked(
					RequestHelper.post(Constants.URL_INFO_AFTER_V2, new HashMap<String, String>()));
			return new Gson().fromJson(answer.toString(), UserInfo.class);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(UserInfo userInfo) {
		if (userInfo == null) {
			listener.onFailure(error);
		} else {
			listener.onSuccess(userInfo);
		}
	}
}
