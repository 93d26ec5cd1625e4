package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCMBaseIntentService of Google's old GCM client library (not to be had here). The
 * app's GCMIntentService extends it and gets the push service's intents from GCMBroadcastReceiver:
 * a registration id is kept and passed to onRegistered, an error to onError (SERVICE_NOT_AVAILABLE
 * also retries the register request), a message to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else {
				String error = intent.getStringExtra("error");
				if ("SERVICE_NOT_AVAILABLE".equals(error)) {
					GCMRegistrar.retryLater(context);
				}
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
