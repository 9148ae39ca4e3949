/*
 * Shows the details of one consultation question: the patient description, complaint, place, time,
 * answering doctor, diagnosis, drugs and advice. initView reads the order id from the Intent,
 * wires up the back button, and calls showNetData. showNetData posts the order id to the server
 * while a loading dialog is up. A reply with status "1" and non-null data is parsed into
 * ProDetailInfo and passed to showData, which fills each view and loads both avatars.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ProDetailInfo;
import com.raldenex.bean.ProDetailReMsg;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProBlemdetailActivity extends BaseOffActivity {

	private ImageButton tb_back;
	private TextView tb_title;
	private String TAG = ProBlemdetailActivity.class.getSimpleName();
	private TextView pro_de_discri,pro_de_com,pro_de_loc,pro_de_time,pro_de_name,
	pro_de_work,pro_de_hos,pro_de_dis,pro_de_rcp,pro_de_sug;
	private String complaint,orderid;
	private CircleImageView pro_de_ph,pro_de_dh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail);
		initView();
	}

	private void initView() {
		
		// The order id is the only extra sent to the server.
		orderid = getIntent().getStringExtra("order_id");
		complaint = getIntent().getStringExtra("complaint");
		
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		pro_de_discri = (TextView) findViewById(R.id.pro_detail_discri);
		pro_de_com = (TextView) findViewById(R.id.pro_detail_com);
		pro_de_loc = (TextView) findViewById(R.id.pro_detail_loc);
		pro_de_time = (TextView) findViewById(R.id.pro_detail_time);
	    pro_de_ph = (CircleImageView) findViewById(R.id.pro_detail_phead);
	    pro_de_dh = (CircleImageView) findViewById(R.id.pro_detail_dhead);
		pro_de_name = (TextView) findViewById(R.id.pro_detail_name);
		pro_de_work = (TextView) findViewById(R.id.pro_detail_work);
		pro_de_hos = (TextView) findViewById(R.id.pro_detail_hos);
		pro_de_dis = (TextView) findViewById(R.id.pro_detail_dis);
		pro_de_rcp = (TextView) findViewById(R.id.pro_detail_rcp);
		pro_de_sug = (TextView) findViewById(R.id.pro_detail_sug);
		
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("问题详情");
		
		tb_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		showNetData();
	}


	private void showNetData() {
		
		LoadingDialogUtils.showLoadingdialog(ProBlemdetailActivity.this);
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The body has the single key order_id, for example {"order_id":"42"}.
		map.put("order_id", orderid);
		
		JSONObject obj = new JSONObject(map);
		
		MLog.e(TAG, "obj..."+obj.toString());
		
		VolleyRequest.RequestPost(ProBlemdetailActivity.this, "http://api.clinic.example/YCYL/app/map/loadConsuDetail", "", obj, new VolleyInterface(ProBlemdetailActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
				
				// Each callback dismisses the dialog first, so it never stays open after a reply
				// or an error.
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(TAG, "result....."+result.toString());
				ProDetailReMsg msg = new Gson().fromJson(result.toString(), ProDetailReMsg.class);
				
				String status = msg.getStatus();
				// If the status is "1" but data is null, nothing is shown and no toast appears;
				// the views keep their layout text.
				if("1".equals(status)){
					
					if(msg.getData()!=null){
						
						showData(msg.getData());
					}
				}else{
					ToastUtils.show(ProBlemdetailActivity.this, "获取数据异常");
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				
				LoadingDialogUtils.dissloadingdialog();
				
				ToastUtils.show(ProBlemdetailActivity.this, "连接服务器异常");
			}
		});
	}
	
	protected void showData(ProDetailInfo proDetailInfo) {
		
		
		// The patient photo and doctor photo are paths added after the server base path. Each has
		// its own drawable for when no image is loaded.
		VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+proDetailInfo.getPatient_photo(), pro_de_ph, R.drawable.pro_detail_shead, R.drawable.pro_detail_shead);
		
		String sex;
		
		// A sex code of "0" maps to male. Any other value, null included, maps to female.
		if("0".equals(proDetailInfo.getPatient_sex())){
			
			sex="男";
		}else{
			sex="女";
		}
		
		// For example, sex "1" with age 30 gives "患者女,30岁".
		pro_de_discri.setText("患者"+sex+","+proDetailInfo.getPatient_age()+"岁");
		pro_de_com.setText(proDetailInfo.getComplaint());
		// The place line shows the value of getName from the reply.
		pro_de_loc.setText(proDetailInfo.getName());
		pro_de_time.setText(proDetailInfo.getOrder_time());
		// The doctor's avatar is loaded the same way as the patient's, using the doctor photo
		// path.
		VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+proDetailInfo.getDoc_photo(), pro_de_dh, R.drawable.pro_detail_head, R.drawable.pro_detail_head);
		pro_de_name.setText(proDetailInfo.getDoc_name());
		pro_de_work.setText(proDetailInfo.getJob_title());
		pro_de_hos.setText(proDetailInfo.getHospital_name());
		pro_de_dis.setText(proDetailInfo.getDisease_name());
		pro_de_rcp.setText(proDetailInfo.getDrug_name());
		pro_de_sug.setText(proDetailInfo.getDetail());
		
	}

}
