// Stand-in for Google Analytics v3 EasyTracker: records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	/**
	 * Drops the hit, unlike EasyTracker, which queues it.
	 */
	public void send(Map<String, String> params) {
	}
}
