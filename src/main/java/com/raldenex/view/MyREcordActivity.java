/*
 * Shows the doctor's profile and lets each section be edited or the avatar replaced. onCreate
 * clears the "isupload" flag. Every onStart resets two counters and a whichActivity marker in
 * preferences, uploads a pending gallery pick if the flag is set, then fetches base info, caches
 * it in DoctorInfoDB and fills the views. Row taps open editor activities with the current values.
 * The avatar tap opens a popup offering the camera, whose result arrives in onActivityResult, or
 * the gallery picker, which sets the flag so the next onStart uploads the first path in Bimp.drr.
 * Both routes end in uploadHead, which clears the flag and the pick list and sends the request
 * from the UI thread.
 */
package com.raldenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.CredFiles;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.ProFiles;
import com.raldenex.bean.UploadHeadReMsg;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.raldenex.CircleImageView;
import com.raldenex.raldenex.GetPicShowActivity;
import com.raldenex.raldenex.Image2String;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyREcordActivity extends BaseOffActivity implements
		View.OnClickListener {
	private DoctorInfoDB docdb;
	private String docuid;
	private CircleImageView myrecord_h;
	private LinearLayout name_ll;
	private LinearLayout record_ll;
	private LinearLayout per_ll;
	private LinearLayout exper_ll;
	private LinearLayout sn_ll;
	private LinearLayout wk_ll;
	private ImageButton tb_back;
	private TextView tb_title;
	/**
	 * Null until the first response arrives, so the row handlers check it before reading fields.
	 */
	private DoctorInfoBase infobase;
	private String TAG = "MyREcordActivity";
	private TextView myrecord_name, myrecord_work, myrecord_hos,
			myrecord_office, myrecord_dis, myrecord_degree, myrecord_time,
			myrecord_per, myrecord_exper;
	private ImageView myrecord_sex;
	/**
	 * Built in showPersonInfo as space-separated names and passed to the work-info editor. They
	 * stay null until info has been shown once.
	 */
	private StringBuffer sboffices, sbskilles;

	/**
	 * Written as both sn_rests and wk_rests on every refresh, so each is reset to 1.
	 */
	public static final int TOTALNUMBERS = 1;

	private LinearLayout myrecord_sn_ll, myrecord_wk_ll;

	private Bitmap bm;
	/**
	 * Preferences key for a boolean that is true only between choosing the gallery option and the
	 * upload it triggers.
	 */
	private String ISUPLOAD = "isupload";
	private ArrayList<Bitmap> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrecord);
		docdb = DoctorInfoDB.getInstance(this);
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");

		// Cleared on creation so a flag left from an earlier session does not start an upload on
		// the first onStart.
		SharedPreferencesUtils.putBoolean(this, ISUPLOAD, false);

		initView();
	}

	private void initView() {
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		name_ll = (LinearLayout) findViewById(R.id.name_ll);
		myrecord_h = (CircleImageView) findViewById(R.id.myrecord_h);
		myrecord_name = (TextView) findViewById(R.id.myrecord_name);
		myrecord_sex = (ImageView) findViewById(R.id.myrecord_sex);
		myrecord_work = (TextView) findViewById(R.id.myrecord_work);
		record_ll = (LinearLayout) findViewById(R.id.record_ll);
		myrecord_hos = (TextView) findViewById(R.id.myrecord_hos);
		myrecord_office = (TextView) findViewById(R.id.myrecord_office);
		myrecord_dis = (TextView) findViewById(R.id.myrecord_dis);
		myrecord_degree = (TextView) findViewById(R.id.myrecord_degree);
		myrecord_time = (TextView) findViewById(R.id.myrecord_time);
		per_ll = (LinearLayout) findViewById(R.id.per_ll);
		myrecord_per = (TextView) findViewById(R.id.myrecord_per);
		exper_ll = (LinearLayout) findViewById(R.id.exper_ll);
		myrecord_exper = (TextView) findViewById(R.id.myrecord_exper);
		sn_ll = (LinearLayout) findViewById(R.id.sn_ll);
		myrecord_sn_ll = (LinearLayout) findViewById(R.id.myrecord_sn_ll);
		wk_ll = (LinearLayout) findViewById(R.id.wk_ll);
		myrecord_wk_ll = (LinearLayout) findViewById(R.id.myrecord_wk_ll);

		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText("我的档案");

		tb_back.setOnClickListener(this);
		name_ll.setOnClickListener(this);
		record_ll.setOnClickListener(this);
		per_ll.setOnClickListener(this);
		exper_ll.setOnClickListener(this);
		sn_ll.setOnClickListener(this);
		wk_ll.setOnClickListener(this);
		myrecord_h.setOnClickListener(this);
	}

	/**
	 * Refreshing in onStart rather than onCreate reloads the profile each time an editor or the
	 * photo picker returns here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showNetData();
	}

	private void showNetData() {
		SharedPreferencesUtils.putInt(this, "sn_rests", TOTALNUMBERS);
		SharedPreferencesUtils.putInt(this, "wk_rests", TOTALNUMBERS);
		SharedPreferencesUtils.putString(this, "whichActivity",
				"MyREcordActivity");
		// The upload runs on its own thread while getDocinfo starts at once, so the two requests
		// can overlap.
		if (SharedPreferencesUtils.getBoolean(this, ISUPLOAD)) {
			loading();
		}

		getDocinfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_ll:
			// Taps before the profile has loaded are ignored.
			if (infobase == null) break;
			Intent intent_name = new Intent(this, EditPerInfoActivity.class);
			intent_name.putExtra("name", infobase.getName());
			intent_name.putExtra("sex", infobase.getSex());
			intent_name.putExtra("work", infobase.getJobTitleName());
			startActivity(intent_name);
			break;
		case R.id.myrecord_h:
			// Building the popup is enough to show it, since its constructor calls showAtLocation
			// itself.
			View view = View.inflate(MyREcordActivity.this, R.layout.myrecord,
					null);
			PopupWindows pop = new PopupWindows(this, view);
			break;

		case R.id.record_ll:
			// sboffices is only set inside showPersonInfo, so this check also means infobase has
			// been shown at least once.
			if (sboffices == null) break;
			Intent intent_rec = new Intent(this, EditWorkInfoActivity.class);
			intent_rec.putExtra("hos", infobase.getHospitalName());
			intent_rec.putExtra("office", sboffices.toString());
			intent_rec.putExtra("dis", sbskilles.toString());
			intent_rec.putExtra("degree", infobase.getEducation());
			// Beginwork is read as year then month in its first six characters; for example
			// "201503" is sent as "2015-03". An empty value is sent as an empty string.
			if (TextUtils.isEmpty(infobase.getBeginwork())) {
				intent_rec.putExtra("time", "");
			} else {
				intent_rec.putExtra("time", infobase.getBeginwork()
						.substring(0, 4)
						+ "-"
						+ infobase.getBeginwork().substring(4, 6));
			}
			startActivity(intent_rec);
			break;
		case R.id.per_ll:
			if (infobase == null) break;
			Intent intent_per = new Intent(this, EditPerNoteActivity.class);
			intent_per.putExtra("per", infobase.getProfile());
			startActivity(intent_per);
			break;
		case R.id.exper_ll:
			if (infobase == null) break;
			Intent intent_exper = new Intent(this, EditExperActivity.class);
			intent_exper.putExtra("exper", infobase.getPersonalAchievement());
			startActivity(intent_exper);
			break;
		case R.id.sn_ll:
			Intent intent_sn = new Intent(this, EditSnActivity.class);
			startActivity(intent_sn);
			break;
		case R.id.wk_ll:
			Intent intent_wk = new Intent(this, EditWkActivity.class);
			startActivity(intent_wk);
			break;
		case R.id.titlebar_back_ib:
			finish();
			break;
		}
	}

	private void getDocinfo() {
		// The loading dialog is dismissed in both the success and the error callback.
		LoadingDialogUtils.showLoadingdialog(this);
		String url = "https://api.clinic.example/YCYL/app/doctor/queryBaseInfo";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", docuid);
		JSONObject infoobj = new JSONObject(map);
		VolleyRequest.RequestPost(this, url, "", infoobj,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, "inforesult+" + result.toString());
						infobase = new Gson().fromJson(result.toString(),
								DoctorInfoBase.class);
						if ("1".equals(infobase.getStatus())) {
							// The response is saved to the local database before it is shown, and
							// only when the status is "1".
							docdb.addHosInfo(infobase);
							showPersonInfo(infobase);
						} else {
							ToastUtils.show(MyREcordActivity.this, "获取医生信息失败");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(MyREcordActivity.this, "连接服务器异常");
					}
				});
	}

	protected void showPersonInfo(DoctorInfoBase infobase) {
		if (infobase != null) {
			myrecord_name.setText(infobase.getName());
			// Sex "0" selects one icon and any other value selects the other.
			if (infobase.getSex().equals("0")) {
				myrecord_sex.setBackgroundResource(R.drawable.myrecord_sex_0);
			} else {
				myrecord_sex.setBackgroundResource(R.drawable.myrecord_sex);
			}
			// The photo path is appended to the server base address; me_head is used as both the
			// loading and the error image.
			VolleyRequest.RequestDiaplayImg(
					"http://api.clinic.example/YCYL/" + infobase.getPhotoPath(), myrecord_h,
					R.drawable.me_head, R.drawable.me_head);
			myrecord_work.setText(infobase.getJobTitleName());
			myrecord_hos.setText("医院    " + infobase.getHospitalName());

			// Rebuilt on each call. Every name is followed by a space, so offices A and B give "A
			// B ".
			sboffices = new StringBuffer();
			int i;
			if (infobase.getOffices() != null) {
				for (i = 0; i < infobase.getOffices().size(); i++) {
					sboffices.append(infobase.getOffices().get(i)
							.getOfficeName() + " ");
				}
			}
			myrecord_office.setText("科室    " + sboffices);

			sbskilles = new StringBuffer();
			if (infobase.getSkilleds() != null) {
				for (i = 0; i < infobase.getSkilleds().size(); i++) {
					sbskilles.append(infobase.getSkilleds().get(i).getName()
							+ " ");
				}
			}
			myrecord_dis.setText("擅长    " + sbskilles);
			myrecord_degree.setText("最高学历  " + infobase.getEducation());
			// The date uses the same first six characters as the editor intent; "201503" shows as
			// year 2015, month 03.
			if (!TextUtils.isEmpty(infobase.getBeginwork())) {
				myrecord_time.setText("开始工作  "
						+ infobase.getBeginwork().substring(0, 4) + "年"
						+ infobase.getBeginwork().substring(4, 6) + "月");
			} else {
				myrecord_time.setText("开始工作 ");
			}

			myrecord_per.setText(infobase.getProfile());
			myrecord_exper.setText(infobase.getPersonalAchievement());
			showSnImg(infobase.getCredFiles());
			showWkImg(infobase.getProFiles());
		}
	}

	private void showWkImg(List<ProFiles> proFiles) {
		// Existing thumbnails are removed first because this runs on every onStart; otherwise they
		// would pile up.
		myrecord_wk_ll.removeAllViews();
		final ArrayList<String> listurl_wk = new ArrayList<String>();
		List<View> listview_wk = new ArrayList<View>();
		if (proFiles != null) {
			for (int i = 0; i < proFiles.size(); i++) {
				ImageView iv_wk = new ImageView(this);
				// Fixed 415 by 300 pixel thumbnails, with 30 pixels of right padding as the gap
				// between them.
				iv_wk.setLayoutParams(new ViewGroup.LayoutParams(415, 300));
				iv_wk.setPadding(0, 0, 30, 0);
				iv_wk.setScaleType(ImageView.ScaleType.FIT_XY);
				VolleyRequest.RequestDiaplayImg(
						"http://api.clinic.example/YCYL/" + proFiles.get(i).getPath(), iv_wk, 0, 0);

				// The full URL list is filled in the same order as the views, so each view's index
				// matches its URL.
				listurl_wk.add("http://api.clinic.example/YCYL/" + proFiles.get(i).getPath());
				listview_wk.add(iv_wk);
				// The loop index is copied into a final local so each click listener keeps its own
				// position.
				final int position = i;
				iv_wk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the picture viewer with every URL in this row and the index of the
						// tapped one.
						Intent intent = new Intent(MyREcordActivity.this,
								GetPicShowActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("urllist", listurl_wk);
						MyREcordActivity.this.startActivity(intent);
					}
				});
				myrecord_wk_ll.addView(iv_wk);
			}
		}
	}

	/**
	 * Builds the credential-image row the same way showWkImg builds the work row: it clears the
	 * old views, then adds one clickable thumbnail per file, each opening the viewer at its own
	 * index.
	 */
	private void showSnImg(List<CredFiles> credFiles) {
		myrecord_sn_ll.removeAllViews();
		final ArrayList<String> listurl_sn = new ArrayList<String>();
		List<View> listview_sn = new ArrayList<View>();
		if (credFiles != null) {
			for (int i = 0; i < credFiles.size(); i++) {
				ImageView iv_sn = new ImageView(this);
				iv_sn.setLayoutParams(new ViewGroup.LayoutParams(415, 300));
				iv_sn.setPadding(0, 0, 30, 0);
				iv_sn.setScaleType(ImageView.ScaleType.FIT_XY);
				VolleyRequest.RequestDiaplayImg(
						"http://api.clinic.example/YCYL/" + credFiles.get(i).getPath(), iv_sn, 0, 0);

				listurl_sn.add("http://api.clinic.example/YCYL/" + credFiles.get(i).getPath());
				listview_sn.add(iv_sn);
				final int position = i;
				iv_sn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyREcordActivity.this,
								GetPicShowActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("urllist", listurl_sn);
						MyREcordActivity.this.startActivity(intent);
					}
				});
				myrecord_sn_ll.addView(iv_sn);
			}
		}
	}

	/**
	 * Only the first path in Bimp.drr is used, and nothing happens when the list is empty.
	 * Resizing runs on a background thread; if it throws, uploadHead is not reached and the flag
	 * and list keep their values.
	 */
	public void loading() {

		if (Bimp.drr.size() != 0) {
			new Thread(new Runnable() {
				public void run() {
					String path = Bimp.drr.get(0);
					System.out.println(path);
					try {
						bm = Bimp.revitionImageSize(path);
						uploadHead(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Called from worker threads. It clears the flag and the pick list first so the next onStart
	 * does not send the same picture again. Then it moves to the UI thread, because the request
	 * shows a dialog and updates the avatar view.
	 */
	protected void uploadHead(final Bitmap bm2) {
		SharedPreferencesUtils.putBoolean(this, ISUPLOAD, false);
		Bimp.drr.clear();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialogUtils.showLoadingdialog(MyREcordActivity.this);
				String url = "https://api.clinic.example/YCYL/app/photo/head";
				Map<String, String> map = new HashMap<String, String>();
				map.put("userType", "2");
				map.put("uid", docuid);
				// The bitmap is sent inside the JSON as a string made by Image2String. oldName is
				// the current time in milliseconds plus ".jpg", for example "1700000000000.jpg".
				map.put("photoStream", Image2String.Bitmap2String(bm2));
				map.put("oldName", String.valueOf(System.currentTimeMillis())
						+ ".jpg");
				JSONObject obj = new JSONObject(map);
				MLog.e(TAG, "uploadobj++" + obj.toString());
				VolleyRequest.RequestPost(MyREcordActivity.this, url, "", obj,
						new VolleyInterface(MyREcordActivity.this,
								VolleyInterface.listener,
								VolleyInterface.errorListener) {
							@Override
							public void onMySuccess(JSONObject result) {
								LoadingDialogUtils.dissloadingdialog();
								MLog.e(TAG, "uploadresult++" + result.toString());
								UploadHeadReMsg msg = new Gson().fromJson(
										result.toString(),
										UploadHeadReMsg.class);
								// On success the avatar is reloaded from the server path returned
								// in photoUrl; on failure the server message is added to the
								// toast.
								if (msg.getStatus().equals("1")) {
									ToastUtils.show(getApplicationContext(),
											"修改成功");
									VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/"
											+ msg.getPhotoUrl(), myrecord_h,
											R.drawable.me_head, R.drawable.me_head);
								} else {
									ToastUtils.show(getApplicationContext(),
											"修改失败" + msg.getMsg());
								}
							}

							@Override
							public void onMyError(VolleyError error) {
								LoadingDialogUtils.dissloadingdialog();
								ToastUtils.show(getApplicationContext(),
										"连接服务器异常");
							}
						});

			}
		});
	}

	// 拍照
	public void photo() {
		// No output location is given, so the camera app returns its picture as a small bitmap in
		// the "data" extra, which onActivityResult reads.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Request code that onActivityResult uses to recognise the camera result.
	 */
	private static final int TAKE_PICTURE = 0x000001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A cancelled capture, or a result with no extras, is ignored.
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The bitmap is passed to uploadHead from a worker thread, and uploadHead
						// moves back to the UI thread itself.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						uploadHead(bitmap);
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Full-screen bottom popup with camera, gallery and cancel buttons that shows itself as soon
	 * as it is constructed. A background drawable is set together with focusable and
	 * outside-touchable, which lets touches outside the content dismiss it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.activity_translate_in));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});

			// The flag is set when the picker is launched, so this activity's next onStart runs
			// loading() and uploads the chosen picture.
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyREcordActivity.this,
							TestPicActivity.class);
					startActivity(intent);
					SharedPreferencesUtils.putBoolean(MyREcordActivity.this,
							ISUPLOAD, true);
					dismiss();
				}
			});

			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
