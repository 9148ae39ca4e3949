/*
 * Wallet screen that loads the doctor's balances once, when created, and shows them in four number
 * views. initView must run first because it reads the doctor id that showNetData posts.
 * showNetData shows a loading dialog, which both the success and the error callbacks dismiss. The
 * title bar's right button is reused as a link to CashDetailActivity, and the gain-cash button
 * opens GainCashActivity.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.MyWalletInfo;
import com.raldenex.bean.MyWalletReMsg;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.RiseNumberTextView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWalletActivity extends BaseOffActivity implements OnClickListener {
	private TextView tb_title;
	private ImageButton tb_back,tb_cash;
	private Button mywallet_gaincash;
	private String TAG="MyWalletActivity";
	private String docuid;
	/**
	 * Only mywallet_rest is given a target number and started; the other three receive plain text,
	 * although each gets its own duration in initView.
	 */
	private RiseNumberTextView mywallet_rest,mywallet_gain,mywallet_pic,mywallet_video;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet);
		initView();
		showNetData();
	}
	private void showNetData() {//显示钱包数据
		LoadingDialogUtils.showLoadingdialog(this);
		Map<String,String> map = new HashMap<String,String>();
		map.put("doctorId", docuid);
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(this,
				"http://api.clinic.example/YCYL/app/doctor/mywallet", "", obj, 
				new VolleyInterface(this,VolleyInterface.listener,VolleyInterface.errorListener) {
					
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG,"=="+result.toString());
						Gson gson = new Gson();
						MyWalletReMsg msg = gson.fromJson(result.toString(),
								MyWalletReMsg.class);
						String status = msg.getStatus();
						if("1".equals(status)){
							// Only the first entry of the returned data list is read.
							MyWalletInfo myWalletInfo = msg.getData().get(0);
							// All four amounts must be non-empty before any view is filled; if one
							// is empty, the views keep their layout defaults and no toast is
							// shown.
							if(!TextUtils.isEmpty(myWalletInfo.getIncomeTotleMoney())&&
									!TextUtils.isEmpty(myWalletInfo.getSpMoney())&&
									!TextUtils.isEmpty(myWalletInfo.getTotleMoney())&&
									!TextUtils.isEmpty(myWalletInfo.getTwMoney())){
								// The balance string is parsed as a float for the rising-number
								// view, so "120.50" becomes 120.5; start then runs it over the
								// 1000 duration set in initView.
								mywallet_rest.withNumber(Float.parseFloat(myWalletInfo.getTotleMoney()));
								mywallet_gain.setText(myWalletInfo.getIncomeTotleMoney());
								mywallet_pic.setText(myWalletInfo.getTwMoney());
								mywallet_video.setText(myWalletInfo.getSpMoney());
								mywallet_rest.start();
							}
						}else {
							ToastUtils.show(getApplicationContext(), "读取数据错误");
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(MyWalletActivity.this, "连接服务器异常");
					}
				});
		
	}
	private void initView() {
		docuid=SharedPreferencesUtils.getString(this, "doctoruid");
		mywallet_rest=(RiseNumberTextView)findViewById(R.id.mywallet_rest);
		mywallet_gain=(RiseNumberTextView)findViewById(R.id.mywallet_gain);
		mywallet_pic=(RiseNumberTextView)findViewById(R.id.mywallet_pic);
		mywallet_video=(RiseNumberTextView)findViewById(R.id.mywallet_video);
		mywallet_gaincash=(Button)findViewById(R.id.mywallet_gaincash);
		tb_title=(TextView)findViewById(R.id.titlebar_title_tv);
		tb_back=(ImageButton)findViewById(R.id.titlebar_back_ib);
		tb_cash=(ImageButton)findViewById(R.id.titlebar_finish);
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setVisibility(View.VISIBLE);
		tb_cash.setVisibility(View.VISIBLE);
		// The title bar's finish button is reused here with a wallet-detail background, and
		// onClick sends its taps to CashDetailActivity.
		tb_cash.setBackgroundResource(R.drawable.mywallet_detail);
		tb_title.setText("我的钱包");
		tb_back.setOnClickListener(this);
		tb_cash.setOnClickListener(this);
		mywallet_gaincash.setOnClickListener(this);
		// Durations differ per view: 1000 for the balance, then 4000, 4500 and 5000 for the gain,
		// picture and video amounts.
		mywallet_rest.setDuration(1000);
		mywallet_gain.setDuration(4000);
		mywallet_pic.setDuration(4500);
		mywallet_video.setDuration(5000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			IntentUtils.startActivity(this, CashDetailActivity.class);
			break;
		case R.id.mywallet_gaincash:
			IntentUtils.startActivity(this, GainCashActivity.class);
			break;
		default:
			break;
		}
		
	}

}
