/*
 * Sizes itself from circleRadius plus the bar width, and on each draw strokes a full rim circle
 * and, while spinning is set, a 270-degree bar. The spin is driven from onDraw itself: each frame
 * advances angle by spinSpeed times the time since the last frame and calls invalidate, so drawing
 * repeats for as long as spinning stays true. Attributes are read once in the constructor; only
 * the bar colour and radius have setters.
 */
package com.raldenex.raldenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.app.raldenex.R;

/**
 * A loading wheel: a rim circle with an arc that spins while progressIndeterminate is set.
 */
public class ProgressWheel extends View {
	private int circleRadius;
	private int barWidth;
	private int rimWidth;
	private int barColor = 0xAA000000;
	private int rimColor = 0x00FFFFFF;
	private float spinSpeed = 230f; // degrees per second
	private boolean fillRadius;
	private boolean spinning;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float angle;
	private long lastTime;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		circleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_circleRadius, (int) (28 * density));
		fillRadius = a.getBoolean(R.styleable.ProgressWheel_fillRadius, false);
		barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, (int) (4 * density));
		rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, (int) (4 * density));
		// The attribute is in turns per second and is turned into degrees; the default 0.64 gives
		// 230.4 degrees per second.
		spinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, 0.64f) * 360f;
		barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
		rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
		spinning = a.getBoolean(R.styleable.ProgressWheel_progressIndeterminate, false);
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBarColor(int color) {
		barColor = color;
		invalidate();
	}

	public void setCircleRadius(int radius) {
		circleRadius = radius;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Diameter plus one bar width leaves half a stroke on each side, since a stroke straddles
		// its path.
		int size = circleRadius * 2 + barWidth;
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// fillRadius takes the largest circle that fits, less the bar width; otherwise
		// circleRadius is capped the same way, e.g. a 100x60 content area caps it at 30 -
		// barWidth.
		float r = fillRadius ? Math.min(w, h) / 2f - barWidth : Math.min(circleRadius, Math.min(w, h) / 2f - barWidth);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		bounds.set(cx - r, cy - r, cx + r, cy + r);
		rimPaint.setColor(rimColor);
		rimPaint.setStrokeWidth(rimWidth);
		// Start 360 and sweep 360 draw the whole rim.
		canvas.drawArc(bounds, 360, 360, false, rimPaint);
		if (spinning) {
			long now = SystemClock.uptimeMillis();
			// lastTime 0 marks the first spinning frame, which only records the time so the first
			// step is not measured from uptime zero.
			if (lastTime != 0) {
				// E.g. at 230.4 degrees per second a 16 ms frame adds about 3.7 degrees; % 360
				// keeps the angle within one turn.
				angle = (angle + spinSpeed * (now - lastTime) / 1000f) % 360;
			}
			lastTime = now;
			barPaint.setColor(barColor);
			barPaint.setStrokeWidth(barWidth);
			// drawArc measures from three o'clock, so the -90 offset starts the bar at the top
			// when angle is 0.
			canvas.drawArc(bounds, angle - 90, 270, false, barPaint);
			// Asking for another draw from inside onDraw keeps the animation going without a
			// timer.
			invalidate();
		}
	}
}
