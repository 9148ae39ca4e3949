/*
 * Loads a two-level list of customer-service topics from the server and shows it in an expandable
 * list. showNetData posts a request with type 2 while the view is being set up. When the status is
 * "1", it replaces onelist with the returned groups and attaches a fresh MyAdapter, which reads
 * groups and children directly from onelist. Tapping a child whose operate flag is "1" dials a
 * phone number taken from its content. Tapping any other child opens ConPerDeatailActivity with
 * that child's content, detail and id. The title-bar button opens MyProblemActivity.
 */
package com.raldenex.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.SysProReMsg;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectPerActivity extends BaseOffActivity {
	private TextView tb_title;
	private ImageButton tb_back;
	private ImageButton con_mypro;
	String TAG="ConnectPerActivity";
	private ExpandableListView con_exlv;
	/**
	 * Starts as an empty list, and the adapter is attached only after a successful response, so a
	 * failed or rejected load shows no rows.
	 */
	private List<SysProReMsg.SysProOneInfo> onelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectperson);
		initView();

	}

	private void initView() {
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		con_mypro = (ImageButton) findViewById(R.id.titlebar_finish);
		con_exlv = (ExpandableListView) findViewById(R.id.con_exlv);
		onelist=new ArrayList<SysProReMsg.SysProOneInfo>();
		tb_back.setVisibility(View.VISIBLE);
		con_mypro.setVisibility(View.VISIBLE);
		con_mypro.setBackgroundResource(R.drawable.con_mypro);
		tb_title.setText("联系客服");
		showNetData();
		addListener();
	}

	private void addListener() {
		tb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		con_mypro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(ConnectPerActivity.this,MyProblemActivity.class);
			}
		});
		con_exlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Only an operate value of exactly "1" is treated as a phone entry; every other
				// value opens the detail screen instead.
				if(onelist.get(groupPosition).getData().get(childPosition).getOperate().equals("1")){
					String phoneinfo=onelist.get(groupPosition).getData().get(childPosition).getContent();
					if(!TextUtils.isEmpty(phoneinfo)){
						// the number follows the full-width colon; dashes are stripped before dialing
						String phone = phoneinfo.substring(phoneinfo.indexOf("：")+1).replace("-", "").trim();
						 // For content "X：12-34", the slice after the colon is "12-34", which
						 // becomes "1234". Without a full-width colon, indexOf returns -1, so the
						 // whole text from index 0 is dialed after the same cleanup.
						 Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone)); 
						 startActivity(intent);
					}
				}else{
					Intent intent=new Intent(ConnectPerActivity.this, ConPerDeatailActivity.class);
					intent.putExtra("content", onelist.get(groupPosition).getData().get(childPosition).getContent());
					intent.putExtra("detail", onelist.get(groupPosition).getData().get(childPosition).getDataDetail());
					intent.putExtra("Id",onelist.get(groupPosition).getData().get(childPosition).getId());
					startActivity(intent);
				}
				// Returning true marks the click as handled in both branches.
				return true;
			}
		});

	}
	
	private void showNetData() {
		 Map<String, Integer> map=new HashMap<String, Integer>();
		 map.put("type", 2);
		 JSONObject obj=new JSONObject(map);
			VolleyRequest.RequestPost(
					ConnectPerActivity.this,
					"http://api.service.example/YCYL/app/cs/syslist", "",
					obj,
					new VolleyInterface(ConnectPerActivity.this,
							VolleyInterface.listener, VolleyInterface.errorListener) {

						@Override
						public void onMySuccess(JSONObject result) {
							MLog.e(TAG, "result..."+result.toString());
							SysProReMsg msg=new Gson().fromJson(result.toString(), SysProReMsg.class);
							if("1".equals(msg.getStatus())){
								// The list is replaced rather than merged, and a new adapter is
								// built, because MyAdapter holds no data of its own and reads
								// onelist on every call.
								onelist=msg.getKeylist();
								 MyAdapter adapter=new MyAdapter();
						    	  con_exlv.setAdapter(adapter);
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							// Only network failures show a toast; a reply whose status is not "1"
							// leaves the list as it was, without any message.
							ToastUtils.show(ConnectPerActivity.this, "连接服务器异常");
						}
					});

	}
	
	/**
	 * Groups are the entries of onelist, and the children of each group are that entry's getData
	 * list, both addressed by position.
	 */
	class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return onelist.get(groupPosition).getData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, so the list does not rely on
			// ids staying the same across a data change.
			return childPosition;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; a reused row just has its
			// text set again.
			if(convertView==null){
				convertView=View.inflate(ConnectPerActivity.this, R.layout.connect_item_item, null);
			}
			TextView con_item_item_tv=(TextView) convertView.findViewById(R.id.con_item_item_tv);
			con_item_item_tv.setText(onelist.get(groupPosition).getData().get(childPosition).getContent());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return onelist.get(groupPosition).getData().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return onelist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return onelist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=View.inflate(ConnectPerActivity.this, R.layout.connnect_item,null);
			}
			TextView con_item_tv=(TextView) convertView.findViewById(R.id.con_item_tv);
			ImageView con_item_iv=(ImageView) convertView.findViewById(R.id.con_item_iv);
			con_item_tv.setText(onelist.get(groupPosition).getContent());
			// The arrow image follows the expanded state and is set on every bind, so a recycled
			// group row never keeps the arrow of its previous group.
			if(isExpanded){
				con_item_iv.setBackgroundResource(R.drawable.con_arrow2);
			}else{
				con_item_iv.setBackgroundResource(R.drawable.con_arrow1);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the child-click listener set in addListener to
			// receive taps.
			return true;
		}
		
	}


}
