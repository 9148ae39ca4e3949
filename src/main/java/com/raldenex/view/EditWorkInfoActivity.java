/*
 * Lets a doctor edit their work details: hospital, offices, skilled diseases, degree and the date
 * they began work. Each detail is shown in a text view, prefilled from intent extras. Choices come
 * from server lists fetched with Volley and shown in a selection popup. Every hospital, office and
 * disease fetched is also cached in a local database, so that names in the text views can later be
 * turned back into ids. When a hospital name arrives in the intent, an UPDATE chain runs: hospital
 * lookup, then an office fetch, then a disease fetch, each step only if the next text view is
 * non-empty. Saving posts base info and then qualification info, and the screen closes only after
 * both succeed.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DeseaseInfo;
import com.raldenex.bean.DeseaseReturnMsg;
import com.raldenex.bean.Doctor_info;
import com.raldenex.bean.HospitalReturnMsg;
import com.raldenex.bean.Hospital_info;
import com.raldenex.bean.OfficeInfo;
import com.raldenex.bean.OfficeReturnMsg;
import com.raldenex.bean.QualificationInfo;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.bean.WorkInfo;
import com.raldenex.bean.WorkReturnMsg;
import com.raldenex.db.DeaselDB;
import com.raldenex.db.HospitalDB;
import com.raldenex.db.OfficeDB;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.raldenex.PupWindowSelect;
import com.raldenex.raldenex.SelectDateData;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWorkInfoActivity extends BaseOffActivity implements OnClickListener {
	private String TAG = "EditWorkInfoActivity";
	/**
	 * Mode flags passed to the fetch methods. CLICK shows a popup so the user can pick, while
	 * UPDATE only refreshes the caches, records the hospital id and moves on to the next fetch in
	 * the chain.
	 */
	private final int UPDATE = 111;
	private final int CLICK = 222;
	private ImageButton tb_back, tb_save;
	private TextView tb_title;
	private LinearLayout confirm_degree_ll, confirm_hospital, confirm_office,
			confirm_disease, confirm_time;

	private TextView confirm_degree_tv, confirm_hospital_tv, confirm_office_tv,
			confirm_time_tv, confirm_desease_tv;

	private PupWindowSelect pupwindowst;
	private View view;
	private HospitalDB hosdb;
	private OfficeDB offdb;
	/**
	 * hospitalId is shared state. It is written by the UPDATE hospital lookup, by the office click
	 * and by save, and is read when offices are requested. docuid is the doctor uid read from
	 * shared preferences and sent with both save requests.
	 */
	private String hospitalId, docuid;
	private DeaselDB deasedb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_work_info);

		hosdb = HospitalDB.getInstance(this);
		offdb = OfficeDB.getInstance(this);
		deasedb = DeaselDB.getInstance(this);

		docuid = SharedPreferencesUtils.getString(this, "doctoruid");

		initView();
	}

	private void initView() {
		// This is a second inflation of the same layout, separate from the one set as the content
		// view. It is used only as the parent view for the selection popup and the date popup.
		view = View.inflate(EditWorkInfoActivity.this,
				R.layout.personal_work_info, null);
		pupwindowst = new PupWindowSelect(EditWorkInfoActivity.this, view);

		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_save = (ImageButton) findViewById(R.id.titlebar_finish);

		confirm_hospital = (LinearLayout) findViewById(R.id.confirm_hospital_ll);
		confirm_office = (LinearLayout) findViewById(R.id.confirm_office_ll);
		confirm_disease = (LinearLayout) findViewById(R.id.confirm_disease_ll);
		confirm_degree_ll = (LinearLayout) findViewById(R.id.confirm_degree_ll);
		confirm_time = (LinearLayout) findViewById(R.id.confirm_time_ll);

		confirm_degree_tv = (TextView) findViewById(R.id.confirm_degree_tv);
		confirm_hospital_tv = (TextView) findViewById(R.id.confirm_hospital_tv);
		confirm_office_tv = (TextView) findViewById(R.id.confirm_office_tv);
		confirm_time_tv = (TextView) findViewById(R.id.confirm_time_tv);
		confirm_desease_tv = (TextView) findViewById(R.id.confirm_desease_tv);

		tb_back.setVisibility(View.VISIBLE);
		tb_save.setVisibility(View.VISIBLE);
		tb_title.setText("编辑工作信息");
		tb_save.setBackgroundResource(R.drawable.save);

		// Missing extras give null, which setText shows as empty text. An empty field then stops
		// the save checks below until the user picks a value.
		String hos = getIntent().getStringExtra("hos");
		String off = getIntent().getStringExtra("office");
		String dise = getIntent().getStringExtra("dis");
		confirm_hospital_tv.setText(hos);
		confirm_office_tv.setText(off);
		confirm_desease_tv.setText(dise);

		confirm_degree_tv.setText(getIntent().getStringExtra("degree"));
		confirm_time_tv.setText(getIntent().getStringExtra("time"));

		tb_back.setOnClickListener(this);
		tb_save.setOnClickListener(this);
		confirm_degree_ll.setOnClickListener(this);
		confirm_hospital.setOnClickListener(this);
		confirm_office.setOnClickListener(this);
		confirm_time.setOnClickListener(this);
		confirm_disease.setOnClickListener(this);

		// 获得医院的id
		if (!TextUtils.isEmpty(hos))
			getHosIdByNet(hos, UPDATE);

	}

	@Override
	public void onClick(View v) {
		// Each row opens a selection for its field. The title bar buttons either close the screen
		// or validate and save.
		switch (v.getId()) {
		case R.id.confirm_degree_ll:
			LoadingDialogUtils.showLoadingdialog(this);
			Map<String, String> map1 = new HashMap<String, String>();
			// Asks the public-data endpoint for the DEGREE classification. The item names of the
			// entries that come back become the degree choices.
			map1.put("classifyCd", "DEGREE");
			JSONObject object1 = new JSONObject(map1);
			String degree_tag = "confirm_degree_tag";
			VolleyRequest
					.RequestPost(
							this,
							"http://api.clinic.example/YCYL/app/publicData/selectPublicData",
							degree_tag, object1, new VolleyInterface(this,
									VolleyInterface.listener,
									VolleyInterface.errorListener) {

								@Override
								public void onMySuccess(JSONObject result) {
									LoadingDialogUtils.dissloadingdialog();

									Gson g2 = new Gson();
									WorkReturnMsg msg_w = g2.fromJson(
											result.toString(),
											WorkReturnMsg.class);

									// Every handler in this class treats status "1" as success.
									// Any other status gets a toast and no popup.
									if ("1".equals(msg_w
											.getStatus())) {

										List<WorkInfo> worklist = msg_w
												.getData();
										String works[] = new String[worklist
												.size()];
										for (int i = 0; i < worklist.size(); i++) {
											works[i] = worklist.get(i)
													.getItem_name();
										}

										// Single-choice popup. It receives the degree text view as
										// its target, along with the choice-mode constants.
										pupwindowst.popupWindowToSelect(works,
												confirm_degree_tv, ConfirmActivity.SINGLE_CHOICE,
												ConfirmActivity.SINGLE_L, ConfirmActivity.CHOICE_DEGREE);
									} else {
										ToastUtils.show(
												EditWorkInfoActivity.this,
												"学历数据读取出现问题");
									}
								}

								@Override
								public void onMyError(VolleyError error) {
									LoadingDialogUtils.dissloadingdialog();
									ToastUtils.show(EditWorkInfoActivity.this,
											"学历数据读取出现问题");
								}
							});

			break;
		case R.id.confirm_hospital_ll:
			// An empty name makes getHosIdByNet request the first page of 30 hospitals and, in
			// CLICK mode, open the hospital popup.
			getHosIdByNet("", CLICK);
			break;
		case R.id.confirm_office_ll:
			String hos = confirm_hospital_tv.getText().toString();
			if (TextUtils.isEmpty(hos)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请先选择医院");
				return;
			}
			// Turns the hospital name back into an id through the local cache. This relies on the
			// name having been stored by an earlier hospital fetch, either the UPDATE lookup in
			// initView or a hospital click.
			hospitalId = hosdb.getHospital_info(hos).getId();
			getOfficeByNet(hospitalId, CLICK);
			break;
		case R.id.confirm_time_ll:
			setDate(confirm_time_tv);
			break;
		case R.id.confirm_disease_ll:
			getDiseByNet(CLICK);
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		case R.id.titlebar_finish:
			// 保存用户的数据
			String hosString = confirm_hospital_tv.getText().toString();
			if (TextUtils.isEmpty(hosString)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请选择医院");
				return;
			}
			hospitalId = hosdb.getHospital_info(hosString).getId();

			String offString = confirm_office_tv.getText().toString();
			if (TextUtils.isEmpty(offString)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请选择科室");
				return;
			}
			// Office text holds space-separated names. Each name is looked up in the office cache
			// and the ids are joined with a trailing comma. For example, names with ids 12 and 15
			// give "12,15,".
			Pattern pat = Pattern.compile(" ");
			String offices[] = pat.split(offString);

			StringBuffer officesb = new StringBuffer();
			for (int i = 0; i < offices.length; i++) {
				String offId = offdb.getOfficeInfo(offices[i]).getId();
				officesb.append(offId + ",");
			}

			String doc_desease = confirm_desease_tv.getText().toString();
			if (TextUtils.isEmpty(doc_desease)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请选择擅长");
				return;
			}
			// Diseases are turned into ids the same way as offices. sb_des is final because the
			// success callback passes it on to verifyQualification.
			String[] doc_des = doc_desease.split(" ");
			final StringBuffer sb_des = new StringBuffer();
			for (int i = 0; i < doc_des.length; i++) {
				String desid = deasedb.getDeseaseInfo(doc_des[i]).getId();

				sb_des.append(desid + ",");
			}
			final String degree = confirm_degree_tv.getText().toString();
			if (TextUtils.isEmpty(degree)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请选择学历");
				return;
			}
			String beginwork = confirm_time_tv.getText().toString();
			if (TextUtils.isEmpty(beginwork)) {
				ToastUtils.show(EditWorkInfoActivity.this, "请选择开始工作时间");
				return;
			}
			// Keeps only the year and month digits: characters 0–3 and 5–6, so "YYYY-MM" becomes
			// "YYYYMM". Text shorter than seven characters would throw
			// StringIndexOutOfBoundsException here.
			beginwork = beginwork.substring(0, 4) + beginwork.substring(5, 7);
			// 提交到后台数据库
			LoadingDialogUtils.showLoadingdialog(this);

			// The first request carries only uid, hospital id, office ids and start date. Degree
			// and disease ids go in the second request, made from the success callback.
			Doctor_info docinfo = new Doctor_info();
			docinfo.setUid(docuid);
			docinfo.setHospital_id(hospitalId);
			docinfo.setOffice_ids(officesb.toString());
			docinfo.setBeginwork(beginwork);

			Gson gson = new Gson();
			JSONObject jsonObj_sub;
			try {
				String sub_tag = "confirm_sub_tag";
				// Gson serializes the bean and the result is parsed into the JSONObject form that
				// VolleyRequest takes.
				jsonObj_sub = new JSONObject(gson.toJson(docinfo));
				MLog.e(TAG, "subobj+" + jsonObj_sub.toString());

				VolleyRequest.RequestPost(this,
						"http://api.clinic.example/YCYL/app/doctor/perfectBaseInfo",
						sub_tag, jsonObj_sub,
						new VolleyInterface(this, VolleyInterface.listener,
								VolleyInterface.errorListener) {

							@Override
							public void onMySuccess(JSONObject result) {
								MLog.e(TAG, "perfect+" + result.toString());
								Gson g3 = new Gson();
								ReturnMessage msg_v = g3.fromJson(
										result.toString(), ReturnMessage.class);

								// On success the loading dialog stays open, because
								// verifyQualification dismisses it when the second request
								// returns. On failure it is dismissed here.
								if ("1".equals(msg_v
										.getStatus())) {
									verifyQualification(docuid, degree,
											sb_des.toString());

								} else {
									ToastUtils.show(EditWorkInfoActivity.this,
											"数据保存失败，请稍候重试");
									LoadingDialogUtils.dissloadingdialog();

								}
							}

							@Override
							public void onMyError(VolleyError error) {
								ToastUtils.show(EditWorkInfoActivity.this,
										"服务器连接异常");
								LoadingDialogUtils.dissloadingdialog();
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	// 获得医院数据
	private void getHosIdByNet(String hos, final int Type) {
		// Fetches hospitals and caches every one of them. The flow then depends on Type: CLICK
		// opens a single-choice popup, while UPDATE takes the first result's id and goes on to
		// fetch offices.
		LoadingDialogUtils.showLoadingdialog(this);

		String hos_tag = "";
		Map<String, String> hosmap = new HashMap<String, String>();
		hosmap.put("hospital_name", hos);
		// An empty name asks for page 1 with 30 rows. A given name sends page and pageSize as -1
		// together with hospital_name, so the result is filtered by that name.
		if (TextUtils.isEmpty(hos)) {
			hosmap.put("page", "" + 1);
			hosmap.put("pageSize", "" + 30);
		} else {
			hosmap.put("page", "" + -1);
			hosmap.put("pageSize", "" + -1);
		}
		JSONObject hosobj = new JSONObject(hosmap);

		VolleyRequest.RequestPost(this,
				"http://api.clinic.example/YCYL/app/hospital/selectAllHospital",
				hos_tag, hosobj,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.d(TAG, "hos+++" + result.toString());
						Gson g = new Gson();

						HospitalReturnMsg msg_h = g.fromJson(result.toString(),
								HospitalReturnMsg.class);
						if ("1".equals(msg_h.getStatus())) {

							List<Hospital_info> hos_infos = msg_h.getData();
							String[] hos = new String[hos_infos.size()];
							MLog.d(TAG, hos_infos.toString());
							for (int i = 0; i < hos_infos.size(); i++) {
								// Each hospital is stored in the local database so that later
								// name-to-id lookups in onClick can find it.
								hos[i] = hos_infos.get(i).getName();
								// 存储到数据库
								hosdb.addHosInfo(hos_infos.get(i));
							}

							// In UPDATE mode the first returned hospital is taken as the match for
							// the name sent. An empty list leaves hospitalId unchanged.
							if (Type == CLICK)
								pupwindowst.popupWindowToSelect(hos,
										confirm_hospital_tv, ConfirmActivity.SINGLE_CHOICE,
										ConfirmActivity.SINGLE_L, ConfirmActivity.CHOICE_HOS);
							else if (!hos_infos.isEmpty())
								hospitalId = hos_infos.get(0).getId();

						} else {
							ToastUtils.show(EditWorkInfoActivity.this,
									"医院数据读取失败，请稍候重试");
						}
						// This check sits outside the status branch. It runs whatever status came
						// back, passing on whatever hospitalId then holds.
						if (Type == UPDATE
								&& !TextUtils.isEmpty(confirm_office_tv
										.getText().toString()))
							getOfficeByNet(hospitalId, UPDATE);

					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(EditWorkInfoActivity.this, "连接服务器异常");
					}

				});
	}

	// 获得科室信息
	private void getOfficeByNet(String hospitalId, final int Type) {
		// Requests every office of the given hospital, since page and pageSize are -1. Each office
		// is cached, a multi-choice popup opens on CLICK, and UPDATE continues to the disease
		// fetch.
		LoadingDialogUtils.showLoadingdialog(this);

		Map<String, String> map_o = new HashMap<String, String>();
		MLog.e(TAG, "hosId" + hospitalId);
		map_o.put("hospitalId", hospitalId);
		map_o.put("page", "" + -1);
		map_o.put("pageSize", "" + -1);
		JSONObject jsonobj = new JSONObject(map_o);
		String office_tag = "confirm_office_tag";

		VolleyRequest.RequestPost(this,
				"http://api.clinic.example/YCYL/app/hospital/selectOffice",
				office_tag, jsonobj,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "offres+" + result.toString());
						Gson offgson = new Gson();
						OfficeReturnMsg offmsg = offgson.fromJson(
								result.toString(), OfficeReturnMsg.class);
						if ("1".equals(offmsg.getStatus())) {

							List<OfficeInfo> officelist = offmsg.getData();
							String offnames[] = new String[officelist.size()];
							for (int i = 0; i < officelist.size(); i++) {
								offnames[i] = officelist.get(i).getOfficeName();
								
								// The office is stored in the office database, through a method
								// named addHosInfo, so the save path can look up its id by name.
								offdb.addHosInfo(officelist.get(i));
							}
							if (Type == CLICK)
								pupwindowst
										.popupWindowToSelect(offnames,
												confirm_office_tv, ConfirmActivity.MULT_CHOICE,
												ConfirmActivity.SINGLE_L, ConfirmActivity.CHOICE_OFFICE);
						} else {
							ToastUtils.show(EditWorkInfoActivity.this,
									"科室数据读取异常，请稍候重试");
						}
						// As in the hospital step, this check runs after any status. It goes on to
						// fetch diseases only when disease text was prefilled.
						if (Type == UPDATE
								&& !TextUtils.isEmpty(confirm_desease_tv
										.getText().toString()))
							getDiseByNet(UPDATE);
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(EditWorkInfoActivity.this, "连接服务器异常");
					}
				});
	}

	// 从网络获得疾病的信息
	private void getDiseByNet(final int Type) {
		LoadingDialogUtils.showLoadingdialog(this);

		String desease_tag = "confirm_desease_tag";
		// Sends no request body. The response groups diseases, and each group carries its own
		// list.
		VolleyRequest.RequestPost(this,
				"http://api.clinic.example/YCYL/app/disease/selectDocDisease",
				desease_tag, null,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						Gson dgson = new Gson();

						DeseaseReturnMsg msg_d = dgson.fromJson(
								result.toString(), DeseaseReturnMsg.class);
						MLog.e(TAG, "dis++" + result.toString());

						if ("1".equals(msg_d.getStatus())) {
							// 将数据存储到sqlite
							List<DeseaseInfo> desealist = new ArrayList<DeseaseInfo>();
							if (msg_d != null) {
								if (msg_d.getData() != null
										&& msg_d.getData().size() > 0) {
									// Flattens the groups into one list. For example, groups
									// holding 3 and 2 diseases give 5 entries, in group order.
									for (int i = 0; i < msg_d.getData().size(); i++) {
										desealist.addAll(msg_d
												.getData().get(i).getList());
									}
								}
								if (desealist.size() > 0 && desealist != null) {
									for (int j = 0; j < desealist.size(); j++) {
										deasedb.addDeaseInfo(desealist.get(j));
									}

									// Only CLICK builds the name array and opens the multi-choice
									// popup. In UPDATE mode the chain ends once the diseases are
									// cached.
									if (Type == CLICK) {
										String[] deses = new String[desealist
												.size()];
										for (int i = 0; i < desealist.size(); i++) {
											deses[i] = desealist.get(i)
													.getName();
										}

										pupwindowst
												.popupWindowToSelect(deses,
														confirm_desease_tv, ConfirmActivity.MULT_CHOICE,
														ConfirmActivity.SINGLE_L, ConfirmActivity.CHOICE_DIS);
									}

								}
							}
						} else {
							ToastUtils.show(EditWorkInfoActivity.this,
									"疾病数据读取出现问题");

						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(EditWorkInfoActivity.this,
								"疾病数据读取出现问题");
					}

				});
	}

	// 医生学历认证
	protected void verifyQualification(String doctorUid, String degree,
			String skilled) {
		// Second step of saving. It sends the degree text and the comma-joined disease ids for the
		// doctor uid. On status "1" it shows a success toast and closes the activity; any other
		// status leaves the screen open with an error toast.
		QualificationInfo qinfo = new QualificationInfo();
		qinfo.setUid(doctorUid);
		qinfo.setEducation(degree);
		qinfo.setSkilled(skilled);
		Gson g = new Gson();
		JSONObject qobj;
		try {
			qobj = new JSONObject(g.toJson(qinfo));

			MLog.e(TAG, "qobj+" + qobj.toString());
			VolleyRequest.RequestPost(this,
					"http://api.clinic.example/YCYL/app/doctor/verifyQualification",
					"", qobj,
					new VolleyInterface(this, VolleyInterface.listener,
							VolleyInterface.errorListener) {

						@Override
						public void onMySuccess(JSONObject result) {
							// Closes the loading dialog that was opened by the save branch of
							// onClick.
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG, "vqualifi++" + result.toString());

							Gson g = new Gson();
							ReturnMessage msg = g.fromJson(result.toString(),
									ReturnMessage.class);
							if ("1".equals(msg.getStatus())) {
								ToastUtils.show(EditWorkInfoActivity.this,
										"保存成功");
								finish();

							} else {
								ToastUtils.show(EditWorkInfoActivity.this,
										"数据保存失败，请稍候重试");
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							ToastUtils.show(EditWorkInfoActivity.this,
									"服务器连接异常");
							LoadingDialogUtils.dissloadingdialog();
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 选择开始工作的时间
	private void setDate(final TextView tv) {
		// Opens the date picker at the bottom of the inflated view. The picker is given the time
		// text view as its target, and the save path later reads year and month from fixed
		// positions in that text.
		final SelectDateData std = new SelectDateData(
				EditWorkInfoActivity.this, tv);
		std.showAtLocation(view, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
