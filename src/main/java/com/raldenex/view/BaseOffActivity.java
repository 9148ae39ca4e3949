/*
 * Base activity that finishes itself when it receives a broadcast with the action
 * "api.clinic.example" while in the foreground. onResume registers the receiver and records the
 * activity as MyApplication.mContext.
 */
package com.raldenex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raldenex.configure.MyApplication;

public class BaseOffActivity extends FragmentActivity{
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so only a resumed activity reacts to the
		// broadcast.
		unregisterReceiver(finishAppReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	
		IntentFilter filter = new IntentFilter();
		filter.addAction("api.clinic.example");
		registerReceiver(finishAppReceiver, filter);
		MyApplication.mContext=this;
	}

	/**
	 * 监听到退出的广播，finishi掉当前的activity
	 */
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseOffActivity.this.finish();
		}
	};

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}



	public void onMapLoaded() {
	}

}
