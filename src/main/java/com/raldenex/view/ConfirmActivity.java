/*
 * Collects a doctor's certification form and sends it to the server in two POST requests, one
 * after the other. Pick lists for degree, hospital, office, job title and diseases are fetched on
 * demand with VolleyRequest and shown through PupWindowSelect. Except for degree, the fetched
 * records are also cached in local databases, so the chosen display names can be turned back into
 * ids at submit time. Photos for two grids come from the camera or from TestPicActivity through
 * Bimp.drr; the shared-preference key COUNT says which grid they go to, and sn_rests / wk_rests
 * track how many slots are left. Submitting validates every field, posts the base profile, and
 * only if that succeeds posts the qualification data with the encoded images.
 */
package com.raldenex.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DeseaseClassify;
import com.raldenex.bean.DeseaseInfo;
import com.raldenex.bean.DeseaseReturnMsg;
import com.raldenex.bean.Doctor_info;
import com.raldenex.bean.FileInfo;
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
import com.raldenex.db.WorkDB;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.FileUtils;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.photo.ShowPhotoActivity;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.raldenex.Image2String;
import com.raldenex.raldenex.PupWindowSelect;
import com.raldenex.raldenex.SelectDateData;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view id handles the title bar, every picker row, both photo-add buttons
 * and the submit button.
 */
