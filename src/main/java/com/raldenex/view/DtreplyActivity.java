/*
 * Shows a doctor one consultation order and lets them submit a diagnosis with a prescription. On
 * creation it reads the order and patient from the intent and fetches the order detail from the
 * server. The response fills the complaint, time, photo strip, diagnosis names and prescription
 * list. The diagnosis and prescription buttons open child screens with startActivityForResult, and
 * onActivityResult replaces the shared lists and the joined disease id string. The submit button
 * checks those fields, builds a DtReplyinfo with a nested PrescriptionInfo, posts it as JSON and
 * closes the screen when the server answers status "1".
 */
package com.raldenex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.ConclusionReMsg;
import com.raldenex.bean.DrugInfo;
import com.raldenex.bean.DtReplyinfo;
import com.raldenex.bean.DtReturnMsg;
import com.raldenex.bean.PrescByDrugs;
import com.raldenex.bean.PrescriptionInfo;
import com.raldenex.bean.RcpInfo;
import com.raldenex.raldenex.GetPicShowActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DtreplyActivity extends BaseOffActivity implements View.OnClickListener {
	//标题栏
	private TextView tb_tv;
	private ImageButton tb_ib;
	private ImageButton tb_menu;
	private RelativeLayout tb_rl;
	//点击诊断按钮
	private ImageButton dtreply_dgs;
	private ImageButton dtreply_rcp;
	private TextView dtreply_dgs_tv;
	//处方列表布局
	private LinearLayout dtreply_ll;
	//顶部图片布局
	private LinearLayout dtreply_dis_ll;
	private TextView dtreply_ordertime;
	//主诉
	private TextView dtreply_comp;
	//建议
	private EditText dtreply_com;
	//确定提交
	private Button dtreply_sub;
	/**
	 * Request codes that onActivityResult uses to tell whether the diagnosis screen or the
	 * prescription screen returned.
	 */
	private final int DGSRESCODE = 0;
	private final int RCPRESCODE = 111;
	//标题栏下的弹出菜单
	private PopupWindows pup;
	/**
	 * Order and patient ids come from the launching intent and are sent back unchanged in the
	 * submission.
	 */
	private String orderId;
	private String patient_id ;
	/**
	 * Uid of the signed-in doctor, read from shared preferences and used as the prescription's
	 * doctor_id.
	 */
	private String doc_id;
	/**
	 * Comma-joined disease ids built in onActivityResult; submission only proceeds once this is
	 * non-null.
	 */
	private String deseaId;
	private String detail;
	//诊断disease_name
	private String dgsString;
	private String dgsCus;
	
	protected static final Class<Object> ZiXun = null;
	private String TAG = "DtreplyActivity";
	private String name;
	/**
	 * Diagnosis names shown in dtreply_dgs_tv; replaced by the server list or by the diagnosis
	 * screen's result.
	 */
	private List<String> dealist;
	/**
	 * Prescription rows drawn by showRcp and mapped to PrescByDrugs on submit.
	 */
	private List<RcpInfo> rcplist;
	private List<String> idlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_reply);
		// Each extra is null if the caller did not supply it; a null patient id blocks submission
		// later.
		orderId = this.getIntent().getStringExtra("orderId");
		patient_id = this.getIntent().getStringExtra("patientId");
		name = this.getIntent().getStringExtra("name");
		dealist = new ArrayList<String>();
		rcplist = new ArrayList<RcpInfo>();
		idlist = new ArrayList<String>();
		MLog.e(TAG,"orderId++"+orderId);
		doc_id = SharedPreferencesUtils.getString(this, "doctoruid");
		initView();
	}
	private void initView() {
		tb_tv = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_ib = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_menu = (ImageButton) findViewById(R.id.titlebar_finish);
		dtreply_dgs = (ImageButton) findViewById(R.id.dt_reply_dgs);
		dtreply_rcp = (ImageButton) findViewById(R.id.dt_reply_rcp);
		dtreply_dgs_tv = (TextView) findViewById(R.id.dt_reply_dgs_tv);
		dtreply_ll = (LinearLayout) findViewById(R.id.dt_reply_rcpll);
		dtreply_dis_ll = (LinearLayout) findViewById(R.id.dtreply_dis_ll);
		dtreply_comp = (TextView) findViewById(R.id.dtreply_com);
		dtreply_ordertime = (TextView) findViewById(R.id.dtreply_ordertime);
		dtreply_com = (EditText) findViewById(R.id.dtreply_sug);
		dtreply_sub = (Button) findViewById(R.id.dtreply_sub);

		tb_rl = (RelativeLayout) findViewById(R.id.titlebar_rl);
		// The request is asynchronous, so the listeners below are registered before any response
		// arrives and fills the views.
		getConclusion();
		tb_tv.setText(name+"的咨询");
		tb_ib.setVisibility(View.VISIBLE);
		tb_menu.setVisibility(View.VISIBLE);
		tb_menu.setBackgroundResource(R.drawable.sche_detail);
		tb_ib.setOnClickListener(this);
		tb_menu.setOnClickListener(this);
		dtreply_dgs.setOnClickListener(this);
		dtreply_rcp.setOnClickListener(this);
		dtreply_sub.setOnClickListener(this);
	}
	
	private void getConclusion() {
		Map<String, String> map = new HashMap<String,String>();
		map.put("orderId", orderId);
		String get_con_url="http://api.clinic.example/YCYL/app/consultation/detail";
		String getCon_tag="get_conclusion";
		// Request body is a single field, e.g. {"orderId":"42"}.
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(this,get_con_url,getCon_tag, obj, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {

			@Override
			public void onMySuccess(JSONObject result) {
				MLog.e(TAG, "con_result"+result.toString());
				ConclusionReMsg crm = new Gson().fromJson(result.toString(), ConclusionReMsg.class);
				// Only status "1" is treated as success; any other status leaves the views empty
				// and shows a toast.
				if ("1".equals(crm.getStatus())) {
					dtreply_comp.setText(crm.getDetail().getComplaint());
					// The time is written only when non-empty, so an empty server value keeps the
					// layout's default text.
					if (!TextUtils.isEmpty(crm.getDetail().getCreateTime())) {
						dtreply_ordertime.setText(crm.getDetail().getCreateTime());
					}
					showImag(crm);
					//诊断名称
					dealist = crm.getDetail().getDiseaseNames();
					List<DrugInfo> listcon = crm.getDetail().getPrescription();
					if (listcon !=null) {
						// Each DrugInfo becomes an RcpInfo carrying only its name and usage,
						// appended to the existing rcplist.
						for (int i = 0; i < listcon.size(); i++) {
							RcpInfo info = new RcpInfo();
							info.setMdName(listcon.get(i).getDrugName());
							info.setUse(listcon.get(i).getUsaged());
							rcplist.add(info);
						}
					}
					dtreply_com.setText(crm.getDetail().getDetail());
					//若有诊断信息就让提交按钮变灰色
					if (dealist !=null && dealist.size() != 0) {
						dtreply_sub.setBackgroundColor(getResources().getColor(R.color.font_color));
						dtreply_sub.setClickable(false);
						dtreply_sub.setFocusable(false);
					}
					// Rendering runs after both lists are filled from the response.
					showDesea();
					showRcp();
				}else {
					ToastUtils.show(DtreplyActivity.this, "服务器数据获取失败");
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(DtreplyActivity.this, "连接服务器异常");
				
			}
		});
		
	}

	//显示处方
	protected void showRcp() {
		if (rcplist != null) {
			MLog.d(TAG,rcplist.toString());
			// Clearing first makes each call redraw the whole list, so a new prescription result
			// replaces rows instead of appending to them.
			dtreply_ll.removeAllViews();
			for (int i = 0; i < rcplist.size(); i++) {
				View view = View.inflate(DtreplyActivity.this, R.layout.rcp_item, null);
				ImageView view1 = (ImageView) view.findViewById(R.id.rcp_item_iv);
				TextView rcp_mename = (TextView) view.findViewById(R.id.rcp_mename);
				ImageButton rcp_info_del = (ImageButton) view.findViewById(R.id.rcp_info_del);
				// Rows here are display-only, so each row's delete button is hidden.
				rcp_info_del.setVisibility(View.GONE);
				rcp_mename.setText(rcplist.get(i).getMdName());
				dtreply_ll.addView(view);
			}
		}
		
	}
	//显示诊断
	protected void showDesea() {
		// Names are joined with three trailing spaces each, e.g. ["A","B"] gives "A   B   "; an
		// empty list yields empty text, which the submit check rejects.
		if (dealist !=null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < dealist.size(); i++) {
				sb.append(dealist.get(i)+"   ");
			}
			dtreply_dgs_tv.setText(sb.toString());
		}
	}



	//显示图片
	protected void showImag(ConclusionReMsg crm) {
		// Each entry is a server-relative path, turned into an absolute URL by prefixing the
		// server base.
		List<String> list = crm.getDetail().getUrls();
		dtreply_dis_ll.removeAllViews();
		// The same final URL list is shared by every thumbnail's listener and is complete once the
		// loop ends, so any tap sends the full gallery.
		final ArrayList<String> listurl = new ArrayList<String>();
		final List<View> listview = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			// A per-iteration copy of the index, so tapping the third image opens the viewer at
			// position 2.
			final int position = i;
			MLog.e(TAG, "photourl+"+list.get(i));
			ImageView iv = new ImageView(this);
			iv.setClickable(true);
			iv.setFocusable(true);
			// Fixed 270×360 pixel thumbnails with 20 pixels of right padding as spacing.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(270,360);  
			iv.setLayoutParams(params);  
			iv.setPadding(0, 0, 20, 0);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String imgurl = "http://api.clinic.example/YCYL/"+list.get(i);
			VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"+list.get(i), iv,0,0);
			listurl.add("http://api.clinic.example/YCYL/"+list.get(i));
			listview.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DtreplyActivity.this,GetPicShowActivity.class);
					intent.putStringArrayListExtra("urllist", listurl);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			dtreply_dis_ll.addView(iv);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.dt_reply_dgs:
			Intent dgsintent = new Intent(DtreplyActivity.this, DiagnosiActivity.class);
			startActivityForResult(dgsintent, DGSRESCODE);
			break;
		case R.id.dt_reply_rcp:
			Intent rcpintent = new Intent(DtreplyActivity.this, RecipeActivity.class);
			startActivityForResult(rcpintent, RCPRESCODE);
			break;
		case R.id.dtreply_sub:
			// Checks run in order: diagnosis text, then at least one prescription; the advice text
			// is optional.
			String dgstext = dtreply_dgs_tv.getText().toString();
			if (TextUtils.isEmpty(dgstext)) {
				ToastUtils.show(DtreplyActivity.this, "诊断信息不能为空");
				return;
			}
			if (rcplist ==null || rcplist.isEmpty()) {
				ToastUtils.show(DtreplyActivity.this, "请添加处方");
				return;
			}
			// Empty advice leaves detail at its previous value, which starts as null.
			if (!TextUtils.isEmpty(dtreply_com.getText().toString())) {
				detail = dtreply_com.getText().toString();
			}
			// deseaId is only assigned in the diagnosis branch of onActivityResult, so the request
			// is built only after that screen has returned.
			if (deseaId != null) {
				LoadingDialogUtils.showLoadingdialog(DtreplyActivity.this);
				DtReplyinfo dtinfo = new DtReplyinfo();
				PrescriptionInfo psinfo = new PrescriptionInfo();
				List<PrescByDrugs> prelist = new ArrayList<PrescByDrugs>();
				// Each prescription row becomes a PrescByDrugs with its drug id and name.
				for (int i = 0; i < rcplist.size(); i++) {
					PrescByDrugs drugs = new PrescByDrugs();
					drugs.setDrug_id(rcplist.get(i).getDrug_id());
					drugs.setDrug_name(rcplist.get(i).getMdName());
					prelist.add(drugs);
				}
				psinfo.setDoctor_id(doc_id);
				psinfo.setPatient_id(patient_id);
				psinfo.setPrescByDrugs(prelist);
				dtinfo.setDetail(detail);
				// The course and prescription ids are sent empty, and the referral flag is "0".
				dtinfo.setCourse_id("");
				dtinfo.setIs_referral("0");
				// The loading dialog is already showing at this point, so it is dismissed before
				// the toast.
				if (patient_id == null) {
					LoadingDialogUtils.dissloadingdialog();
					ToastUtils.show(DtreplyActivity.this, "病人编号为空");
				}else {
					dtinfo.setPatient_id(patient_id);
					dtinfo.setOrder_id(orderId);
					dtinfo.setDisease_name(dgsString);
					dtinfo.setCustom_disease_name(dgsCus);
					
					dtinfo.setDisease_id(deseaId);
					dtinfo.setPrescription_id("");
					dtinfo.setPrescriptionInfo(psinfo);
					try {
						// Gson serialises the bean and the string is re-parsed into a JSONObject
						// for the POST, so the bean field names become the JSON keys.
						JSONObject adddgeobj = new JSONObject(new Gson().toJson(dtinfo));
						MLog.d(TAG, "--->"+adddgeobj.toString());
						String adddgs_tag="adddgs_tag";
						//网络请求接口调用
						VolleyRequest.RequestPost(DtreplyActivity.this, "https://api.clinic.example/YCYL/app/diagnosis/add",adddgs_tag, adddgeobj, new VolleyInterface(DtreplyActivity.this, VolleyInterface.listener, VolleyInterface.errorListener) {
							@Override
							public void onMySuccess(JSONObject result) {
								MLog.d(TAG, "adddgeresult+"+result.toString());
								// The dialog is dismissed in both callbacks so it never stays up
								// after the request ends.
								LoadingDialogUtils.dissloadingdialog();
								DtReturnMsg msg = new Gson().fromJson(result.toString(), DtReturnMsg.class);
								if (msg !=null) {
									// Status "1" closes the screen; other statuses show the
									// server's message, and a null parse result does nothing.
									if ("1".equals(msg.getStatus())) {
										ToastUtils.show(DtreplyActivity.this, "提交成功");
										finish();
									}else {
										ToastUtils.show(DtreplyActivity.this, "提交失败 "+msg.getMsg());
									}
								}
								
								
							}
							@Override
							public void onMyError(VolleyError error) {
								LoadingDialogUtils.dissloadingdialog();
								ToastUtils.show(DtreplyActivity.this, "连接服务器异常");
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.titlebar_finish:
			showMenu();
			break;
		}
	}
	private void showMenu() {
		// The constructor shows the popup itself, anchored under the title bar, so creating it is
		// enough.
		pup = new PopupWindows(this, tb_rl);
		
	}
		

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DGSRESCODE:
			// The lists are replaced only when the result carries "dgsdata"; the ids and names
			// come from the same intent and may be null.
			if (data !=null && data.getStringArrayListExtra("dgsdata")!=null) {
				dealist = data.getStringArrayListExtra("dgsdata");
				idlist = data.getStringArrayListExtra("idlist");
				dgsString = data.getStringExtra("dgsString");
				dgsCus = data.getStringExtra("dgsCus");
				MLog.e(TAG, "dgstsing++"+dgsString+"=="+dgsCus);
			}
			// Redraws even when nothing came back, showing the current list.
			showDesea();
			
			// Non-empty ids are joined with a trailing comma each, e.g. ["3","","7"] becomes
			// "3,7,".
			if (idlist !=null) {
				StringBuffer sb1 = new StringBuffer();
				for (int i = 0; i < idlist.size(); i++) {
					if (!TextUtils.isEmpty(idlist.get(i))) {
						sb1.append(idlist.get(i) +",");
					}
				}
				
				deseaId = sb1.toString();
				MLog.e(TAG, deseaId);
				}
			break;
		case RCPRESCODE:
			if (data !=null) {
				// A non-null "rcpdata" list replaces rcplist wholesale, and showRcp then redraws
				// it.
				List<RcpInfo> listrcp = data.getParcelableArrayListExtra("rcpdata");
				
				 if ( listrcp !=null) {
					 rcplist = listrcp;
				}
			}
			showRcp();
			break;
		}
	}
	
	/**
	 * The inner class needs the activity's orderId and name, and launches screens through the
	 * outer activity.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.dtreply_pupwindow, null);
			LinearLayout dtreply_pup_ll = (LinearLayout) view.findViewById(R.id.dtreply_pup_ll);
			// The content slides down each time the popup is constructed.
			dtreply_pup_ll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.sliding_down));
			LinearLayout dtreply_menu_leavemsg = (LinearLayout) view.findViewById(R.id.dtreply_menu_leavemsg);
			LinearLayout dtreply_menu_black = (LinearLayout) view.findViewById(R.id.dtreply_menu_black);
			dtreply_menu_leavemsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the message screen starts, and the order id
					// and patient name are passed on.
					Intent intent = new Intent(DtreplyActivity.this, LeaveMsgActivity.class);
					PopupWindows.this.dismiss();
					intent.putExtra("orderId", orderId);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			});
			dtreply_menu_black.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ToastUtils.show(getApplicationContext(), "敬请期待");
				}
			});
			// The popup fills the screen; the background drawable together with outside-touchable
			// lets a tap outside or the back key dismiss it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent);


		}
	}
	public static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	public static PointF mid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}
	//点击回退键返回上一层
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back finishes the screen on key-down and consumes the event, so the base class never
		// receives it.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			finish();
			return true;
		}		
		return super.onKeyDown(keyCode, event);
		
	}
}
