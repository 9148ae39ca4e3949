/*
 * Runs a phone-and-password sign-in screen. onCreate wires the views and refills the account,
 * password and remember flag from shared preferences, and onResume fetches the JPush registration
 * id that login later sends. The login button validates the input, then login posts a JSON request
 * through Volley. On a success status it stores the account, the remember choice and the uid,
 * starts getDocInfoBase to fetch and save the doctor's base profile, and then branches on isAuth:
 * "1" opens MainActivity and saves the sub-account values, "0" or "2" offers the review screen,
 * and any other value shows a pending notice.
 */
package com.raldenex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.LoginReMsg;
import com.raldenex.bean.YTXUserInfo;
import com.raldenex.configure.MyApplication;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MD5Encoder;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.ytx.YTXLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher {
	/**
	 * Public preference key. The login callback writes true only when isAuth is "1" and false on
	 * every other success branch.
	 */
	public static final String ISAUTH = "isAuth";
	public static String TAG = "LoginActivity";
	private EditText login_phone, login_psw;
	private Button login_tologin;
	private String phone;
	private TextView login_toregister, titlebar_title, login_reset,
			login_rem_tv;
	private ImageButton tb_back;
	private String psw;
	private CheckBox login_rem_cb;
	/**
	 * Preference keys read in onCreate and written in the login success callback. Both sides must
	 * use the same strings, or the remembered values stop coming back.
	 */
	private String ACCOUNT = "phone_account", PASSWORD = "phone_psw",
			ISREM = "isRemberPsw";
	private DoctorInfoDB docdb;
	/**
	 * Filled in onResume and read by login as the registration_id parameter, so it holds whatever
	 * id the last resume returned.
	 */
	private String registrationid;
	private String loginTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		docdb = DoctorInfoDB.getInstance(this);
		login_toregister = (TextView) findViewById(R.id.login_toregister);
		titlebar_title=(TextView) findViewById(R.id.titlebar_title_tv);
		tb_back=(ImageButton)findViewById(R.id.titlebar_back_ib);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_psw = (EditText) findViewById(R.id.login_psw);
		login_tologin = (Button) findViewById(R.id.login_tologin);
		login_reset = (TextView) findViewById(R.id.login_reset);
		login_rem_cb = (CheckBox) findViewById(R.id.login_rem_cb);
		login_rem_tv = (TextView) findViewById(R.id.login_rem_tv);
		

		titlebar_title.setText("登录");
		tb_back.setVisibility(View.INVISIBLE);
		login_toregister.setOnClickListener(this);
		login_tologin.setOnClickListener(this);
		tb_back.setOnClickListener(this);
		login_reset.setOnClickListener(this);
		
		login_phone.addTextChangedListener(this);
		// The account is restored before the password on purpose. Setting the phone text fires
		// onTextChanged, which clears the password field when the account is empty, so the
		// password must be set afterwards to survive.
		login_phone.setText(SharedPreferencesUtils.getString(this, ACCOUNT));
		login_psw.setText(SharedPreferencesUtils.getString(this, PASSWORD));
		login_rem_cb.setChecked(SharedPreferencesUtils.getBoolean(this, ISREM));
		
	}

	protected void onResume() {
		super.onResume();

		MyApplication.mContext = this;
		// Read again on every resume so the next login sends the current id rather than one cached
		// at creation.
		registrationid = JPushInterface.getRegistrationID(this);
		Log.e("---------------............l;.", registrationid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_toregister:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);

			break;
		case R.id.login_reset:
			IntentUtils.startActivity(this, ForgetPswActivity.class);
			break;

		case R.id.login_tologin:
			// Both values are trimmed before checking. The checks run in order, and the first
			// failure sets an error on its field and returns without sending a request.
			phone = login_phone.getText().toString().trim();
			psw = login_psw.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				login_phone.setError("请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(psw)) {
				login_psw.setError("请输入密码");
				return;
			}
			// The length rule applies to the trimmed password. For example, "12345" (5 chars) and
			// a 17-char value are rejected, while 6 to 16 chars pass through to login.
			if (psw.length() < 6 || psw.length() > 16) {
				login_psw.setError("密码应为6到16位字符");
				return;
			}
			login(phone, psw);
			break;

		case R.id.titlebar_back_ib:

			finish();
			break;
		}

	}

	/**
	 * Builds the request map, shows the loading dialog and posts under loginTag. The account and
	 * the raw password are captured as finals so the success callback can store them.
	 */
	private void login(final String account, final String password) {
		String login_url = "https://api.app-host.example/YCYL/app/clientLogin/login";// 登录接口
		loginTag = "loginTag_doctor";
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", account);// 传递参数
		try {
			// If encoding throws, the exception is only printed, the passWord key is left out and
			// the request is still sent.
			map.put("passWord", MD5Encoder.encode(password));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fixed request parameters that the server reads alongside the account and password.
		map.put("type", "1");// 传递参数
		map.put("userType", "2");// 传递参数
		map.put("registration_id", registrationid);// 传递参数
		// The map becomes the JSON body, so every entry, including registration_id, is sent as a
		// string field.
		JSONObject JsonObject = new JSONObject(map);
		// Each Volley callback dismisses this dialog, so it closes on both success and error.
		LoadingDialogUtils.showLoadingdialog(this);
		VolleyRequest.RequestPost(this, login_url, loginTag, JsonObject,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "res1" + result.toString());
						// The whole response is parsed into LoginReMsg, and the status field
						// decides success: only "1" counts, and anything else shows the server's
						// msg.
						LoginReMsg msg = new Gson().fromJson(result.toString(),
								LoginReMsg.class);
						if ("1".equals(msg.getStatus())) {
							SharedPreferencesUtils.putString(
									LoginActivity.this, ACCOUNT, account);
							// When the box is checked, the password as entered is saved so
							// onCreate can refill the field next time; unchecking saves an empty
							// string instead.
							if (login_rem_cb.isChecked()) {
								SharedPreferencesUtils.putString(
										LoginActivity.this, PASSWORD, password);
							} else {
								SharedPreferencesUtils.putString(
										LoginActivity.this, PASSWORD, "");
							}
							SharedPreferencesUtils.putBoolean(
									LoginActivity.this, ISREM,
									login_rem_cb.isChecked());
							/*储存用户uid*/
							SharedPreferencesUtils.putString(
									LoginActivity.this, "doctoruid",
									msg.getUid());
							
							/*储存用户其他基本信息*/
							getDocInfoBase(msg.getUid());
							
							// isAuth "0" or "2" clears ISAUTH and offers the ConfirmActivity
							// screen. The dialog only has a positive button, so the user stays on
							// this screen unless they tap it.
							if ("0".equals(msg.getIsAuth())||"2".equals(msg.getIsAuth())) {
								SharedPreferencesUtils.putBoolean(
										LoginActivity.this, ISAUTH, false);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										LoginActivity.this);
								builder.setMessage("您还未进行医生资质审核或医生资质审核失败，是否现在去进行审核?");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												IntentUtils.startActivity(
														LoginActivity.this,
														ConfirmActivity.class);
												dialog.dismiss();
											}
										});
								builder.show();
							} else if ("1".equals(msg.getIsAuth())) {
								//登陆成功跳转
								ToastUtils.show(LoginActivity.this, "登录成功");
								// For isAuth "1" the toast and navigation come first, and the
								// preference writes below still run inside the same callback.
								IntentUtils.startActivityAndFinish(
										LoginActivity.this, MainActivity.class);
								SharedPreferencesUtils.putBoolean(
										LoginActivity.this, ISAUTH, true);
								SharedPreferencesUtils.putString(
										LoginActivity.this, "devicetoken",
										msg.getDevicetoken());
								// Without a sub-account, none of the six values are stored and
								// YTXLoginHelper.init is not called.
								if(msg.getSubAccount()!=null){
									SharedPreferencesUtils.putString(LoginActivity.this, "app_id", msg.getSubAccount().getApp_id());
									SharedPreferencesUtils.putString(LoginActivity.this, "app_token", msg.getSubAccount().getApp_token());
									SharedPreferencesUtils.putString(LoginActivity.this, "voip_account", msg.getSubAccount().getVoip_account());
									SharedPreferencesUtils.putString(LoginActivity.this, "voip_password", msg.getSubAccount().getVoip_password());
									SharedPreferencesUtils.putString(LoginActivity.this, "sub_token", msg.getSubAccount().getSub_token());
									SharedPreferencesUtils.putString(LoginActivity.this, "sub_account", msg.getSubAccount().getSub_account());
									
									MLog.e(TAG, "doctor++"+msg.getSubAccount().toString());
									
									// Only four of the six stored values (app id, app token, voip
									// account and voip password) go into the YTXUserInfo passed to
									// YTXLoginHelper.init.
									YTXUserInfo info=new YTXUserInfo();
									info.setAppId(msg.getSubAccount().getApp_id());
									info.setAppToken(msg.getSubAccount().getApp_token());
									info.setVoipId(msg.getSubAccount().getVoip_account());
									info.setVoipPwd(msg.getSubAccount().getVoip_password());
								    YTXLoginHelper.init(LoginActivity.this,info);
								}
								
							} else {
									// Reached for any isAuth other than "0", "1" or "2", including
									// a missing value. It clears ISAUTH and only shows an
									// informational dialog.
									SharedPreferencesUtils.putBoolean(
									LoginActivity.this, ISAUTH, false);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										LoginActivity.this);
								builder.setMessage("您的账户正在审核中，请耐心等待");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						} else {
							ToastUtils.show(LoginActivity.this, "登录失败"
									+ msg.getMsg());
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						// The dialog is dismissed after the toast, so an error also frees the
						// screen for another attempt.
						ToastUtils.show(LoginActivity.this, "连接服务器异常");
						MLog.e(TAG, "error1" + error.toString());
						LoadingDialogUtils.dissloadingdialog();
					}
				});

	}

	/**
	 * Posts the uid with an empty tag and no loading dialog. It runs alongside the isAuth
	 * branching, so the profile may be saved after MainActivity has already started.
	 */
	protected void getDocInfoBase(final String uid) {
		//获取医生其他信息
		
		Map<String, String> infomap=new HashMap<String, String>();
		infomap.put("uid", uid);
		JSONObject infoobj=new JSONObject(infomap);
		VolleyRequest.RequestPost(this, "https://api.app-host.example/YCYL/app/doctor/queryBaseInfo",
				"", infoobj, new VolleyInterface(this,
						VolleyInterface.listener, VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "inforesult+" + result.toString());
						DoctorInfoBase infobase=new Gson().fromJson(result.toString(), DoctorInfoBase.class);
						if ("1".equals(infobase.getStatus())) {
							// The parsed profile is stored through docdb only when its own status
							// is "1"; otherwise only a toast reports the failure.
							docdb.addHosInfo(infobase);
						}else{
							ToastUtils.show(LoginActivity.this, "获取医生信息失败");
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(LoginActivity.this, "连接服务器异常");
					}
				});
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the phone number also clears the password
		if (TextUtils.isEmpty(s.toString())) {
			// This also runs when onCreate restores an empty account, which is why the password is
			// restored after the phone number.
			login_psw.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
