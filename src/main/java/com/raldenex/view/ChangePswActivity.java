/*
 * Lets a user change their login password. onCreate reads the stored user id, and initView wires
 * the back and submit buttons. onClick validates the three fields and stops at the first failing
 * rule, marking that field or showing a toast. Only when every rule passes are the old and new
 * passwords encoded and posted with the user id as a JSON body. A ReturnMessage status of "1"
 * opens MainActivity and finishes this screen; any other status, or a network error, only shows a
 * toast and leaves the form filled.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MD5Encoder;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePswActivity extends BaseOffActivity implements
		View.OnClickListener {
	private TextView tb_title;
	private ImageButton tb_back;
	private EditText change_psw1;
	private EditText change_psw2;
	private EditText change_psw3;
	private Button change_sub;
	private String uid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepsw);
		// The id is read once here and reused as the userId field of every later submit from this
		// screen.
		uid=SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}

	private void initView() {
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		change_psw1 = (EditText) findViewById(R.id.changepsw_psw1);
		change_psw2 = (EditText) findViewById(R.id.changepsw_psw2);
		change_psw3 = (EditText) findViewById(R.id.changepsw_psw3);
		change_sub = (Button) findViewById(R.id.changepsw_sub);
		tb_title.setText("修改密码");
		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(this);
		change_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.changepsw_sub:
			// Each field is trimmed first, so surrounding spaces neither count toward the length
			// limits nor reach the server, and a field of only spaces counts as empty.
			String psw1=change_psw1.getText().toString().trim();
			String psw2=change_psw2.getText().toString().trim();
			String psw3=change_psw3.getText().toString().trim();
			if (TextUtils.isEmpty(psw1)) {
				change_psw1.setError("请输入原密码");
				break;
			}
			if (TextUtils.isEmpty(psw2)) {
				change_psw2.setError("请输入新密码");
				break;
			}
			if (TextUtils.isEmpty(psw3)) {
				change_psw3.setError("请再次输入新密码");
				break;
			}
			// Only the old and new passwords get a length check; the confirmation needs none
			// because it must equal the new one, so a 5-character new password is rejected here
			// before the match test runs.
			if (psw1.length()<6||psw1.length()>16) {
				change_psw1.setError("输入的原密码的长度应为6到16位");
				break;
			}
			if (psw2.length()<6||psw2.length()>16) {
				change_psw2.setError("输入的新密码的长度应为6到16位");
				break;
			}
			if(!psw2.equals(psw3)){
				ToastUtils.show(ChangePswActivity.this, "两次输入密码不一致");
				break;
			}
			// Both passwords are sent in encoded form, never as the typed text, while userType is
			// always sent as the fixed string "2".
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("oldPwd", MD5Encoder.encode(psw1));
				map.put("newPwd", MD5Encoder.encode(psw2));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("userId", uid);
			map.put("userType", "2");
			JSONObject pswobj = new JSONObject(map);
			// The dialog opened here is dismissed in both callbacks, so either outcome of the
			// request closes it.
			LoadingDialogUtils.showLoadingdialog(ChangePswActivity.this);
			VolleyRequest.RequestPost(ChangePswActivity.this, "https://api.service.example/YCYL/app/clientLogin/modifyPwd", "", pswobj, new VolleyInterface(ChangePswActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
				
				@Override
				public void onMySuccess(JSONObject result) {
					LoadingDialogUtils.dissloadingdialog();
					MLog.e("ChangePswActivity", result.toString());
					ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
					if("1".equals(msg.getStatus())){
						ToastUtils.show(ChangePswActivity.this, "修改成功");
						IntentUtils.startActivityAndFinish(ChangePswActivity.this, MainActivity.class);
					}else{
						ToastUtils.show(ChangePswActivity.this, "修改数据失败");
					}
					
				}
				
				@Override
				public void onMyError(VolleyError error) {
					LoadingDialogUtils.dissloadingdialog();
					ToastUtils.show(ChangePswActivity.this, "连接服务器异常");
				}
			});
			break;
		}

		
	}


}
