// Stand-in for the zrc pull-to-refresh list library (not served): the header drawn above the rows, a circle while refreshing, then the result text.
package zrc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SimpleHeader {
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public SimpleHeader(Context context) {
		dp = context.getResources().getDisplayMetrics().density;
		text.setColor(Color.GRAY);
		text.setTextSize(15 * dp);
		text.setTextAlign(Paint.Align.CENTER);
		circle.setColor(Color.GRAY);
		circle.setStyle(Paint.Style.STROKE);
		circle.setStrokeWidth(2 * dp);
	}

	public void setTextColor(int color) {
		text.setColor(color);
	}

	public void setCircleColor(int color) {
		circle.setColor(color);
	}

	void draw(Canvas canvas, int width, int top, int height, String msg) {
		if (msg.isEmpty()) canvas.drawCircle(width / 2f, top + height / 2f, 10 * dp, circle);
		else canvas.drawText(msg, width / 2f, top + height / 2f + text.getTextSize() / 3, text);
	}
}
