/*
 * Returns the app's version name through ApplicationUtils, empty when the lookup fails.
 */
package com.raldenex.uitils;

import android.content.Context;

public class AppInfo {

	public static String getVersionName(Context context) {
		return ApplicationUtils.getVersionName(context);
	}
}
