/*
 * Creates its Tracker on the first event, from CaldaZaSDK's application context and the
 * ga_tracking_id string, and then sends each event as one hit.
 */
package com.caldaza.component;

import android.util.Log;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Sends the SDK's events to Google Analytics under the game's tracking id. */
public class GoogleAnalyticsManager {
	private static final String TAG = GoogleAnalyticsManager.class.getSimpleName();
	private static GoogleAnalyticsManager instance;
	private Tracker tracker;

	public static GoogleAnalyticsManager getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsManager();
		}
		return instance;
	}

	public void trackEvent(String category, String action, String label, long value) {
		try {
			// Once the tracker is made, it is reused for every later event.
			if (tracker == null) {
				tracker = GoogleAnalytics.getInstance(CaldaZaSDK.getApplicationContext())
						.newTracker(CaldaZaSDK.getApplicationContext().getString(R.string.ga_tracking_id));
			}
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
					.setValue(value).build());
		} catch (Exception e) {
			// Any failure, including creating the tracker, is only logged. A tracker that could
			// not be made stays null, and the next event tries again.
			Log.e(TAG, "trackEvent: " + e);
		}
	}
}
