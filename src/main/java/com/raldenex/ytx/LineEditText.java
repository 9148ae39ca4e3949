/*
 * Draws a line along the bottom edge of an EditText, after its normal content. The line is blue
 * when the view is built from code, and uses the home_textcolor resource color when it is inflated
 * with attributes.
 */
package com.raldenex.ytx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.app.raldenex.R;

@SuppressLint("ResourceAsColor")
public class LineEditText extends EditText {
	private Paint mPaint = new Paint();

	public LineEditText(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLUE);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(context.getResources().getColor(R.color.home_textcolor));
	}

	protected void onDraw(Canvas canvas) {
		// The line is drawn after super.onDraw so it sits above the text. Its y of height - 1 is
		// the last pixel row, for example row 47 of a 48px view.
		super.onDraw(canvas);
		// 画底部的线
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
				this.getHeight() - 1, mPaint);
	}
}
