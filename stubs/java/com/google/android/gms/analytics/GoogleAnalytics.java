// Stand-in for Google Analytics v4: records nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Ignored; the library sets its dispatch period.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
