package com.raldenex.uitils;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Weeks run from Monday to Sunday.
 */
public class DateUtil {

	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return c.getTime();
	}

	public static Date getLastDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfWeek(date));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return c.getTime();
	}

	/**
	 * "HHmmss" (or "HHmm") from the server to "HH:mm"; other text is returned as it is.
	 */
	public static String convertTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		if (time.length() < 4 || time.contains(":")) {
			return time;
		}
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}
}
