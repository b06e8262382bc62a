/*
 * Typed get and save helpers over the single private SharedPreferences file named by
 * Utils.APP_PREFERENCE.
 */
package com.calroro.csongs.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private static SharedPreferences get(Context context) {
		// Every helper reopens the file through here, so all keys share one namespace.
		return context.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key returns defValue; a key saved with another type makes the getter throw
	 * ClassCastException.
	 */
	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}
}
