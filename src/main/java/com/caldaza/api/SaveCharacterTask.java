/*
 * Posts the area and role ids and names in the background and reports nothing back; a status other
 * than true, or a network error, is only logged.
 */
package com.caldaza.api;

import android.os.AsyncTask;
import android.util.Log;

import com.caldaza.utils.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tells the platform which area and role the player plays. */
public class SaveCharacterTask extends AsyncTask<Void, Void, Void> {

	/**
	 * formBody sends any null value here as an empty string.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public SaveCharacterTask(String areaId, String areaName, String roleId, String roleName) {
		params.put("area_id", areaId);
		params.put("area_name", areaName);
		params.put("role_id", roleId);
		params.put("role_name", roleName);
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		try {
			RequestHelper.checked(RequestHelper.post(Constants.URL_SAVE_CHARACTER, params));
		} catch (Exception e) {
			Log.e("SaveCharacterTask", "saveCharacter failed", e);
		}
		return null;
	}
}
