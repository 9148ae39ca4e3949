/*
 * Feeds a list view of cash records, with one row per CashItem showing its trade date, time and
 * content. refreshData swaps in a new list and redraws. Rows reuse recycled views through a
 * ViewHolder stored in each view's tag. When consecutive rows share a date, only the first of them
 * shows it.
 */
package com.raldenex.raldenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.bean.CashDeReMsg.CashItem;

import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	private List<CashItem> list ;
	private LayoutInflater inflater;
	private Context context;

	public TimelineAdapter(Context context ,List<CashItem> infolist) {
		this.context = context;
		this.list = infolist;

	}

	/**
	 * Keeps the given list reference and tells the attached view to redraw. A null list would make
	 * getCount throw.
	 */
	public void refreshData(List<CashItem>infolist){
		this.list = infolist;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view is inflated and its children looked up only when none is recycled; later calls
		// read the holder back from the tag.
		if (convertView == null) {
			 convertView =  View.inflate(context, R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cash_item_date = (TextView) convertView.findViewById(R.id.cash_item_date);
			viewHolder.cash_item_time = (TextView) convertView.findViewById(R.id.cash_item_time);
			viewHolder.cash_item_con = (TextView) convertView.findViewById(R.id.cash_item_con);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Every field is set on each call, because a recycled view still shows the previous row's
		// text.
		CashItem iteminfo = list.get(position);
		viewHolder.cash_item_date.setText(iteminfo.getTradeDate());
		viewHolder.cash_item_time.setText(iteminfo.getTradeTime());
		viewHolder.cash_item_con.setText(iteminfo.getTradeContent());

		// Recycled views may carry a hidden date from an earlier row
		viewHolder.cash_item_date.setVisibility(View.VISIBLE);
		// A row whose date equals the previous row's date hides it with View.INVISIBLE, which
		// keeps its space so times stay aligned. The previous row's date must be non-null.
		if(position >= 1){
			String predate = list.get(position-1).getTradeDate();
			if(predate.equals(iteminfo.getTradeDate())){
				viewHolder.cash_item_date.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView cash_item_date;
		public TextView cash_item_time;
		public TextView cash_item_con;
	}

}
