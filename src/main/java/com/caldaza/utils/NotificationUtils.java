/*
 * Keeps a list of unopened menu ids as a JSON array string in preferences. Every call reads and
 * parses the whole list again. addNtf skips an id that is already there, and removeNtf saves the
 * list even when the id was absent.
 */
package com.caldaza.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The menu ids that push messages named and that the player has not opened yet. */
public class NotificationUtils {

	public static ArrayList<Integer> getNtfs(Context context) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			// The "[]" default gives an empty list when nothing is saved. If the stored text fails
			// to parse, the ids read so far are returned.
			JSONArray array = new JSONArray(Preference.getString(context, Constants.SHARED_PREF_NOTIFICATONS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}

	public static boolean hasNtf(Context context) {
		return !getNtfs(context).isEmpty();
	}

	public static void addNtf(Context context, int id) {
		ArrayList<Integer> ids = getNtfs(context);
		if (!ids.contains(id)) {
			ids.add(id);
			Preference.save(context, Constants.SHARED_PREF_NOTIFICATONS, new JSONArray(ids).toString());
		}
	}

	public static void removeNtf(Context context, int id) {
		ArrayList<Integer> ids = getNtfs(context);
		// Integer.valueOf selects remove(Object). With an int, id 5 would instead remove the sixth
		// entry by index.
		ids.remove(Integer.valueOf(id));
		Preference.save(context, Constants.SHARED_PREF_NOTIFICATONS, new JSONArray(ids).toString());
	}
}
