/*
 * Edits a doctor's personal achievement text. The field is prefilled from the "exper" intent
 * extra. Save trims the text, rejects empty input, and posts the doctor uid with the text as JSON
 * behind a loading dialog. The screen closes when the server answers status "1".
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.QualificationInfo;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能：编辑个人履历
 */
public class EditExperActivity extends BaseOffActivity implements View.OnClickListener {
	
	private static final String TAG = "EditPersonalExperience";
	private ImageView titlebar_back_ib;
	private ImageView titlebar_save;
	private EditText edit_person_content;
	private TextView titlebar_title_tv;
	private String docuid;
	private String exp_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_exper);
		// The doctor uid is read from preferences under "doctoruid" and sent as the record's uid.
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}

	private void initView() {
		titlebar_save = (ImageView) findViewById(R.id.titlebar_finish);
		titlebar_back_ib = (ImageView) findViewById(R.id.titlebar_back_ib);
		edit_person_content = (EditText) findViewById(R.id.edit_person_content);
		titlebar_title_tv = (TextView) findViewById(R.id.titlebar_title_tv);
		titlebar_title_tv.setText("编辑履历");
		titlebar_back_ib.setVisibility(View.VISIBLE);
		titlebar_save.setVisibility(View.VISIBLE);
		titlebar_save.setBackgroundResource(R.drawable.save);
		//初始化显示
		edit_person_content.setText(getIntent().getStringExtra("exper"));
		titlebar_save.setOnClickListener(this);
		titlebar_back_ib.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_finish:
			// Trimming means whitespace-only input counts as empty and is rejected before any
			// request.
			exp_content = edit_person_content.getText().toString().trim();
			if (TextUtils.isEmpty(exp_content)) {
				ToastUtils.show(EditExperActivity.this, "履历不能为空");
				break;
			}
			// The dialog is dismissed in both the success and error callbacks.
			LoadingDialogUtils.showLoadingdialog(EditExperActivity.this);
			QualificationInfo qinfo = new QualificationInfo();
			qinfo.setUid(docuid);
			qinfo.setPersonal_achievement(exp_content);
			try {
				// The bean is serialised by Gson and re-parsed into a JSONObject, so its field
				// names become the JSON keys.
				JSONObject qobj = new JSONObject(new Gson().toJson(qinfo));
				MLog.e(TAG, "qobj+"+qobj.toString());
				String personalTag="";
				String personalUrl= "http://api.clinic.example/YCYL/app/doctor/verifyQualification";
				//网络请求接口调用
				VolleyRequest.RequestPost(EditExperActivity.this, personalUrl,personalTag, qobj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "vqualifi++"+result.toString());
						ReturnMessage rm = new Gson().fromJson(result.toString(), ReturnMessage.class);
						// Only status "1" counts as saved and closes the screen; otherwise the
						// screen stays open with a toast.
						if ("1".equals(rm.getStatus())) {
							ToastUtils.show(EditExperActivity.this, "保存成功");
							finish();
						}else {
							ToastUtils.show(EditExperActivity.this, "数据保存异常");
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(EditExperActivity.this, "服务器连接异常");
						LoadingDialogUtils.dissloadingdialog();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		}
	}
}
