/*
 * Lets the user search disease names on a server, tick results in a list, add a typed name by hand
 * when a search finds nothing, and send the picks back to the caller. Search text goes to
 * getdeaseList, which posts the name, replaces deslist with the reply's data and clears the
 * per-row check state. Ticking a row or tapping the add-by-hand row appends to fglist and keeps
 * idlist plus dgsStringlist or dgscustomlist in step. addFgView then rebuilds the chip group from
 * fglist, and tapping a chip removes that name from the same lists. The finish button returns the
 * lists as result extras, while back returns empty ones.
 */
package com.raldenex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DeseaByNameReturnMsg;
import com.raldenex.bean.DeseaseInfo;
import com.raldenex.raldenex.FlowRadioGroup;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiagnosiActivity extends BaseOffActivity implements
		OnClickListener, OnEditorActionListener {

	private String TAG = "DiagnosiActivity";
	private TextView tb_tv;
	private ImageButton tb_ib;
	private ImageButton tb_ib2;
	private ListView dgs_lv;
	private FlowRadioGroup dgs_fg;
	/**
	 * Rows of the current search, replaced by the whole reply list on each successful search; the
	 * adapter reads it by position.
	 */
	private ArrayList<DeseaseInfo> deslist;
	/**
	 * Names picked from the result list; names typed by hand go to dgscustomlist instead, so each
	 * chosen name sits in exactly one of the two.
	 */
	private ArrayList<String> dgsStringlist;
	private ArrayList<String> dgscustomlist;
	/**
	 * Every chosen name in the order added; idlist holds the matching id at the same index, or ""
	 * for a hand-added name.
	 */
	private ArrayList<String> fglist;
	private ArrayList<String> idlist;
	private LinearLayout dgs_ll;
	private ScrollView dgs_scroll;
	private DgsAdapter dgsadapter;
	/**
	 * Row position to checked state, keyed by index in deslist, so it loses meaning whenever
	 * deslist is replaced.
	 */
	private Map<Integer, Boolean> map;
	private EditText dgs_sea_et;
	private ImageView dgs_arrow;
	private LinearLayout dgs_none_ll;
	private TextView dgs_none_tv;
	/**
	 * Trimmed search text captured only when a search returns no rows; the add-by-hand row uses
	 * it.
	 */
	private String dgs_name;
	private ImageView dgs_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis);
		initView();
	}

	private void initView() {
		deslist = new ArrayList<DeseaseInfo>();
		fglist = new ArrayList<String>();
		idlist = new ArrayList<String>();
		dgsStringlist = new ArrayList<String>();
		dgscustomlist = new ArrayList<String>();
		tb_tv = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_ib = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_ib2 = (ImageButton) findViewById(R.id.titlebar_finish);
		tb_tv.setText("医生意见");
		tb_ib2.setBackgroundResource(R.drawable.finish);
		tb_ib.setVisibility(View.VISIBLE);
		tb_ib2.setVisibility(View.VISIBLE);
		dgs_lv = (ListView) findViewById(R.id.dgs_lv);
		dgs_fg = (FlowRadioGroup) findViewById(R.id.dgs_fg);
		dgs_ll = (LinearLayout) findViewById(R.id.dgs_ll);
		dgs_scroll = (ScrollView) findViewById(R.id.dgs_scrol);
		dgs_sea_et = (EditText) findViewById(R.id.dgs_search_et);
		dgs_arrow = (ImageView) findViewById(R.id.dgs_arrow);
		dgs_none_ll = (LinearLayout) findViewById(R.id.dgs_none_ll);
		dgs_none_tv = (TextView) findViewById(R.id.dgs_none_tv);
		dgs_search = (ImageView) findViewById(R.id.dgs_search);
		map = new HashMap<Integer, Boolean>();
		dgsadapter = new DgsAdapter();
		dgs_lv.setAdapter(dgsadapter);
		dgs_sea_et.setOnEditorActionListener(this);
		tb_ib.setOnClickListener(this);
		tb_ib2.setOnClickListener(this);
		dgs_none_ll.setOnClickListener(this);
		dgs_search.setOnClickListener(this);
		// An empty name is sent as the first search when the screen opens.
		getdeaseList("");
	}

	/**
	 * Rebuilds every chip from fglist, so callers run it after any change to that list.
	 */
	private void addFgView() {
		dgs_fg.removeAllViews();
		for (int i = 0; i < fglist.size(); i++) {
			View v = View.inflate(this, R.layout.diagnins_bt, null);
			final TextView dgs_bt_tv = (TextView) v.findViewById(R.id.dgs_bt_tv);
			RelativeLayout dgs_bt_rl = (RelativeLayout) v
					.findViewById(R.id.dgs_bt_rl);

			dgs_bt_tv.setText(fglist.get(i));
			dgs_bt_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecks each result row with this name, which makes it clickable again in
					// getView.
					for (int j = 0; j < deslist.size(); j++) {
						if (dgs_bt_tv.getText().toString()
								.equals(deslist.get(j).getName())) {
							map.put(j, false);
						}
					}
					if (dgscustomlist.contains(dgs_bt_tv.getText().toString())) {
						dgscustomlist.remove(dgs_bt_tv.getText().toString());
					} else {
						dgsStringlist.remove(dgs_bt_tv.getText().toString());
					}
					MLog.e(TAG, fglist.indexOf(dgs_bt_tv.getText().toString())
							+ "");
					MLog.e(TAG, idlist.size() + "");
					// idlist must be trimmed before fglist because the index comes from fglist;
					// for example fglist [A,B] and idlist [1,2], tapping B gives index 1, leaving
					// [1] and [A].
					idlist.remove(fglist.indexOf(dgs_bt_tv.getText().toString()));
					fglist.remove(fglist.indexOf(dgs_bt_tv.getText().toString()));
					dgsadapter.notifyDataSetChanged();
					addFgView();
				}
			});

			dgs_fg.addView(v);

		}
	}

	/**
	 * The loading dialog shown here is dismissed in both the success and the error callback.
	 */
	private void getdeaseList(String name) {
		LoadingDialogUtils.showLoadingdialog(this);
		String rcp_tag = "dgs_search";
		Map<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("name", name);
		JSONObject obj = new JSONObject(jsonmap);

		VolleyRequest.RequestPost(
				this,
				"http://api.clinic.example/YCYL/app/disease/selectDiseaseByName",
				rcp_tag, obj, new VolleyInterface(this,
						VolleyInterface.listener, VolleyInterface.errorListener) {

					@Override
					public void onMySuccess(JSONObject result) {

						LoadingDialogUtils.dissloadingdialog();
						MLog.e(TAG, result.toString());
						DeseaByNameReturnMsg msg = new Gson().fromJson(
								result.toString(), DeseaByNameReturnMsg.class);
						// Only status "1" updates the list; any other status shows a toast and
						// keeps the previous rows.
						if ("1".equals(msg.getStatus())) {
							deslist.clear();
							deslist = msg.getData();
							// The check marks belong to the old rows' positions.
							map.clear();
							if (deslist.size() != 0) {
								dgs_arrow.setVisibility(View.VISIBLE);
								dgs_none_ll.setVisibility(View.GONE);
							} else {
								dgs_arrow.setVisibility(View.VISIBLE);
								// The name comes from the edit text at reply time, not from the
								// name argument that was sent.
								dgs_name = dgs_sea_et.getText().toString()
										.trim();
								dgs_none_ll.setVisibility(View.VISIBLE);
								dgs_none_tv.setText("搜索不到“" + dgs_name + "”，是否需要手动添加?");
							}
							MLog.e(TAG, deslist.toString());
							dgsadapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(DiagnosiActivity.this, "服务器获取数据异常");
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						LoadingDialogUtils.dissloadingdialog();
						ToastUtils.show(DiagnosiActivity.this, "连接服务器异常");

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel: null lists and empty strings tell the caller nothing was chosen; result code 0
		// is the same as on finish.
		case R.id.titlebar_back_ib:
			Intent bacInte = new Intent();
			bacInte.putStringArrayListExtra("dgsdata", null);
			bacInte.putStringArrayListExtra("idlist", null);
			bacInte.putExtra("dgsString", "");
			bacInte.putExtra("dgsCus", "");
			setResult(0, bacInte);
			finish();
			break;
		case R.id.titlebar_finish:
			StringBuffer stringdgs = new StringBuffer();
			StringBuffer stringdgscus = new StringBuffer();
			// Each name is followed by a comma, so [A,B] gives "A,B," and an empty list gives "".
			for (int i = 0; i < dgsStringlist.size(); i++) {
				stringdgs.append(dgsStringlist.get(i) + ",");
			}
			for (int i = 0; i < dgscustomlist.size(); i++) {
				stringdgscus.append(dgscustomlist.get(i) + ",");// 自定义部分
			}
			Intent finIntent = new Intent();
			finIntent.putStringArrayListExtra("dgsdata", fglist);
			finIntent.putStringArrayListExtra("idlist", idlist);
			finIntent.putExtra("dgsString", stringdgs.toString());
			finIntent.putExtra("dgsCus", stringdgscus.toString());
			setResult(0, finIntent);
			finish();
			break;
		// Hides the keyboard, then searches with the trimmed text, which may be empty.
		case R.id.dgs_search:
			((InputMethodManager) dgs_sea_et.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String s = dgs_sea_et.getText().toString().trim();
			MLog.e(TAG, s.toString());
			getdeaseList(s.toString());
			break;
		case R.id.dgs_none_ll:
			// dgs_name stays null until a search returns no rows, and TextUtils.isEmpty treats
			// null as empty.
			if (TextUtils.isEmpty(dgs_name)) {
				ToastUtils.show(DiagnosiActivity.this, "请输入有效的名称");
			} else {
				// The duplicate check is against fglist, so it also catches a name already picked
				// from the list.
				if (!fglist.contains(dgs_name)) {
					fglist.add(dgs_name);
					idlist.add("");
					dgscustomlist.add(dgs_name);
				} else {
					ToastUtils.show(DiagnosiActivity.this, "请不要重复添加");
				}
				// The chips are rebuilt even when the add is refused as a duplicate.
				addFgView();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same empty result as the title-bar back button and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent bacInte = new Intent();
			bacInte.putStringArrayListExtra("dgsdata", null);
			bacInte.putStringArrayListExtra("idlist", null);
			bacInte.putExtra("dgsString", "");
			bacInte.putExtra("dgsCus", "");
			setResult(0, bacInte);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows one row per deslist entry; getItem and getItemId are not used for lookups, and rows
	 * take their data straight from deslist.
	 */
	class DgsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deslist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(DiagnosiActivity.this,
						R.layout.diagnis_item, null);
			}

			TextView dgs_item_tv = (TextView) convertView
					.findViewById(R.id.dgs_item_tv);
			final RadioButton dgs_item_rb = (RadioButton) convertView
					.findViewById(R.id.dgs_item_rb);
			dgs_item_tv.setText(deslist.get(position).getName());
			// A recycled convertView may carry the check from another row, so the state is reset
			// before applying this position's entry.
			dgs_item_rb.setChecked(false);
			for (Integer key : map.keySet()) {
				if (key == position) {
					dgs_item_rb.setChecked(map.get(position));
				}
			}
			// A checked row cannot be clicked, so it can only be unchecked by tapping its chip.
			if (dgs_item_rb.isChecked())
				dgs_item_rb.setClickable(false);
			else
				dgs_item_rb.setClickable(true);
			// 将按钮中的状态实时存入map中

			map.put(position, dgs_item_rb.isChecked());

			dgs_item_rb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time this runs, the click has already set the button checked; the new
					// state is stored first.
					map.put(position, dgs_item_rb.isChecked());

					if (dgs_item_rb.isChecked()) {// 如果选中了这个button
						// A name already chosen only raises a toast, and the lists stay unchanged.
						if (!fglist.contains(deslist.get(position).getName())) {
							fglist.add(deslist.get(position).getName());
							idlist.add(deslist.get(position).getId());
							dgsStringlist.add(deslist.get(position).getName());
						} else {
							ToastUtils.show(DiagnosiActivity.this, "请不要重复添加");
						}
						MLog.e(TAG, fglist.toString());
					}
					addFgView();
					dgsadapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action does the same as the search icon, but reads the text from
		// the view that fired it; returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) dgs_sea_et.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String s = v.getText().toString().trim();
			MLog.e(TAG, s.toString());
			getdeaseList(s.toString());
			return true;
		}
		return false;
	}

}
