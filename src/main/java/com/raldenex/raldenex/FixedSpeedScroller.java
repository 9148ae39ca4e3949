/*
 * Overrides both startScroll forms to use mDuration instead of the requested time, so each page
 * change of the ViewPager it is installed in takes the same time.
 */
package com.raldenex.raldenex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller whose scrolls all take the same time; setDuration installs it in a ViewPager.
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setDuration(ViewPager viewPager, int duration) {
		mDuration = duration;
		try {
			// Installs this scroller into ViewPager's private mScroller field by reflection; if
			// that fails the trace is printed and the pager keeps its own scroller, though
			// mDuration has already changed.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
