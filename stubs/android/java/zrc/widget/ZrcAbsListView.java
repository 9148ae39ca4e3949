// Stand-in for the zrc pull-to-refresh list library (not served): a ListView whose header shows the refresh state and whose load-more fires when the last row shows.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Refresh begins in this stub only when refresh() is called, and no pull gesture is handled. This
 * is unlike the zrc library, where dragging the list down past its header starts a refresh.
 */
public abstract class ZrcAbsListView extends ListView {
	public interface OnStartListener {
		void onStart();
	}

	private SimpleHeader header;
	private SimpleFooter footer;
	private OnStartListener refreshListener, loadMoreListener;
	private String headerText;
	private boolean refreshing, loadArmed, loading;
	private final Runnable check = this::checkLoadMore;
	private final Runnable hideHeader = () -> showHeader(null);
	private final int padTop = getPaddingTop(), padBottom = getPaddingBottom();

	public ZrcAbsListView(Context context) {
		super(context);
	}

	public ZrcAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadable(SimpleHeader header) {
		this.header = header;
	}

	public void setFootable(SimpleFooter footer) {
		this.footer = footer;
	}

	public void setOnRefreshStartListener(OnStartListener l) {
		refreshListener = l;
	}

	public void setOnLoadMoreStartListener(OnStartListener l) {
		loadMoreListener = l;
	}

	public void refresh() {
		refreshing = true;
		removeCallbacks(hideHeader);
		showHeader("");
		if (refreshListener != null) refreshListener.onStart();
	}

	public void setRefreshSuccess(String text) {
		endRefresh(text);
	}

	public void setRefreshFail(String text) {
		endRefresh(text);
	}

	private void endRefresh(String text) {
		refreshing = false;
		showHeader(text == null ? "" : text);
		removeCallbacks(hideHeader);
		postDelayed(hideHeader, 800);
	}

	public void startLoadMore() {
		loadArmed = true;
		loading = false;
		post(check);
	}

	public void stopLoadMore() {
		loadArmed = loading = false;
		showFooter();
	}

	public void setLoadMoreSuccess() {
		loadArmed = true;
		loading = false;
		showFooter();
		post(check);
	}

	// Runs after every layout and scroll of the list.
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (loadArmed && !loading) post(check);
	}

	private void checkLoadMore() {
		if (!loadArmed || loading || refreshing || loadMoreListener == null || getCount() == 0
				|| getLastVisiblePosition() < getCount() - 1) return;
		loading = true;
		showFooter();
		loadMoreListener.onStart();
	}

	private int band() {
		return (int) (48 * getResources().getDisplayMetrics().density);
	}

	private void showHeader(String text) {
		headerText = header == null ? null : text;
		setPadding(getPaddingLeft(), padTop + (headerText == null ? 0 : band()), getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	private void showFooter() {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padBottom + (footer != null && loading ? band() : 0));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerText != null) header.draw(canvas, getWidth(), padTop, band(), headerText);
		if (footer != null && loading) footer.draw(canvas, getWidth(), getHeight() - getPaddingBottom(), band());
	}
}
