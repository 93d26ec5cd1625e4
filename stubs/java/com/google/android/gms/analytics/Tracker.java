package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics' tracker: keeps and logs each hit it is sent. */
public class Tracker {
	public final String trackingId;
	public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void send(Map<String, String> hit) {
		sent.add(new HashMap<String, String>(hit));
		Log.i("GoogleAnalytics", trackingId + " <- " + hit);
	}
}
