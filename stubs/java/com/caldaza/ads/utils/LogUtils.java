package com.caldaza.ads.utils;

import android.content.Context;

public class LogUtils {
	public static void log(Context context, String tag, String message) {
	}
}
