/*
 * Posts an empty form to the game address in the background, checks the status, and then maps the
 * answer's "game" object with Gson on the main thread.
 */
package com.caldaza.api;

import android.os.AsyncTask;

import com.caldaza.model.Game;
import com.caldaza.utils.Constants;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;

/** Fetches the game's config, and whether the platform runs the game in validation mode. */
public class GetInfoBeforeAuthenTask extends AsyncTask<Void, Void, JSONObject> {

	public interface Listener {
		void onSuccess(Game game, boolean isValidationMode);

		void onFailure(Throwable t);
	}

	private final Listener listener;
	private Throwable error;

	public GetInfoBeforeAuthenTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			return RequestHelper.checked(RequestHelper.post(Constants.URL_GET_GAME_V2, new HashMap<String, String>()));
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		if (answer == null) {
			listener.onFailure(error);
			return;
		}
		// An answer without a "game" object still counts as success, with a null Game. A missing
		// validation_mode is read as false.
		JSONObject game = answer.optJSONObject("game");
		listener.onSuccess(game == null ? null : new Gson().fromJson(game.toString(), Game.class),
				answer.optBoolean("validation_mode"));
	}
}
