package com.caldaza.ads.utils;

import android.content.Context;
import android.util.Log;

/** Stand-in for the platform maker's separate ad SDK (not to be had here): its debug log. */
public class LogUtils {
	public static void log(Context context, String tag, String message) {
		Log.d(tag, message);
	}
}
