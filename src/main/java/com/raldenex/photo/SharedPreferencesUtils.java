package com.raldenex.photo;

import android.content.Context;

/**
 * The same settings store as com.raldenex.uitils.SharedPreferencesUtils.
 */
public class SharedPreferencesUtils {

	public static String getString(Context context, String key) {
		return com.raldenex.uitils.SharedPreferencesUtils.getString(context, key);
	}

	public static void putString(Context context, String key, String value) {
		com.raldenex.uitils.SharedPreferencesUtils.putString(context, key, value);
	}

	public static boolean getBoolean(Context context, String key) {
		return com.raldenex.uitils.SharedPreferencesUtils.getBoolean(context, key);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		com.raldenex.uitils.SharedPreferencesUtils.putBoolean(context, key, value);
	}

	public static int getInt(Context context, String key) {
		return com.raldenex.uitils.SharedPreferencesUtils.getInt(context, key);
	}

	public static void putInt(Context context, String key, int value) {
		com.raldenex.uitils.SharedPreferencesUtils.putInt(context, key, value);
	}
}
