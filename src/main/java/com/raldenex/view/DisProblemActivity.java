/*
 * Shows a pull-to-refresh, paged list of consultation records fetched by POST for the stored user
 * id and the city code passed in the Intent. initView wires the ZrcListView header, footer and
 * start listeners, which call refresh or loadMore; both go through getListFromNet, which either
 * replaces or appends to infolist. The shared pageId field is the zero-based page index, reset to
 * 0 on refresh and rolled back when a load-more request fails. MyAdapter reads the infolist field
 * on every call, so reassigning that field is enough for it to see new data after
 * notifyDataSetChanged. Tapping a row opens ProBlemdetailActivity with that row's order id and
 * complaint.
 */
package com.raldenex.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.DisProblemInfo;
import com.raldenex.bean.DisProblemReMsg;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

// 咨询建议
public class DisProblemActivity extends BaseOffActivity {
	private String TAG = "DisProblemActivity";
	private ZrcListView dispro_lv;
	private List<DisProblemInfo> infolist;
	private String docuid;
	private String[] s;
	private MyAdapter adapter;
	/**
	 * Zero-based page index; the request sends it plus one, so pageId 0 asks the server for page
	 * 1.
	 */
	private int pageId;
	private TextView tb_title;
	private ImageButton tb_back;
	private String city_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disproblems);
		initView();
	}

	/**
	 * The header, footer and listeners are set before showNetData starts the first refresh, so
	 * that refresh reaches the refresh listener set here.
	 */
	private void initView() {
		city_code = getIntent().getStringExtra("CITY_CODE");
		infolist = new ArrayList<DisProblemInfo>();
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		dispro_lv = (ZrcListView) findViewById(R.id.disproblem_lv);
		adapter = new MyAdapter();
		setRefreshAndLoadmore();
		showNetData();

		tb_back.setVisibility(View.VISIBLE);
		tb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void showNetData() {
		pageId = 0;
		// The adapter is bound before refresh() so that the list already shows infolist when the
		// response calls notifyDataSetChanged.
		dispro_lv.setAdapter(adapter);
		dispro_lv.refresh();
	}

	private void setRefreshAndLoadmore() {
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(getResources().getColor(R.color.bar_blue));
		header.setCircleColor(getResources().getColor(R.color.bar_blue));
		dispro_lv.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(getResources().getColor(R.color.bar_blue));
		dispro_lv.setFootable(footer);

		dispro_lv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		dispro_lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
	}

	private void refresh() {
		pageId = 0;
		getListFromNet(pageId);
	}

	/**
	 * Posts a JSON body of fixed filters plus the page number; the callback uses the captured page
	 * argument, not the pageId field, to tell a first-page reload from an append.
	 */
	private void getListFromNet(final int page) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", docuid);
		map.put("type", "2");
		map.put("disease_id", "");
		map.put("code", city_code);
		// Server pages start at 1: page 0 is sent as "1", page 2 as "3".
		map.put("page", (page + 1) + "");
		map.put("pageSize", "10");
		JSONObject obj = new JSONObject(map);
		MLog.e(TAG, "obj++" + obj.toString());
		String url = "https://api.skinclinic.example/YCYL/app/map/loadConsu";
		VolleyRequest.RequestPost(this, url, "", obj, new VolleyInterface(this,
				VolleyInterface.listener, VolleyInterface.errorListener) {
			@Override
			public void onMySuccess(JSONObject result) {
				MLog.e(TAG, "result++" + result.toString());
				Gson gson = new Gson();
				DisProblemReMsg msg = gson.fromJson(result.toString(), DisProblemReMsg.class);
				if (page == 0) {
					if ("1".equals(msg.getStatus())) {
						tb_title.setText(msg.getTitle_name());
						infolist.clear();
						// The field is replaced by the server's list, so the adapter and later
						// appends work on that list from here on.
						infolist = msg.getData();
						// keep the adapter backed by a list even when the server sends no data
						if (infolist == null) {
							infolist = new ArrayList<DisProblemInfo>();
						}
						if (infolist != null && infolist.size() != 0) {
							adapter.notifyDataSetChanged();
							dispro_lv.setRefreshSuccess("加载成功");
							// After a non-empty first page, load-more starts at once; loadMore
							// then decides from the row count whether page 2 is fetched.
							dispro_lv.startLoadMore();
						} else {
							ToastUtils.show(DisProblemActivity.this, "暂无数据");
							adapter.notifyDataSetChanged();
							dispro_lv.setRefreshSuccess("加载成功");
							// An empty first page ends load-more, so no page 2 request follows.
							dispro_lv.stopLoadMore();
						}

					} else {
						ToastUtils.show(DisProblemActivity.this, "获取数据异常");
						dispro_lv.setRefreshFail("加载失败");
					}
				} else {
					List<DisProblemInfo> list = msg.getData();
					if (list != null && list.size() != 0) {
						for (int j = 0; j < list.size(); j++) {
							// Rows the list's contains check already finds are skipped, so a page
							// overlapping earlier rows is not shown twice.
							if (!infolist.contains(list.get(j))) {
								infolist.add(list.get(j));
							}
						}
						adapter.notifyDataSetChanged();
						dispro_lv.setLoadMoreSuccess();
					} else {
						dispro_lv.stopLoadMore();
						ToastUtils.show(DisProblemActivity.this, "暂无更多数据");
					}
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				ToastUtils.show(DisProblemActivity.this, "连接服务器异常");
				if (page == 0) {
					dispro_lv.setRefreshFail("加载失败");
				} else {
					// Rolls the page index back so the next load-more asks for the same page again
					// instead of skipping it.
					pageId--;
					dispro_lv.stopLoadMore();
				}
			}
		});

	}

	private void loadMore() {
		// The check is on the total row count: 7 rows after a refresh end load-more, while any
		// total of 10 or more asks for the next page, and an empty page then ends it in the
		// callback.
		if (infolist.size() >= 10) {
			pageId++;
			getListFromNet(pageId);
		} else
			dispro_lv.stopLoadMore();
	}

	/**
	 * Adapter over the activity's infolist field; rows are recycled through ViewHolder tags.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infolist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(DisProblemActivity.this, R.layout.disproblem_item, null);
				holder = new ViewHolder();
				holder.dispro_item_loc = (TextView) convertView.findViewById(R.id.dispro_item_loc);
				holder.dispro_item_sex = (ImageView) convertView.findViewById(R.id.dispro_item_sex);
				holder.dispro_item_content = (TextView) convertView.findViewById(R.id.dispro_item_content);
				holder.dispro_item_fg = (LinearLayout) convertView.findViewById(R.id.dispro_item_fg);
				holder.dispro_item_name = (TextView) convertView.findViewById(R.id.dispro_item_name);
				holder.dispro_item_work = (TextView) convertView.findViewById(R.id.dispro_item_work);
				holder.dispro_item_rat1 = (RatingBar) convertView.findViewById(R.id.dispro_item_rat1);
				holder.dispro_item_rat2 = (RatingBar) convertView.findViewById(R.id.dispro_item_rat2);
				holder.dispro_item_dis = (TextView) convertView.findViewById(R.id.dispro_item_dis);
				holder.dispro_item_drug = (TextView) convertView.findViewById(R.id.dispro_item_drug);
				holder.dispro_item_disrl = (RelativeLayout) convertView.findViewById(R.id.dispro_item_disrl);
				holder.dispro_item_drugrl = (RelativeLayout) convertView.findViewById(R.id.dispro_item_drugrl);
				holder.dispro_item_totalll = (LinearLayout) convertView.findViewById(R.id.dispro_item_totalll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DisProblemInfo info = infolist.get(position);
			holder.dispro_item_loc.setText(info.getName());

			// Sex 0 picks one drawable and any other value the other.
			if (info.getPatient_sex() == 0) {
				holder.dispro_item_sex.setBackgroundResource(R.drawable.disproblem_sex_0);
			} else {
				holder.dispro_item_sex.setBackgroundResource(R.drawable.disproblem_sex_1);
			}

			holder.dispro_item_content.setText(info.getComplaint());

			if (!TextUtils.isEmpty(info.getDisease_name())) {
				holder.dispro_item_dis.setText(info.getDisease_name());
				holder.dispro_item_disrl.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the disease block but keeps its space; both branches set
				// visibility, so a recycled row never keeps its previous state.
				holder.dispro_item_disrl.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(info.getDrug_name())) {
				holder.dispro_item_drug.setText(info.getDrug_name());
				holder.dispro_item_drugrl.setVisibility(View.VISIBLE);
			} else {
				holder.dispro_item_drugrl.setVisibility(View.INVISIBLE);
			}

			holder.dispro_item_name.setText(info.getDoc_name());
			// Job title and order time share one line, joined by a space.
			holder.dispro_item_work.setText(info.getJob_title() + " " + info.getOrder_time());
			holder.dispro_item_rat1.setRating(info.getTechnical_level());
			holder.dispro_item_rat2.setRating(info.getService_level());
			// A new listener is set on each bind, so a recycled row opens the entry for its
			// current position, read from infolist at tap time.
			holder.dispro_item_totalll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DisProblemActivity.this, ProBlemdetailActivity.class);
					intent.putExtra("order_id", infolist.get(position).getOrderId());
					intent.putExtra("complaint", infolist.get(position).getComplaint());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView avoids findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView dispro_item_loc;
		ImageView dispro_item_sex;
		TextView dispro_item_content;
		LinearLayout dispro_item_fg;
		TextView dispro_item_name;
		TextView dispro_item_work;
		RatingBar dispro_item_rat1;
		RatingBar dispro_item_rat2;
		TextView dispro_item_dis;
		TextView dispro_item_drug;
		RelativeLayout dispro_item_disrl;
		RelativeLayout dispro_item_drugrl;
		LinearLayout dispro_item_totalll;
	}
}
