// Stand-in for the zrc pull-to-refresh list library (not served): the concrete list used in layouts.
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ZrcListView extends ZrcAbsListView {
	public ZrcListView(Context context) {
		super(context);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
