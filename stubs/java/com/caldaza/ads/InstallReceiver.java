package com.caldaza.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the platform maker's separate ad SDK (not to be had here): its install-referrer
 * receiver only logs the referrer it gets.
 */
public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AdsInstallReceiver", "referrer: " + (intent == null ? null : intent.getStringExtra("referrer")));
	}
}
