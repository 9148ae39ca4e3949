/*
 * Lists a doctor's queue of booked patients and drives video calls to the patient at the head of
 * the list. onStart branches on the int stored under ISFIRSTANDSUCCEED. A value of 1 reports the
 * last call as done, 2 counts a failed attempt, and any other value fetches the queue fresh. Both
 * server calls return a VideoListResponse, which replaces lists, records the head item's id in
 * yuyueId and refreshes the adapter. The begin button starts VideoChitchatActivity for item 0
 * after registering this activity as VideoCallHelper's call-state callback. callSuccess and
 * callFail then relabel the button and report the outcome to the server.
 */
package com.raldenex.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.VideoListResponse;
import com.raldenex.bean.VideoListResponse.PatientQueue;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.DateUtil;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;
import com.raldenex.ytx.VideoCallHelper;
import com.raldenex.ytx.VideoCallHelper.CallStateCallBack;
import com.raldenex.ytx.VideoChitchatActivity;
import com.raldenex.ytx.YTXLoginHelper;
import com.yuntongxun.ecsdk.VideoRatio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoListActivity extends BaseOffActivity implements View.OnClickListener, CallStateCallBack {

	private TextView tb_title;
	private ImageButton tb_back;
	private ListView vl_lv;
	private Button vl_begin;
	private String TAG = VideoListActivity.class.getSimpleName();
	/**
	 * Replaced wholesale by each successful server response; the adapter reads this field on every
	 * call, so swapping it and calling notifyDataSetChanged is enough to redraw.
	 */
	private List<PatientQueue> lists;
	private VideoListAdapter adapter;
	private String doc_ID;
	/**
	 * Id of the queue head after the last non-empty load; it is the id reported by onStart and
	 * callFail.
	 */
	private String yuyueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		doc_ID = SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}

	/**
	 * Shared-preferences key whose stored int selects the onStart branch: 1 for a finished call, 2
	 * for a failed call, anything else for a fresh load.
	 */
	public static final String ISFIRSTANDSUCCEED = "isfirstandsucceed";

	private void initView() {
		lists = new ArrayList<PatientQueue>();
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		vl_lv = (ListView) findViewById(R.id.vl_lv);
		vl_begin = (Button) findViewById(R.id.vl_begin);
		adapter = new VideoListAdapter();

		tb_title.setText("视频列表");
		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(this);
		vl_begin.setOnClickListener(this);
	}

	/**
	 * Count of failed attempts on the current patient: 1 labels the button for a redial, 2 for a
	 * second redial, and a higher count moves on and reports the failure.
	 */
	private int callFrequency;
	/**
	 * Outcome sent to the server as videoStatus, "1" for a completed call and "2" for a failed
	 * one.
	 */
	private String videoStatus;
	/**
	 * Item id captured when a call starts, and the id that callSuccess reports.
	 */
	private String id = "";

	@Override
	protected void onStart() {
		super.onStart();
		// The adapter is attached again each time the screen becomes visible, and it always
		// reflects the current lists field.
		vl_lv.setAdapter(adapter);
		if (SharedPreferencesUtils.getInt(this, ISFIRSTANDSUCCEED) == 1) {
			// 视频已经结束
			callFrequency = 0;
			vl_begin.setText("下一个");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("docid", doc_ID);
			map.put("id", yuyueId);
			map.put("videoStatus", "1");
			JSONObject obj = new JSONObject(map);
			updateNetList(obj);
		} else if (SharedPreferencesUtils.getInt(this, ISFIRSTANDSUCCEED) == 2) {
			// Same retry ladder as callFail. Worked example: from 0, a failure makes it 1 (redial
			// label), then 2 (second redial label), then 3, which resets it to 0, labels the
			// button for the next patient and posts status "2" for yuyueId.
			callFrequency++;
			videoStatus = "2";
			if (callFrequency == 1) {
				vl_begin.setText("重拨");
				vl_begin.setFocusable(true);
			} else if (callFrequency == 2) {
				vl_begin.setText("再拨");
				vl_begin.setFocusable(true);
			} else {
				vl_begin.setText("下一个");
				callFrequency=0;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("docid", doc_ID);
				map.put("id", yuyueId);
				map.put("videoStatus", videoStatus);
				JSONObject obj = new JSONObject(map);
				updateNetList(obj);
			}
		} else {
			callFrequency = 0;
			vl_begin.setText("开始");
			Map<String, String> map = new HashMap<String, String>();
			map.put("docid", doc_ID);
			JSONObject obj = new JSONObject(map);
			getPatientList(obj);
		}
	}

	private void getPatientList(JSONObject obj) {
		LoadingDialogUtils.showLoadingdialog(VideoListActivity.this);
		String url = "http://api.example/YCYL/app/video/getYuyuePatientList";
		VolleyRequest.RequestPost(this, url, "", obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				// Cleared before parsing, so a null response leaves an empty list.
				lists.clear();
				MLog.e(TAG, "diyici++" + result.toString());
				Gson gson = new Gson();
				VideoListResponse response = gson.fromJson(result.toString(), VideoListResponse.class);
				if (response != null) {
					if (response.getStatus() == 1) {
						lists = response.getPatientQueue();
						if (lists.size() > 0) {
							// Message 0 resets the retry count and makes the begin button
							// focusable again through mHandler.
							mHandler.sendEmptyMessage(0);
							yuyueId = lists.get(0).getId();
						} else {
							ToastUtils.show(getApplicationContext(), "暂时没有约");
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(getApplicationContext(), "获取数据失败");
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(VideoListActivity.this, "连接服务器异常");	
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.vl_begin:
			// A call starts only with a non-empty queue and while the YTX login flag is set;
			// otherwise a toast explains why nothing happened.
			if (lists.size() != 0) {
				if (YTXLoginHelper.getInstance().YTXIsLogin) {
					commonStartActivity();
				} else {
					ToastUtils.show(getApplicationContext(), "您的账号可能已在异地登陆，您已离线，请重新登录在视频");
				}
			} else {
				ToastUtils.show(VideoListActivity.this, "暂无预约病人");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Always calls the head of the queue, item 0, and passes its VoIP account, order id, photo
	 * path and patient id to the chat screen.
	 */
	public void commonStartActivity() {
		VideoCallHelper.getInstance().setCallStateCallBack(this);
		Intent v_intent = new Intent();
		v_intent.putExtra("VOIP_ID", adapter.getItem(0).getVoip_account());
		v_intent.putExtra("order_id", adapter.getItem(0).getOrder_id());
		v_intent.putExtra("photo_head", adapter.getItem(0).getPhoto_path());
		v_intent.putExtra("patientid",adapter.getItem(0).getPatient_id());
		id = adapter.getItem(0).getId();
		v_intent.setClass(this, VideoChitchatActivity.class);
		startActivity(v_intent);
		// The button loses focus while a call is under way; a retry label or a non-empty reload
		// makes it focusable again.
		vl_begin.setFocusable(false);
	}

	@Override
	public void onVideoRatioChanged(VideoRatio videoRatio) {
	}

	@Override
	public void callSuccess() {
		// Reports the id captured in commonStartActivity, not yuyueId, so the call's own patient
		// is the one marked done.
		callFrequency = 0;
		videoStatus = "1";
		vl_begin.setText("下一个");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("docid", doc_ID);
		map.put("id", id);
		map.put("videoStatus", videoStatus);
		JSONObject obj = new JSONObject(map);
		updateNetList(obj);
	}

	@Override
	public void callFail() {
		callFrequency++;
		videoStatus = "2";
		if (callFrequency == 1) {
			vl_begin.setText("重拨");
			vl_begin.setFocusable(true);
		} else if (callFrequency == 2) {
			vl_begin.setText("再拨");
			vl_begin.setFocusable(true);
		} else {
			vl_begin.setText("下一个");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("docid", doc_ID);
			map.put("id", yuyueId);
			map.put("videoStatus", videoStatus);
			JSONObject obj = new JSONObject(map);
			updateNetList(obj);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				callFrequency = 0;
				vl_begin.setFocusable(true);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posts a status update and treats the reply as a fresh queue, handled exactly like the reply
	 * in getPatientList.
	 */
	private void updateNetList(JSONObject obj) {
		LoadingDialogUtils.showLoadingdialog(VideoListActivity.this);
		VolleyRequest
				.RequestPost(VideoListActivity.this, "http://api.example/YCYL/app/video/updateVstatus", "", obj,
						new VolleyInterface(VideoListActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "zhihou++" + result.toString());
						lists.clear();
						Gson gson = new Gson();
						VideoListResponse response = gson.fromJson(result.toString(), VideoListResponse.class);
						if (response != null) {
							if (response.getStatus() == 1) {
								lists = response.getPatientQueue();
								if (lists.size() > 0) {
									mHandler.sendEmptyMessage(0);
									yuyueId = lists.get(0).getId();
								} else {
									ToastUtils.show(getApplicationContext(), "暂时没有约");
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtils.show(getApplicationContext(), "获取数据失败");
							}
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(VideoListActivity.this, "连接服务器异常");	
					}
				});
	}

	/**
	 * Backed directly by the outer lists field; getItemId uses the row position as the id.
	 */
	class VideoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public PatientQueue getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the item layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag without further lookups.
			if (convertView == null) {
				convertView = View.inflate(VideoListActivity.this,
						R.layout.mypatient_item, null);
				holder = new ViewHolder();
				holder.mypt_h = (CircleImageView) convertView
						.findViewById(R.id.mypt_h);
				holder.mypt_name = (TextView) convertView
						.findViewById(R.id.mypt_info_name);
				holder.mypt_content = (TextView) convertView
						.findViewById(R.id.mypt_content);
				holder.mypt_workdate = (TextView) convertView
						.findViewById(R.id.mypt_workdate);
				holder.mypt_worktime = (TextView) convertView
						.findViewById(R.id.mypt_worktime);
				holder.mypt_dtreply = (ImageButton) convertView
						.findViewById(R.id.mypt_dtreply);
				holder.mypt_ll = (LinearLayout) convertView
						.findViewById(R.id.mypt_item_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PatientQueue info = lists.get(position);
			String sex;
			// A sex value of 0 gives the first label and any other value gives the second.
			if (info.getSex() == 0) {
				sex = "男";
			} else {
				sex = "女";
			}
			// The stored photo path is relative and is appended to the server base, with the same
			// placeholder image used while loading and on error.
			String path = "http://api.example/YCYL/" + info.getPhoto_path();
			VolleyRequest.RequestDiaplayImg(path, holder.mypt_h,
					R.drawable.mypatient_head, R.drawable.mypatient_head);
			holder.mypt_name.setText("患者 :" + info.getName() + "," + sex);
			holder.mypt_content.setText("主诉 :" + info.getComplaint());
			// The date line is hidden, and the row shows a single begin-end time built from two
			// DateUtil conversions.
			holder.mypt_workdate.setVisibility(View.GONE);
			String beginTime = DateUtil.convertTime(info.getBegin_time());
			String endTime = DateUtil.convertTime(info.getEnd_time());
			holder.mypt_worktime.setText("时间 :" + beginTime + "-" + endTime);
			return convertView;
		}
	}

	/**
	 * Holds the child views of one recycled row so that getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		CircleImageView mypt_h;
		TextView mypt_name, mypt_content, mypt_workdate, mypt_worktime;
		ImageButton mypt_dtreply;
		LinearLayout mypt_ll;
	}
}
