/*
 * Builds the 42 cells of a month grid once, in the constructor, and stores each as
 * "<day>.<yyyyMMdd>". getView splits that string to show the day number, compares the date part
 * with today, the clicked day and each schedule entry's work date, and sets the cell's colour,
 * background and one marker. Positions from this adapter index the same array, so
 * getDateByClickItem and the start and end helpers agree with what is drawn.
 */
package com.raldenex.db;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.bean.DoctorScheInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid for ScheActivity: 6 weeks of 7 days (Sunday first) around the month shown, which is
 * today's month moved by jumpMonth / jumpYear. Today and the clicked day are marked, and each day
 * in the schedule list gets a mark: free (iv_date_ok), busy (iv_date_no) or full (iv_date_no1).
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private List<DoctorScheInfo> list;
	/**
	 * Each entry is two parts joined by a dot; getView and the second constructor split on "\\."
	 * and read part 1, so the format must keep exactly one dot.
	 */
	private String[] dayNumber = new String[42];
	private int showYear, showMonth;
	/**
	 * dayOfWeek is the grid position of the shown month's first day (0 = Sunday column) and
	 * daysOfMonth its length; together they bound the in-month cells.
	 */
	private int dayOfWeek, daysOfMonth;
	/**
	 * Both are yyyyMMdd strings compared with part 1 of a cell; clickDay stays null unless the
	 * second constructor runs, so no cell gets the clicked highlight then.
	 */
	private String today, clickDay;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, List<DoctorScheInfo> list) {
		this.context = context;
		this.res = rs;
		this.list = list;
		Calendar c = Calendar.getInstance();
		// clear() drops the current time and other fields, so only the date set next counts.
		c.clear();
		c.set(year_c, month_c - 1, day_c);
		today = sdf.format(c.getTime());
		// Calendar is lenient by default, so a month outside 0–11 rolls the year; e.g. month_c 12
		// with jumpMonth 1 sets month 12, read back as January of year_c + jumpYear + 1.
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives columns 0–6 with Sunday first.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back to the Sunday that opens the first row; a month starting on a Wednesday
		// (dayOfWeek 3) begins the grid three days into the previous month.
		c.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		for (int i = 0; i < dayNumber.length; i++) {
			dayNumber[i] = c.get(Calendar.DAY_OF_MONTH) + "." + sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * As above, with the day scheduleDay of the shown month marked as clicked.
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, String scheduleDay, List<DoctorScheInfo> list) {
		this(context, rs, jumpMonth, jumpYear, year_c, month_c, day_c, list);
		// scheduleDay must be a plain number or parseInt throws NumberFormatException; day d sits
		// at position dayOfWeek + d - 1, e.g. day 1 of a month starting Wednesday is position 3.
		int day = Integer.parseInt(scheduleDay);
		clickDay = dayNumber[dayOfWeek + day - 1].split("\\.")[1];
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		TextView tvtext = (TextView) convertView.findViewById(R.id.tvtext);
		ImageView iv_ok = (ImageView) convertView.findViewById(R.id.iv_date_ok);
		ImageView iv_no = (ImageView) convertView.findViewById(R.id.iv_date_no);
		ImageView iv_no1 = (ImageView) convertView.findViewById(R.id.iv_date_no1);
		String[] day = dayNumber[position].split("\\.");
		// Only the daysOfMonth cells from dayOfWeek onward belong to the shown month; the leading
		// and trailing days of neighbouring months are drawn light gray.
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		tvtext.setText(day[0]);
		tvtext.setTextColor(inMonth ? res.getColor(R.color.sch_title) : Color.LTGRAY);
		// Rows are recycled, so the background and all three markers are reset on every call
		// before being set again.
		convertView.setBackgroundResource(0);
		// The clicked highlight applies only to in-month cells and wins over the today highlight
		// when both fall on the same date.
		if (inMonth && day[1].equals(clickDay)) {
			convertView.setBackgroundResource(R.drawable.sche_sel);
			tvtext.setTextColor(Color.WHITE);
		} else if (day[1].equals(today)) {
			convertView.setBackgroundResource(R.drawable.sche_cur);
		}
		iv_ok.setVisibility(View.GONE);
		iv_no.setVisibility(View.GONE);
		iv_no1.setVisibility(View.GONE);
		// Every entry with a matching date is applied and markers are only turned on, so two
		// entries for one date can show two markers; isFull "1" beats isFree "0", and any other
		// values show the free mark.
		if (list != null) {
			for (DoctorScheInfo info : list) {
				if (day[1].equals(info.getWorkDate())) {
					if ("1".equals(info.getIsFull())) {
						iv_no1.setVisibility(View.VISIBLE);
					} else if ("0".equals(info.getIsFree())) {
						iv_no.setVisibility(View.VISIBLE);
					} else {
						iv_ok.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return convertView;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/**
	 * Position of the month's first day, plus 7.
	 */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/**
	 * Position of the month's last day, plus 7.
	 */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	/**
	 * "<day>.<yyyyMMdd>" of the cell.
	 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}
}
