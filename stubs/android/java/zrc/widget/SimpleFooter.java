// Stand-in for the zrc pull-to-refresh list library (not served): the footer circle drawn below the rows while more rows load.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SimpleFooter {
	private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public SimpleFooter(Context context) {
		dp = context.getResources().getDisplayMetrics().density;
		circle.setColor(Color.GRAY);
		circle.setStyle(Paint.Style.STROKE);
		circle.setStrokeWidth(2 * dp);
	}

	public void setCircleColor(int color) {
		circle.setColor(color);
	}

	void draw(Canvas canvas, int width, int top, int height) {
		canvas.drawCircle(width / 2f, top + height / 2f, 10 * dp, circle);
	}
}
