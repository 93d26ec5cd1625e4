package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics (play-services-analytics, not served here): one instance per
 * process, keeping the trackers it made.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	public final List<Tracker> trackers = new ArrayList<Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId);
		trackers.add(tracker);
		return tracker;
	}
}
