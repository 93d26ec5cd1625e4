/*
 * Reads the screen density and the status bar height in pixels from the system resources. The
 * height is 0 when no status_bar_height dimension is found.
 */
package com.caldaza.utils;

import android.app.Activity;
import android.content.Context;

public class DeviceUtils {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getStatusBarHeightInPixels(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
