/*
 * Shows the signed-in doctor's patient list, loaded from the server ten rows at a time, with
 * pull-to-refresh, load-more, a search box and two status tabs. The list view's refresh and
 * load-more listeners call refresh and loadMore, and both pass into getListFromNet. Its callback
 * replaces or extends myptlist, then tells the ZrcListView how the load ended. The selected tab is
 * stored in shared preferences under the isDel key as "1" or "2". It is read both when a request
 * is built and when a row is tapped. The search text is held in content, so later refreshes and
 * page loads keep the same filter.
 */
package com.raldenex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.MyPatientInfo;
import com.raldenex.bean.MyPatientReturnMsg;
import com.raldenex.raldenex.CircleImageView;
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

public class MyptFragment extends Fragment implements TextView.OnEditorActionListener {
    
	private ZrcListView mypt_lv;
	private EditText mypt_et;
	private RelativeLayout mypt_todel_rl;  //待就诊
	private TextView  mypt_todel_tv;
	private RelativeLayout mypt_deled_rl;  //已完成
	private TextView mypt_deled_tv;
	
	/**
	 * The hosting activity, captured in onCreate and used as the Context for requests,
	 * preferences, toasts and intents.
	 */
	private FragmentActivity mContext;

	private MyptAdapter myptAdapter;
	/**
	 * The backing list read by MyptAdapter. A successful first-page load replaces the reference,
	 * so code must always reach the list through this field and never hold its own copy.
	 */
	private List<MyPatientInfo> myptlist;
	
	private String TAG = "MyptFragment";
	
