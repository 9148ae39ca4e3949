/*
 * Lets the doctor edit their profile text, prefilled from the intent extra "per". On save, the
 * trimmed text is rejected if empty; otherwise it is sent with the doctor uid from shared
 * preferences as a QualificationInfo POST. A response status of "1" shows a success toast and
 * finishes the activity, while any other status or a network error leaves the screen open.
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
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPerNoteActivity extends BaseOffActivity implements View.OnClickListener{
	private static final String TAG = "EditPerNoteActivity";
	private String content,docid;
	private ImageView titlebar_back_ib,titlebar_save;
	private TextView titlebar_title_tv;
	private EditText edit_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_pernote);
		// The uid is read from shared preferences under "doctoruid", the same key used by the
		// other profile editor.
		docid=SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}
	private void initView() {
		titlebar_save=(ImageView) findViewById(R.id.titlebar_finish);
		titlebar_back_ib=(ImageView) findViewById(R.id.titlebar_back_ib);
		titlebar_title_tv=(TextView) findViewById(R.id.titlebar_title_tv);
		edit_content=(EditText) findViewById(R.id.edit_content);
		
		titlebar_title_tv.setText("编辑个人简介");
		titlebar_save.setBackgroundResource(R.drawable.save);
		titlebar_back_ib.setVisibility(View.VISIBLE);
		titlebar_save.setVisibility(View.VISIBLE);
		edit_content.setText(getIntent().getStringExtra("per"));
		titlebar_save.setOnClickListener(this);
		titlebar_back_ib.setOnClickListener(this);
		edit_content.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			// Trimming makes whitespace-only text count as empty, so no request is sent for it.
			content=edit_content.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				ToastUtils.show(EditPerNoteActivity.this, "个人说明不能为空");
			}else{
				// The dialog is shown before the request is built and is dismissed in both the
				// success and error callbacks.
				LoadingDialogUtils.showLoadingdialog(EditPerNoteActivity.this);
				QualificationInfo qinfo=new QualificationInfo();
				qinfo.setUid(docid);
				// Only the uid and the profile are set on the bean, so this request carries no job
				// title.
				qinfo.setProfile(content);
				try {
					JSONObject qobj=new JSONObject(new Gson().toJson(qinfo));
					MLog.e(TAG,"qobj+"+qobj.toString());
					VolleyRequest.RequestPost(EditPerNoteActivity.this, "https://api.service.example/YCYL/app/doctor/verifyQualification", "", qobj, new VolleyInterface(EditPerNoteActivity.this,VolleyInterface.listener,VolleyInterface.errorListener) {
						@Override
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG,"vqualifi++"+result.toString());
							ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
							// Only status "1" counts as saved; any other value keeps the activity
							// open so the user can retry.
							if("1".equals(msg.getStatus())){
								ToastUtils.show(EditPerNoteActivity.this,"保存成功");
								finish();
							}else{
								ToastUtils.show(EditPerNoteActivity.this, "数据保存异常");
							}
						}
						
						@Override
						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(EditPerNoteActivity.this, "服务器连接异常");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}
}
