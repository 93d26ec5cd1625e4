package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK (no version of it is served here). It keeps and
 * logs what the game gives it and sends nothing anywhere.
 */
public class AppsFlyerLib {

	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public String devKey;
	public String customerUserId;
	/** Each tracked event: its name and its values (null when none were given). */
	public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String key) {
		Log.i("AppsFlyerLib", "startTracking " + key);
		devKey = key;
	}

	public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i("AppsFlyerLib", "trackEvent " + eventName + " " + eventValues);
		events.add(new HashMap.SimpleEntry<>(eventName,
				eventValues == null ? null : (Map<String, Object>) new HashMap<>(eventValues)));
	}

	public void setCustomerUserId(String id) {
		Log.i("AppsFlyerLib", "setCustomerUserId " + id);
		customerUserId = id;
	}
}
