/*
 * The constructor inflates the picker layout, seeds the three NumberPickers from the text already
 * in tv, and sets the popup to fill the width, take focus and close on outside touches. Each
 * picker change runs onValueChange, which recomputes the day range for the chosen year and month
 * and refreshes the preview; 确定 copies the same formatted string into tv and dismisses. The entry
 * animation starts on the inner layout while the popup is being built.
 */
package com.raldenex.raldenex;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.raldenex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup with year, month and day pickers; 确定 writes the date into tv as "yyyy-MM-dd".
 * It starts at the date already in tv, or today.
 */
public class SelectDateData extends PopupWindow implements NumberPicker.OnValueChangeListener {
	private NumberPicker year, month, day;
	private TextView select_day_tv;

	public SelectDateData(Context context, final TextView tv) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_data_time, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.bithday_layout);
		select_day_tv = (TextView) view.findViewById(R.id.select_day_tv);
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		Button submit = (Button) view.findViewById(R.id.submit);

		Calendar c = Calendar.getInstance();
		// Taken before parsing, so the year range centres on the current year even when tv holds
		// another date.
		int thisYear = c.get(Calendar.YEAR);
		try {
			// SimpleDateFormat is lenient and needs only a leading yyyy-MM-dd; text that fails to
			// parse throws and leaves c at now.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tv.getText().toString()));
		} catch (ParseException e) {
			// not a date yet: start at today
		}
		year.setMinValue(thisYear - 60);
		year.setMaxValue(thisYear + 10);
		year.setValue(c.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(c.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		// The day range follows the starting month, e.g. 28 or 29 for February.
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		year.setOnValueChangedListener(this);
		month.setOnValueChangedListener(this);
		day.setOnValueChangedListener(this);
		select_day_tv.setText(getDate());

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setText(getDate());
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Using the 1st avoids rolling into the next month; lowering the max makes NumberPicker
		// clamp the day, e.g. 31 becomes 30 on switching to April.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		select_day_tv.setText(getDate());
	}

	private String getDate() {
		// Locale.US keeps ASCII digits; zero padding turns month 3 and day 7 into 03 and 07.
		return String.format(Locale.US, "%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}
}
