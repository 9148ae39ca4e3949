/*
 * Lists the doctor's notices in a pull-to-refresh ZrcListView and switches between two categories,
 * "0" for personal and "1" for system, through two tab rows. onStart clears pushed notifications
 * and calls showNetData, which resets pageId, attaches the adapter and triggers a refresh. The
 * list's refresh and load-more listeners call refresh() and loadMore(); both end in
 * getListFromNet, whose callback replaces or extends nolist, the list the adapter reads. The
 * "isHaveNewMsg" preference is cleared when the view is built and set true again whenever loaded
 * data holds an unread notice. Tapping a row opens MsgDetailActivity with that notice's fields and
 * the current category.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.NoticeInfo;
import com.raldenex.bean.NoticeReMsg;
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

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/** 类说明 ：我的消息
 */
public class MyMsgActivity extends BaseOffActivity {
	private String TAG = "MyMsgActivity";
	private ImageButton tb_back;
	private TextView tb_title;
	private RelativeLayout mymsg_per_rl;
	private TextView mymsg_per_tv;
	private RelativeLayout mymsg_sys_rl;
	private ZrcListView mymsg_lv;
	private MyMsgAdapter adapter;
	private List<NoticeInfo> nolist;
	private TextView mymsg_sys_tv;
	/**
	 * Zero-based page index; getListFromNet sends it plus one, because the server counts pages
	 * from 1.
	 */
	private int pageId;
	private String docuid;
	/**
	 * Selected tab, "0" at start; a tab click changes it before refreshing, and each row passes it
	 * to the detail screen as msgtype.
	 */
	private String categary = "0";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		intiView();

	}

	private void intiView() {
		
		// Reset on entry; only getListFromNet sets it back to true, when it finds an unread
		// notice.
		SharedPreferencesUtils.putBoolean(this, "isHaveNewMsg", false);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		mymsg_per_rl = (RelativeLayout) findViewById(R.id.mymsg_per_rl);//个人消息
		mymsg_per_tv = (TextView) findViewById(R.id.mymsg_per_tv);
		mymsg_sys_rl = (RelativeLayout) findViewById(R.id.mymsg_sys_rl);//系统消息
		mymsg_sys_tv = (TextView) findViewById(R.id.mymsg_sys_tv);
		mymsg_lv = (ZrcListView) findViewById(R.id.mymsg_lv);
		docuid = SharedPreferencesUtils.getString(this,"doctoruid");
		
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setVisibility(View.VISIBLE);
		tb_title.setText("我的消息");
		mymsg_per_tv.setTextColor(getResources().getColor(R.color.bar_blue));
		mymsg_sys_tv.setTextColor(getResources().getColor(R.color.font_color));
		// Starts empty, so getCount returns 0 until the first response arrives.
		nolist = new ArrayList<NoticeInfo>();
		adapter = new MyMsgAdapter();
		setRefreshAndLoadmore();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from MsgDetailActivity, so the list reloads from page 0
		// and can show the read status that screen posted.
		JPushInterface.clearAllNotifications(this);
		showNetData();
	}
	
	private void showNetData() {
		pageId = 0;
		// Runs on every onStart; addlister runs again too, and each setOnClickListener call
		// replaces the previous listener.
		mymsg_lv.setAdapter(adapter);
		mymsg_lv.refresh();
		addlister();
	}

	private void addlister() {
		mymsg_per_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mymsg_sys_tv.setTextColor(getResources().getColor(
						R.color.font_color));
				mymsg_per_tv.setTextColor(getResources().getColor(
						R.color.bar_blue));
				// Set before refresh() so the new request uses this tab; refresh() also resets
				// pageId to 0.
				categary = "0";
				
				mymsg_lv.refresh();
			}
		});
		mymsg_sys_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mymsg_sys_tv.setTextColor(getResources().getColor(
						R.color.bar_blue));
				mymsg_per_tv.setTextColor(getResources().getColor(
						R.color.font_color));
				categary = "1";
				mymsg_lv.refresh();
			}
		});
		tb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void setRefreshAndLoadmore() {
		// 下拉刷新
		SimpleHeader inHeader = new SimpleHeader(this);
		inHeader.setTextColor(getResources().getColor(R.color.bar_blue));
		inHeader.setCircleColor(getResources().getColor(R.color.bar_blue));
		mymsg_lv.setHeadable(inHeader);
		// 上拉加载更多
		SimpleFooter inFooter = new SimpleFooter(this);
		inFooter.setCircleColor(getResources().getColor(R.color.bar_blue));
		mymsg_lv.setFootable(inFooter);

		// 设置下拉刷新与上拉加载更多的监听
		mymsg_lv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		mymsg_lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
	}

	private void refresh() {
		pageId = 0;
		getListFromNet(pageId, categary);
	}

	private void loadMore() {
		// 上拉加载是根据获取数据的集合的大小来判断
		if (nolist.size() >= 10) {
			pageId++;
			getListFromNet(pageId, categary);
		} else {
			mymsg_lv.stopLoadMore();
		}
	}

	/**
	 * The parameters shadow the fields. The callbacks read the final pageId this request was made
	 * for, while onMyError changes the field explicitly.
	 */
	private void getListFromNet(final int pageId, final String categary) {

		Map<String,Object> map = new HashMap<String, Object>();
		map.put("userType", "2");
		map.put("uid", docuid);
		map.put("msgtype", categary);
		map.put("page", pageId+1);
		map.put("pageSize", 10);
		JSONObject obj = new JSONObject(map);
		String url = "https://api.clinic.example/YCYL/app/notice/list";

		VolleyRequest.RequestPost(MyMsgActivity.this, url, "", obj, new VolleyInterface(MyMsgActivity.this,
				VolleyInterface.listener, VolleyInterface.errorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				MLog.e(TAG, "result...."+result.toString());
				NoticeReMsg msg = new Gson().fromJson(result.toString(), NoticeReMsg.class);
				// 首次获取数据
				if (pageId == 0) {
					if ("1".equals(msg.getStatus())) {
						nolist.clear();
						// nolist is pointed at the returned list; the adapter reads the field on
						// each call, so it sees the new list after notifyDataSetChanged.
						nolist = msg.getList(); 
						if (nolist == null||nolist.size() == 0) {
							// 保持列表非空，避免适配器取数量时出错
							nolist = new ArrayList<NoticeInfo>();
							ToastUtils.show(MyMsgActivity.this, "暂无通知");
							adapter.notifyDataSetChanged();
							mymsg_lv.setRefreshSuccess("加载成功");
							mymsg_lv.stopLoadMore(); 
						} else {
							adapter.notifyDataSetChanged();
							mymsg_lv.setRefreshSuccess("加载成功");
							mymsg_lv.startLoadMore();
						}
						
					}else {
						ToastUtils.show(MyMsgActivity.this, "服务器异常");
						mymsg_lv.setRefreshFail("加载失败");
					}
				}
				// 非首次获取数据
				else {
					// Later pages do not check the status field; only an empty or missing list
					// ends loading.
					List<NoticeInfo> morelist = msg.getList();
					if (morelist != null && morelist.size() != 0) {
						//去除重复数据
						for(int j=0;j<morelist.size();j++){
							// Skips items already present by NoticeInfo.equals, so an overlapping
							// page does not add repeated rows.
							if(!nolist.contains(morelist.get(j))){
								nolist.add(morelist.get(j));
							}
						}
						adapter.notifyDataSetChanged(); 
						mymsg_lv.setLoadMoreSuccess();
					} else { 
						mymsg_lv.stopLoadMore();
						ToastUtils.show(MyMsgActivity.this, "暂无更多数据");
					}
				}  
				
				// Checked after every success, including a failed-status response; it can only set
				// the flag to true, never back to false.
				if (nolist!=null) {
					for(int i=0;i<nolist.size();i++){
						if("0".equals(nolist.get(i).getReadstatus())){
							//有未读通知
							SharedPreferencesUtils.putBoolean(MyMsgActivity.this, "isHaveNewMsg", true);
							
							break;
						}
					}
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(MyMsgActivity.this, "连接服务器异常");
				if (pageId == 0) {
					mymsg_lv.setRefreshFail("加载失败");
				} else {
					// Rolls back loadMore's increment so the next pull asks for the same page.
					// Example: pageId 0 becomes 1, page 2 fails, and it returns to 0, so the next
					// pull requests page 2 again.
					MyMsgActivity.this.pageId--;
					mymsg_lv.stopLoadMore();
				}

			}});
		
	}

	/**
	 * getCount and getView read the nolist field directly, so they always use whatever list it
	 * currently holds.
	 */
	class MyMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nolist.size();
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates the row and caches its views in a ViewHolder tag only for new rows;
			// recycled rows reuse the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(MyMsgActivity.this, R.layout.mymessage_item, null);
				holder.mymsg_item_ll = (LinearLayout) convertView.findViewById(R.id.mymsg_item_ll);
				holder.mymsg_item_msg = (TextView) convertView.findViewById(R.id.mymsg_item_msg);
				holder.mymsg_item_point = (ImageView) convertView.findViewById(R.id.mymsg_item_point);
				holder.mymsg_item_time = (TextView) convertView.findViewById(R.id.mymsg_item_time);
				holder.mymsg_item_title = (TextView) convertView.findViewById(R.id.mymsg_item_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final NoticeInfo info = nolist.get(position);
			holder.mymsg_item_msg.setText(info.getContent()); 
			holder.mymsg_item_title.setText(info.getTitle());
			// Readstatus "0" means unread and shows the dot. INVISIBLE keeps the dot's space so
			// rows stay aligned.
			if ("0".equals(info.getReadstatus())) {
				holder.mymsg_item_point.setVisibility(View.VISIBLE);
			}else{
				holder.mymsg_item_point.setVisibility(View.INVISIBLE);
			}
			holder.mymsg_item_time.setText(info.getCreate_time());
			// Captures the tab at bind time; after a tab switch the refresh rebinds rows, so each
			// row carries the category it was loaded under.
			final String msgtype = categary;
			// Set on every bind, so a recycled row opens the notice it now shows, not the one it
			// showed earlier.
			holder.mymsg_item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyMsgActivity.this,MsgDetailActivity.class);
					intent.putExtra("time", info.getCreate_time());
					intent.putExtra("msg", info.getContent());
					intent.putExtra("title", info.getTitle());
					intent.putExtra("id", info.getId());
					intent.putExtra("msgtype",msgtype); 
					intent.putExtra("type", info.getType());
					intent.putExtra("tid", info.getTid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		private LinearLayout mymsg_item_ll;
		private ImageView mymsg_item_point;
		private TextView mymsg_item_msg;
		private TextView mymsg_item_title;
		private TextView mymsg_item_time;
	}
}
