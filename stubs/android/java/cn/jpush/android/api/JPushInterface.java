// Stand-in for the JPush push client SDK (not served): a registration id made once per install and kept in the app's preferences; notifications cleared locally.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static boolean debug;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (debug) Log.d(TAG, "init, registration id " + id);
	}

	/**
	 * Real JPush gets this id from its server and returns it empty until registered; this stub
	 * makes it locally from a random UUID.
	 */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("jpush_client", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", id).apply();
		}
		return id;
	}

	public static void onResume(Context context) {
		if (debug) Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		if (debug) Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
