/*
 * Collects a phone number, an SMS verification code and a password, checks them, and posts them as
 * JSON to register a new account. Tapping the code button checks the phone number, starts a
 * 60-second countdown that disables the button, and posts the number to request a code. Tapping
 * submit checks each field in turn, encodes the password with MD5Encoder, and passes a UserInfo to
 * toRegister. toRegister posts it under a loading dialog; on status "1" it stores the returned uid
 * and opens ConfirmActivity. The countdown runs on a background thread and sends every label
 * change back through runOnUiThread.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.LoginReMsg;
import com.raldenex.bean.UserInfo;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MD5Encoder;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the back, submit, code and protocol views, and onClick
 * dispatches on the view id.
 */
public class RegisterActivity extends BaseOffActivity implements
		View.OnClickListener {
	private String TAG = RegisterActivity.class.getSimpleName();

	private TextView titlebar_title;
	private ImageButton titlebar_back;

	private Button register_submit;
	private EditText register_phone;
	private EditText register_confirmcode;
	private EditText register_psw;
	private TextView register_gaincode;
	private TextView register_protocal;
	private CheckBox reg_pro_cb;
	/**
	 * Tag strings passed to VolleyRequest with each post; each is assigned just before its request
	 * is sent.
	 */
	private String gaincodeTag;
	/**
	 * Hold the last trimmed input read in onClick.
	 */
	private String rgs_phone;
	private String confirm_code;
	private String rgs_psw;
	private String registerTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title_tv);
		titlebar_back = (ImageButton) this.findViewById(R.id.titlebar_back_ib);
		register_submit = (Button) this.findViewById(R.id.regiter_submit_bt);
		register_phone = (EditText) this.findViewById(R.id.register_phone_et);
		register_confirmcode = (EditText)this.findViewById(R.id.register_confirmcode_et);
		register_gaincode = (TextView) this.findViewById(R.id.register_gaincode_tv);
		register_psw = (EditText) this.findViewById(R.id.register_psw_et);
		register_protocal = (TextView) this
				.findViewById(R.id.register_protocal_tv);
		reg_pro_cb = (CheckBox) this.findViewById(R.id.reg_pro_cb);
		// 初始化窗体
		titlebar_title.setText("注册新用户");
		titlebar_back.setVisibility(View.VISIBLE);
		// Starts unchecked, so submit needs the user to tick agreement explicitly.
		reg_pro_cb.setChecked(false);
		String text = "同意<font color='#6acfc9'><b>皮肤病医院医生相关协议</b></font>";
		// Html.fromHtml renders the font and bold tags, so the agreement name shows styled inside
		// the label.
		register_protocal.setText(Html.fromHtml(text));
		// 注册监听事件
		titlebar_back.setOnClickListener(this);
		register_submit.setOnClickListener(this);
		register_gaincode.setOnClickListener(this);
		register_protocal.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regiter_submit_bt:
			rgs_phone = register_phone.getText().toString().trim();
			confirm_code = register_confirmcode.getText().toString().trim();
			rgs_psw = register_psw.getText().toString().trim();
			// String.matches needs the whole string to fit: 11 digits, a leading 1, then 3, 5, 7
			// or 8, then nine digits. For example "13812345678" passes, while "12812345678" or a
			// 10-digit number gets the error below.
			if (!TextUtils.isEmpty(rgs_phone)
					&& rgs_phone.matches("1[3578][0-9]{9}")) {
				// The checks run in order and only the first failing field gets an error. The code
				// is only checked for being non-empty.
				if (TextUtils.isEmpty(confirm_code)) {
					register_confirmcode.setError("请输入验证码");
				} else if (TextUtils.isEmpty(rgs_psw)) {
					register_psw.setError("请输入密码");
				} else if ((rgs_psw.length()) >= 6
						&& (rgs_psw.length()) <= 16) {
					if (reg_pro_cb.isChecked()) {
						UserInfo user_rgs = new UserInfo();
						user_rgs.setMobile(rgs_phone);
						try {
							// The password goes into UserInfo only in encoded form.
							user_rgs.setPassword(MD5Encoder.encode(rgs_psw));
						} catch (Exception e) {
							e.printStackTrace();
						}
						user_rgs.setCode(confirm_code);
						user_rgs.setType(2);
						toRegister(user_rgs);
					}else{
						ToastUtils.show(RegisterActivity.this, "请同意医生协议");
					}
				} else {
					register_psw.setError("密码长度应为6到16位");
				}

			} else {
				register_phone.setError("请输入正确手机号");
			}
			break;
		case R.id.register_gaincode_tv:
			rgs_phone = register_phone.getText().toString().trim();
			// 检测手机号是否合格
			if (!TextUtils.isEmpty(rgs_phone)
					&& rgs_phone.matches("1[3578][0-9]{9}")) {
				// The countdown starts before the request is sent, so the button stays disabled
				// even when the request later fails.
				showsenconds();
				UserInfo userInfo = new UserInfo();
				userInfo.setMobile(rgs_phone);
				try {
					// Gson serializes the UserInfo, with only the mobile set, and the result is
					// parsed back into the JSONObject that VolleyRequest takes.
					JSONObject json_gaincode = new JSONObject(new Gson()
							.toJson(userInfo));
					MLog.e(TAG, "json_code" + json_gaincode.toString());
					gaincodeTag = "rgs_gaincode";
					VolleyRequest
							.RequestPost(
									this,
									"https://api.clinic-service.example/YCYL/app/sendSms/identifyingCode",
									gaincodeTag,
									json_gaincode,
									new VolleyInterface(
											this,
											VolleyInterface.listener,
											VolleyInterface.errorListener) {

										@Override
										public void onMySuccess(
												JSONObject result) {
											MLog.e(TAG, "res1"
													+ result.toString());
											ToastUtils.show(
													RegisterActivity.this,
													"获取验证码成功");
										}

										@Override
										public void onMyError(
												VolleyError error) {
											// The raw VolleyError text is shown as a long toast.
											// The code button stays disabled until the countdown
											// ends.
											ToastUtils.show(
													RegisterActivity.this,
													error.toString(), Toast.LENGTH_LONG);
											MLog.e(TAG, "error1"
													+ error.toString());
										}
									});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				register_phone.setError("请输入正确的手机号");
			}
			break;
		case R.id.register_protocal_tv:
			// Opens the agreement page in SimpleH5Activity, passing its title and page address as
			// extras.
			Intent intent = new Intent(RegisterActivity.this, SimpleH5Activity.class);
			intent.putExtra("title", "用户协议");
			intent.putExtra("loadurl", "http://api.clinic-service.example/YCYL/html/doctorinpr.html");
			startActivity(intent);
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the registration body and reacts to the reply. The loading dialog shown before the
	 * post is dismissed in both the success and error callbacks.
	 */
	private void toRegister(UserInfo user_rgs) {
		registerTag = "register_doctor";
		try {
			JSONObject json_rgs = new JSONObject(
					new Gson().toJson(user_rgs));
			// 请求体含密码摘要，不写入日志
			MLog.e(TAG, "jsonregister");
			LoadingDialogUtils.showLoadingdialog(RegisterActivity.this);
			VolleyRequest.RequestPost(this,
					"https://api.clinic-service.example/YCYL/app/reg/phone", registerTag, json_rgs,
					new VolleyInterface(this, VolleyInterface.listener,
							VolleyInterface.errorListener) {

						@Override
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG, "res2" + result.toString());
							// The reply is parsed into LoginReMsg and the status is compared with
							// the string "1". Any other status, including a missing one, shows the
							// failure toast with the server message.
							LoginReMsg msg = new Gson().fromJson(
									result.toString(), LoginReMsg.class);
							if ("1".equals(msg.getStatus())) {
								ToastUtils.show(RegisterActivity.this, "注册成功");
								// 注册成功后，存储uid，加载验证信息界面
								SharedPreferencesUtils.putString(
										RegisterActivity.this, "doctoruid",
										msg.getUid());
								IntentUtils.startActivity(
										RegisterActivity.this,
										ConfirmActivity.class);
							} else {
								ToastUtils.show(RegisterActivity.this, "注册失败"
										+ msg.getMsg());
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							ToastUtils.show(RegisterActivity.this, "连接服务器异常");
							LoadingDialogUtils.dissloadingdialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发送验证码倒计时
	private void showsenconds() {
		// The button is disabled first, then the background thread counts down.
		changetotrue();
		MLog.d(TAG, "changetotrue");
		new Thread() {
			@Override
			public void run() {
				// Runs 60 passes, each setting the label and then sleeping one second, so the text
				// goes from 60 to 1 over about a minute. After that, changetofalse restores the
				// label and re-enables the button.
				int i = 60;
				while (i > 0) {
					changeButtonTime(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i--;
				}
				changetofalse();
			}
		}.start();
	}

	// 可点击
	private void changetofalse() {
		// The background thread must not touch views directly, so each label change is posted to
		// the UI thread.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				register_gaincode.setText("获取验证码");
				register_gaincode.setEnabled(true);
			}
		});
	}

	// 不可点击
	private void changetotrue() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				register_gaincode.setEnabled(false);
			}
		});
	}

	// 更新时间
	private void changeButtonTime(final int i) {
		// i is final so the anonymous Runnable can capture the value for this tick.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				register_gaincode.setText(i + "秒后重新获取");
			}
		});
	}
}
