package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for GCMRegistrar of Google's old GCM client library (not to be had here). register
 * sends the register request to the push service (an intent to com.google.android.gsf) and sends
 * it again 3 s after the service answers SERVICE_NOT_AVAILABLE; onDestroy stops those retries.
 * The registration id the service answers is kept in the app's preferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final long RETRY_MS = 3000;
	private static final Handler retries = new Handler(Looper.getMainLooper());
	private static String senders;

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString("regId", registrationId).commit();
	}

	public static synchronized void register(Context context, String... senderIds) {
		senders = TextUtils.join(",", senderIds);
		sendRegister(context.getApplicationContext());
	}

	static void retryLater(final Context context) {
		retries.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (GCMRegistrar.class) {
					if (senders != null) {
						sendRegister(context);
					}
				}
			}
		}, RETRY_MS);
	}

	public static synchronized void onDestroy(Context context) {
		senders = null;
		retries.removeCallbacksAndMessages(null);
	}

	private static void sendRegister(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", senders);
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
