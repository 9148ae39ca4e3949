/*
 * Loads and lists the signed-in user's questions. On creation it reads the stored user id, sets up
 * the title bar and sends one POST with a fixed type and that id. A response whose status is "1"
 * replaces infolist with the parsed data and binds a fresh adapter to the pull-to-refresh list.
 * Any other status, or a network error, only shows a toast. MyAdapter reads infolist each time it
 * is asked for a count or row, so it always reflects the list that was assigned last.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.MyProReMsg;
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

import zrc.widget.ZrcListView;

public class MyProblemActivity extends BaseOffActivity {
	private String TAG = "MyProblemActivity";
	private ImageButton tb_back;
	private TextView tb_title;
	private ZrcListView mypro_zrclv;
	/**
	 * Starts as an empty list so the adapter never sees null, then is replaced wholesale by the
	 * server data on success.
	 */
	private List<MyProReMsg.MyProInfo> infolist;
	private String docuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myproblem);
		initView();
	}

	private void initView() {
		// Read before showNetData runs, because the request body carries this id as userId.
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		mypro_zrclv = (ZrcListView) findViewById(R.id.mypro_zrclv);
		infolist = new ArrayList<MyProReMsg.MyProInfo>();
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("我的问题");
		tb_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		// The request is sent once per creation, so the list only refreshes when the activity is
		// created again.
		showNetData();
	}

	private void showNetData() {
		String url = "http://api.clinic.example/YCYL/app/cs/myQuestions";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 2);
		map.put("userId",docuid);
		
		// The map is turned into the JSON request body, for example {"type":2,"userId":"<stored
		// id>"}.
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(this, url ,"", obj, new VolleyInterface(this,VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				MLog.e(TAG, "result...." + result.toString());
				MyProReMsg msg = new Gson().fromJson(result.toString(), MyProReMsg.class);
				// Status is compared as a string with the literal first, so a missing status
				// counts as failure instead of throwing.
				if("1".equals(msg.getStatus())){
					infolist = msg.getData();
					// A new adapter is set on each success instead of notifying an existing one.
					MyAdapter adapter = new MyAdapter();
					mypro_zrclv.setAdapter(adapter);
				}else{
					ToastUtils.show(MyProblemActivity.this, "获取数据失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(MyProblemActivity.this, "连接服务器异常");
			}
		});
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts whatever list infolist holds at the time of the call.
			return infolist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				// A row is inflated and its three text views are looked up only when no recycled
				// view is offered; the holder is stored as the view's tag for reuse.
				if(convertView == null){
					convertView = View.inflate(MyProblemActivity.this, R.layout.myproblem_item, null);
					holder = new ViewHolder();
					holder.mypro_title = (TextView) convertView.findViewById(R.id.mypro_item_title);
					holder.mypro_time = (TextView) convertView.findViewById(R.id.mypro_item_time);
					holder.mypro_com = (TextView) convertView.findViewById(R.id.mypro_item_com);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
			// All three fields are set on every call because a recycled row still shows the
			// previous item's text.
			MyProReMsg.MyProInfo info = infolist.get(position);
			holder.mypro_title.setText(info.getQuestion());
			holder.mypro_time.setText(info.getCreateTime());
			holder.mypro_com.setText(info.getContent());
			return convertView;
		}
		
	}
	/**
	 * Caches a row's title, time and content views so getView avoids repeated lookups.
	 */
	class ViewHolder{
		TextView mypro_title,mypro_time,mypro_com;
	}
}
