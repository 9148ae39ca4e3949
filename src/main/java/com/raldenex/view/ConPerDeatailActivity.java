/*
 * Shows one customer-service topic and posts the user's message about it. initView takes the topic
 * title, detail text and question id from the Intent extras, and the user id from shared
 * preferences. onClick checks the typed message and hands it to submit, which sends type, userId,
 * questionId and content as a JSON body. A status of "1" in the parsed ReturnMessage shows a
 * thank-you toast and closes the screen. Any other status, or a network error, keeps the typed
 * text so the user can retry.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConPerDeatailActivity extends BaseOffActivity implements
		View.OnClickListener {
	private ImageButton tb_back;
	private TextView tb_title;
	private TextView conper_de_title;
	private TextView conper_de_con;
	private EditText conper_de_et;
	private ImageButton conper_de_sub;
	private String content;
	private String detail;
	private String id;
	private String docuid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectper_detail);
		initView();
	}

	private void initView() {
		content = getIntent().getStringExtra("content");
		detail = getIntent().getStringExtra("detail");
		id=getIntent().getStringExtra("Id");
		docuid=SharedPreferencesUtils.getString(ConPerDeatailActivity.this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		conper_de_title = (TextView) findViewById(R.id.conper_de_title);
		conper_de_con = (TextView) findViewById(R.id.conper_de_con);
		conper_de_et = (EditText) findViewById(R.id.conper_de_et);
		conper_de_sub = (ImageButton) findViewById(R.id.conper_de_sub);
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("联系客服");
		conper_de_title.setText(content);
		conper_de_con.setText(detail);
		tb_back.setOnClickListener(this);
		conper_de_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.conper_de_sub:
			// The message is trimmed before checking, so one made only of spaces counts as empty
			// and is never sent.
			String comment=conper_de_et.getText().toString().trim();
			if(TextUtils.isEmpty(comment)){
				ToastUtils.show(getApplicationContext(), "请输入留言");
				break;
			}else if(comment.length()>500){
				ToastUtils.show(getApplicationContext(), "最多输入250个字");
				break;
			}else{
				submit(comment);
			}
			break;
		}

	}

	private void submit(String comment) {
		// The dialog opens before the request and is closed in both callbacks, so every outcome
		// dismisses it.
		LoadingDialogUtils.showLoadingdialog(ConPerDeatailActivity.this);
		 Map<String, String> map=new HashMap<String, String>();
		 // The type value is the same fixed string on every message sent from this screen.
		 map.put("type", "2"); 
		 map.put("userId",docuid);
		 map.put("questionId",id); 
		 map.put("content",comment);
		 JSONObject obj=new JSONObject(map);
			VolleyRequest.RequestPost(
					ConPerDeatailActivity.this,
					"http://api.service.example/YCYL/app/cs/message", "",
					obj,
					new VolleyInterface(ConPerDeatailActivity.this,
							VolleyInterface.listener, VolleyInterface.errorListener) {

						@Override
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
							if("1".equals(msg.getStatus())){
								ToastUtils.show(getApplicationContext(), "留言成功，感谢您的支持");
								finish();
							}else{
								ToastUtils.show(getApplicationContext(), "留言失败，请稍候重试");
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(getApplicationContext(), "连接服务器异常");
						}
					});
	
	}

}
