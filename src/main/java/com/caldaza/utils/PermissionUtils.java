/*
 * Checks a permission against the application context and asks for one at runtime. Below Android M
 * nothing is requested, since the platform grants permissions at install there.
 */
package com.caldaza.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.caldaza.CaldaZaSDK;

public class PermissionUtils {

	/**
	 * The user's answer comes back to the activity's onRequestPermissionsResult under this code.
	 */
	public static final int REQUEST_CODE_PERMISSION = 1669;

	public static boolean hasPermission(String permission) {
		return CaldaZaSDK.getApplicationContext().checkCallingOrSelfPermission(permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(new String[] { permission }, REQUEST_CODE_PERMISSION);
		}
	}
}