public class ConfirmActivity extends BaseOffActivity implements
		View.OnClickListener {
	private TextView titlebar_title;
	private ImageButton titlebar_back;
	private EditText confirm_name;
	private RadioButton confirm_man;
	private RadioButton confirm_woman;
	private LinearLayout confirm_degree_ll;
	private LinearLayout confirm_hospital;
	private LinearLayout confirm_office;
	private LinearLayout confirm_work;
	private LinearLayout confirm_time;
	private LinearLayout confirm_disease;
	private EditText confirm_per;
	private EditText confirm_exper;
	private Button confirm_submit;
	private TextView confirm_degree_tv;
	private TextView confirm_hospital_tv;
	private TextView confirm_office_tv;
	private TextView confirm_time_tv;
	private TextView confirm_desease_tv;
	private TextView confirm_work_tv;
	/**
	 * Request codes passed to PupWindowSelect.popupWindowToSelect together with the TextView that
	 * receives the chosen item.
	 */
	public static final int CHOICE_HOS = 222;
	public static final int CHOICE_OFFICE = 333;
	public static final int CHOICE_JOB = 444;
	public static final int CHOICE_DEGREE = 111;
	public static final int CHOICE_DIS = 555;
	private PopupWindow pop = null;
	private PupWindowSelect pupwindowst;
	private String[] pupwindowString;
	private HospitalDB hosdb;
	/**
	 * Id of the hospital looked up from the chosen hospital name when the office list is
	 * requested; it is static, so it stays visible outside this instance.
	 */
	public static String hospitalId;
	private OfficeDB offdb;
	private WorkDB workdb;
	private ScrollView scrollView;
	private DeaselDB deasedb;
	private String[] s;
	private View parentView;
	private String docuid;
	private GridView confirm_sn_gv;
	private GridView confirm_wk_gv;
	private LinearLayout ll_popup;
	private PopupWindows sn_pop;
	private PopupWindows wk_pop;
	private GridAdapter adapter;
	private GridAdapter1 adapter1;
	private Button bt;
	private Button bt1;
	private ImageButton confirm_sn_ib;
	private ImageButton confirm_wk_ib;
	// 一个可变的数组 用于存放选择的item的位置
	public ArrayList<Integer> items;
	// 单选
	public static final int SINGLE_CHOICE = 0;
	// 多选
	public static final int MULT_CHOICE = 1;
	// ListView
	public static final int SINGLE_L = 1;
	public static final int DOUBLE_L = 2;
	/**
	 * File paths kept in step with the bitmaps of the matching grid; they are handed to
	 * ShowPhotoActivity when a thumbnail is tapped.
	 */
	private ArrayList<String> sn_paths;
	private ArrayList<String> wk_paths;
	// 不能大于4个
	public static final int TOTALNUMBERS = 4;
	// 1代表sn_gv图片 2代表wk_gv图片
	public static final String COUNT = "count";
	/**
	 * Preference keys holding how many of the TOTALNUMBERS slots are still free in each grid; an
	 * add button refuses to open the picker when its value is 0.
	 */
	public static final String sn_rests = "sn_rests";
	public static final String wk_rests = "wk_rests";
	private static final int TAKE_PICTURE = 1;
	/**
	 * Preference key under which the doctor's uid is read in onCreate and later sent with both
	 * submit requests.
	 */
	public static final String DOC_UID = "doctoruid";
	public static Bitmap bimap;
	/**
	 * Bitmaps shown in the sn grid (list) and the wk grid (list1); list becomes the credFiles and
	 * list1 the proFiles of the qualification request, and both must be non-empty to submit.
	 */
	private ArrayList<Bitmap> list = null;
	private ArrayList<Bitmap> list1 = null;
	public String TAG = ConfirmActivity.class.getSimpleName();
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper; message 1 is sent by loading() once every path in Bimp.drr has been processed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A grid with no bitmaps is hidden so no empty area is left in the form; it
				// becomes visible again as soon as its list holds at least one picture.
				if (list.size() == 0) {
					confirm_sn_gv.setVisibility(View.GONE);
				} else {
					confirm_sn_gv.setVisibility(View.VISIBLE);
				}
				if (list1.size() == 0) {
					confirm_wk_gv.setVisibility(View.GONE);
				} else {
					confirm_wk_gv.setVisibility(View.VISIBLE);
				}
				Log.d("PublishedActivity", "" + list.size());
				adapter.notifyDataSetChanged();
				adapter1.notifyDataSetChanged();
				// Resetting COUNT to 0 makes later loads add to neither grid until an add button
				// or a thumbnail tap sets it to 1 or 2 again.
				SharedPreferencesUtils.putInt(ConfirmActivity.this, COUNT, 0);
				// Clearing the shared path list means the same picked images are not loaded a
				// second time on the next onResume.
				Bimp.drr.clear();

				break;

			}
			super.handleMessage(msg);
		}
	};
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docter_confirm);
		parentView = LayoutInflater.from(this).inflate(
				R.layout.docter_confirm, null);
		// The selector popups are anchored on parentView, a separate inflation of the same layout.
		pupwindowst = new PupWindowSelect(ConfirmActivity.this, parentView);
		hosdb = HospitalDB.getInstance(this);
		docuid = SharedPreferencesUtils.getString(this, DOC_UID);
		offdb = OfficeDB.getInstance(this);
		workdb = WorkDB.getInstance(this);
		deasedb = DeaselDB.getInstance(this);
		list = new ArrayList<Bitmap>();
		list1 = new ArrayList<Bitmap>();
		sn_paths = new ArrayList<String>();
		wk_paths = new ArrayList<String>();
		// Each visit starts with all four slots free in both grids, whatever values were stored
		// before.
		SharedPreferencesUtils.putInt(this, sn_rests, TOTALNUMBERS);
		SharedPreferencesUtils.putInt(this, wk_rests, TOTALNUMBERS);
		// Records in shared preferences which screen is currently collecting photos.
		SharedPreferencesUtils.putString(this, "whichActivity",
				ConfirmActivity.class.getSimpleName());
		initView();

	}

	private void initView() {
		this.titlebar_title = (TextView) findViewById(R.id.titlebar_title_tv);
		this.titlebar_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		this.confirm_name = (EditText) findViewById(R.id.confirm_name_et);
		this.confirm_man = (RadioButton) findViewById(R.id.confirm_man_rb);
		this.confirm_woman = (RadioButton) findViewById(R.id.confirm_woman_rb);
		this.confirm_degree_ll = (LinearLayout) findViewById(R.id.confirm_degree_ll);
		this.confirm_hospital = (LinearLayout) findViewById(R.id.confirm_hospital_ll);
		this.confirm_office = (LinearLayout) findViewById(R.id.confirm_office_ll);
		this.confirm_work = (LinearLayout) findViewById(R.id.confirm_work_ll);
		this.confirm_time = (LinearLayout) findViewById(R.id.confirm_time_ll);
		this.confirm_disease = (LinearLayout) findViewById(R.id.confirm_disease_ll);
		this.confirm_per = (EditText) findViewById(R.id.confirm_per_et);
		this.confirm_exper = (EditText) findViewById(R.id.confirm_exper_et);
		this.confirm_submit = (Button) findViewById(R.id.confirm_submit_bt);
		this.confirm_degree_tv = (TextView) findViewById(R.id.confirm_degree_tv);
		this.confirm_hospital_tv = (TextView) findViewById(R.id.confirm_hospital_tv);
		this.confirm_office_tv = (TextView) findViewById(R.id.confirm_office_tv);
		this.confirm_time_tv = (TextView) findViewById(R.id.confirm_time_tv);
		this.confirm_desease_tv = (TextView) findViewById(R.id.confirm_desease_tv);
		this.confirm_work_tv = (TextView) findViewById(R.id.confirm_work_tv);
		scrollView = (ScrollView) findViewById(R.id.doc_confirm_sl);
		this.confirm_sn_ib = (ImageButton) findViewById(R.id.docconfirm_sn_ib);
		this.confirm_wk_ib = (ImageButton) findViewById(R.id.docconfirm_wk_ib);
		this.confirm_sn_gv = (GridView) findViewById(R.id.docconfirm_sn_gv);
		this.confirm_wk_gv = (GridView) findViewById(R.id.docconfirm_work_gv);

		this.titlebar_title.setText("医生认证");
		this.titlebar_back.setVisibility(View.VISIBLE);
		this.titlebar_back.setOnClickListener(this);

		this.confirm_degree_ll.setOnClickListener(this);
		this.confirm_hospital.setOnClickListener(this);
		this.confirm_office.setOnClickListener(this);
		this.confirm_time.setOnClickListener(this);
		this.confirm_disease.setOnClickListener(this);
		this.confirm_work.setOnClickListener(this);
		this.confirm_sn_ib.setOnClickListener(this);
		this.confirm_wk_ib.setOnClickListener(this);
		this.confirm_submit.setOnClickListener(this);
		// Man is preselected, so the sex value sent at submit is "0" unless the woman button is
		// checked.
		this.confirm_man.setChecked(true);
		// Wires the sn grid first, then the wk grid; both adapters must exist before onResume
		// calls update(), because the handler notifies both.
		Init();
		Init2();
	}

	/**
	 * Sets up the wk grid: tapping a thumbnail opens ShowPhotoActivity on that position with the
	 * wk paths.
	 */
	private void Init2() {

		confirm_wk_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter1 = new GridAdapter1(this);
		confirm_wk_gv.setAdapter(adapter1);
		confirm_wk_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// COUNT 2 marks any images loaded on return as belonging to the wk grid.
				SharedPreferencesUtils.putInt(ConfirmActivity.this, COUNT, 2);
				Intent intent = new Intent(ConfirmActivity.this,
						ShowPhotoActivity.class);
				intent.putExtra("ID", position);
				intent.putStringArrayListExtra("PICLIST", wk_paths);
				startActivity(intent);
				// The wk bitmaps and paths are cleared right after the viewer starts, so when this
				// activity resumes, the grid holds only what the next load from Bimp.drr adds
				// under COUNT 2.
				list1.clear();
				wk_paths.clear();

			}
		});

	}

	/**
	 * Same wiring as Init2 for the sn grid, using COUNT 1 and sn_paths.
	 */
	public void Init() {

		confirm_sn_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		confirm_sn_gv.setAdapter(adapter);
		confirm_sn_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferencesUtils.putInt(ConfirmActivity.this, COUNT, 1);
				Intent intent = new Intent(ConfirmActivity.this,
						ShowPhotoActivity.class);
				intent.putExtra("ID", position);
				intent.putStringArrayListExtra("PICLIST", sn_paths);
				startActivity(intent);
				list.clear();
				sn_paths.clear();
			}

		});

	}

	/**
	 * Called from onResume and after a camera result so that pending picks are loaded and both
	 * grids are refreshed.
	 */
	public void update() {
		loading();
	}

	/**
	 * Decodes each path in Bimp.drr on a background thread, so scaling and saving images does not
	 * block the UI, then sends message 1 to the handler.
	 */
	public void loading() {
		new Thread(new Runnable() {

			public void run() {
				// Bimp.drr is read here off the main thread and cleared later by the handler on
				// the main thread.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Log.e(TAG, "Bimp drr++" + Bimp.drr.get(i));

					String path = Bimp.drr.get(i);
					System.out.println(path);
					Bitmap bm;
					try {
						// An IOException here skips only this path; the loop goes on with the next
						// one.
						bm = Bimp.revitionImageSize(path);
						final Bitmap pic = bm;
						final String picPath = path;
						// The grids' lists are changed on the main thread, where their adapters read them.
						runOnUiThread(new Runnable() {
							public void run() {
								// COUNT is read when the runnable runs on the UI thread, not when
								// the bitmap was decoded.
								if (SharedPreferencesUtils.getInt(
										ConfirmActivity.this, COUNT) == 1) {
									if (!list.contains(pic)) {
										list.add(pic);
									}
									sn_paths.add(picPath);
									// Remaining slots are four minus the bitmaps now in the grid,
									// for example 3 pictures leave sn_rests at 1 and 4 leave it at
									// 0.
									SharedPreferencesUtils.putInt(ConfirmActivity.this,
											sn_rests, TOTALNUMBERS - list.size());
								} else if (SharedPreferencesUtils.getInt(
										ConfirmActivity.this, COUNT) == 2) {
									if (!list1.contains(pic)) {
										list1.add(pic);
									}
									wk_paths.add(picPath);
									SharedPreferencesUtils.putInt(ConfirmActivity.this,
											wk_rests, TOTALNUMBERS - list1.size());
								}
							}
						});

						// Every decoded bitmap is also appended to Bimp.bmp, whichever grid it
						// went to.
						Bimp.bmp.add(bm);
						// The saved file name is the part of the path between the last slash and
						// the last dot, for example "/DCIM/IMG_01.jpg" gives "IMG_01".
						String newStr = path.substring(
								path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));

						FileUtils.saveBitmap(bm, "" + newStr);

					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				// This message is queued on the main looper after all runOnUiThread runnables
				// above, so the lists are already updated when the handler refreshes the grids.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The item count follows list directly, so notifyDataSetChanged must be called after list
		 * changes for the grid to show the new size.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * A new item layout is inflated only when no recycled view is offered; otherwise the
		 * cached holder is reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions run from 0 to getCount() - 1, so the bitmap at the same index of list is
			// set on the holder's image.
			if (position != list.size()) {
				holder.image.setImageBitmap(list.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	/**
	 * Same as GridAdapter but backed by list1 for the wk grid.
	 */
	public class GridAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list1.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position != list1.size()) {
				holder.image.setImageBitmap(list1.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	/**
	 * Returns "" when s is null and null for any other input.
	 */
	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("PublishedActivity", Bimp.drr.size() + "");
		if (sn_pop != null && sn_pop.isShowing()) {
			sn_pop.dismiss();
		}

		if (wk_pop != null && wk_pop.isShowing()) {
			wk_pop.dismiss();
		}
		update();
	}

	/**
	 * Bottom sheet offering camera, gallery or cancel; the constructor shows it at once, so
	 * creating an instance is enough to display it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses the window token of the focused view to close the soft keyboard before the
			// sheet covers the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.activity_translate_in));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so that, together with setOutsideTouchable, touches
			// outside the content can dismiss the window.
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
				public void onClick(View v) {
					// The camera result comes back to onActivityResult with request code
					// TAKE_PICTURE.
					photo();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The gallery picker is opened as a normal activity; its picks are loaded by
					// update() in onResume.
					Intent intent = new Intent(ConfirmActivity.this,
							TestPicActivity.class);
					startActivity(intent);

				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Starts the system camera with request code TAKE_PICTURE and no output file.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// With no output file given, the camera returns only a small
			// bitmap in the "data" extra.
			if (resultCode == RESULT_OK && data.getExtras() != null) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");

				// The current time in milliseconds names the saved file, and the recorded path is
				// built from the same name under FileUtils.SDPATH with ".jpg".
				String fliename = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(bitmap, fliename);
				String path = FileUtils.SDPATH + fliename + ".jpg";
				// COUNT, set to 1 or 2 by the add button that opened the sheet, picks the grid and
				// its rests counter.
				if (SharedPreferencesUtils.getInt(this, COUNT) == 1) {

					list.add(bitmap);

					sn_paths.add(path);
					SharedPreferencesUtils.putInt(this, sn_rests,
							TOTALNUMBERS - list.size());
				} else if (SharedPreferencesUtils.getInt(this, COUNT) == 2) {

					list1.add(bitmap);
					wk_paths.add(path);
					SharedPreferencesUtils.putInt(this, wk_rests,
							TOTALNUMBERS - list1.size());
				}
				// Refreshes both grids through the handler, which also resets COUNT to 0.
				update();
			}
		}
	}

	/**
	 * Each picker case shows the loading dialog, posts a JSON request, and dismisses the dialog in
	 * both the success and the error callback.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_degree_ll:
			// Degrees are read from the public-data list with classify code DEGREE; the chosen
			// name is not cached, and its display text itself is later sent as the education
			// value.
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("classifyCd", "DEGREE");
			JSONObject object1 = new JSONObject(map1);
			String degree_tag = "confirm_degree_tag";
			LoadingDialogUtils.showLoadingdialog(this);
			VolleyRequest.RequestPost(this, "https://api.medapp.example/YCYL/app/publicData/selectPublicData",
					degree_tag, object1, new VolleyInterface(this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							WorkReturnMsg msg_w = new Gson().fromJson(
									result.toString(), WorkReturnMsg.class);
							// Only status "1" counts as success; any other status, or a network
							// error, shows a toast and no selector.
							if ("1".equals(msg_w.getStatus())) {
								List<WorkInfo> worklist = msg_w.getData();
								String[] works = new String[worklist.size()];
								for (int i = 0; i < worklist.size(); i++) {
									works[i] = worklist.get(i).getItem_name();
								}
								pupwindowst.popupWindowToSelect(works,
										confirm_degree_tv, SINGLE_CHOICE, SINGLE_L,
										CHOICE_DEGREE);
							} else {
								ToastUtils.show(ConfirmActivity.this, "学历数据读取出现问题");
							}
						}

						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(ConfirmActivity.this, "学历数据读取出现问题");
						}
					});
			break;
		case R.id.confirm_hospital_ll:
			LoadingDialogUtils.showLoadingdialog(this);
			String hos_tag = "hospital_tag";
			Map<String, String> hosmap = new HashMap<String, String>();
			// Requests the first page of 30 hospitals with an empty name filter.
			hosmap.put("hospital_name", "");
			hosmap.put("page", "1");
			hosmap.put("pageSize", "30");
			JSONObject hosobj = new JSONObject(hosmap);
			VolleyRequest.RequestPost(this, "https://api.medapp.example/YCYL/app/hospital/selectAllHospital", hos_tag,
					hosobj, new VolleyInterface(this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							MLog.d(TAG, result.toString());
							String[] hos;
							HospitalReturnMsg msg_h = new Gson().fromJson(
									result.toString(), HospitalReturnMsg.class);
							if ("1".equals(msg_h.getStatus())) {
								List<Hospital_info> hos_infos = msg_h.getData();
								hos = new String[hos_infos.size()];
								MLog.d(TAG, hos_infos.toString());
								for (int i = 0; i < hos_infos.size(); i++) {
									hos[i] = hos_infos.get(i).getName();
									// Each hospital is stored in hosdb so the chosen name can
									// later be mapped to its id with getHospital_info.
									hosdb.addHosInfo(hos_infos.get(i));
								}
								pupwindowst.popupWindowToSelect(hos,
										confirm_hospital_tv, SINGLE_CHOICE,
										SINGLE_L, CHOICE_HOS);
							} else {
								ToastUtils.show(ConfirmActivity.this, "医院数据读取出现问题");
							}

						}

						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(ConfirmActivity.this, "医院数据读取出现问题");
						}
					});
			break;
		case R.id.confirm_office_ll:
			// Offices depend on the hospital, so the request is made only after a hospital other
			// than the placeholder has been chosen.
			String hos = confirm_hospital_tv.getText().toString();
			if (!TextUtils.isEmpty(hos) && !"请选择".equals(hos)) {
				// The id comes from hosdb, which is filled by the hospital request, so the
				// hospital picker must have loaded first.
				hospitalId = hosdb.getHospital_info(hos).getId();
				LoadingDialogUtils.showLoadingdialog(ConfirmActivity.this);
				Map<String, String> map_o = new HashMap<String, String>();
				MLog.e(TAG, "hosId"+hospitalId);
				map_o.put("hospitalId", hospitalId);
				// Page and page size of -1 are sent for the office list instead of the 1 and 30
				// used for hospitals.
				map_o.put("page", "-1");
				map_o.put("pageSize", "-1");
				JSONObject jsonobj = new JSONObject(map_o);
				String office_tag = "confirm_office_tag";
				VolleyRequest.RequestPost(ConfirmActivity.this,
						"https://api.medapp.example/YCYL/app/hospital/selectOffice", office_tag, jsonobj,
						new VolleyInterface(ConfirmActivity.this,
								VolleyInterface.listener,
								VolleyInterface.errorListener) {
							public void onMySuccess(JSONObject result) {
								LoadingDialogUtils.dissloadingdialog();
								MLog.e(TAG, "offres+"+result.toString());
								String[] offs;
								OfficeReturnMsg offmsg = new Gson().fromJson(
										result.toString(),
										OfficeReturnMsg.class);
								if ("1".equals(offmsg.getStatus())) {
									List<OfficeInfo> officelist = offmsg
											.getData();
									offs = new String[officelist.size()];
									for (int i = 0; i < officelist.size(); i++) {
										offs[i] = officelist.get(i)
												.getOfficeName();
										offdb.addHosInfo(officelist.get(i));
									}
									// Offices allow multiple choice; at submit the selected text
									// is split on spaces to find each office id.
									pupwindowst.popupWindowToSelect(offs,
											confirm_office_tv, MULT_CHOICE,
											SINGLE_L, CHOICE_OFFICE);
								} else {
									ToastUtils.show(ConfirmActivity.this,
											"服务器数据异常");
								}
							}

							public void onMyError(VolleyError error) {
								LoadingDialogUtils.dissloadingdialog();
								ToastUtils.show(ConfirmActivity.this, "服务器异常");
							}
						});
			} else {
				ToastUtils.show(this, "请先选择医院");
			}
			break;
		case R.id.confirm_work_ll:
			LoadingDialogUtils.showLoadingdialog(this);
			StringBuffer s = new StringBuffer();
			Map<String, String> map = new HashMap<String, String>();
			// Job titles use the same public-data request as degree, with classify code AC_TITLE,
			// and are cached in workdb for the id lookup at submit.
			map.put("classifyCd", "AC_TITLE");
			JSONObject object = new JSONObject(map);
			String work_tag = "confirm_work_tag";
			VolleyRequest.RequestPost(this, "https://api.medapp.example/YCYL/app/publicData/selectPublicData",
					work_tag, object, new VolleyInterface(this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {

						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							WorkReturnMsg msg_w = new Gson().fromJson(
									result.toString(), WorkReturnMsg.class);
							if ("1".equals(msg_w.getStatus())) {
								List<WorkInfo> worklist = msg_w.getData();
								String[] works = new String[worklist.size()];
								// The selector is shown only when at least one title came back; an
								// empty list shows nothing and no toast.
								if (worklist.size() > 0 && worklist != null) {
									for (int i = 0; i < worklist.size(); i++) {
										works[i] = worklist.get(i).getItem_name();
										workdb.addWorkInfo(worklist.get(i));
									}
									pupwindowst.popupWindowToSelect(works,
											confirm_work_tv, SINGLE_CHOICE, SINGLE_L,
											CHOICE_JOB);
								}

							} else {
								ToastUtils.show(ConfirmActivity.this, "医师数据读取出现问题");
							}
						}

						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(ConfirmActivity.this, "医师数据读取出现问题");
						}
					});
			break;
		case R.id.confirm_time_ll:
			// The start date is picked in a SelectDateData popup that writes into confirm_time_tv.
			setDate(confirm_time_tv);
			break;
		case R.id.confirm_disease_ll:
			LoadingDialogUtils.showLoadingdialog(this);
			String desease_tag = "confirm_desease_tag";
			// This request sends no body.
			VolleyRequest.RequestPost(this, "https://api.medapp.example/YCYL/app/disease/selectDocDisease",
					desease_tag, null, new VolleyInterface(this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {

						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							DeseaseClassify dc = null;
							DeseaseReturnMsg msg_d = new Gson().fromJson(
									result.toString(), DeseaseReturnMsg.class);
							MLog.e(TAG, "dis++"+result.toString());
							if ("1".equals(msg_d.getStatus())) {
								List<DeseaseInfo> desealist = new ArrayList<DeseaseInfo>();
								if (msg_d != null) {
									if (msg_d.getData().size() > 0
											&& msg_d.getData() != null) {
										// The response is grouped into classifications; their
										// disease lists are merged into one flat list before
										// caching and display.
										for (int i = 0; i < msg_d.getData()
												.size(); i++) {
											dc = msg_d.getData().get(i);
											desealist.addAll(dc.getList());
										}
									}
									// 将数据存入本地数据库，方便将来选择时找出各个ID
									if (desealist.size() > 0
											&& desealist != null) {
										// Every disease is cached in deasedb so the names chosen
										// in the multi-choice selector can be turned into ids at
										// submit.
										for (int j = 0; j < desealist.size(); j++) {
											deasedb.addDeaseInfo(desealist
													.get(j));
										}
										String[] deses = new String[desealist
												.size()];
										for (int i = 0; i < desealist.size(); i++) {
											deses[i] = desealist.get(i)
													.getName();
										}
										pupwindowst.popupWindowToSelect(deses,
												confirm_desease_tv, MULT_CHOICE,
												SINGLE_L, CHOICE_DIS);
									}
								}

							} else {
								ToastUtils.show(ConfirmActivity.this,
										"疾病数据读取出现问题");
							}
						}

						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(ConfirmActivity.this, "疾病数据读取出现问题");
						}

					});

			break;
		case R.id.docconfirm_sn_ib:
			// A stored value of 0 means all four slots are used, so only a toast is shown.
			if (SharedPreferencesUtils.getInt(this, sn_rests) == 0) {
				ToastUtils.show(this, "最多只能选择4张图片");
			} else {
				// COUNT 1 routes the next camera shot or gallery pick to the sn grid, and the
				// sheet is anchored on that grid.
				SharedPreferencesUtils.putInt(this, COUNT, 1);
				sn_pop = new PopupWindows(this, confirm_sn_gv);
			}

			break;
		case R.id.docconfirm_wk_ib:
			if (SharedPreferencesUtils.getInt(this, wk_rests) == 0) {
				ToastUtils.show(this, "最多只能选择4张图片");
			} else {
				SharedPreferencesUtils.putInt(this, COUNT, 2);
				wk_pop = new PopupWindows(this, confirm_wk_gv);
			}

			break;
		case R.id.confirm_submit_bt:
			// Checks run in form order and stop at the first missing field with a toast; a field
			// still showing the placeholder text counts as empty.
			String name = confirm_name.getText().toString().trim();
			String sex;
			if (TextUtils.isEmpty(name)) {
				ToastUtils.show(this, "姓名不能为空");
			} else {
				// Sex is sent as "0" for the man button and "1" otherwise.
				if (confirm_man.isChecked()) {
					sex = "0";
				} else {
					sex = "1";
				}
				String degree = confirm_degree_tv.getText().toString();
				if (TextUtils.isEmpty(degree) || "请选择".equals(degree)) {
					ToastUtils.show(this, "请选择学历");
				} else {
					String hosString = confirm_hospital_tv.getText().toString();
					String hosID;
					if (TextUtils.isEmpty(hosString) || "请选择".equals(hosString)) {
						ToastUtils.show(this, "请选择医院");

					} else {
						// Assumes the hospital name is in hosdb, which holds only hospitals
						// returned by the hospital picker.
						hosID = hosdb.getHospital_info(hosString).getId();
						String offString = confirm_office_tv.getText()
								.toString();
						String[] offices;
						if (TextUtils.isEmpty(offString)
								|| "请选择".equals(offString)) {
							ToastUtils.show(this, "请选择科室");

						} else {
							// The office text is split on single spaces and each name is looked up
							// in offdb.
							Pattern pat = Pattern.compile(" ");
							offices = pat.split(offString);
							StringBuffer officesb = new StringBuffer();
							for (int i = 0; i < offices.length; i++) {
								String offId = offdb.getOfficeInfo(offices[i])
										.getId();
								// Ids are joined with a trailing comma, for example offices with
								// ids 12 and 15 give "12,15,".
								officesb.append(offId + ",");
							}
							String doc_work = confirm_work_tv.getText()
									.toString();
							String doc_workId;
							if (TextUtils.isEmpty(doc_work)
									|| "请选择".equals(doc_work)) {
								ToastUtils.show(this, "请选择职称");
							} else {
								// The title id is looked up from workdb by its display name.
								doc_workId = workdb.getWorkInfo(doc_work)
										.getId();
								String beginwork = confirm_time_tv.getText()
										.toString();
								if (TextUtils.isEmpty(beginwork)
										|| "请选择".equals(beginwork)) {
									ToastUtils.show(this, "请选择开始工作时间");
								} else {
									// Keeps characters 0-3 and 5-6 of the date text, skipping the
									// separator at index 4, for example "2010-05-01" becomes
									// "201005"; text shorter than seven characters cannot be cut
									// this way.
									beginwork = beginwork.substring(0, 4)
											+ beginwork.substring(5, 7);
									String doc_desease = confirm_desease_tv
											.getText().toString();
									String[] doc_des;
									if (TextUtils.isEmpty(doc_desease)
											|| "请选择".equals(doc_desease)) {
										ToastUtils.show(this, "请选择擅长");
									} else {
										// Disease names are split on spaces and turned into a
										// comma-terminated id list in sb_des, as with the offices.
										doc_des = doc_desease.split(" ");
										StringBuffer sb_des = new StringBuffer();
										for (int i = 0; i < doc_des.length; i++) {
											String desid = deasedb
													.getDeseaseInfo(doc_des[i])
													.getId();
											sb_des.append(desid + ",");
										}
										if (!TextUtils.isEmpty(doc_desease)) {
											String des = sb_des.toString();
										}
										String per = confirm_per.getText()
												.toString().trim();
										String exper = confirm_exper.getText()
												.toString().trim();
										if (TextUtils.isEmpty(per)) {
											ToastUtils.show(this, "个人说明不能为空");
										} else {
											if (TextUtils.isEmpty(exper)) {
												ToastUtils.show(this, "履历不能为空");
											} else {
												// Both photo grids need at least one picture before
												// anything is sent.
												if (list1.size() == 0 || list.size() == 0) {
													ToastUtils.show(this, "请上传资格证书和执业证书");
												}else{
													LoadingDialogUtils.showLoadingdialog(this);
													Doctor_info docinfo = new Doctor_info();
													// The base profile carries only uid, name, sex,
													// hospital id, office ids and start month; the
													// remaining fields go in the later qualification
													// request.
													if (!TextUtils.isEmpty(docuid)) {
														docinfo.setUid(docuid);
													}
													if (!TextUtils.isEmpty(name)) {
														docinfo.setName(name);
													}
													if (!TextUtils.isEmpty(sex)) {
														docinfo.setSex(sex);
													}
													if (!TextUtils.isEmpty(hosID)) {
														docinfo.setHospital_id(hosID);
													}
													if (!TextUtils.isEmpty(officesb
															.toString())) {
														docinfo.setOffice_ids(officesb
																.toString());
													}
													docinfo.setBeginwork(beginwork);
													try {
														String sub_tag = "confirm_sub_tag";
														// Gson serialises the bean and the result is
														// reparsed as a JSONObject, which
														// VolleyRequest.RequestPost takes as the body.
														JSONObject jsonObj_sub = new JSONObject(
																new Gson().toJson(docinfo));
														MLog.e(TAG, "subobj+"+jsonObj_sub.toString());
														VolleyRequest.RequestPost(
																this,
																"https://api.medapp.example/YCYL/app/doctor/perfectBaseInfo",
																sub_tag,
																jsonObj_sub,
																new VolleyInterface(
																		this,
																		VolleyInterface.listener,
																		VolleyInterface.errorListener) {
																	public void onMySuccess(
																			JSONObject result) {
																		MLog.e(TAG, "perfect+"+result.toString());
																		ReturnMessage remsg = new Gson()
																				.fromJson(
																						result.toString(),
																						ReturnMessage.class);
																		// On success the loading dialog stays up, because
																		// verifyQualification dismisses it when the second
																		// request finishes; only the failure branches
																		// dismiss it here.
																		if ("1".equals(remsg
																				.getStatus())) {
																			ToastUtils
																					.show(ConfirmActivity.this,
																							"提交成功");
																			verifyQualification(
																					docuid,
																					degree,
																					doc_workId,
																					sb_des.toString(),
																					per,
																					exper);

																		} else {
																			ToastUtils
																					.show(ConfirmActivity.this,
																							"数据提交异常"
																									+ remsg.getMsg());
																			LoadingDialogUtils
																					.dissloadingdialog();
																		}
																	}

																	public void onMyError(
																			VolleyError error) {
																		ToastUtils
																				.show(ConfirmActivity.this,
																						"服务器连接异常");
																		LoadingDialogUtils
																				.dissloadingdialog();
																	}
																});
													} catch (JSONException e1) {
														// A JSON conversion failure is only printed, and the
														// loading dialog shown above is not dismissed on
														// this path.
														e1.printStackTrace();
													}
												}
												
											}
										}
									}

								}

							}

						}

					}

				}
			}

			break;
		case R.id.titlebar_back_ib:
			// Closes the screen without sending anything.
			finish();
			break;
		}
	}

	/**
	 * 提交材料进行审核
	 * 
	 * @param uid
	 * @param degree
	 * @param doc_workId
	 * @param deseids
	 * @param per
	 * @param exper
	 */
	protected void verifyQualification(String uid, String degree,
			String doc_workId, String deseids, String per, String exper) {
		// Each bitmap in list becomes one FileInfo in the credFiles list and each in list1 one in
		// proFiles, with way "android" and a time-based ".jpg" name.
		List<FileInfo> flist1 = new ArrayList<FileInfo>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FileInfo ff1 = new FileInfo();
				ff1.setWay("android");
				ff1.setOld_name(String.valueOf(System.currentTimeMillis())
						+ ".jpg");
				// The bitmap is encoded to text by Image2String.Bitmap2String so it can travel
				// inside the JSON body.
				ff1.setFile(Image2String.Bitmap2String(list.get(i)));
				flist1.add(ff1);
			}
		}
		List<FileInfo> flist2 = new ArrayList<FileInfo>();
		if (list1 != null && list1.size() > 0) {
			for (int i = 0; i < list1.size(); i++) {
				FileInfo ff2 = new FileInfo();
				ff2.setWay("android");
				ff2.setOld_name(String.valueOf(System.currentTimeMillis())
						+ ".jpg");
				ff2.setFile(Image2String.Bitmap2String(list1.get(i)));
				flist2.add(ff2);
			}
		}
		// Education is the degree display text, while job title and skills are ids taken from the
		// local databases.
		QualificationInfo qinfo = new QualificationInfo();
		qinfo.setUid(uid);
		qinfo.setJob_title(doc_workId);
		qinfo.setEducation(degree);
		qinfo.setSkilled(deseids);
		qinfo.setProfile(per);
		qinfo.setPersonal_achievement(exper);
		qinfo.setCredFiles(flist1);
		qinfo.setProFiles(flist2);
		try {
			// The request is sent with an empty tag.
			JSONObject qobj = new JSONObject(new Gson().toJson(qinfo));
			MLog.e(TAG, "qobj+"+qobj.toString());
			VolleyRequest.RequestPost(this, "https://api.medapp.example/YCYL/app/doctor/verifyQualification",
					"", qobj, new VolleyInterface(this,
							VolleyInterface.listener,
							VolleyInterface.errorListener) {
						public void onMySuccess(JSONObject result) {
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG, "vqualifi++"+result.toString());
							ReturnMessage remsg = new Gson().fromJson(
									result.toString(), ReturnMessage.class);
							if ("1".equals(remsg.getStatus())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ConfirmActivity.this);
								builder.setTitle("提交成功");
								builder.setMessage("请耐心等待审核,我们将会在一到三个工作日将结果发送于您");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The screen closes only after the user confirms the
												// success dialog.
												finish();
												
											}
										});
								builder.show();
							} else {
								ToastUtils
										.show(ConfirmActivity.this, "数据提交异常");
							}
						}

						public void onMyError(VolleyError error) {
							ToastUtils.show(ConfirmActivity.this, "服务器连接异常");
							LoadingDialogUtils.dissloadingdialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the date picker at the bottom of parentView; it writes the chosen date into the given
	 * TextView.
	 */
	private void setDate(TextView tv) {
		SelectDateData std = new SelectDateData(this, tv);
		std.showAtLocation(parentView, Gravity.BOTTOM, -1,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Passes every key to the default handling, so Back behaves like the title bar back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any photo-source popup still open is dismissed so no window stays attached to the destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sn_pop != null && sn_pop.isShowing()) {
			sn_pop.dismiss();
		}
		if (wk_pop != null && wk_pop.isShowing()) {
			wk_pop.dismiss();
		}
	}

}
