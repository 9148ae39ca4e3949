/*
 * start() runs a ValueAnimator from 0 to the stored number over duration and writes each frame
 * through show, which prints an int-cast value or two decimals according to which withNumber was
 * called last. When the run ends the exact target is written, running is cleared and then the
 * EndListener is told. A start call while a run is active is ignored.
 */
package com.raldenex.raldenex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A TextView that counts up from 0 to the number given by withNumber when start() is called;
 * a float shows two decimals.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {
	private float number;
	private boolean isInt;
	private long duration = 1500;
	private boolean running;
	private EndListener mEndListener;
	private final DecimalFormat fnum = new DecimalFormat("##0.00");

	public interface EndListener {
		void onEndFinish();
	}

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
		isInt = true;
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
		isInt = false;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}

	@Override
	public void start() {
		if (running) {
			return;
		}
		running = true;
		// number is read here for the animation range, but onAnimationEnd reads it again, so
		// changing it mid-run alters only the final value.
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				show((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				show(number);
				running = false;
				if (mEndListener != null) {
					mEndListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	private void show(float value) {
		// The cast truncates, e.g. 12.7 shows as 12; the pattern ##0.00 shows 3.5 as 3.50 and 0.5
		// as 0.50.
		setText(isInt ? String.valueOf((int) value) : fnum.format(value));
	}
}
