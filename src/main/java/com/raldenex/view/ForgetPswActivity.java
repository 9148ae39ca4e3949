/*
 * Implements a password-recovery screen. The user enters a phone number, requests an SMS
 * verification code, and then submits that code to reset the password. Clicks on the title-bar
 * back button, the get-code view and the reset button all go through onClick, which dispatches by
 * view id. Requesting a code checks the number, starts a 60-second countdown on a background
 * thread that changes the get-code view through runOnUiThread, and posts the number as JSON. Both
 * requests show a loading dialog, and each of their callbacks dismisses it.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.bean.UserInfo;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends BaseOffActivity implements
		OnClickListener {
	private String TAG = "ForgetPswActivity";
	private TextView tb_title;
	private ImageButton tb_back;
	private EditText forgetpsw_phone, forgetpsw_code;
	private TextView forgetpsw_getcode;
	private Button forgetpsw_reset;
	/**
	 * Holds the last trimmed phone number read from the input. It is reassigned on every get-code
	 * click and every reset, so each request reads the field fresh.
	 */
	private String fgtpsw_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fogetpsw);
		initView();
	}

	private void initView() {
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		forgetpsw_phone = (EditText) findViewById(R.id.forgetpsw_phone);
		forgetpsw_code = (EditText) findViewById(R.id.forgetpsw_code);
		forgetpsw_getcode = (TextView) findViewById(R.id.forgetpsw_getcode);
		forgetpsw_reset = (Button) findViewById(R.id.forgetpsw_resetpsw);
		tb_title.setText("找回密码");
		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(this);
		forgetpsw_getcode.setOnClickListener(this);
		forgetpsw_reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpsw_getcode:
			fgtpsw_phone = forgetpsw_phone.getText().toString().trim();
			// matches() needs the whole string to fit the pattern: exactly 11 digits, a leading 1,
			// then 3, 5, 7 or 8. For example, 13812345678 passes, while 12812345678 or a 10-digit
			// number sets the field error.
			if (TextUtils.isEmpty(fgtpsw_phone)
					|| !fgtpsw_phone.matches("1[3578][0-9]{9}")) {
				forgetpsw_phone.setError("请输入正确的手机号");
			} else {
				// The countdown starts before the request is sent and is not stopped by either
				// callback. The view stays disabled for the full 60 seconds whether the request
				// succeeds or fails.
				showsenconds();
				UserInfo uinfo = new UserInfo();
				uinfo.setMobile(fgtpsw_phone);
				JSONObject json_code;
				try {
					// The body is whatever Gson emits for a UserInfo, reparsed into a JSONObject.
					// Mobile is the only field set here.
					json_code = new JSONObject(new Gson().toJson(uinfo));
					MLog.e(TAG, "json_code" + json_code.toString());
					LoadingDialogUtils.showLoadingdialog(ForgetPswActivity.this);
					VolleyRequest.RequestPost(ForgetPswActivity.this,
							"https://api.service.example/YCYL/app/sendSms/identifyingCode", "", json_code,
							new VolleyInterface(ForgetPswActivity.this,
									VolleyInterface.listener,
									VolleyInterface.errorListener) {
								@Override
								public void onMySuccess(JSONObject result) {
									LoadingDialogUtils.dissloadingdialog();
									MLog.e(TAG, "res1" + result.toString());
									ReturnMessage re = new Gson().fromJson(
											result.toString(), ReturnMessage.class);
									// Status "1" shows the success text; any other status shows
									// the failure text with the server message appended.
									ToastUtils.show(ForgetPswActivity.this,
											"1".equals(re.getStatus()) ? "获取验证码成功" : "获取验证码失败" + re.getMsg());
								}

								@Override
								public void onMyError(VolleyError error) {
									LoadingDialogUtils.dissloadingdialog();
									ToastUtils.show(ForgetPswActivity.this,
											error.toString(), Toast.LENGTH_LONG);
									MLog.e(TAG, "error1" + error.toString());
								}

							});
				} catch (JSONException e) {
					// Reached when building the JSON body throws.
					LoadingDialogUtils.dissloadingdialog();
					e.printStackTrace();
				}
			}
			break;
		case R.id.forgetpsw_resetpsw:
			resetPsw();
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		default:
			break;
		}
	}

	private void resetPsw() {
		// Only the code is checked for emptiness here. The phone number is re-read and sent as
		// typed, without the pattern check used when requesting a code.
		String code = forgetpsw_code.getText().toString().trim();
		fgtpsw_phone = forgetpsw_phone.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.show(this, "请输入验证码");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", fgtpsw_phone);
			// userType is fixed at "1" for this reset request.
			map.put("userType", "1");
			map.put("identifyingCode", code);
			JSONObject js = new JSONObject(map);
			LoadingDialogUtils.showLoadingdialog(ForgetPswActivity.this);
			VolleyRequest.RequestPost(ForgetPswActivity.this,
					"https://api.service.example/YCYL/app/clientLogin/resetPwd", "", js, new VolleyInterface(
							ForgetPswActivity.this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {
						@Override
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG, "reuslt++" + result.toString());
							ReturnMessage re = new Gson().fromJson(
									result.toString(), ReturnMessage.class);
							// On status "1", a toast is shown and
							// IntentUtils.startActivityAndFinish is called with MainActivity.
							// Otherwise the server message is appended to the failure toast.
							if ("1".equals(re.getStatus())) {
								ToastUtils.show(ForgetPswActivity.this,
										"找回成功，请查看短信密码重新设置");
								IntentUtils.startActivityAndFinish(
										ForgetPswActivity.this,
										MainActivity.class);
							} else {
								ToastUtils.show(ForgetPswActivity.this,
										"找回失败" + re.getMsg());
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(ForgetPswActivity.this, "连接服务器异常");
						}

					});
		}
	}

	/**
	 * 倒计时
	 */
	private void showsenconds() {
		changetotrue();
		MLog.d(TAG, "changetotrue");
		// The loop calls changeButtonTime with 60, 59, down to 1, sleeping one second after each
		// call. The label therefore counts down for about a minute before changetofalse re-enables
		// the view. An interrupt only cuts that one sleep short.
		new Thread() {
			public void run() {
				int i;
				for (i = 60; i > 0; i--) {
					changeButtonTime(i);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				changetofalse();
			};
		}.start();
	}

	/**
	 * Restores the label and enabled state. It posts through runOnUiThread because it is called
	 * from the countdown thread.
	 */
	private void changetofalse() {
		runOnUiThread(new Runnable() {
			public void run() {
				forgetpsw_getcode.setText("获取验证码");
				forgetpsw_getcode.setEnabled(true);
			}
		});

	}

	/**
	 * Called on the UI thread from showsenconds, where runOnUiThread runs the Runnable at once.
	 * The view is therefore disabled before the countdown thread starts.
	 */
	private void changetotrue() {
		runOnUiThread(new Runnable() {
			public void run() {
				forgetpsw_getcode.setEnabled(false);
			}
		});
	}

	/**
	 * The tick value is a final parameter so each posted Runnable shows its own count; for
	 * example, the first post shows 60.
	 */
	private void changeButtonTime(final int i) {
		runOnUiThread(new Runnable() {
			public void run() {
				forgetpsw_getcode.setText(i + "秒后重新获取");
			}
		});

	}

}
