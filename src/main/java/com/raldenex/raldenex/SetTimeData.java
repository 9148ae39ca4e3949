/*
 * Shows a popup anchored to the bottom of a given view, with two looping wheels for choosing an
 * hour (00–23) and a minute (00–59), and writes the choice into a TextView as "HH:mm". The
 * constructor stores the context and the anchor view. setTime rebuilds the label arrays with
 * initData, inflates the layout, wires the wheels and the two buttons, and then shows the popup.
 * The context must be an Activity, because setTime casts it to get a layout inflater.
 */
package com.raldenex.raldenex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.raldenex.R;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class SetTimeData {
	private android.view.View mView;
	private Context mContext;

	public SetTimeData(Context context, android.view.View view) {
		this.mContext = context;
		this.mView = view;
	}

	private String[] hours;
	private String[] mins;

	public void setTime(final TextView tv) {
		// Must run first: both adapters and the confirm listener read hours and mins.
		initData();
		final PopupWindow pop_sel = new PopupWindow(mContext);
		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.settimedata, null);
		LinearLayout stdll = (LinearLayout) view
				.findViewById(R.id.std_ll);
		final WheelView std_hour = (WheelView) view
				.findViewById(R.id.std_hour);
		final WheelView std_min = (WheelView) view
		.findViewById(R.id.std_min);
		std_hour.setVisibleItems(3);
		std_hour.setAdapter(new ArrayWheelAdapter<String>(hours));
		std_hour.setCyclic(true);

		std_min.setVisibleItems(3);
		std_min.setAdapter(new ArrayWheelAdapter<String>(mins));
		std_min.setCyclic(true);

		Button std_sure = (Button) view
				.findViewById(R.id.std_sure);
		Button std_cancel = (Button) view
				.findViewById(R.id.std_cancel);

		std_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pop_sel.dismiss();
					}
				});

		std_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel indices map straight into the same arrays the adapters show, e.g. hour
				// index 9 and minute index 5 give "09:05".
				tv.setText(hours[std_hour.getCurrentItem()]+":"
				+mins[std_min.getCurrentItem()]);

				pop_sel.dismiss();
			}
		});

		pop_sel.setWidth(LayoutParams.MATCH_PARENT);
		pop_sel.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets a touch
		// outside the popup or the back key dismiss it.
		pop_sel.setBackgroundDrawable(new BitmapDrawable());
		pop_sel.setFocusable(true);
		pop_sel.setOutsideTouchable(true);
		pop_sel.setContentView(view);
		Animation myAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.activity_translate_in);
		// The slide-in animation runs on the inner layout, not on the popup window.
		stdll.startAnimation(myAnimation);
		pop_sel.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	private void initData() {
		hours = new String[24];
		for(int i = 0; i <24 ;i++){
			// Values below 10 get a leading zero so every label has two digits, e.g. 7 becomes
			// "07" and 12 stays "12".
			if(i<10){
				hours[i] = "0" +i;
			}else {
				hours[i] =i +"";
			}
		}
		mins = new String[60];
		for(int i = 0; i <60; i++){
			if(i<10){
				mins[i] = "0" +i;
			}else {
				mins[i] =i +"";
			}
		}
	}
}
