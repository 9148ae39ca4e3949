/*
 * Reads and writes single values in one private preferences file, which sp() opens by NAME on
 * every call, so callers need no SharedPreferences of their own.
 */
package com.raldenex.uitils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file; unset keys give "", false or 0.
 */
public class SharedPreferencesUtils {
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the value is stored,
		// so a read right after sees it; the same holds for the other put methods.
		sp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}
}
