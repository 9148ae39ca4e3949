/*
 * Shows the message thread for one order, and lets the doctor post replies and close the thread,
 * all through JSON POST requests. onCreate builds the view, then showNetData fetches the whole
 * thread and swaps it into infolist, which MyAdapter reads on every redraw. Sending a message or
 * closing the thread calls the server and, on a status of "1", calls showNetData again so the list
 * reflects the change. Each request shows the shared loading dialog first and dismisses it in both
 * the success and the error callback.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.LeaveMsgInfo;
import com.raldenex.bean.LeaveMsgReMsg;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeaveMsgActivity extends BaseOffActivity implements View.OnClickListener {
	private String TAG = "LeaveMsgActivity";
	private ImageButton tb_back;
	private TextView tb_title;

	private EditText leavemsg_et;
	private ImageButton leavemsg_sub;
	private ListView leavemsg_lv;
	private TextView leavemsg_tv;
	private LinearLayout leavemsg_ll;

	private ImageButton leavemsg_close;
	private MyAdapter adapter;
	/**
	 * The adapter reads this field on every call, so replacing the list object in showNetData
	 * takes effect after notifyDataSetChanged without setting the adapter again.
	 */
	private List<LeaveMsgInfo> infolist;

	/**
	 * orderId and name come from the launching intent; docuid is read from shared preferences and
	 * sent as the author id of each posted message.
	 */
	private String orderId;
	private String docuid;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemsg);
		initView();
	}

	private void initView() {
		orderId = getIntent().getStringExtra("orderId");
		name = getIntent().getStringExtra("name");
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		leavemsg_et = (EditText) findViewById(R.id.leavemsg_et);
		leavemsg_sub = (ImageButton) findViewById(R.id.leavemsg_sub);
		leavemsg_close = (ImageButton) findViewById(R.id.leavemsg_close);
		leavemsg_lv = (ListView) findViewById(R.id.leavemsg_lv);
		leavemsg_tv = (TextView) findViewById(R.id.leavemsg_tv);
		leavemsg_ll = (LinearLayout) findViewById(R.id.leavemsg_ll);
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setVisibility(View.VISIBLE);
		tb_title.setText(name + "的咨询");
		tb_back.setOnClickListener(this);
		leavemsg_close.setOnClickListener(this);
		leavemsg_sub.setOnClickListener(this);
		// Must be created before setAdapter, because the ListView asks getCount right away; it
		// stays empty until the first response arrives.
		infolist = new ArrayList<LeaveMsgInfo>();
		adapter = new MyAdapter();
		leavemsg_lv.setAdapter(adapter);
		showNetData();
	}

	private void showNetData() {
		LoadingDialogUtils.showLoadingdialog(this);
		String messageUrl = "http://api.clinic.example/YCYL/app/message/getMessageByOrderId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		// page and pageSize are both sent as -1, and the success handler takes the reply's data as
		// the complete thread.
		map.put("page", -1);
		map.put("pageSize", -1);
		JSONObject obj = new JSONObject(map);
		MLog.e(TAG, "obj++" + obj.toString());
		VolleyRequest.RequestPost(LeaveMsgActivity.this, messageUrl, "",
				obj, new VolleyInterface(LeaveMsgActivity.this,
						VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "result++" + result.toString());
						Gson gson = new Gson();
						LeaveMsgReMsg msg = gson.fromJson(result.toString(),
								LeaveMsgReMsg.class);
						// A status other than "1" leaves the current list as it is and tells the
						// user nothing; only the dialog is dismissed.
						if ("1".equals(msg.getStatus())) {
							infolist = msg.getData();
							adapter.notifyDataSetChanged();
							// Selecting the position equal to the count scrolls to the last row,
							// so the newest message is visible after each reload.
							leavemsg_lv.setSelection(adapter.getCount());
							// A messageStatus of "1" marks the thread as finished: the send
							// button, input row and close button are hidden and the notice text is
							// replaced, so no further replies or closes can be started from this
							// screen.
							if ("1".equals(msg.getMessageStatus())) {
								leavemsg_sub.setVisibility(View.GONE);
								leavemsg_ll.setVisibility(View.GONE);
								leavemsg_tv.setText("本次咨询已经完成");
								leavemsg_close.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(LeaveMsgActivity.this, "连接服务器异常");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leavemsg_sub:
			String content = leavemsg_et.getText().toString();
			// Only empty input is rejected; text made only of spaces passes and is sent.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.show(this, "留言不能为空");
			} else {
				subLeaveMsg(content);
			}
			break;
		case R.id.leavemsg_close:
			closeLeaveMsg();
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;

		default:
			break;
		}
	}

	private void closeLeaveMsg() {
		String CLOSEMESSAGE_URL = "http://api.clinic.example/YCYL/app/message/closeMessage";
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		JSONObject obj = new JSONObject(map);
		LoadingDialogUtils.showLoadingdialog(this);
		VolleyRequest.RequestPost(LeaveMsgActivity.this, CLOSEMESSAGE_URL, "",
				obj, new VolleyInterface(LeaveMsgActivity.this,
						VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						Gson gson = new Gson();
						ReturnMessage msg =  gson.fromJson(result.toString(), ReturnMessage.class);
						if("1".equals(msg.getStatus())){
							ToastUtils.show(LeaveMsgActivity.this, "关闭留言成功");
							// Reloading lets the finished-thread check in showNetData hide the
							// input controls if the server now reports the thread as finished.
							showNetData();
						}else{
							ToastUtils.show(LeaveMsgActivity.this, "关闭留言失败，请稍候重试");
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(LeaveMsgActivity.this, "连接服务器异常");
					}
				});
	}
	
	private void subLeaveMsg(String content) {
		String LEAVEMSG_URL = "https://api.clinic.example/YCYL/app/message/save";
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", orderId);
		map.put("user_id", docuid);
		// user_type "2" is the value MyAdapter draws on the right side, so messages posted here
		// appear as sent ones; status is always sent as "0".
		map.put("user_type", "2");
		map.put("content", content);
		map.put("status", "0");
		JSONObject obj = new JSONObject(map);
		LoadingDialogUtils.showLoadingdialog(this);
		VolleyRequest.RequestPost(LeaveMsgActivity.this, LEAVEMSG_URL, "",
				obj, new VolleyInterface(LeaveMsgActivity.this,
						VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						Gson gson = new Gson();
						ReturnMessage msg =  gson.fromJson(result.toString(), ReturnMessage.class);
						if("1".equals(msg.getStatus())){
							ToastUtils.show(LeaveMsgActivity.this, "提交成功");
							// The input is cleared only after the server confirms, so a failed or
							// errored send keeps the typed text for another try.
							leavemsg_et.setText("");
							showNetData();
						}else{
							ToastUtils.show(LeaveMsgActivity.this, "提交失败，请稍候重试");
						}
					}
					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(LeaveMsgActivity.this, "连接服务器异常");
					}
				});
	}

	/**
	 * Draws each message as a chat bubble, choosing the left or right layout from the message's
	 * user type and reusing rows through ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infolist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the LeaveMsgInfo; code that needs the
			// message must read infolist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by all rows but rewritten on every getView call, so one row's time never carries
		 * over to the next.
		 */
		private String formatTime = "";

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are looked up once; recycled rows reuse
			// the lookups stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(LeaveMsgActivity.this,
						R.layout.chitchat_item, null);
				holder = new ViewHolder();
				holder.receiveTime = (TextView) convertView
						.findViewById(R.id.receive_time);
				holder.chitchatLeft = (LinearLayout) convertView
						.findViewById(R.id.chitchat_left);
				holder.picImageLeft = (CircleImageView) convertView
						.findViewById(R.id.pic_image_left);
				holder.receiveMsg = (TextView) convertView
						.findViewById(R.id.receive_msg);
				holder.image_left = (ImageView) convertView
						.findViewById(R.id.image_left);
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.send_time);
				holder.chitchatRight = (RelativeLayout) convertView
						.findViewById(R.id.chitchat_right);
				holder.picImageRight = (CircleImageView) convertView
						.findViewById(R.id.pic_image_right);
				holder.sendMsg = (TextView) convertView
						.findViewById(R.id.send_msg);
				holder.image_right = (ImageView) convertView
						.findViewById(R.id.image_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LeaveMsgInfo info = infolist.get(position);
			String time = info.getCreate_time();
			// Compact timestamp (year, month, day, hour, minute) shown as a readable date
			if (!TextUtils.isEmpty(time)) {
				// Slices characters 0-4, 4-6, 6-8, 8-10 and 10-12, so "YYYYMMDDhhmm" becomes
				// YYYY年MM月DD日 hh:mm; the value must hold at least 12 characters or substring
				// throws.
				formatTime = time.substring(0, 4) + "年" + time.substring(4, 6)
						+ "月" + time.substring(6, 8) + "日 "
						+ time.substring(8, 10) + ":"
						+ time.substring(10, 12);
			} else {
				formatTime = "";
			}
			// User type "1" is drawn on the left with the received-time label; every visibility is
			// set explicitly because a recycled row may last have shown the other side.
			if (info.getUser_type().equals("1")) {
				if (!TextUtils.isEmpty(info.getUser_photo())) {
					// The avatar path is appended to the server base; the same drawable serves as
					// placeholder and error image, and no request is made when the path is empty.
					VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"
							+ info.getUser_photo(), holder.picImageLeft,
							R.drawable.my_head_portrait,
							R.drawable.my_head_portrait);
				}
				holder.chitchatRight
						.setVisibility(View.GONE);
				holder.chitchatLeft
						.setVisibility(View.VISIBLE);
				holder.image_left.setVisibility(View.GONE);
				holder.receiveTime.setVisibility(View.VISIBLE);
				holder.sendTime.setVisibility(View.GONE);
				holder.receiveTime.setText(formatTime);
				holder.receiveMsg.setVisibility(View.VISIBLE);
				holder.receiveMsg.setText(info.getContent());
			} else if (info.getUser_type().equals("2")) {
				if (!TextUtils.isEmpty(info.getUser_photo())) {
					VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"
							+ info.getUser_photo(), holder.picImageRight,
							R.drawable.doctor_detile, R.drawable.doctor_detile);
				}
				holder.chitchatLeft
						.setVisibility(View.GONE);
				holder.chitchatRight
						.setVisibility(View.VISIBLE);
				holder.image_right
						.setVisibility(View.GONE);
				holder.sendMsg.setVisibility(View.VISIBLE);
				holder.receiveTime.setVisibility(View.GONE);
				holder.sendTime.setVisibility(View.VISIBLE);
				holder.sendTime.setText(formatTime);
				holder.sendMsg.setText(info.getContent());
			}
			return convertView;
		}
	}

	/**
	 * Holds the child views of one chitchat_item row, stored as the row's tag, so getView avoids
	 * repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		public LinearLayout chitchatLeft;
		public RelativeLayout chitchatRight;
		public CircleImageView picImageLeft;
		public TextView receiveMsg;
		public TextView receiveTime;
		public ImageView image_left;
		public TextView sendMsg;
		public TextView sendTime;
		public CircleImageView picImageRight;
		public ImageView image_right;
	}
}