	private Handler handler;
	/**
	 * Zero-based page index; getListFromNet sends it to the server as pageId + 1.
	 */
	private int pageId;
	/**
	 * Read once in onCreate. If it is empty, showPtData wires nothing, and the list and tabs stay
	 * idle.
	 */
	private String docid;
	/**
	 * Current search filter; an empty string means no name filter.
	 */
	private String content;
	private String isdel ;
	private String ISDEL = "isDel";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		docid = SharedPreferencesUtils.getString(mContext, "doctoruid");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myptView = inflater.inflate(R.layout.mypatient, null);
		initView(myptView);
		return myptView;
	}
	
	private void initView(View myptView){
		mypt_lv = (ZrcListView) myptView.findViewById(R.id.mypatient_lv);
		mypt_et = (EditText) myptView.findViewById(R.id.mypt_et);
		
		mypt_todel_rl = (RelativeLayout) myptView.findViewById(R.id.mypt_todel_rl);
		mypt_todel_tv = (TextView) myptView.findViewById(R.id.mypt_todel_tv);
		mypt_deled_rl = (RelativeLayout) myptView.findViewById(R.id.mypt_deled_rl);
		mypt_deled_tv = (TextView) myptView.findViewById(R.id.mypt_deled_tv);
		
		// Each newly built view resets the stored tab to "1" and colors the todel label as
		// selected, so a rebuilt view always starts on that tab.
		SharedPreferencesUtils.putString(mContext, ISDEL, "1"); 
		mypt_todel_tv.setTextColor(getResources().getColor(R.color.bar_blue));
		mypt_deled_tv.setTextColor(getResources().getColor(R.color.font_color));
		
		myptlist = new ArrayList<MyPatientInfo>();
		myptAdapter = new MyptAdapter();
		
		// Listeners are registered here in onCreateView, before onStart triggers the first refresh
		// that relies on them.
		setRefreshAndLoadmore();
		
	}

	public void onStart(){
		super.onStart();
		showPtData();
	}
	/**
	 * Runs on every onStart, so each return to the fragment goes back to page 0 with an empty
	 * filter and reloads. The click and editor listeners are set again each time, replacing the
	 * earlier ones.
	 */
	private void showPtData() {
		if(!TextUtils.isEmpty(docid)){
			pageId = 0;
			content = ""; 
			mypt_lv.setAdapter(myptAdapter);
			// The list view's refresh start listener, set in setRefreshAndLoadmore, routes into
			// refresh(), which requests page 0.
			mypt_lv.refresh();
			mypt_et.setOnEditorActionListener(this);
			
			mypt_deled_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mypt_todel_tv.setTextColor(getResources().getColor(R.color.font_color));
					mypt_deled_tv.setTextColor(getResources().getColor(R.color.bar_blue));
					// The tab is stored before refreshing because refresh() reads the status from
					// preferences, not from a field.
					SharedPreferencesUtils.putString(mContext, ISDEL, "2"); 
					mypt_lv.refresh();
				}
			});
			mypt_todel_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mypt_todel_tv.setTextColor(getResources().getColor(R.color.bar_blue));
					mypt_deled_tv.setTextColor(getResources().getColor(R.color.font_color));
					SharedPreferencesUtils.putString(mContext, ISDEL, "1"); 
					mypt_lv.refresh();
				}
			});
		}
	}

	private void setRefreshAndLoadmore() {
        // 下拉刷新头部
        SimpleHeader header = new SimpleHeader(mContext );
        header.setTextColor(getResources().getColor(R.color.bar_blue));
        header.setCircleColor(getResources().getColor(R.color.bar_blue));
        mypt_lv.setHeadable(header);
        
        // 加载更多底部
        SimpleFooter footer = new SimpleFooter(mContext );
        footer.setCircleColor(getResources().getColor(R.color.bar_blue));
        mypt_lv.setFootable(footer);
        
        mypt_lv.setOnRefreshStartListener(new ZrcListView.OnStartListener(){
			public void onStart() {
				refresh();
			}
        });
        
        mypt_lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener(){
			public void onStart() {
				loadMore();
			}
        });
   }
   
	/**
	 * Resetting pageId to 0 makes the callback take the branch that replaces the list instead of
	 * appending to it.
	 */
	private void refresh() {
		pageId = 0;
		getListFromNet(content,pageId,SharedPreferencesUtils.getString(mContext, ISDEL));
	}
	/**
	 * Asks for the next page only when at least one full page of ten rows is shown. With fewer
	 * rows there is nothing more to fetch, so the footer is stopped. Example: 10 rows with pageId
	 * 0 becomes pageId 1, and the request sends page "2".
	 */
	private void loadMore() {
		if(myptlist.size()>=10){
			pageId++;
			getListFromNet(content,pageId,SharedPreferencesUtils.getString(mContext, ISDEL));
		}else{
			mypt_lv.stopLoadMore();
		}
	}
	
	/**
	 * page is final so the callback can read the value captured at call time and choose between
	 * replacing and appending.
	 */
	private void getListFromNet(String name,final int page,String status) {
		
		MLog.e(TAG, "getlist");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("doctorId", docid);
		// Server pages are one-based: page 0 is sent as "1" and page 1 as "2".
		map.put("page", page+1+"");
		map.put("pageSize", "10");
		map.put("name", name);
		map.put("status",status);
		JSONObject json = new JSONObject(map);
		String get_mypttag = "mypt_info";
		MLog.e(TAG, json.toString());
		VolleyRequest.RequestPost(mContext, "https://api.clinic.example/YCYL/app/doctor/mySick", get_mypttag, json, new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
			
			@Override
			public void onMySuccess(JSONObject result) {
			    Gson gson = new Gson();
			    MyPatientReturnMsg msg = gson.fromJson(result.toString(), MyPatientReturnMsg.class);
			    MLog.e(TAG, "shuju++" + result.toString());
			    
			    if(page==0){
			    	if("1".equals(msg.getStatus())){
			    		myptlist.clear();
			    		// The field now points at the server's list. A null data field is swapped
			    		// for an empty list below, so getCount never reads null.
			    		myptlist = msg.getData();
			    		if (myptlist == null || myptlist.size() == 0) {
			    			if (myptlist == null) {
			    				myptlist = new ArrayList<MyPatientInfo>();
			    			}
			    			ToastUtils.show(mContext, "暂无病人信息");
			    			myptAdapter.notifyDataSetChanged();
				    		// With no rows, load-more is stopped so the footer cannot ask for a
				    		// second page of an empty result.
				    		mypt_lv.setRefreshSuccess("加载成功");
				    		mypt_lv.stopLoadMore();
			    			
						}else {
							myptAdapter.notifyDataSetChanged();
			    			mypt_lv.setRefreshSuccess("加载成功");
			    			mypt_lv.startLoadMore(); // 开启 LoadingMore 功能
						}
			    	}else{
			    		// A status other than "1" marks the refresh as failed and leaves the rows
			    		// already shown untouched.
			    		ToastUtils.show(mContext, "服务器异常");
			    		mypt_lv.setRefreshFail("加载失败");
			    	}
			    	
			    }else{
			    		List<MyPatientInfo> tempList = msg.getData();
			    		if (tempList == null || tempList.size() == 0) {
			    			mypt_lv.stopLoadMore();
			    			ToastUtils.show(mContext, "暂无更多数据");
			    		}else{
			    			// contains decides duplicates through the bean's equals, so rows
			    			// already in the list are not added again.
			    			for (int i = 0; i < tempList.size(); i++) {
								if (!myptlist.contains(tempList.get(i))) {
									myptlist.add(tempList.get(i));
								}
							}
			    			myptAdapter.notifyDataSetChanged();
			    			mypt_lv.setLoadMoreSuccess();
			    		}
			    }
			}
			
			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(mContext, "连接服务器异常");
				if(page==0){
					mypt_lv.setRefreshFail("加载失败");
				}else{
					// Undoes the increment made in loadMore, so the next load-more asks for the
					// same page again.
					pageId--;
					mypt_lv.stopLoadMore();
				}
			}
		});
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isAction=false;

		if (actionId==EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) mypt_et.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		 
			content = v.getText().toString().trim();
			pageId = 0;
			mypt_lv.refresh();
			isAction=true;
		}

		
		return isAction;
	}
	
	/**
	 * Reads myptlist through the field on every call, so it follows the list even after the
	 * reference is replaced.
	 */
	class MyptAdapter extends BaseAdapter{

		public int getCount() {
			return myptlist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder  holder;
			// A null contentView means a new row, which is inflated and gets a ViewHolder. A
			// recycled row reuses the holder stored in its tag.
			if (contentView == null) {
				contentView = View.inflate(mContext, R.layout.mypatient_item, null);
				holder = new ViewHolder();
				holder.mypt_h = (CircleImageView) contentView.findViewById(R.id.mypt_h);
				holder.mypt_name = (TextView) contentView.findViewById(R.id.mypt_info_name);
				holder.mypt_content = (TextView) contentView.findViewById(R.id.mypt_content);
				holder.mypt_workdate = (TextView) contentView.findViewById(R.id.mypt_workdate);
				holder.mypt_worktime = (TextView) contentView.findViewById(R.id.mypt_worktime);
				holder.mypt_dtreply = (ImageButton) contentView.findViewById(R.id.mypt_dtreply);
				holder.mypt_ll = (LinearLayout) contentView.findViewById(R.id.mypt_item_ll);
				contentView.setTag(holder);
			}else{
				holder = (ViewHolder) contentView.getTag();
			}
			// Guard so get(position) is skipped while the list is empty.
			if (myptlist.size() != 0) {
				final MyPatientInfo info  = myptlist.get(position);
				String sex = null;
				// Only "0" gets the first label; any other value, null included, gets the second.
				if("0".equals(myptlist.get(position).getPatientSex())){
					sex = "男";
				}else{
					sex = "女";
				}
				holder.mypt_dtreply.setVisibility(View.VISIBLE);
				// Order type "1" gets the picture icon and a hidden time. Any other type gets the
				// video icon and shows the time.
				if("1".equals(info.getOrderType())){
					holder.mypt_dtreply.setBackgroundResource(R.drawable.mypt_pic);
					holder.mypt_worktime.setVisibility(View.INVISIBLE);
				}else{
					holder.mypt_dtreply.setBackgroundResource(R.drawable.mypatient_video);
					holder.mypt_worktime.setVisibility(View.VISIBLE);
				}
				
				VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/" + info.getPatientPhoto(),
		  			      holder.mypt_h, R.drawable.mypatient_head, R.drawable.mypatient_head);
				
				holder.mypt_name.setText("患者 : " + info.getPatientName() + "," + sex);
				holder.mypt_content.setText("问题 : " + info.getComplaint());
				if(TextUtils.isEmpty(info.getWorkDate())){
					holder.mypt_workdate.setText("时间 :");
				}else{
					// The work date is split into the first four characters, the next two and the
					// rest, so ABCDEFGH shows as ABCD-EF-GH. It needs at least six characters.
					holder.mypt_workdate.setText("时间 : " + info.getWorkDate().substring(0, 4) + "-" 
							+ info.getWorkDate().substring(4, 6) + "-" + info.getWorkDate().substring(6));
				}
				holder.mypt_worktime.setText("         " + info.getBeginTime() + "-" + info.getEndTime());
				// The reply button opens DtreplyActivity with patient id, order id and name for
				// order type "1". Any other type first stores 0 under isfirstandsucceed and then
				// opens VideoListActivity.
				holder.mypt_dtreply.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if("1".equals(info.getOrderType())){
							Intent intent = new Intent(mContext, DtreplyActivity.class);
							intent.putExtra("patientId", info.getPatientId());
							intent.putExtra("orderId", info.getOrderId());
							intent.putExtra("name", info.getPatientName());
							mContext.startActivity(intent);
						}else{
							SharedPreferencesUtils.putInt(mContext, "isfirstandsucceed", 0);     //0代表在"我的病人"中加载video列表
							Intent intent = new Intent(mContext, VideoListActivity.class);
							intent.putExtra("orderId", info.getOrderId());
							intent.putExtra("head_path", info.getPatientPhoto());
							mContext.startActivity(intent);
						}
					}
				});
				// A row tap depends on the stored tab. On tab "2", any order opens
				// PatientDetailActivity. Otherwise only order type "1" opens DtreplyActivity, and
				// other types do nothing.
				holder.mypt_ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if("2".equals(SharedPreferencesUtils.getString(mContext, ISDEL))){
							Intent intent = new Intent(mContext, PatientDetailActivity.class);
							intent.putExtra("orderId", info.getOrderId());
							intent.putExtra("head_path", info.getPatientPhoto());
							mContext.startActivity(intent);
						}else if("1".equals(info.getOrderType())){
							Intent intent = new Intent(mContext, DtreplyActivity.class);
							intent.putExtra("patientId", info.getPatientId());
							intent.putExtra("orderId", info.getOrderId());
							intent.putExtra("name", info.getPatientName());
							mContext.startActivity(intent);
						}
					}
				});
				
			}
			  
			return contentView;
		}
		
	}
	
	/**
	 * Holds the row's child views on the row itself through setTag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder{
		 CircleImageView mypt_h;
		 TextView mypt_name;   //患者姓名
		 TextView mypt_content;  //患者问题
		 TextView mypt_workdate;  //就诊日期
		 TextView mypt_worktime;  //就诊时间
		 ImageButton mypt_dtreply;  //回复 
		 LinearLayout mypt_ll;   //条目布局
	}

	
}
