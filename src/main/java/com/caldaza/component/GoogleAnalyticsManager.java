package com.caldaza.component;

public class GoogleAnalyticsManager {
	private static GoogleAnalyticsManager instance;

	public static GoogleAnalyticsManager getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsManager();
		}
		return instance;
	}

	public void trackEvent(String category, String action, String label, long value) {
	}
}
