// Stand-in for the kankan wheel picker library (not served): a WheelView picking through the framework NumberPicker.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {
	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// A NumberPicker always shows three rows, the count the callers ask for.
	public void setVisibleItems(int count) {
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		String[] labels = adapter.labels();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, labels.length - 1));
		setDisplayedValues(labels.length == 0 ? null : labels);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
