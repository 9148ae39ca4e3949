/*
 * Collects one schedule entry for the doctor whose id is stored under "doctoruid" in shared
 * preferences, then posts it to the schedule endpoint. The entry holds a date, a start and end
 * time, a repeat frequency and a number of appointment slots. Each field is a TextView that shows
 * placeholder text until a picker or dialog replaces it, and saveData treats a field still showing
 * its placeholder as unset. Views are bound in onCreate, listeners are attached in onStart, and
 * every click routes through onClick. On a server status of "1" the screen closes; otherwise it
 * stays open with a message.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.raldenex.SelectDateData;
import com.raldenex.raldenex.SetTimeData;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoPreActivity extends BaseOffActivity implements
		View.OnClickListener {

	private String TAG="VideoPreActivity";
	private ImageButton tb_back;
	/**
	 * Each of these TextViews also holds its field's value: saveData reads their text back as is
	 * when submitting.
	 */
	private TextView tb_title,videopre_date,videopre_bgtime,videopre_edtime,videopre_f,videopre_peo;
	private Button videopre_sub;
	/**
	 * Doctor id read once in onCreate and sent as doctorId.
	 */
	private String docid;
	/**
	 * Frequency labels; a label's array index is the code sent as frequency, so their order fixes
	 * the codes 0, 1 and 2.
	 */
	private String[] fs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_prepare);
		initView();
		docid= SharedPreferencesUtils.getString(this, "doctoruid");
	}

	private void initView() {
		tb_title=(TextView) findViewById(R.id.titlebar_title_tv);
		tb_back=(ImageButton) findViewById(R.id.titlebar_back_ib);
		videopre_date=(TextView) findViewById(R.id.videopre_date);
		videopre_bgtime=(TextView) findViewById(R.id.videopre_bgtime);
		videopre_edtime=(TextView) findViewById(R.id.videopre_edtime);
		videopre_f=(TextView) findViewById(R.id.videopre_f);
		videopre_peo=(TextView) findViewById(R.id.videopre_peo);
		videopre_sub=(Button) findViewById(R.id.videopre_sub);
		
		tb_title.setText("日程安排");
		tb_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are set on every onStart; setting the same listener again simply replaces it.
		tb_back.setOnClickListener(this);
		videopre_date.setOnClickListener(this);
		videopre_bgtime.setOnClickListener(this);
		videopre_edtime.setOnClickListener(this);
		videopre_f.setOnClickListener(this);
		videopre_peo.setOnClickListener(this);
		videopre_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.videopre_date:
			setDate(videopre_date);
			break;
		case R.id.videopre_bgtime:
			setTime(videopre_bgtime);
			break;
		case R.id.videopre_edtime:
			setTime(videopre_edtime);
			break;
		case R.id.videopre_f:
			// The array is rebuilt on each click and kept in a field so saveData can map the
			// chosen label back to its index; the dialog opens with item 0 checked.
			fs=new String[]{"永不","每天","每周"};
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			b.setTitle("请选择");
			b.setSingleChoiceItems(fs, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					videopre_f.setText(fs[which]);
					dialog.dismiss();
				}
			});
			b.show();
			break;
		case R.id.videopre_peo:
			final AlertDialog.Builder b2=new AlertDialog.Builder(this);
			b2.setTitle("请填写预约人数");
			final EditText et=new EditText(this);
			et.setHint("输入的人数在1到100之间");
			et.setSingleLine(true);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			b2.setView(et);
			b2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String s=et.getText().toString().trim();
					// Empty input and anything longer than three characters are rejected before
					// parsing, so parseInt only sees short digit strings; then the 1 to 100 bounds
					// apply. For example, "007" passes the length check and parses to 7, while
					// "250" fails the upper bound.
					if(TextUtils.isEmpty(s) || s.length()>3 || Integer.parseInt(s)<1 || Integer.parseInt(s)>100){
						ToastUtils.show(VideoPreActivity.this, "请输入符合要求的数字");
					}else{
						// Passing the value through parseInt drops leading zeros, so "007" is
						// shown, and later sent, as "7".
						videopre_peo.setText(Integer.parseInt(s)+"");
						dialog.dismiss();
					}
				}
			});
			b2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
			});
			b2.show();
			break;
		case R.id.videopre_sub:
			saveData();
			break;

		default:
			break;
		}

	}

	/**
	 * Fields are checked in order and only the first problem is reported; the request is built
	 * only when every check passes.
	 */
	private void saveData() {
		String date=videopre_date.getText().toString();
		String bgtime=videopre_bgtime.getText().toString();
		String edtime=videopre_edtime.getText().toString();
		String f=videopre_f.getText().toString();
		String peo=videopre_peo.getText().toString();
		if("点击选择日期".equals(date)){
			ToastUtils.show(this, "请选择日期");
		}else if("点击选择时间".equals(bgtime)){
			ToastUtils.show(this, "请选择开始时间");
		}else if("点击选择时间".equals(edtime)){
			ToastUtils.show(this, "请选择结束时间");
		}else if("点击选择频率".equals(f)){
			ToastUtils.show(this, "请选择是否重复");
		}else if("点击选择预约人数".equals(peo)){
			ToastUtils.show(this, "请选择预约人数");
		}else if(Integer.parseInt((bgtime.substring(0, 2)))>Integer.parseInt(edtime.substring(0, 2))){
			ToastUtils.show(this, "开始时间不能大于结束时间");
		}else if(Integer.parseInt((bgtime.substring(0, 2)))==Integer.parseInt(edtime.substring(0, 2)) && Integer.parseInt((bgtime.substring(3)))>Integer.parseInt(edtime.substring(3))){
			ToastUtils.show(this, "开始时间不能大于结束时间");
		}else{
			
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("doctorId", docid);
			// Dashes and colons are stripped and seconds are appended, so a yyyy-MM-dd date
			// becomes yyyyMMdd and 09:30 becomes 093000.
			map.put("workDate", date.replace("-", ""));
			map.put("beginTime", bgtime.replace(":", "")+"00");
			map.put("endTime", edtime.replace(":", "")+"00");
			// Stays "0" when the shown label matches no entry in fs; otherwise it is the matching
			// index, e.g. the third label gives "2".
			String fy = "0";
			for(int i=0;i<fs.length;i++){
				if(f.equals(fs[i])){
					fy=i+"";
				}
			}
			map.put("frequency", fy);
			map.put("appointmentNum", peo);
			
			JSONObject jsonparams=new JSONObject(map);
			// The loading dialog is shown before the request and closed in both callbacks.
			LoadingDialogUtils.showLoadingdialog(this);
			VolleyRequest.RequestPost(this, "https://api.skinclinic.example/YCYL/app/schedule/addSchedule", "", jsonparams, new VolleyInterface(this,VolleyInterface.listener, VolleyInterface.errorListener) {
				
				@Override
				public void onMySuccess(JSONObject result) {
					MLog.e(TAG, result.toString());
					LoadingDialogUtils.dissloadingdialog();
					// The raw JSON is mapped onto ReturnMessage; only a status string equal to "1"
					// counts as success.
					ReturnMessage model=new Gson().fromJson(result.toString(), ReturnMessage.class);
					if("1".equals(model.getStatus())){
						ToastUtils.show(VideoPreActivity.this, "提交成功");
						finish();
					}else{
						ToastUtils.show(VideoPreActivity.this, "提交失败"+model.getMsg());
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					LoadingDialogUtils.dissloadingdialog();
					ToastUtils.show(VideoPreActivity.this, "服务器连接异常");
				}
			});
		}
	}

	private void setTime(TextView timeTv) {
		// Inflates a fresh copy of this screen's layout to pass to the time picker; it is not the
		// view being displayed.
		View inflate = View.inflate(this, R.layout.video_prepare, null);
		SetTimeData std=new SetTimeData(this, inflate);
		std.setTime(timeTv);
	}

	private void setDate(TextView dateTv) {
		SelectDateData std=new SelectDateData(this, dateTv);
		// A separate inflated copy of the layout serves as the anchor for a full-width popup shown
		// at the bottom of the screen.
		View inflate = View.inflate(this, R.layout.video_prepare, null);
		std.showAtLocation(inflate, Gravity.BOTTOM, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
	}
}
