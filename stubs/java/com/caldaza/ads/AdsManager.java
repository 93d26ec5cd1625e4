package com.caldaza.ads;

import android.util.Log;

/**
 * Stand-in for the platform maker's separate ad SDK (not to be had here): keeps the player's user
 * id that the ads are requested for.
 */
public class AdsManager {
	private static String userId;

	public static void setUserId(String userId) {
		AdsManager.userId = userId;
		Log.i("AdsManager", "userId: " + userId);
	}
}
