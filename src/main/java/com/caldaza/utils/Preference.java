/*
 * Stores every SDK value in one private preferences file named "caldaza_sdk". Each read opens it
 * through the application context, and each save or remove commits synchronously, so a read made
 * right after a save sees the new value.
 */
package com.caldaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in the app's shared preferences. */
public class Preference {

	private static SharedPreferences prefs(Context context) {
		// The application context makes every Activity reach the same file without the preferences
		// holding on to that Activity.
		return context.getApplicationContext().getSharedPreferences("caldaza_sdk", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void save(Context context, String key, boolean value) {
		// commit blocks until the value is written, so a call from the UI thread waits on storage.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void save(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
