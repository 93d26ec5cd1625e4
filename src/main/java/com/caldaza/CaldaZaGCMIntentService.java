package com.caldaza;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

public class CaldaZaGCMIntentService extends IntentService {

	public CaldaZaGCMIntentService() {
		super("CaldaZaGCMIntentService");
	}

	public static void register(Activity activity) {
	}

	public static void destroy(Activity activity) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
