/*
 * Settings screen for the doctor account: it shows the app version and routes taps on its rows to
 * password change, two web pages, logout or back. onCreate reads the doctor id and gets the doctor
 * database before initView wires every clickable view to the single onClick switch. Logout goes
 * through a confirmation dialog. Its positive button calls unbinding, clears the stored id and
 * cookies, wipes the local doctor record and then starts the login screen.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.AppInfo;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySettingActivity extends BaseOffActivity implements OnClickListener {

	private ImageButton tb_back;
	private TextView tb_title;
	private String TAG="MySettingActivity";
	private Button me_exit;
	private LinearLayout me_pro_ll,me_about_ll,me_changepsw_ll;
	private TextView me_version;
	private DoctorInfoDB docdb;
	/**
	 * Doctor id captured once in onCreate; unbinding uses this copy, so it still holds the id
	 * after logout clears the stored preference.
	 */
	private String docuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting);
		docdb=DoctorInfoDB.getInstance(this);
		docuid=SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}
	private void initView() {
		me_exit=(Button)findViewById(R.id.me_exit);
		me_changepsw_ll=(LinearLayout)findViewById(R.id.me_changepsw_ll);
		me_pro_ll=(LinearLayout)findViewById(R.id.me_pro_ll);
		me_about_ll=(LinearLayout)findViewById(R.id.me_aboutus_ll);
		me_version=(TextView)findViewById(R.id.me_version);
		tb_back=(ImageButton)findViewById(R.id.titlebar_back_ib);
		tb_title=(TextView)findViewById(R.id.titlebar_title_tv);
		me_version.setText("当前版本v"+AppInfo.getVersionName(this));
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("设置");
		me_exit.setOnClickListener(this);
		me_changepsw_ll.setOnClickListener(this);
		me_pro_ll.setOnClickListener(this);
		me_about_ll.setOnClickListener(this);
		tb_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_changepsw_ll:
			// The id is read fresh from preferences at tap time; with no id, the user is sent to
			// log in instead of changing the password.
			String doc_uid = SharedPreferencesUtils.getString(this, "doctoruid");
			if(!TextUtils.isEmpty(doc_uid)){
				IntentUtils.startActivity(this, ChangePswActivity.class);
			}else {
				IntentUtils.startActivity(this, LoginActivity.class);
			}
			break;
		case R.id.me_pro_ll:
			// Both web pages open in SimpleH5Activity, which receives its title and page address
			// through the title and loadurl extras.
			Intent intent1=new Intent(this,SimpleH5Activity.class);
			intent1.putExtra("title", "用户协议");
			intent1.putExtra("loadurl", "http://api.clinic.example/YCYL/html/doctorinpr.html");
			startActivity(intent1);
			
			break;
		case R.id.me_aboutus_ll:
			Intent intent2=new Intent(this,SimpleH5Activity.class);
			intent2.putExtra("title", "关于我们");
			intent2.putExtra("loadurl", "http://api.clinic.example/YCYL/html/docaboutme.html");
			startActivity(intent2);
			break;
		case R.id.me_exit:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("是否退出当前账户?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// unbinding builds its request body from docuid before the preference is
					// cleared below, and the Volley request finishes on its own after the screen
					// has moved on.
					unbinding();
					SharedPreferencesUtils.putString(MySettingActivity.this, "doctoruid","");
					VolleyRequest.clearCookies(MySettingActivity.this);
					docdb.clearDoctorInfo();
					// Login is started last, after the stored id, cookies and local doctor record
					// have all been cleared.
					IntentUtils.startActivityAndFinish(MySettingActivity.this, LoginActivity.class);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Posts the user id, the type value "2" and this device's JPush registration id to the
	 * unbinding endpoint. The result is only logged and a network error is ignored, so logout
	 * neither waits for nor depends on it.
	 */
	protected void unbinding() {
		Map<String, String> map=new HashMap<String,String>();
		map.put("user_id", docuid);
		map.put("type", "2");
		map.put("registration_id", JPushInterface.getRegistrationID(this));
		JSONObject obj=new JSONObject(map);
		VolleyRequest.RequestPost(this, "http://api.clinic.example/YCYL/app/jpush/unbinding", "", obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
				Gson gson=new Gson();
				ReturnMessage msg = gson.fromJson(result.toString(), ReturnMessage.class);
				String status = msg.getStatus();
				if("1".equals(status)){
					MLog.e(TAG, "jpush unbinding succeed");
				}else {
					MLog.e(TAG, "jpush unbinding failed");
				}
				
			}
			
			@Override
			public void onMyError(VolleyError error) {
			}
		});		
	}

}
