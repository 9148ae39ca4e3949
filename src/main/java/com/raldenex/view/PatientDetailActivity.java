/*
 * Loads and shows one patient's consultation record for an order. initView reads the order id and
 * avatar path from the Intent and shows the avatar, then showData posts the order id to the server
 * while a loading dialog is up. When the reply's status is "1", the parsed record goes to
 * showInfo. showInfo fills in the name, sex, first-visit date, complaint and diagnosis text,
 * builds one thumbnail per uploaded photo, and lists the drugs of the first prescription. Tapping
 * a thumbnail opens GetPicShowActivity with every photo URL and the index of the tapped one.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DrugInfo;
import com.raldenex.bean.PrescripInfo;
import com.raldenex.bean.PtDetailInfo;
import com.raldenex.bean.PtDetailPicInfo;
import com.raldenex.bean.PtDetailReMsg;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.GetPicShowActivity;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatientDetailActivity extends BaseOffActivity implements View.OnClickListener {
	
	private String TAG = PatientDetailActivity.class.getSimpleName();
	private ImageButton tb_back;
	private TextView tb_title;
	private String orderId;
	private CircleImageView pt_detail_civ; //头像
	private TextView pt_detail_name;  //姓名
	private TextView pt_detail_time;  //问诊时间
	private TextView pt_detail_exper;  //就诊经过
	private  TextView pt_detail_suit; //当前症状
	private LinearLayout pt_detail_pics_ll;  //就诊照片
	private  TextView pt_detail_watch; //诊断记录
	private String head_path;
	private LinearLayout pt_detail_rcp_ll;  //处方单
	private TextView pt_detail_f;
	private ImageButton pt_detail_add,pt_detail_att;
	private TextView pt_detail_datedis,pt_detail_nowdis;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_detail);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		pt_detail_civ = (CircleImageView) findViewById(R.id.pt_detail_civ);
		pt_detail_name = (TextView) findViewById(R.id.pt_detail_name);
		pt_detail_time = (TextView) findViewById(R.id.pt_detail_time);
		pt_detail_exper = (TextView) findViewById(R.id.pt_detail_exper);
		pt_detail_suit = (TextView) findViewById(R.id.pt_detail_suit);
		pt_detail_pics_ll = (LinearLayout) findViewById(R.id.pt_detail_pics_ll);
		pt_detail_watch = (TextView) findViewById(R.id.pt_detail_watch);
		pt_detail_rcp_ll = (LinearLayout) findViewById(R.id.pt_detail_rcp_ll);
		orderId = getIntent().getStringExtra("orderId");
		head_path = getIntent().getStringExtra("head_path");
		tb_title.setText("病人详情");
		tb_back.setVisibility(View.VISIBLE);
		
		// The avatar is requested at once from the Intent's path, so it can show before the detail
		// request returns.
		VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+ head_path, pt_detail_civ, R.drawable.mypatient_head, R.drawable.mypatient_head);
		
		tb_back.setOnClickListener(this);
		showData();
	}
	
	private void showData(){
		
		// Both callbacks below dismiss this dialog, so it closes whether the request succeeds or
		// fails.
		LoadingDialogUtils.showLoadingdialog(PatientDetailActivity.this);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",orderId);
		
		// The body has the single key orderId, for example {"orderId":"123"}.
		JSONObject ptdobj = new JSONObject(map);
		
		VolleyRequest.RequestPost(PatientDetailActivity.this, "https://api.clinic.example/YCYL/app/doctor/sickDetail", "", ptdobj, new VolleyInterface(PatientDetailActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
				
				LoadingDialogUtils.dissloadingdialog();
				MLog.e(TAG,"sickdetail++"+result.toString());
				
				// The whole reply is mapped onto PtDetailReMsg. Only status "1" counts as success;
				// any other value, null included, shows the failure toast.
				PtDetailReMsg msg = new Gson().fromJson(result.toString(), PtDetailReMsg.class);
				
				String status = msg.getStatus();
				if ("1".equals(status)) {
					
					PtDetailInfo info = msg.getData();
					showInfo(info);
				}else{
					ToastUtils.show(getApplicationContext(), "获取信息失败");
				}
				
			}
			
			@Override
			public void onMyError(VolleyError error) {
				
				LoadingDialogUtils.dissloadingdialog();
				
				ToastUtils.show(PatientDetailActivity.this, "连接服务器异常");
				
			}
		});
	}
	
	protected void showInfo(PtDetailInfo info) {
		
		VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+ head_path, pt_detail_civ, R.drawable.mypatient_head, R.drawable.mypatient_head);
		
		String sex;
		// A sex code of "0" maps to male. Any other value, null included, maps to female.
		if("0".equals(info.getPatientSex())){
			
			sex = "男";
		}else{
			sex = "女";
		}
		pt_detail_name.setText("患者 :"+info.getPatientName()+","+sex);
		pt_detail_time.setText("初诊 :"+info.getMorbidityDay());
		pt_detail_suit.setText(info.getComplaint());
		
	
		
		//图片
		List<PtDetailPicInfo> list_pic = info.getList();
		
		// Both containers are cleared first so that a second call does not add duplicate rows.
		pt_detail_pics_ll.removeAllViews();
		pt_detail_rcp_ll.removeAllViews();
		
		final List<View> listview  = new ArrayList<View>();
		
		final ArrayList<String> listurl = new ArrayList<String>();
		
		// The null check is part of the loop condition, so a null photo list gives no thumbnails
		// instead of failing.
		for(int i=0;list_pic!=null&&i<list_pic.size();i++){
			
			View view = View.inflate(this, R.layout.pt_detail_pics_item, null);
			final ImageView iv = (ImageView) view.findViewById(R.id.pt_detail_item_iv);
			TextView tv = (TextView) view.findViewById(R.id.pt_detail_item_tv);
			
			MLog.e(TAG, list_pic.get(i).getFileUrl());
			
			VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/" + list_pic.get(i).getFileUrl(), iv, 0, 0);
			
			String url = "http://api.clinic.example/YCYL/" + list_pic.get(i).getFileUrl();
			
			MLog.e(TAG, "...."+"http://api.clinic.example/YCYL/" + list_pic.get(i).getFileUrl());
			
			if(!TextUtils.isEmpty(list_pic.get(i).getFileCreateTime())){
				
				// The creation time is treated as compact date digits. Its first eight characters
				// are split as yyyyMMdd into yyyy-MM-dd. If the time is empty or null, this is
				// skipped and the label keeps its layout text.
				tv.setText(list_pic.get(i).getFileCreateTime().substring(0, 4)+"-"+list_pic.get(i).getFileCreateTime().substring(4, 6)+"-"+list_pic.get(i).getFileCreateTime().substring(6,8));
				
			}
		
		// A final copy of the index is needed so that each click listener keeps the index of its
		// own photo.
		final int position = i;
		
		// listurl is shared by every listener and is filled during this loop. By the time of a tap
		// it holds all photo URLs, so position matches the list order.
		listurl.add("http://api.clinic.example/YCYL/" + list_pic.get(i).getFileUrl());
		
		listview.add(view);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(PatientDetailActivity.this,GetPicShowActivity.class);
			
				intent.putExtra("position", position);
				
				intent.putStringArrayListExtra("urllist", listurl);
				
				startActivity(intent);
			}
		});
		
		
		pt_detail_pics_ll.addView(view);
		
		}
		
		//处方单
		
		List<PrescripInfo> list_pre = info.getPrescriptionList();
		
		// Only the first prescription's drugs are shown. The delete button on each row is hidden
		// because this screen is read-only.
		if((list_pre!=null)&&(list_pre.size()!=0)){
			
			List<DrugInfo> list_drug = list_pre.get(0).getDrugList();
			
			for(int i=0;i<list_drug.size();i++){
				
				View view = View.inflate(this, R.layout.rcp_item, null);
				
				TextView rcp_name = (TextView) view.findViewById(R.id.rcp_mename);
				ImageButton rcp_del = (ImageButton) view.findViewById(R.id.rcp_info_del);
				
				rcp_name.setText(list_drug.get(i).getDrugName());
				rcp_del.setVisibility(View.INVISIBLE);
				
				pt_detail_rcp_ll.addView(view);
			}
			
		}
		
	   
	   // The diagnosis record text is set last, after the photo and drug lists are built.
	   pt_detail_watch.setText(info.getDetail());
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// The back button is the only view that uses this activity as its click listener.
		case R.id.titlebar_back_ib:
			
			this.finish();
			
			break;

		default:
			break;
		}
	}

}
