/*
 * Edits one certificate's pictures: images on record are fetched from the server into an in-memory
 * bitmap list, more come from the camera or the album screen, each grid cell can delete its
 * picture, and save uploads every bitmap as encoded text inside a QualificationInfo. The grid
 * adapter and save() both read that list, which addPic() caps at TOTALNUMBERS. The protected
 * layout ids, texts and the paths()/setFiles() hooks let a subclass reuse the screen for another
 * certificate type.
 */
package com.raldenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.CredFiles;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.FileInfo;
import com.raldenex.bean.QualificationInfo;
import com.raldenex.bean.ReturnMessage;
import com.raldenex.configure.MyApplication;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.SharedPreferencesUtils;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.raldenex.Image2String;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资格证书：显示档案中的图片，拍照或从相册添加（最多4张），删除，保存
 */
public class EditSnActivity extends BaseOffActivity implements View.OnClickListener {
	private String TAG = "EditSnActivity";
	/**
	 * Cap on pictures per certificate; addPic() drops extras and onClick() refuses to open the
	 * picker at the cap.
	 */
	public static final int TOTALNUMBERS = 4;
	/**
	 * Request code that lets onActivityResult tell the camera's answer apart.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	/**
	 * Protected and non-final so a subclass's instance initializer can replace them before
	 * onCreate reads them.
	 */
	protected int layout = R.layout.editsninfo, addId = R.id.docconfirm_sn_ib, gvId = R.id.docconfirm_sn_gv;
	protected String title = "编辑资格证书", name = "资格证书";
	/**
	 * Bitmaps in grid order; a cell's position is its index here, and save() uploads them in this
	 * order.
	 */
	private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
	private GridAdapter adapter;
	private PopupWindows pop;
	private String docuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		ImageButton tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		ImageButton tb_save = (ImageButton) findViewById(R.id.titlebar_finish);
		((TextView) findViewById(R.id.titlebar_title_tv)).setText(title);
		tb_save.setVisibility(View.VISIBLE);
		tb_save.setBackgroundResource(R.drawable.save);
		tb_back.setOnClickListener(this);
		tb_save.setOnClickListener(this);
		findViewById(addId).setOnClickListener(this);
		adapter = new GridAdapter();
		((GridView) findViewById(gvId)).setAdapter(adapter);
		// getSimpleName gives the subclass's own name, so the stored value tells the two editor
		// screens apart.
		SharedPreferencesUtils.putString(this, "whichActivity", getClass().getSimpleName());
		// onResume adds every path left in Bimp.drr, and it runs right after onCreate, so stale
		// picks from an earlier screen are cleared first.
		Bimp.drr.clear();
		showSaved(DoctorInfoDB.getInstance(this).getDoctorInfoBase());
	}

	// 档案中已有的图片
	protected List<String> paths(DoctorInfoBase info) {
		// Gives an empty list when there is no record or no files, so showSaved() then loads
		// nothing.
		List<String> paths = new ArrayList<String>();
		if (info != null && info.getCredFiles() != null) {
			for (CredFiles f : info.getCredFiles()) {
				paths.add(f.getPath());
			}
		}
		return paths;
	}

	/**
	 * Hook choosing which field of the upload carries the pictures; a subclass sends them
	 * elsewhere.
	 */
	protected void setFiles(QualificationInfo qinfo, List<FileInfo> files) {
		qinfo.setCredFiles(files);
	}

	private void showSaved(DoctorInfoBase info) {
		// Uses the app's shared request queue and bitmap cache, so pictures seen before may come
		// straight from memory.
		ImageLoader loader = new ImageLoader(MyApplication.getRequestQueue(), MyApplication.getBitmapCache());
		for (String path : paths(info)) {
			// Each stored path is relative to the server base; the loads run asynchronously, so
			// pictures are added in arrival order, not record order.
			loader.get("http://api.clinic.example/YCYL/" + path, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley first calls back at once with a null bitmap when the image is not
					// cached, then again once loaded; only a real bitmap is added.
					if (response.getBitmap() != null) {
						addPic(response.getBitmap());
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.show(EditSnActivity.this, "图片加载失败");
				}
			});
		}
	}

	/**
	 * Beyond TOTALNUMBERS a bitmap is dropped without notice; the grid is refreshed either way.
	 */
	private void addPic(Bitmap bm) {
		if (list.size() < TOTALNUMBERS) {
			list.add(bm);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从相册选回的图片
		for (String path : Bimp.drr) {
			try {
				addPic(Bimp.revitionImageSize(path));
			} catch (IOException e) {
				// A path that cannot be read is skipped and the rest still load.
				e.printStackTrace();
			}
		}
		// Cleared so the next resume does not add the same pictures again.
		Bimp.drr.clear();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_back_ib) {
			finish();
		} else if (v.getId() == R.id.titlebar_finish) {
			save();
		} else if (list.size() >= TOTALNUMBERS) {
			ToastUtils.show(this, "最多只能选择4张图片");
		} else {
			// 相册(TestPicActivity)按 sn_rests 限制可选张数
			SharedPreferencesUtils.putInt(this, "sn_rests", TOTALNUMBERS - list.size());
			// The popup shows itself in its constructor; the field is kept so onDestroy can
			// dismiss it.
			pop = new PopupWindows(this, v);
		}
	}

	private void save() {
		// Nothing is sent without at least one picture; the toast names the certificate through
		// name.
		if (list.size() == 0) {
			ToastUtils.show(this, "请上传" + name);
			return;
		}
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (Bitmap bm : list) {
			FileInfo ff = new FileInfo();
			ff.setWay("android");
			ff.setOld_name(String.valueOf(System.currentTimeMillis()) + ".jpg");
			// Every bitmap is re-encoded, including those first loaded from the server, so a save
			// sends the full current set.
			ff.setFile(Image2String.Bitmap2String(bm));
			files.add(ff);
		}
		QualificationInfo qinfo = new QualificationInfo();
		qinfo.setUid(docuid);
		setFiles(qinfo, files);
		LoadingDialogUtils.showLoadingdialog(this);
		try {
			// Gson turns the bean into JSON text, which is parsed again because the POST helper
			// takes a JSONObject.
			JSONObject qobj = new JSONObject(new Gson().toJson(qinfo));
			VolleyRequest.RequestPost(this, "http://api.clinic.example/YCYL/app/doctor/verifyQualification", "", qobj,
					new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorListener) {
						@Override
						public void onMySuccess(JSONObject result) {
							// Both callbacks close the loading dialog opened before the request.
							LoadingDialogUtils.dissloadingdialog();
							MLog.e(TAG, "vqualifi++" + result.toString());
							ReturnMessage msg = new Gson().fromJson(result.toString(), ReturnMessage.class);
							// Only status "1" counts as saved; the constant on the left also
							// handles a null status.
							if ("1".equals(msg.getStatus())) {
								ToastUtils.show(EditSnActivity.this, "保存成功");
								finish();
							} else {
								ToastUtils.show(EditSnActivity.this, "数据保存异常");
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							LoadingDialogUtils.dissloadingdialog();
							ToastUtils.show(EditSnActivity.this, "服务器连接异常");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void photo() {
		// With no output URI the camera returns only a small thumbnail, in the "data" extra read
		// below.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or a result without extras adds nothing.
		if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			addPic((Bitmap) data.getExtras().get("data"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing when its activity is destroyed would leak its window.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Reads list directly, so it must be notified after every change to list.
	 */
	class GridAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when the grid offers no view to recycle.
				convertView = getLayoutInflater().inflate(R.layout.myrecord_sn_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.item_grida_image)).setImageBitmap(list.get(position));
			// The listener is set again on every bind so a recycled cell deletes its current
			// position, not the one it first showed.
			convertView.findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Later pictures move down one index and the refresh rebinds them.
					list.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Bottom sheet offering camera, album or cancel; each choice closes the popup.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// An empty background drawable lets outside touches and the back key dismiss the popup
			// on older Android versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown at the bottom of the window holding parent as soon as it is built.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The album's picks come back through Bimp.drr and are read in onResume.
					startActivity(new Intent(EditSnActivity.this, TestPicActivity.class));
					dismiss();
				}
			});
			view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
