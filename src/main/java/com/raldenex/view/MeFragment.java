/*
 * Shows the logged-in doctor's profile (name, job title, hospital, departments and photo) plus
 * rows that lead to records, comments, messages, feedback and settings. onCreate caches the host
 * activity, DoctorInfoDB and the stored doctor uid. onCreateView inflates the layout, and initView
 * binds the views, loads the cached profile from the database, then requests a fresh one. On
 * success the fresh profile replaces the database copy and fills the views. onClick routes each
 * row to its activity, sending users with no stored uid to login for the records and comments
 * rows.
 */
package com.raldenex.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.Officesinfo;
import com.raldenex.bean.UploadPicture;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页账号信息界面
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	public static String ACOUNT = "me_acount";

	/**
	 * Host activity captured in onCreate. It serves as the context for inflation, preferences,
	 * requests, toasts and navigation.
	 */
	private FragmentActivity mContext;
	private View view;

	private TextView me_name, me_work, me_hos, me_office;
	private LinearLayout me_name_ll, me_com_ll, me_sug_ll, me_msg_ll,
			me_set_ll;
	private CircleImageView me_h;
	private DoctorInfoDB docdb;
	private DoctorInfoBase docinfo;
	private String docuid;
	private RelativeLayout relative_person_info;
	private Uri photoUri;
	private String name, hos_name, zhicheng, phone;
	private UploadPicture uploadPicture;
	private Bitmap circleBitmap;
	private Bitmap bitmap2;
	private Uri uri;
	private String uid;
	private String TAG = "MeFragment";
	private ScrollView scrollview;
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		docdb = DoctorInfoDB.getInstance(mContext);
		docuid = SharedPreferencesUtils.getString(mContext,
				"doctoruid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the container argument is not used.
		view = View.inflate(mContext, R.layout.meinfo, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		me_name_ll = (LinearLayout) view.findViewById(R.id.me_name_ll);
		me_name = (TextView) view.findViewById(R.id.me_name);
		me_work = (TextView) view.findViewById(R.id.me_work);
		me_hos = (TextView) view.findViewById(R.id.me_hos);
		me_office = (TextView) view.findViewById(R.id.me_office);
		me_com_ll = (LinearLayout) view.findViewById(R.id.me_com_ll);
		me_sug_ll = (LinearLayout) view.findViewById(R.id.me_sug_ll);
		me_msg_ll = (LinearLayout) view.findViewById(R.id.me_msg_ll);
		me_set_ll = (LinearLayout) view.findViewById(R.id.me_set_ll);
		me_h = (CircleImageView) view.findViewById(R.id.me_h);
		relative_person_info = (RelativeLayout) view
				.findViewById(R.id.relative_person_info);
		me_name_ll.setOnClickListener(this);
		me_com_ll.setOnClickListener(this);
		me_sug_ll.setOnClickListener(this);
		me_set_ll.setOnClickListener(this);
		me_msg_ll.setOnClickListener(this);
		me_h.setOnClickListener(this);
		// 从数据库中获取个人信息
		docinfo = docdb.getDoctorInfoBase();
		getDataFromNet();
	}

	/**
	 * 访问网络加载数据并显示到页面
	 */
	private void getDataFromNet() {
		// Posts {"uid": docuid} to the same profile endpoint that MainActivity uses, tagged
		// per_tag.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", docuid);
		JSONObject perobj = new JSONObject(map);
		String perobjtag = "per_tag";
		VolleyRequest.RequestPost(mContext, "https://clinic-api.example/YCYL/app/doctor/queryBaseInfo",
				perobjtag, perobj, new VolleyInterface(mContext, VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "perresult++" + result.toString());
						DoctorInfoBase baseinfo = new Gson().fromJson(
								result.toString(), DoctorInfoBase.class);
						// Only status "1" updates anything. Here clearDoctorInfo is called before
						// addHosInfo, whereas MainActivity only calls addHosInfo.
						if ("1".equals(baseinfo.getStatus())) {
							docdb.clearDoctorInfo();
							if (baseinfo != null) {
								docdb.addHosInfo(baseinfo);
								// Name, title and hospital go into separate views, so an empty
								// title just leaves me_work blank.
								me_name.setText(baseinfo.getName());
								me_work.setText(baseinfo.getJobTitleName());
								me_hos.setText(baseinfo.getHospitalName());
							}
							List<Officesinfo> officesList = baseinfo
									.getOffices();
							// Each department name gets a trailing space, so X and Y give "X Y ".
							// A null or empty list leaves me_office empty.
							StringBuffer sb = new StringBuffer();
							if (officesList != null
									&& officesList.size() > 0) {
								for (int i = 0; i < officesList.size(); i++) {
									sb.append(officesList.get(i)
											.getOfficeName()
											+ " ");
								}
							}
							me_office.setText(sb.toString());
							// The photo path is appended to the server root, with me_head passed
							// for both image arguments.
							VolleyRequest.RequestDiaplayImg(
									"http://clinic-api.example/YCYL/"
											+ baseinfo.getPhotoPath(), me_h,
									R.drawable.me_head, R.drawable.me_head);
						} else {
							ToastUtils.show(mContext, "医生信息获取异常");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(mContext, "服务器连接异常");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_name_ll:
			// Records and comments need a logged-in doctor. An empty or null uid, read once in
			// onCreate, opens LoginActivity instead.
			if (TextUtils.isEmpty(docuid)) {
				IntentUtils.startActivity(mContext, LoginActivity.class);
			} else {
				IntentUtils.startActivity(mContext, MyREcordActivity.class);
			}
			break;
		case R.id.me_com_ll:
			if (TextUtils.isEmpty(docuid)) {
				IntentUtils.startActivity(mContext, LoginActivity.class);
			} else {
				IntentUtils.startActivity(mContext, MyRemarkAcitivity.class);
			}
			break;
		case R.id.me_msg_ll:// 我的消息
			IntentUtils.startActivity(mContext, MyMsgActivity.class);
			break;
		case R.id.me_sug_ll:// 意见反馈
			IntentUtils.startActivity(mContext, SuggestActivity.class);
			break;
		case R.id.me_set_ll:// 设置
			IntentUtils.startActivity(mContext, MySettingActivity.class);
			break;
		default:
			break;
		}
	}
}
