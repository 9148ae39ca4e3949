/*
 * Builds process-wide objects once when the application starts: one Volley request queue, a
 * BitmapCache and a bitmap map. It stores them in static fields for the static getters, then
 * starts JPush with debug logging on. The getters return null if they are called before onCreate
 * has run.
 */
package com.raldenex.configure;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raldenex.raldenex.BitmapCache;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

	public static RequestQueue queue;
	public static Context mContext;
	public static BitmapCache cache;
	public static Map<String, Bitmap> showpicmap;

	@Override
	public void onCreate() {
		super.onCreate();

        // Passing the application context keeps the queue from holding a reference to any
        // activity.
        queue = Volley.newRequestQueue(getApplicationContext());
        cache = new BitmapCache();
        showpicmap = new HashMap<String, Bitmap>();
        JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}

	public static RequestQueue getRequestQueue() {
		return queue;
	}

	public static BitmapCache getBitmapCache() {
		return cache;
	}

	public static Map<String, Bitmap> getShowPicMap() {
		return showpicmap;
	}

}
