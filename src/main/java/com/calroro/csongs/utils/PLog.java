/*
 * Writes debug log lines under the fixed tag or a given one; a null message logs as "null".
 */
package com.calroro.csongs.utils;

import android.util.Log;

public class PLog {

	private static final String TAG = "Naats";

	public static void showLog(String msg) {
		showLog(TAG, msg);
	}

	public static void showLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
