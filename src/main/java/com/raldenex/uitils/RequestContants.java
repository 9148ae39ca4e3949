/*
 * Process-wide static state shared across screens: activity request and result codes, paging
 * values, feature flags, a per-key counter map and a helper that picks a download directory. Every
 * field is public, static and mutable, so any caller can change it for all others.
 */
package com.raldenex.uitils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RequestContants {

	// token
	public static String token = "token";

	/**
	 * Request and result code pairs passed between activities.
	 */
	public static int Request_Search = 9;
	public static int Code_Search = 10;
	public static boolean publicRequest = false;
	/**
	 * Starting page and page size for paged requests.
	 */
	public static int pagerDiss = 1;
	public static int countDiss = 10;


	public static int Request_Diss = 17;
	public static int Code_Diss = 19;

	public static int Request_M_Order = 11;
	public static int Code_M_Order = 12;

	public static int Request_M_Login = 13;
	public static int Code_M_Longin = 14;

	// Request Lucky
	public static int Request_Lucky = 16;
	public static int Code_lucky = 17;

	public static boolean FlagDiscuss = false;
	// The website of update
	public static String UPDATE_URL = "";

	public static ArrayList<String> behaviorlist = new ArrayList<String>();

	public static boolean isFlagUserBehavior = true;

	public static boolean isFirstCountDown = false;

	public static String LuckyPage = "";
	public static int LuckyCount = 10;

	public static HashMap<String, Integer> countMap = new HashMap<String, Integer>();
	/**
	 * Counts how many times each key has been passed, e.g. "a", "a", "b" gives a=2 and b=1.
	 * Returns the live shared map, not a copy.
	 */
	public static HashMap<String, Integer> judgeCount(String temp) {
		if (countMap != null) {
			if (countMap.containsKey(temp)) {
				int index = countMap.get(temp);
				index = index + 1;
				countMap.put(temp, index);
			} else {
				countMap.put(temp, 1);
			}
		}
		return countMap;
	}

	/**
	 * 通过判断SDCard是否正常挂载，如果挂载正常，
	 * 则将文件保存在SDCard上，否则，保存在手机内部空间。
	 */

	public static String getDownloadFilePath(Context context) {

		String filepath = "";
		// When external storage is mounted, the two directories are created one level at a time,
		// because mkdir creates only a single level.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/ZWWT");
			path.mkdir();

			File path1 = new File(Environment.getExternalStorageDirectory().getPath() + "/ZWWT/upgrade");
			path1.mkdir();
			filepath = path1.getPath();

		} else {

			File file;
			// Otherwise the app's private cache directory is used.
			file = context.getCacheDir();
			if (!file.exists()) {
				file.mkdirs();
			}
			filepath = file.getPath();
		}
		return filepath;
	}



}
