/*
 * Shows one notice whose fields arrive as Intent extras, and posts that notice's read status to
 * the server as soon as the screen is built. initView reads the stored "doctoruid" and every extra
 * into fields, fills the title bar, then calls showMsgDetail and then updateStatus, so
 * updateStatus can rely on id, msgtype and docid already being set. For notice types "3" and "4"
 * an extra row becomes clickable and opens MainActivity with currentItem 1. The back button
 * finishes the activity.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgDetailActivity extends BaseOffActivity implements View.OnClickListener {
	private ImageButton tb_back;
	private TextView tb_title;
	private TextView msgdetail_time;
	private TextView msgdetail_msg;
	private RelativeLayout msgdetail_rl;
	private TextView msgdetail_title;
	private View msgdetail_line;
	private String time;
	private String content;
	private String title;
	private String id;
	/**
	 * Category passed from the list screen ("0" or "1" there), sent to the server as msgtype;
	 * unlike type, it does not affect what is shown.
	 */
	private String msgtype;
	private String docid;
	/**
	 * Notice type from the list item; only "3" and "4" reveal the clickable row in showMsgDetail.
	 */
	private String type;
	private String tid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		initView();
	}

	private void initView() {
		// Comes from shared preferences rather than the Intent; updateStatus sends it as user_id.
		docid = SharedPreferencesUtils.getString(this, "doctoruid");
		
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		msgdetail_time = (TextView) findViewById(R.id.msg_detail_time);
		msgdetail_msg = (TextView) findViewById(R.id.msg_detail_msg);
		msgdetail_title = (TextView) findViewById(R.id.msg_detail_title);
		msgdetail_line = findViewById(R.id.msg_detail_line);
		msgdetail_rl = (RelativeLayout) findViewById(R.id.msg_detail_rl);
		
		time = getIntent().getStringExtra("time");
		content = getIntent().getStringExtra("msg");
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		msgtype = getIntent().getStringExtra("msgtype");
		type = getIntent().getStringExtra("type");
		tid = getIntent().getStringExtra("tid");
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setVisibility(View.VISIBLE);
		tb_title.setText("消息详情");
		tb_back.setOnClickListener(this);
		// showMsgDetail fills the views first; updateStatus then reads the fields set just above,
		// so these calls must stay after the extras are read.
		showMsgDetail();
		updateStatus();
	}

	// 显示消息详情，类型3、4时显示跳转入口
	private void showMsgDetail() {
		msgdetail_time.setText(time);
		msgdetail_title.setText(title);
		msgdetail_msg.setText(content);
		// Types "0" and "1", and any value other than "3" or "4", leave the line and row in their
		// layout state with no listener attached.
		if ("0".equals(type)||"1".equals(type)) {
			// 无需显示跳转入口
		}else if("3".equals(type)){
			msgdetail_line.setVisibility(View.VISIBLE);
			msgdetail_rl.setVisibility(View.VISIBLE);
			msgdetail_rl.setOnClickListener(this);
		
		}else if ("4".equals(type)) {
			msgdetail_line.setVisibility(View.VISIBLE);
			msgdetail_rl.setVisibility(View.VISIBLE);
			msgdetail_rl.setOnClickListener(this);
		}
	}

	/** 消息更新阅读状态
	 *已读：设置成已读消息
	 */
	private void updateStatus() {

		// Request body: userType "2", mid is the notice id, user_id the stored doctor uid, msgtype
		// the list category, and dostatus "1" marks the notice read.
		Map<String ,String> map = new HashMap<String, String>();
		map.put("userType", "2");
		map.put("mid", id);
		map.put("user_id", docid);
		map.put("msgtype", msgtype);
		map.put("dostatus", "1");
		JSONObject obj = new JSONObject(map);
		String url = "https://api.clinic.example/YCYL/app/notice/updatestatus";
		// Neither callback touches the UI, so the screen looks the same whether the update
		// succeeds or fails.
		VolleyRequest.RequestPost(this, url, "", obj, new VolleyInterface(MsgDetailActivity.this,
				VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
				
				ReturnMessage msg = new Gson().fromJson(result.toString(), ReturnMessage.class);
				
			}
			
			@Override
			public void onMyError(VolleyError error) {
				
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
			
		// Reached only for types "3" and "4", the only cases where this listener is set. This
		// activity is not finished, so Back from MainActivity returns here.
		case R.id.msg_detail_rl:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			break;
		}
	}

}
