/*
 * Static helpers that build Volley JSON requests, tag them and add them to the application-wide
 * request queue. Cookies are kept in the SharedPreferences file PREFERENCE_NAME under the key
 * "Cookies". Both POST variants save any Set-Cookie header from the response and then parse the
 * body as UTF-8 JSON, turning failures into ParseError. The signed POST also adds signature
 * headers built by EncryptionURL. Two image helpers load images into ImageViews through Volley's
 * ImageLoader and the app's bitmap cache.
 */
package com.raldenex.raldenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raldenex.configure.MyApplication;
import com.raldenex.safe.EncryptionURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {

	/**
	 * Holds only the most recently built request; each call replaces it.
	 */
	public static JsonObjectRequest jsonObjectRequest;
	public static Context context;

	/**
	 * Last Set-Cookie value seen by the signed POST, used as the fallback when no cookie has been
	 * stored.
	 */
	public static String rawCookies;

	public static String PREFERENCE_NAME = "shihengkeji";

	/**
	 * GET
	 * 
	 */
	public static void RequestGet(Context mContext, String url, String tag, VolleyInterface vif) {

		// GET has no body and uses VolleyInterface's static error listener, whereas the POST
		// variants ask vif for one.
		jsonObjectRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null, vif.loadingListener(),
				VolleyInterface.errorListener);

		// The tag lets a caller cancel pending requests as a group with the queue's
		// cancelAll(tag).
		jsonObjectRequest.setTag(tag);

		// 将请求加入全局队列中
		MyApplication.getRequestQueue().add(jsonObjectRequest);
	}

	/**
	 *
	 *加密
	 * @param mContext
	 * @param url
	 * @param tag
	 * @param jsonRequest
	 * @param vif
	 * @param roleid
	 * @param uid
	 * @param devicetoken
     */
	public static void RequestPostWithCookiesEncode(Context mContext, final String url, String tag, JSONObject jsonRequest,VolleyInterface vif,
										 final String roleid, final String uid, final String devicetoken) {
		// Copied into a final local so the anonymous request subclass can capture it.
		final Context context = mContext;

		jsonObjectRequest = new JsonObjectRequest(Method.POST, url, jsonRequest, vif.loadingListener(),
				vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// A stored cookie wins over rawCookies. If both are empty, no Cookie header is
				// sent.
				String sendcookies = getString(context,"Cookies",rawCookies);
				if(!TextUtils.isEmpty(sendcookies)){
					headers.put("Cookie",sendcookies);
				}
				// num and time are read from EncryptionURL's static fields right after getURL
				// runs, so they reflect whatever state that call leaves.
				headers.put("msg_signature",EncryptionURL.getURL(context,roleid,uid,url,devicetoken));
				headers.put("num", EncryptionURL.randomNum);
				headers.put("time",EncryptionURL.time + "");
				System.out.println("----VolleyRequest----->11111111+++-->");
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// 解析Cookies
				Response<JSONObject> result = null;
				try {
					Map<String, String> responseHeaders = response.headers;
					Log.e("VolleyRequest", "headers" +responseHeaders.keySet().toString());
					// Writes the static field, so a response without Set-Cookie sets it to null.
					// Only non-empty values are persisted, so the saved cookie survives such a
					// response.
					rawCookies  = responseHeaders.get("Set-Cookie");
					if(!TextUtils.isEmpty(rawCookies)) {
						putString(context,"Cookies", rawCookies);
					}
					System.out.println("VolleyRequest22222222222");

					// Body bytes are decoded as UTF-8 whatever charset the response declares. A
					// JSON failure becomes a ParseError delivered to the error listener.
					String jsonStr = new String(response.data, "UTF-8");
					try {
						JSONObject obj = new JSONObject(jsonStr);
						// Cache metadata comes from the response headers via HttpHeaderParser.
						result = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
					} catch (JSONException e) {
						result = Response.error(new ParseError(e));
					}
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				}
				return result;
			}
		};

		jsonObjectRequest.setTag(tag);

		// 将请求加入全局队列中
		MyApplication.getRequestQueue().add(jsonObjectRequest);

	}

	/**
	 * 
	 * POST 返回cookies
	 * 
	 * @param mContext
	 */
	public static void RequestPost(Context mContext, String url, String tag, JSONObject jsonRequest,
			VolleyInterface vif) {
		final Context context = mContext;
		jsonObjectRequest = new JsonObjectRequest(Method.POST, url, jsonRequest, vif.loadingListener(),
				vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// The stored value is put in as-is, with no fallback to rawCookies.
				String sendcookies = getString(context,"Cookies",null);
				headers.put("Cookie", sendcookies);
				Log.e("VolleyRequest", "cookies2+++");
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// 解析Cookies
				Response<JSONObject> result = null;
				try {
					Map<String, String> responseHeaders = response.headers;
					Log.e("VolleyRequest", "headers" +responseHeaders.keySet().toString());
					// This local hides the static rawCookies, so this path never updates that
					// field.
					String rawCookies = responseHeaders.get("Set-Cookie");
					if(!TextUtils.isEmpty(rawCookies)) {
						putString(context,"Cookies", rawCookies);
					}
					Log.e("VolleyRequest", "cookies1+++");

					String jsonStr = new String(response.data, "UTF-8");
					try {
						JSONObject obj = new JSONObject(jsonStr);
						result = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
					} catch (JSONException e) {
						result = Response.error(new ParseError(e));
					}
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				}
				return result;
			}
		};

		jsonObjectRequest.setTag(tag);

		// 将请求加入全局队列中
		MyApplication.getRequestQueue().add(jsonObjectRequest);

	}

	// 存储
	public static boolean putString(Context mContext, String key, String vaule) {
		// commit writes synchronously and returns whether the write succeeded.
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, vaule);
		return (editor.commit());
	}

	// 获取值
	public static String getString(Context mContext, String key, String defaultValue) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	// 图片加载
	public static void RequestDiaplayImg(String url, ImageView iv, int defaultImageResId, int errorImageResId) {
		// A new ImageLoader is built on each call but shares the app queue and bitmap cache, so
		// cached images are served without a network request.
		ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), MyApplication.getBitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, defaultImageResId, errorImageResId);
		imageLoader.get(url, listener);
	}

	// 图片加载
	public static void RequestDiaplayImgWithHight(String url, ImageView iv, int defaultImageResId, int errorImageResId, int maxWidth,
			int maxHeight) {
		ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), MyApplication.getBitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, defaultImageResId, errorImageResId);
		// The bounds scale the decoded bitmap; in Volley a value of 0 means that dimension is
		// unbounded.
		imageLoader.get(url, listener, maxWidth, maxHeight);
	}
	
	public static void clearCookies(Context mContext){
		// Stores an empty string instead of removing the key. The signed POST then omits the
		// Cookie header, while RequestPost still sends the empty value.
		putString(mContext,"Cookies","");
	}

}
