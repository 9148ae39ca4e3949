/*
 * Collects a bank, card number, holder name, ID number and 6-digit withdrawal password, then POSTs
 * them to bind a card for the doctor id stored in shared preferences. Bank choices come from a
 * separate request that fills two parallel lists, ids and display names at matching indexes. A
 * single-choice dialog then copies the picked id into bankid. An old_card_id extra, when given, is
 * sent along with the new card, and a success status closes the screen.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.raldenex.bean.BankInfo;
import com.raldenex.bean.BankInfoReMsg;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MD5Encoder;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**绑定银行卡界面
 */
public class BindingCardActivity extends BaseOffActivity implements View.OnClickListener {

	private String TAG="BindingCardActivity";

	private ImageButton tb_back;
	private TextView tb_title;
	private TextView bindc_bank;//选择开户银行
	private EditText bindc_num;//储蓄卡号
	private EditText bindc_name;//开户名
	private EditText bindc_pnum;//身份证号
	private EditText bindc_psw;//提现密码
	private Button bindc_sub;//提交
	/**
	 * Doctor user id read from shared preferences under "doctoruid"; it is sent as user_id.
	 */
	private String docuid;
	/**
	 * bankids and banknames are filled together, so index i in both describes the same bank.
	 */
	private List<String> bankids;
	private  List<String> banknames;
	/**
	 * Id of the bank picked in the dialog; it stays null until a choice is made.
	 */
	private String bankid;
	/**
	 * Card id passed in by the caller when replacing a card; it may be absent.
	 */
	private String old_card_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindingcard);
		initView();
	}

	private void initView() {

		bankids=new ArrayList<String>();
		banknames=new ArrayList<String>();
		docuid=SharedPreferencesUtils.getString(this, "doctoruid");
		Intent intent=getIntent();
		old_card_id = intent.getStringExtra("old_card_id");

		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		bindc_bank = (TextView) findViewById(R.id.bindcard_bank);
		bindc_num = (EditText) findViewById(R.id.bindcard_number);
		bindc_name = (EditText) findViewById(R.id.bindcard_name);
		bindc_pnum = (EditText) findViewById(R.id.bindcard_pnum);
		bindc_psw = (EditText) findViewById(R.id.bindcard_psw);
		bindc_sub = (Button) findViewById(R.id.bindcard_sub);

		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("绑定银行卡");

		tb_back.setOnClickListener(this);
		bindc_bank.setOnClickListener(this);
		bindc_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindcard_bank:
			//选择开户银行
			bindc_bank.setEnabled(false);
			getBankInfo();
			break;
		case R.id.bindcard_sub:
			//绑定提交
			subData();

			break;

		case R.id.titlebar_back_ib:
			this.finish();
			break;
		}
	}

	//数据提交
	private void subData() {
		// The bank field still showing the prompt text means no bank was chosen. Checks run in
		// form order, and the first failure stops submission.
		if(bindc_bank.getText().toString().trim().equals("请选择")){
			ToastUtils.show(BindingCardActivity.this, "请选择对应开户行");
			return;
		}
		String num=bindc_num.getText().toString().trim();
		if(TextUtils.isEmpty(num)){
			bindc_num.setError("请填写储蓄卡号");
			return;
		}
		String name=bindc_name.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			bindc_name.setError("请填写开户人姓名");
			return;
		}
		String pnum=bindc_pnum.getText().toString().trim();
		if(TextUtils.isEmpty(pnum)){
			bindc_pnum.setError("请填写身份证号");
			return;
		}
		String psw=bindc_psw.getText().toString().trim();
		// The password is checked after trimming and must be exactly six characters; its
		// characters themselves aren't checked.
		if(TextUtils.isEmpty(psw)||psw.length()!=6){
			bindc_psw.setError("请输入6位提现密码");
			return;

		}
		Map<String, String> map=new HashMap<String,String>();
		// A missing extra becomes an empty string, so old_card_id is sent as a string.
		if(TextUtils.isEmpty(old_card_id)){
			old_card_id ="";
		}
		map.put("old_card_id",old_card_id);
		map.put("user_id", docuid);
		map.put("user_type", "2");
		map.put("bank_id", bankid);
		map.put("card_no", num);
		map.put("holder_name", name);
		map.put("identity_no", pnum);
		try {
			// The password goes into the request as MD5Encoder's result, not as typed.
			map.put("extract_password", MD5Encoder.encode(psw));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject obj=new JSONObject(map);
		// The loading dialog is shown here and dismissed in both callbacks.
		LoadingDialogUtils.showLoadingdialog(this);
		VolleyRequest.RequestPost(this, "https://api.clinic-app.example/YCYL/app/doctor/bindBankCard", "", obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(TAG, "result++++"+result.toString());
				ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
				// On status "1" the screen closes. Otherwise the server's msg is shown and the
				// form stays open for another try.
				if("1".equals(msg.getStatus())){
					ToastUtils.show(BindingCardActivity.this, "绑定成功");
					finish();
				}else{
					ToastUtils.show(BindingCardActivity.this, "绑定失败,"+msg.getMsg());
				}



			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(BindingCardActivity.this, "连接服务器异常");

			}
		});
	}

	//获取开户行信息
	private void getBankInfo() {
		LoadingDialogUtils.showLoadingdialog(BindingCardActivity.this);
		VolleyRequest.RequestPost(this, "http://api.clinic-app.example/YCYL/app/pay/getAllBanks", "", null, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				// Re-enabled in both callbacks, matching the disable in onClick.
				bindc_bank.setEnabled(true);
				MLog.e(TAG, "result=="+result.toString());
				BankInfoReMsg msg=new Gson().fromJson(result.toString(),BankInfoReMsg.class);
				// Here status is compared as a number. The dialog opens only for status 1 with a
				// non-null data list.
				if(1==msg.getStatus()){
					List<BankInfo> list=msg.getData();
					if(list!=null){
						// Cleared first, so each fetch rebuilds both lists from scratch and their
						// indexes stay aligned.
						bankids.clear();
						banknames.clear();
						for(int i=0;i<list.size();i++){
							bankids.add(list.get(i).getId());
							// The display label is the bank name with its short name in
							// parentheses.
							banknames.add(list.get(i).getBank_name()+"("+list.get(i).getShort_name()+")");
						}

						showBankInfo();

					}

				}



			}

			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				bindc_bank.setEnabled(true);

			}
		});
	}

	protected void showBankInfo() {
		int size=banknames.size();
		String[] items=banknames.toArray(new String[size]);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		// -1 opens the dialog with nothing preselected. which is the tapped index into both
		// banknames and bankids.
		builder.setSingleChoiceItems(items, -1,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				bindc_bank.setText(banknames.get(which));
				bankid = bankids.get(which);
			}
		});
		builder.show();

	}

}
