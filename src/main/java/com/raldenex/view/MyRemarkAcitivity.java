/*
 * Shows the signed-in doctor's patient satisfaction reviews in a list, filtered by technique
 * rating and by service rating, each chosen through a radio group. initView sets up the title bar,
 * builds the button lists and the adapter through initData, checks the first button of each group
 * and fetches once. onStart then attaches group listeners that recolour the buttons, turn the
 * chosen button index into a rating filter and fetch again. showInfo posts the doctor id and the
 * filters, and on success swaps the shared list field and tells MyRemarkAdapter to redraw. The
 * adapter reads that field on every call, so replacing the reference is enough to show new data.
 */
package com.raldenex.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.MyRemarkInfo;
import com.raldenex.bean.MyRemarkReMsg;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyRemarkAcitivity extends BaseOffActivity {
	
	
	private TextView tb_title;
	private ImageButton tb_back;
	private RadioGroup myremark_rg_result,myremark_rg_tec,myremark_rg_ser;
	private RadioButton myremark_rb_result_0,myremark_rb_result_1,myremark_rb_result_2,myremark_rb_result_3,myremark_rb_result_4;
	private RadioButton myremark_rb_tec_0,myremark_rb_tec_1,myremark_rb_tec_2,myremark_rb_tec_3;
	private RadioButton myremark_rb_ser_0,myremark_rb_ser_1,myremark_rb_ser_2,myremark_rb_ser_3;
	private String[] results;
	private ListView myremark_lv;
	
	private List<RadioButton> list_result;
	/**
	 * Buttons of each group in on-screen order; the listeners use a button's index in these lists,
	 * not its view id, to pick the filter value.
	 */
	private List<RadioButton> list_tec;
	private List<RadioButton> list_ser;	
	/**
	 * Doctor id read from preferences; when it is empty, showInfo sends nothing and the list stays
	 * empty.
	 */
	private String uid ;
	private String TAG="MyRemarkActivity";
	/**
	 * Filter values posted as effect, technical_level and service_level; remark_result is only
	 * ever set to an empty string in this class.
	 */
	private String remark_result;
	private String remark_tec;
	private String remark_ser;
	
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myremark);
		initView();
		
	}
	private void initView() {
		uid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_title=(TextView)findViewById(R.id.titlebar_title_tv);
		tb_back=(ImageButton)findViewById(R.id.titlebar_back_ib);
		myremark_rg_ser=(RadioGroup)findViewById(R.id.myremark_rg_ser);
		myremark_rg_tec=(RadioGroup)findViewById(R.id.myremark_rg_tec);
		
		myremark_rb_tec_0=(RadioButton)findViewById(R.id.myremark_rb_tec_0);
		myremark_rb_tec_1=(RadioButton)findViewById(R.id.myremark_rb_tec_1);
		myremark_rb_tec_2=(RadioButton)findViewById(R.id.myremark_rb_tec_2);
		myremark_rb_tec_3=(RadioButton)findViewById(R.id.myremark_rb_tec_3);
		
		myremark_rb_ser_0=(RadioButton)findViewById(R.id.myremark_rb_ser_0);
		myremark_rb_ser_1=(RadioButton)findViewById(R.id.myremark_rb_ser_1);
		myremark_rb_ser_2=(RadioButton)findViewById(R.id.myremark_rb_ser_2);
		myremark_rb_ser_3=(RadioButton)findViewById(R.id.myremark_rb_ser_3);
		
		myremark_lv=(ListView)findViewById(R.id.myremark_lv);
		tb_title.setText("满意度点评");
		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initData must run before the fetch below: the success callback calls
		// adapter.notifyDataSetChanged, and the ListView needs a non-null list for getCount.
		initData();
		// The first button of each group starts checked and white. The group listeners are
		// attached only in onStart, so checking these buttons does not fetch, which is why
		// showInfo is called explicitly once the filters are reset.
		myremark_rb_ser_0.setChecked(true);
		myremark_rb_ser_0.setTextColor(Color.WHITE);
		myremark_rb_tec_0.setChecked(true);
		myremark_rb_tec_0.setTextColor(Color.WHITE);
		remark_result="";
		remark_tec="";
		remark_ser="";
		showInfo();
	}
	private void initData(){
		list_tec=new ArrayList<RadioButton>();
		list_tec.add(myremark_rb_tec_0);
		list_tec.add(myremark_rb_tec_1);
		list_tec.add(myremark_rb_tec_2);
		list_tec.add(myremark_rb_tec_3);
		
		list_ser=new ArrayList<RadioButton>();
		list_ser.add(myremark_rb_ser_0);
		list_ser.add(myremark_rb_ser_1);
		list_ser.add(myremark_rb_ser_2);
		list_ser.add(myremark_rb_ser_3);
		
		list=new ArrayList<MyRemarkInfo>();
		adapter=new MyRemarkAdapter();
		myremark_lv.setAdapter(adapter);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Listeners are set on every onStart, and each call replaces the previous listener on the
		// group.
		myremark_rg_tec.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every button is first reset to green; then the one whose id matches checkedId
				// turns white and sets the filter. For example, tapping the third button (index 2)
				// sets remark_tec to "3,4", the levels that getView shows as 一般.
				for (int i = 0; i < list_tec.size(); i++) {
					list_tec.get(i).setTextColor(getResources().getColor(R.color.myremarek_green));
					if(list_tec.get(i).getId()==checkedId){
						list_tec.get(i).setTextColor(Color.WHITE);
						switch (i) {
						case 0:
							remark_tec="";
							break;
						case 1:
							remark_tec="5";
							break;
						case 2:
							remark_tec="3,4";
							break;
						case 3:
							remark_tec="1,2";
							break;
						default:
							break;
						}
					}
				}
				showInfo();
			}
		});
		myremark_rg_ser.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same scheme as the technique group, writing remark_ser instead.
				for (int i = 0; i < list_ser.size(); i++) {
					list_ser.get(i).setTextColor(getResources().getColor(R.color.myremarek_green));
					if(list_ser.get(i).getId()==checkedId){
						list_ser.get(i).setTextColor(Color.WHITE);
						switch (i) {
						case 0:
							remark_ser="";
							break;
						case 1:
							remark_ser="5";
							break;
						case 2:
							remark_ser="3,4";
							break;
						case 3:
							remark_ser="1,2";
							break;
						default:
							break;
						}
					}
				}
				showInfo();
			}
		});
	}
	private void showInfo() {
		Map<String, String> map = null;
		// Building and sending are wrapped together, so an exception while building the JSON body
		// is printed and the screen keeps its current list.
		try {
			map = new HashMap<String, String>();
			if(!TextUtils.isEmpty(uid)){
				map.put("doc_id", uid);
				map.put("effect", remark_result);
				map.put("service_level", remark_ser);
				map.put("technical_level", remark_tec);
				// Asks for page 1 with a page size of 500, so at most 500 reviews are loaded and
				// no later page is ever requested.
				map.put("pageSize", "500");
				map.put("page", "1");
				JSONObject remarkobj = new JSONObject(map);
				VolleyRequest.RequestPost(this,
						"http://api.clinic.example/YCYL/app/reviews/queryReviewsByDocId", "",
						remarkobj, new VolleyInterface(this,
								VolleyInterface.listener,
								VolleyInterface.errorListener) {
							
							@Override
							public void onMySuccess(JSONObject result) {
								MLog.e(TAG, "remarkresult+"
										+ result.toString());
								Gson gson = new Gson();
								MyRemarkReMsg msg = gson.fromJson(result
										.toString(), MyRemarkReMsg.class);
								String status = msg.getStatus();
								if ("1".equals(status)) {
									// Replaces the list reference instead of copying into it;
									// because the adapter reads the field, notifying is enough to
									// show the new rows.
									list=msg.getData();
									adapter.notifyDataSetChanged();
								}else {
									ToastUtils.show(
											MyRemarkAcitivity.this,
											"点评信息获取失败");
								}
								
							}

							@Override
							public void onMyError(VolleyError error) {
								ToastUtils.show(
										MyRemarkAcitivity.this, "连接服务器异常");
							}
						});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private List<MyRemarkInfo> list;
	private MyRemarkAdapter adapter;
	/**
	 * Adapter over the activity's list field; getView binds rows straight from list, not through
	 * getItem.
	 */
	class MyRemarkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size()==0?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// A row is inflated only when there is no view to recycle. Its child views are looked
			// up once and cached in a ViewHolder tag, so recycled rows skip findViewById.
			if(convertView==null){
				convertView=View.inflate(MyRemarkAcitivity.this, R.layout.myremark_lv_item, null);
				vh=new ViewHolder();
				vh.myremark_h=(CircleImageView)convertView.findViewById(R.id.myremark_h);
				vh.myremark_name=(TextView)convertView.findViewById(R.id.myremark_name);
				vh.myremark_res=(TextView)convertView.findViewById(R.id.myremark_result);
				vh.myremark_content=(TextView)convertView.findViewById(R.id.myremark_content);
				vh.myremark_ser=(TextView)convertView.findViewById(R.id.myremark_ser);
				vh.myremark_tec=(TextView)convertView.findViewById(R.id.myremark_tec);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			final MyRemarkInfo info = list.get(position);
			// The photo path is appended to the server base address, and me_head is passed as both
			// drawable arguments.
			VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+info.getPhoto_path(), 
					vh.myremark_h, R.drawable.me_head, R.drawable.me_head);
			// An is_ano value of 0 hides the patient behind an anonymous label. Any other value
			// shows name, sex and age, with sex "0" shown as 男 and every other value, null
			// included, as 女.
			if(info.getIs_ano()==0){
				vh.myremark_name.setText("患者 :"+"匿名用户");
			}else {
				String sex="";
				if("0".equals(info.getSex())){
					sex="男";
				}else {
					sex="女";
				}
				vh.myremark_name.setText("患者 :"+info.getName()+","+sex+","+info.getAge()+"岁");
			}
			vh.myremark_content.setText(info.getContent());
			
			// Levels map onto the same buckets the filters use: "1" or "2" is 不满意, "3" or "4" is
			// 一般, and anything else, including "5" or null, is 满意.
			String tec = info.getTechnical_level();
			if("1".equals(tec)||"2".equals(tec)){
				tec="不满意";
			}else if("3".equals(tec)||"4".equals(tec)){
				tec="一般";
			}else {
				tec="满意";
			}
			vh.myremark_tec.setText("技术 :"+tec);
			
			String ser = info.getService_level();
			if("1".equals(ser)||"2".equals(ser)){
				ser="不满意";
			}else if("3".equals(ser)||"4".equals(ser)){
				ser="一般";
			}else {
				ser="满意";
			}
			vh.myremark_ser.setText("服务 :"+ser);
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views so getView can rebind a recycled row without searching its
	 * layout again.
	 */
	class ViewHolder{
		CircleImageView myremark_h;
		TextView myremark_name;
		TextView myremark_res;
		TextView myremark_content;
		TextView myremark_tec;
		TextView myremark_ser;
	}
	
	
}
