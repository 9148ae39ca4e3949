/*
 * Collects user feedback and posts it as JSON to a server endpoint. The feedback is a rating from
 * three radio buttons plus two text fields, and the creator is the "doctoruid" read from shared
 * preferences in onCreate. Each time the screen becomes visible with no uid, the user is asked to
 * log in: accepting goes to LoginActivity, and cancelling finishes this screen. Submitting from
 * the title-bar button requires both text fields to be non-empty. A loading dialog covers the
 * request and is dismissed in both callbacks. A response status of "1" thanks the user and closes
 * the screen.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestActivity extends BaseOffActivity implements View.OnClickListener {
	private TextView tb_title;
	private ImageButton tb_back, tb_sub;
	private EditText et_advice, et_exper;
	private RadioButton sug_good, sug_mid, sug_bad;

	private String TAG = SuggestActivity.class.getSimpleName();
	/**
	 * Read only in onCreate, so onStart checks the value from creation each time, and an empty
	 * value means no logged-in user.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		uid = SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}

	private void initView() {
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_sub = (ImageButton) findViewById(R.id.titlebar_finish);

		et_advice = (EditText) findViewById(R.id.feedback_addvice); // 意见
		et_exper = (EditText) findViewById(R.id.feedback_exception); // 期望功能

		sug_good = (RadioButton) findViewById(R.id.feedback_radiobutton_good);
		sug_mid = (RadioButton) findViewById(R.id.feedback_radiobutton_middle);
		sug_bad = (RadioButton) findViewById(R.id.feedback_radiobutton_bad);

		tb_title.setText("意见反馈");
		tb_back.setVisibility(View.VISIBLE);
		tb_sub.setVisibility(View.VISIBLE);
		tb_sub.setBackgroundResource(R.drawable.submit);

		tb_back.setOnClickListener(this);
		tb_sub.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (TextUtils.isEmpty(uid)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还未登录，是否现在去登录?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed after the navigation call, so it is closed whichever
					// screen ends up in front.
					IntentUtils.startActivityAndFinish(SuggestActivity.this, LoginActivity.class);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The rating is "1" for good, "2" for middle and "3" for bad; with no button checked, pla
		// stays "" and is sent as an empty platform_impression.
		String pla = "";
		if (sug_good.isChecked()) {
			pla = "1";
		} else if (sug_mid.isChecked()) {
			pla = "2";
		} else if (sug_bad.isChecked()) {
			pla = "3";
		}

		String advice = et_advice.getText().toString().trim();
		String exper = et_exper.getText().toString().trim();
		// Both trimmed fields must have text; for example advice "  " trims to "" and only the
		// hint toast is shown, with no request sent.
		if (!TextUtils.isEmpty(advice) && !TextUtils.isEmpty(exper)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("create_user", uid);
			// Every submission from this screen is sent with type fixed at "2".
			map.put("type", "2");
			map.put("platform_impression", pla);
			map.put("content", advice);
			map.put("expected_function", exper);
			JSONObject subobj = new JSONObject(map);
			LoadingDialogUtils.showLoadingdialog(SuggestActivity.this);
			VolleyRequest.RequestPost(this, "http://api.example/YCYL/app/feedBack/userAdvise", "", subobj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
				@Override
				public void onMySuccess(JSONObject result) {
					LoadingDialogUtils.dissloadingdialog();
					MLog.e(TAG, "sub+" + result.toString());
					Gson gson = new Gson();
					// The whole response is mapped through Gson to ReturnMessage, and only a
					// status equal to "1" counts as accepted; anything else keeps the screen open
					// for another try.
					ReturnMessage message = gson.fromJson(result.toString(), ReturnMessage.class);
					if ("1".equals(message.getStatus())) {
						ToastUtils.show(SuggestActivity.this, "我们已收到您的反馈，谢谢");
						finish();
					} else {
						ToastUtils.show(SuggestActivity.this, "提交数据异常");
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					// The loading dialog is closed on network failure too, so the user can submit
					// again.
					LoadingDialogUtils.dissloadingdialog();
					ToastUtils.show(SuggestActivity.this, "连接服务器异常");	
				}
			});
		} else {
			ToastUtils.show(this, "请输入意见或者期望功能");
		}
	}
}
