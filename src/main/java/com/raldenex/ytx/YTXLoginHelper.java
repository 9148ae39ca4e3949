/*
 * Logs the user into the ECDevice SDK in two steps. init stores the context and account, then
 * either initializes the SDK, which later calls onInitialized, or calls onInitialized directly if
 * the SDK is already initialized. onInitialized builds the login parameters from the account,
 * registers the chat helper for messages and this class for connection changes, and logs in.
 * onConnectState records each state in mConnect, which getConnectState returns, and sets
 * YTXIsLogin on success. For error code 175004 it logs out and shows a blocking sign-out dialog;
 * onLogout then resets the state and broadcasts ACTION_LOGOUT.
 */
package com.raldenex.ytx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.raldenex.bean.YTXUserInfo;
import com.raldenex.configure.MyApplication;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.LoginActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

public class YTXLoginHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener,
		ECDevice.OnLogoutListener {

	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";
	private YTXUserInfo userInfo;
	public static YTXLoginHelper instance;
	private ECInitParams mInitParams;
	/** 默认连接状态 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	private Context mContext;
	public boolean YTXIsLogin = false;

	private YTXLoginHelper() {

	}

	public static synchronized YTXLoginHelper getInstance() {
		if (instance == null) {
			instance = new YTXLoginHelper();
		}
		return instance;
	}

	public static void init(Context ctx, YTXUserInfo info) {
		getInstance().mContext = ctx;
		getInstance().userInfo = info;
		System.out.println("info:" + info);
		// 检查是否初始化 已初始化直接登陆
		if (!ECDevice.isInitialized()) {
			// CONNECTING is only recorded when initialization starts. The already-initialized path
			// leaves mConnect as it was until the SDK reports a state.
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
			ECDevice.initial(ctx, getInstance());
		} else {
			getInstance().onInitialized();
		}
	}

	@Override
	public void onInitialized() {
		// A new parameter object is only created when none exists or its map is empty. Otherwise
		// the old one is reset and refilled with the current account; onLogout nulls it, so the
		// next login starts fresh.
		if(mInitParams==null||mInitParams.getInitParams()==null||mInitParams.getInitParams().isEmpty())
			mInitParams = ECInitParams.createParams();
		mInitParams.reset();
		mInitParams.setUserid(userInfo.getVoipId());
		mInitParams.setPwd(userInfo.getVoipPwd());
		mInitParams.setAppKey(userInfo.getAppId());
		mInitParams.setToken(userInfo.getAppToken());
		mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		mInitParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
		// On invalid parameters the user sees a toast and no login is attempted. mConnect stays at
		// whatever init set, for example CONNECTING.
		if (!mInitParams.validate()) {
			Toast.makeText(mContext, "注册参数错误，请检查", Toast.LENGTH_SHORT).show();
			return;
		}
		mInitParams.setOnChatReceiveListener(YTXIMChattingHelper.getInstance());
		mInitParams.setOnDeviceConnectListener(this);
		ECDevice.login(mInitParams);
	}

	@Override
	public void onConnect() {

	}

	@Override
	public void onDisconnect(ECError error) {

	}

	@Override
	public void onError(Exception exception) {

	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		// Every reported state is stored, so getConnectState always returns the latest SDK report.
		mConnect = state;
		if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
			System.out.println("++" + error.errorCode);
			// Only error code 175004 leads to logout and the dialog. Other failures are just
			// printed and leave YTXIsLogin unchanged.
			if (error.errorCode == 175004) {
				// The application-wide context from MyApplication replaces mContext before the
				// dialog and the broadcasts use it.
				mContext = MyApplication.mContext;
				// The listener forwards to this instance's onLogout, which clears the parameters
				// and broadcasts ACTION_LOGOUT.
				ECDevice.logout(new ECDevice.OnLogoutListener() {

					@Override
					public void onLogout() {
						YTXLoginHelper.this.onLogout();
					}
				});
				System.out.println("云通讯账号异地登陆");
				// The dialog is shown right after logout is requested, without waiting for
				// onLogout.
				showDialog();
			} else {
				System.out.println("云通讯连接状态失败");
			}

		} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			System.out.println("云通讯登录成功");
			YTXIsLogin = true;
		}

	}

	/**
	 * 注销
	 */
	@Override
	public void onLogout() {
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		if(mInitParams!=null&&mInitParams.getInitParams()!=null)
			mInitParams.getInitParams().clear();
		mInitParams = null;
		// Other components learn of the sign-out through this broadcast. It is sent on mContext,
		// which init or the 175004 branch set.
		mContext.sendBroadcast(new Intent(ACTION_LOGOUT));
		YTXIsLogin=false;
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	private void showDialog() {
		// The stored doctoruid value is emptied before the user chooses, so it ends up empty
		// whichever button is pressed.
		SharedPreferencesUtils.putString(mContext, "doctoruid", "");
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle("下线通知");
		mBuilder.setMessage("您的账号已经在其他地方登录，如非本人操作，则您的密码可能已经泄露，建议重新登录并及时修改密码");
		mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("api.clinic.example");
				mContext.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		// Both buttons broadcast api.clinic.example and dismiss the dialog. Only this positive
		// button also starts LoginActivity.
		mBuilder.setPositiveButton("重新登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("api.clinic.example");
						mContext.sendBroadcast(intent);
						dialog.dismiss();
						IntentUtils.startActivity((Activity) mContext,
								LoginActivity.class);
					}
				});
		// The dialog is not cancelable, and the key listener consumes each Back event with repeat
		// count 0. It can therefore only be closed through its two buttons.
		mBuilder.setCancelable(false);
		mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		mBuilder.show();
	}

}
