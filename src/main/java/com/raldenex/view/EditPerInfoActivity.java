/*
 * Lets the signed-in doctor edit their name, sex and job title, with the form prefilled from the
 * intent extras "name", "sex" and "work". Job titles come from a POST to the public-data endpoint;
 * every returned entry is cached in WorkDB, and in click mode the names also fill a single-choice
 * picker. On save, the title text shown on screen is looked up in WorkDB to get its code, so a
 * title must have been fetched at least once before saving. Saving chains two POSTs, base info and
 * then qualification, and the activity finishes only after the second returns status "1".
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.Doctor_info;
import com.raldenex.bean.QualificationInfo;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.bean.WorkInfo;
import com.raldenex.bean.WorkReturnMsg;
import com.raldenex.db.WorkDB;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.PupWindowSelect;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPerInfoActivity extends BaseOffActivity implements View.OnClickListener{

	private String TAG="EditPersonalInfoActivity";
	private ImageButton tb_back,tb_save;
	private TextView tb_title;
	private EditText confirm_name;
	private RadioButton confirm_man,confirm_woman;
	private TextView confirm_work_tv;
	private LinearLayout confirm_work;
	private PupWindowSelect pupwindowst;
	private String doc_work,docuid;
	private WorkDB workdb;
	/**
	 * Mode codes passed to getWorkInfoByNet and compared in its success callback to decide whether
	 * the picker opens.
	 */
	private final int UPDATE=111;
	private final int CLICK=222;
	/**
	 * These start as the incoming extras and are overwritten with the form's values when the user
	 * saves.
	 */
	private String name,sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		workdb=WorkDB.getInstance(this);
		// The doctor uid stored in shared preferences is sent as the uid in both save requests.
		docuid=SharedPreferencesUtils.getString(this, "doctoruid");
		name=getIntent().getStringExtra("name");
		sex=getIntent().getStringExtra("sex");
		doc_work=getIntent().getStringExtra("work");
		initView();
	}
	private void initView() {
		// A separate, unattached inflation of the same layout serves only as the parent view for
		// the picker popup.
		View parentView = View.inflate(this, R.layout.personal_info, null);
		pupwindowst = new PupWindowSelect(this, parentView);
		
		tb_back=(ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title=(TextView) findViewById(R.id.titlebar_title_tv);
		tb_save=(ImageButton) findViewById(R.id.titlebar_finish);
		confirm_name=(EditText) findViewById(R.id.confirm_name_et);
		confirm_man=(RadioButton) findViewById(R.id.confirm_man_rb);
		confirm_woman=(RadioButton) findViewById(R.id.confirm_woman_rb);
		confirm_work=(LinearLayout) findViewById(R.id.confirm_work_ll);
		confirm_work_tv=(TextView) findViewById(R.id.confirm_work_tv);
		
		tb_back.setVisibility(View.VISIBLE);
		tb_save.setVisibility(View.VISIBLE);
		tb_save.setBackgroundResource(R.drawable.save);
		tb_title.setText("编辑个人信息");
		confirm_name.setText(name);
		// "0" checks the male button and any other value checks the female one; saving encodes the
		// radio state back the same way.
		if(sex.equals("0")){
			confirm_man.setChecked(true);
		}else{
			confirm_woman.setChecked(true);
		}
		confirm_work_tv.setText(doc_work);
		tb_back.setOnClickListener(this);
		tb_save.setOnClickListener(this);
		confirm_name.setOnClickListener(this);
		confirm_work.setOnClickListener(this);
		// The titles are prefetched only when a title was passed in, so that its code is already
		// cached in WorkDB if the user saves without opening the picker.
		if(!TextUtils.isEmpty(doc_work)){
			getWorkInfoByNet(UPDATE);
		}
	}
	// UPDATE only caches the job titles locally; CLICK also opens the picker
	private void getWorkInfoByNet(final int Type) {
		LoadingDialogUtils.showLoadingdialog(this);
		StringBuffer work_sb=new StringBuffer();
		Map<String, String> map = new HashMap<String, String>();
		// The AC_TITLE classification code asks the endpoint for the list of job titles.
		map.put("classifyCd","AC_TITLE");  
		JSONObject object = new JSONObject(map);
		String work_tag="confirm_work_tag";
		VolleyRequest.RequestPost(EditPerInfoActivity.this, "http://api.service.example/YCYL/app/publicData/selectPublicData", work_tag, object,new VolleyInterface(EditPerInfoActivity.this,VolleyInterface.listener,VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				LoadingDialogUtils.dissloadingdialog();
				WorkReturnMsg msg_w=new Gson().fromJson(result.toString(),WorkReturnMsg.class);
				MLog.e(TAG,"work++"+result.toString());
				// Status "1" marks success and any other status shows the error toast. Names are
				// copied into works in list order, so index i in the picker matches worklist entry
				// i.
				if("1".equals(msg_w.getStatus())){
					List<WorkInfo> worklist=msg_w.getData();
					String[] works=new String[worklist.size()];
					if(worklist.size()>0&&worklist!=null){
						for(int i=0;i<worklist.size();i++){
							works[i]=worklist.get(i).getItem_name();
							workdb.addWorkInfo(worklist.get(i));
						}
						// The picker writes the chosen name into confirm_work_tv, and that text is
						// what a later save reads back.
						if(Type==CLICK){
							pupwindowst.popupWindowToSelect(works,confirm_work_tv,ConfirmActivity.SINGLE_CHOICE,ConfirmActivity.SINGLE_L,ConfirmActivity.CHOICE_JOB);
						}
					}
				}else{
					ToastUtils.show(EditPerInfoActivity.this, "职称数据读取出现问题");
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				LoadingDialogUtils.dissloadingdialog();
				ToastUtils.show(EditPerInfoActivity.this, "职称数据读取出现问题");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_work_ll:
			getWorkInfoByNet(CLICK);
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			// The name is trimmed first, so a name of only spaces counts as empty and is rejected
			// before any request.
			name=confirm_name.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				ToastUtils.show(EditPerInfoActivity.this, "姓名不能为空");
			}else{
				sex=null;
				// Male maps to "0" and anything else to "1". For example, a form with the female
				// button checked sends sex "1".
				if(confirm_man.isChecked()){
					sex="0";
				}else{
					sex="1";
				}
				// The title is the display name from the text view. The item code sent to the
				// server comes from the WorkDB record stored under that name.
				doc_work=confirm_work_tv.getText().toString();
				if(TextUtils.isEmpty(doc_work)){
					ToastUtils.show(EditPerInfoActivity.this, "请选择职称");
				}else{
					final String doc_workId=workdb.getWorkInfo(doc_work).getItem_cd();	
					LoadingDialogUtils.showLoadingdialog(EditPerInfoActivity.this);
					final Doctor_info docinfo=new Doctor_info();
					// Each field is set only when it is non-empty.
					if(!TextUtils.isEmpty(docuid)){
						docinfo.setUid(docuid);
					}
					if(!TextUtils.isEmpty(name)){
						docinfo.setName(name);
					}
					if(!TextUtils.isEmpty(sex)){
						docinfo.setSex(sex);
					}
					try {
						String sub_tag="confirm_sub_tag";
						// Gson serializes the bean and the result is reparsed into a JSONObject,
						// because the request helper takes a JSONObject body.
						JSONObject jsonObj_sub=new JSONObject(new Gson().toJson(docinfo));
						MLog.e(TAG,"subobj+"+jsonObj_sub.toString());
						VolleyRequest.RequestPost(EditPerInfoActivity.this, "http://api.service.example/YCYL/app/doctor/perfectBaseInfo", sub_tag, jsonObj_sub, new VolleyInterface(EditPerInfoActivity.this,VolleyInterface.listener,VolleyInterface.errorListener) {
							@Override
							public void onMySuccess(JSONObject result) {
								MLog.e(TAG,"perfect+"+result.toString());
								ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
								if("1".equals(msg.getStatus())){
									// The loading dialog stays open on success, and
									// verifyQualification dismisses it once the second request
									// returns.
									verifyQualification(docuid,doc_workId);
								}else{
									ToastUtils.show(EditPerInfoActivity.this, "数据保存失败，请稍候重试");
									LoadingDialogUtils.dissloadingdialog();
								}
							}
							@Override
							public void onMyError(VolleyError error) {
								ToastUtils.show(EditPerInfoActivity.this, "服务器连接异常");
								LoadingDialogUtils.dissloadingdialog();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}					
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Second step of saving: sends the uid and the job-title code. A status of "1" shows a success
	 * toast and closes the screen; any other status leaves the form open for a retry.
	 */
	protected void verifyQualification(String uid, String doc_workId) {
		QualificationInfo qinfo=new QualificationInfo();
		qinfo.setUid(uid);
		qinfo.setJob_title(doc_workId);

		try {
			JSONObject qobj=new JSONObject(new Gson().toJson(qinfo));
			MLog.e(TAG,"qobj+"+qobj.toString());
			VolleyRequest.RequestPost(EditPerInfoActivity.this, "http://api.service.example/YCYL/app/doctor/verifyQualification", "", qobj, new VolleyInterface(EditPerInfoActivity.this,VolleyInterface.listener,VolleyInterface.errorListener) {
				@Override
				public void onMySuccess(JSONObject result) {
					LoadingDialogUtils.dissloadingdialog();
					MLog.e(TAG,"vqualifi++"+result.toString());
					ReturnMessage msg=new Gson().fromJson(result.toString(), ReturnMessage.class);
					if("1".equals(msg.getStatus())){
						ToastUtils.show(EditPerInfoActivity.this,"修改成功");
						finish();
					}else{
						ToastUtils.show(EditPerInfoActivity.this, "保存失败，请稍候重试");
					}	
				}
				
				@Override
				public void onMyError(VolleyError error) {
					ToastUtils.show(EditPerInfoActivity.this, "服务器连接异常");
					LoadingDialogUtils.dissloadingdialog();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
