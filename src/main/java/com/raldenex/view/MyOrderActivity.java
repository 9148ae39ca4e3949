/*
 * Lists the doctor's appointments and filters them by a date picked from a popup. onCreate keeps
 * the soft keyboard away, reads "doctoruid", wires the title bar and date field, and loads the
 * full list through getOrderedList with empty keywords. Clicking the field opens SelectDateData on
 * it. Each change to the field's text is reshaped into a keyword and passed to getOrderedList,
 * whose callback replaces orderlist, the list the adapter reads. The back and confirm buttons both
 * just finish.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.OrderListInfoMsg;
import com.raldenex.raldenex.SelectDateData;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 类说明 ：我的预约
 */
public class MyOrderActivity extends BaseOffActivity implements View.OnClickListener,TextWatcher {
	private String TAG = "MyOrderActivity";

	private EditText myorder_et;//日期选择控件
	private ImageButton 	tb_back;//返回按钮
	private TextView 		tb_title;//标题
	private ImageButton 	tb_finish;//确定按钮
	
	private ListView 			myorder_lv;

	private MyorderAdapter 		adapter;
	/**
	 * Starts empty; replaced by each successful response, and the adapter reads this field on
	 * every call.
	 */
	private List<OrderListInfoMsg.OrderListInfo> orderlist;
	/**
	 * A separately inflated copy of the layout, used only as the anchor view for the date popup.
	 */
	private View 				parentView;
	private String 				docid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口不与输入法交互，避免弹出软键盘
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.myorder);
		docid = SharedPreferencesUtils.getString(MyOrderActivity.this,
				"doctoruid");
		intiView();
		// Set after intiView returns; setDate only runs on a click, after onCreate has finished.
		parentView = View.inflate(this, R.layout.myorder, null);

	}

	private void intiView() {
		myorder_et = (EditText) findViewById(R.id.myorder_et);
		myorder_lv = (ListView) findViewById(R.id.myorder_lv);
		
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_finish = (ImageButton) findViewById(R.id.titlebar_finish);

		adapter = new MyorderAdapter();
		orderlist = new ArrayList<OrderListInfoMsg.OrderListInfo>();
		
		tb_title.setText("我的预约");
		tb_back.setVisibility(View.VISIBLE);
		
		tb_finish.setBackgroundResource(R.drawable.sure);
		tb_finish.setVisibility(View.VISIBLE);
		
		myorder_lv.setAdapter(adapter);
		
		tb_back.setOnClickListener(this);
		tb_finish.setOnClickListener(this);
		myorder_et.setOnClickListener(this);
		myorder_et.addTextChangedListener(this);

		// Empty keywords are sent for the first load; later calls come from onTextChanged.
		getOrderedList("");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_et:
			setDate(myorder_et);
			
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			finish();
			break;
		}
		

	}
	
	/** 搜索显示所有预约病人的信息  
	 * @param keyWords 用户输入的搜寻内容
	 */
	public void getOrderedList(String keyWords ) {

		Map<String, String> map = new HashMap<String, String>();
		// Request body: uid is the stored doctor uid, keyWords the search text, and userType "2".
		map.put("uid", docid);
		map.put("keyWords", keyWords);
		map.put("userType", "2");
		JSONObject obj = new JSONObject(map);
		String url = "https://api.clinic.example/YCYL/app/docYuyue/getDocYuyueList";
		
		VolleyRequest.RequestPost(this, url, "", obj, new VolleyInterface(
				MyOrderActivity.this, VolleyInterface.listener,
				VolleyInterface.errorListener) {

			@Override
			public void onMySuccess(JSONObject result) {
				// Cleared before the status check, so a failed status leaves the list empty; a
				// network error (onMyError) keeps the old rows.
				orderlist.clear();
				MLog.e(TAG, result.toString());
				OrderListInfoMsg msg = new Gson().fromJson(result.toString(),
						OrderListInfoMsg.class);

				if ("1".equals(msg.getStatus())) {
					//获取的预约病人信息
					orderlist = msg.getData();
					adapter.notifyDataSetChanged();
				} else { 
					adapter.notifyDataSetChanged();
					ToastUtils.show(MyOrderActivity.this, "获取预约病人信息异常");
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				
				ToastUtils.show(MyOrderActivity.this, "连接服务器异常");

			}
		});
	}
	
	
	private void setDate(TextView tv) {
		SelectDateData std = new SelectDateData(this, tv);
		std.showAtLocation(parentView, Gravity.BOTTOM, -1,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
		MLog.e(TAG, s.toString());
		if (!TextUtils.isEmpty(s.toString())){
			// Drops the characters at index 4 and 7. Example: "1234-56-78" becomes "1234" + "56" +
			// "78" = "12345678". Any non-empty text must therefore be at least 8 characters long.
			// Clearing the field sends no request, so the last results stay.
			String keyString =s.toString().substring(0, 4)+ s.toString().substring(5, 7)+s.toString().substring(8);
			//搜查预约病人信息
			getOrderedList(keyString);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}
	class MyorderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder vh ; 
			if(convertView == null){
				convertView = View.inflate(MyOrderActivity.this, R.layout.myorder_item, null);
				vh=new ViewHolder();
				vh.myorder_iv = (ImageView) convertView.findViewById(R.id.myorder_iv);
				vh.myorder_name = (TextView) convertView.findViewById(R.id.myorder_name);
				vh.myorder_date = (TextView) convertView.findViewById(R.id.myorder_date);
				vh.myorder_time = (TextView) convertView.findViewById(R.id.myorder_time);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
				
			}
			OrderListInfoMsg.OrderListInfo info = orderlist.get(position);
		
			String patientSex ;
			// "0" shows 男; any other value, including null, shows 女.
			if ("0".equals(info.getPatientSex())) {
				patientSex = "男";
			}else {
				patientSex = "女";
			}
			
			vh.myorder_name.setText("患者 :"+info.getPatientName()+","+patientSex+","+info.getPatientAge()+"岁");
			// Empty strings are set explicitly so a recycled row does not keep the previous
			// appointment's date or time.
			if (!TextUtils.isEmpty(info.getWorkDate())) {
				vh.myorder_date.setText(info.getWorkDate() );
			} else {
				vh.myorder_date.setText("");
			}
			// A time range is shown only when both begin and end times are present.
			if (!TextUtils.isEmpty(info.getBeginTime())&&!TextUtils.isEmpty(info.getEndTime())) {
				vh.myorder_time.setText(info.getBeginTime()+"-"+info.getEndTime());
			} else {
				vh.myorder_time.setText("");
			}
			
			return convertView;
		}
	}
	class ViewHolder{
		private ImageView myorder_iv;
		private TextView myorder_name;
		private TextView myorder_date;
		private TextView myorder_time;
	}




}
