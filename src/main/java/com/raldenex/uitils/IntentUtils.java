/*
 * Starts an activity by class, either from any Context or by replacing the current Activity.
 */
package com.raldenex.uitils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A context that is not an Activity has no task of its own, and Android needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity from one.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityAndFinish(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		activity.finish();
	}
}
