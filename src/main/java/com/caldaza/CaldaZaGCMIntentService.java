/*
 * Links the device to the platform for push and shows each push to the player. register either
 * asks GCM for a new id, which arrives later in onRegistered, or resends a stored id on a worker
 * thread. Both paths end in saveOnServer, which posts the id through RequestHelper only while
 * CaldaZaSDK reports a logged-in player. onMessage records the menu-id with NotificationUtils,
 * marks GameConfigManager as having unread notifications, posts a system notification and then
 * sends a local broadcast on Constants.INTENT_FILTER.
 */
package com.caldaza;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.caldaza.api.RequestHelper;
import com.caldaza.component.GameConfigManager;
import com.caldaza.utils.Constants;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Res;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Push messages. register asks the push service for a registration id (once) and sends it to the
 * platform for the logged-in player; each message is shown as a notification whose tap opens the
 * game with a link carrying its menu-id, and is broadcast to the SDK as "gcm".
 */
public class CaldaZaGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = CaldaZaGCMIntentService.class.getSimpleName();
	/**
	 * All pushes share this one channel on Android 8 and later, and the system keeps the player's
	 * settings for it under this id.
	 */
	private static final String CHANNEL_ID = "caldaza_gcm";

	public static void register(Activity activity) {
		try {
			Context context = activity.getApplicationContext();
			// An empty id means none is stored for the app yet, so GCM is asked for one and the
			// answer comes through onRegistered.
			final String regId = GCMRegistrar.getRegistrationId(context);
			if (TextUtils.isEmpty(regId)) {
				GCMRegistrar.register(context, Res.string(context, R.string.gcm_sender_id));
			} else {
				// Already registered: the id is sent again, as the player may have changed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This runs on its own thread because saveOnServer makes a blocking
						// network request, which Android refuses on the main thread.
						saveOnServer(regId);
					}
				}).start();
			}
		} catch (Exception e) {
			// Any failure is only printed, and the game carries on without push.
			e.printStackTrace();
		}
	}

	public static void destroy(Activity activity) {
		GCMRegistrar.onDestroy(activity.getApplicationContext());
	}

	/** Sends the registration id to the platform; only a logged-in player's id is kept. */
	private static void saveOnServer(String regId) {
		try {
			// Without a logged-in player nothing is sent and the id is not kept here; a later
			// register call finds the stored id and sends it then.
			if (!CaldaZaSDK.getInstance().isLoggedIn()) {
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			// The body holds only the id; RequestHelper adds the player's token as a header.
			params.put("registration_id", regId);
			Log.i(TAG, "saveGCM: " + RequestHelper.post(Constants.URL_SAVE_GCM, params));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered: " + registrationId);
		// GCMBaseIntentService is an IntentService, so this already runs away from the main thread
		// and the request is made directly.
		saveOnServer(registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("message");
			// A missing or non-numeric menu-id leaves -1, because Integer.parseInt throws on null
			// and on text such as "7a" and the empty catch keeps the default.
			int menuId = -1;
			try {
				menuId = Integer.parseInt(intent.getStringExtra("menu-id"));
			} catch (Exception e) {
			}
			// Only a positive id is recorded and put in the tap link; 0 and negative values count
			// as no menu.
			if (menuId > 0) {
				NotificationUtils.addNtf(context, menuId);
			}
			// This is set for every message, with or without a menu.
			GameConfigManager.getInstance().setHasUnreadNotifications(true);
			showNotification(context, intent.getStringExtra("title"), message, menuId);

			Intent gcm = new Intent(Constants.INTENT_FILTER);
			gcm.putExtra("category", "gcm");
			// Boolean.parseBoolean is true only for "true" in any case, so a missing or different
			// value sends false.
			gcm.putExtra("show-timer", Boolean.parseBoolean(intent.getStringExtra("show-timer")));
			gcm.putExtra("play_gif", Boolean.parseBoolean(intent.getStringExtra("play_gif")));
			// Other receivers on the same filter, such as CaldaZaActivity's close receiver, also
			// get this broadcast but ignore the "gcm" category.
			LocalBroadcastManager.getInstance(context).sendBroadcast(gcm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showNotification(Context context, String title, String message, int menuId) {
		if (TextUtils.isEmpty(title)) {
			title = Res.string(context, R.string.app_name);
		}
		// The link that CaldaZaSDK.onHandleIntent reads when the tap opens the game.
		Uri.Builder link = new Uri.Builder().scheme(context.getPackageName()).authority("gcm");
		// For menu-id 7 the link becomes <package>://gcm?menu-id=7; without a menu it is just
		// <package>://gcm.
		if (menuId > 0) {
			link.appendQueryParameter("menu-id", String.valueOf(menuId));
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		open.setData(link.build());
		// A service has no task of its own, so NEW_TASK is needed. SINGLE_TOP lets a game that is
		// already on top get the link through onNewIntent instead of opening a second copy.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent tap = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes only its name, so this can run for
			// every message.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					Res.string(context, R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.logo_sm).setContentTitle(title).setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message)).setAutoCancel(true).setContentIntent(tap);
		// The cast keeps the low 32 bits of the time, so each message gets its own id and does not
		// replace the previous notification.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
