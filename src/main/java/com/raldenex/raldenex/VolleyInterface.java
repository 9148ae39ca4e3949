/*
 * Adapts Volley callbacks to two abstract methods: the objects built by loadingListener() and
 * errorListener() pass each JSON response or VolleyError to this instance's onMySuccess or
 * onMyError. Each call builds a new listener.
 */
package com.raldenex.raldenex;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback of one request: loadingListener() and errorListener() hand the answer to
 * onMySuccess / onMyError of this object.
 */
public abstract class VolleyInterface {
	public Context mContext;
	public static Response.Listener<JSONObject> listener;
	public static Response.ErrorListener errorListener;

	/**
	 * The listeners go into static fields, so each construction replaces them for every instance;
	 * passing those same fields back in, as EditSnActivity does, leaves them unchanged.
	 */
	public VolleyInterface(Context context, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this.mContext = context;
		VolleyInterface.listener = listener;
		VolleyInterface.errorListener = errorListener;
	}

	public abstract void onMySuccess(JSONObject result);

	public abstract void onMyError(VolleyError error);

	public Response.Listener<JSONObject> loadingListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onMySuccess(response);
			}
		};
	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(error);
			}
		};
	}
}
