/*
 * Builds the home screen: it sizes a banner pager to a third of the screen width, loads a map page
 * into a WebView with a JavaScript bridge, and fills a scrolling ticker and the banner from two
 * POST requests. The banner adapter reports a near-endless page count and maps each position onto
 * the image list by modulo. A Handler advances the pager every three seconds until its callbacks
 * are cleared in onDestroyView. Tapping the plus button fetches a list, then shows it in a popup.
 * Tapping an item there calls a JavaScript function in the map page through callHtml.
 */
package com.raldenex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.google.gson.Gson;
import com.raldenex.bean.AdviseReMsg;
import com.raldenex.bean.HomeDisReMsg;
import com.raldenex.bean.ScrollPicInfo;
import com.raldenex.bean.ScrollPicReMsg;
import com.raldenex.raldenex.FixedSpeedScroller;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private String TAG = "HomeFragment";
	private Context mContext;
	private LinearLayout home_wallet,home_sch, home_con, home_news, home_ll, home_vp_point;
	private TextView home_news_tv;
	private ImageButton home_plus;
	private ProgressBar home_pb;
	private RelativeLayout home_vp_rl;
	private ViewPager homevp;
	private WebView home_wb;
	/**
	 * Display density, used by the page-facing setHeight method to turn the WebView's pixel height
	 * into dp.
	 */
	private float densty;
	/**
	 * Screen width in pixels; the banner area is made width1 wide and width1 / 3 high.
	 */
	private int width1;
	/**
	 * Created lazily in showViewPager; it drives the banner auto-scroll loop.
	 */
	private MyInTimeHandler ithandler;
	private List<ScrollPicInfo> infolist;
	private List<HomeDisReMsg.HomeDisInfo> dislist;
	/**
	 * Non-null while a popup exists; onClick opens a new one only when this is null, and the
	 * popup's dismiss listener clears it again.
	 */
	private PopupWindows pop;
	/**
	 * Holds the raw pager position, not a dot index; it is reduced modulo the list size when a dot
	 * is looked up.
	 */
	private int previouspointposition;
	private String docuid;
	private FixedSpeedScroller scroller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View homeView = inflater.inflate(R.layout.home, null);
		initView(homeView);
		return homeView;
	}

	private void initView(View homeView) {
		// Read before any request, because showPopData sends it as user_id and the popup items
		// pass it to the page.
		docuid = SharedPreferencesUtils.getString(mContext, "doctoruid");
		infolist = new ArrayList<ScrollPicInfo>();
		dislist = new ArrayList<HomeDisReMsg.HomeDisInfo>();
		homevp = (ViewPager) homeView.findViewById(R.id.home_viewpager);
		home_wallet = (LinearLayout) homeView.findViewById(R.id.home_wallet);
		home_sch = (LinearLayout) homeView.findViewById(R.id.home_sch);
		home_con = (LinearLayout) homeView.findViewById(R.id.home_con);
		home_news = (LinearLayout) homeView.findViewById(R.id.home_news);
		home_ll = (LinearLayout) homeView.findViewById(R.id.home_ll);
		home_news_tv = (TextView) homeView.findViewById(R.id.home_news_tv);
		// A TextView only runs a marquee while selected, so this lets the ticker scroll if its
		// layout uses marquee ellipsizing.
		home_news_tv.setSelected(true);
		home_wb = (WebView) homeView.findViewById(R.id.home_wb);
		home_vp_point = (LinearLayout) homeView.findViewById(R.id.home_vp_point);
		home_vp_rl = (RelativeLayout) homeView.findViewById(R.id.home_vp_rl);
		home_plus = (ImageButton) homeView.findViewById(R.id.home_plus);
		home_pb = (ProgressBar) homeView.findViewById(R.id.home_pb);
		// Must run after home_vp_rl has been found, since it replaces that layout's size.
		setWidth();
		// The web page load and both requests finish asynchronously, so their callbacks can arrive
		// in any order after this method returns.
		showMapData();
		getScrollPic();
		getAdvise();
		addlistener();
	}

	//获取上方广播内容
	private void getAdvise() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("type", 2);
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(mContext, "http://api.clinic.example/YCYL/app/banner/advertising", "", obj,
				new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "advise==" + result.toString());
						AdviseReMsg msg = new Gson().fromJson(result.toString(), AdviseReMsg.class);
						// Only status "1" updates the ticker; any other status leaves the existing
						// text and shows nothing.
						if ("1".equals(msg.getStatus())) {
							List<AdviseReMsg.AdviseInfo> list = msg.getData();
							if (list != null) {
								// Pads both ends with spaces and follows every item with a long
								// run of spaces. Items "A" and "B" become nine spaces, A, the gap,
								// B, the gap, then nine spaces.
								StringBuffer sb = new StringBuffer();
                                sb.append("         ");
								for (int i = 0; i < list.size(); i++) {
									sb.append(list.get(i).getContent()+"                                 ");
								}
                                sb.append("         ");
								home_news_tv.setText(sb.toString());
							}
						}
					}

					// Failures are ignored, so the ticker keeps whatever text the layout gave it.
					public void onMyError(VolleyError error) {
						
					}
				});
	}

	private void setWidth() {
		// 获取窗体宽度
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		width1 = metric.widthPixels;
		densty = metric.density;
		// On a 1080-pixel-wide screen the banner becomes 1080 by 360 pixels.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width1, width1 / 3);
		layout.width = width1;
		layout.height = width1 / 3;
		home_vp_rl.setLayoutParams(layout);
	}

	// 获取图集
	private void getScrollPic() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("type", 2);
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(mContext, "http://api.clinic.example/YCYL/app/banner/select", "", obj,
				new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "result++" + result.toString());
						ScrollPicReMsg msg = new Gson().fromJson(result.toString(), ScrollPicReMsg.class);
						if ("1".equals(msg.getStatus())) {
							infolist = msg.getData();
							// A null or empty list returns early, so no pager, no dots and no
							// auto-scroll are set up.
							if (infolist == null || infolist.size() == 0)return;
							showViewPager();
						} else {
							ToastUtils.show(mContext, "获取轮播图片失败");
						}
					}

					public void onMyError(VolleyError error) {
						ToastUtils.show(mContext, "连接服务器异常");
					}
				});
	}

	private void showViewPager() {
		scroller = new FixedSpeedScroller(mContext);
		// Gives the pager's custom scroller a duration of 2000, which sets how long each page
		// change animates.
		scroller.setDuration(homevp, 2000);
		
		// Keeps two pages on each side of the current one attached, so nearby banner images are
		// not rebuilt while swiping.
		homevp.setOffscreenPageLimit(2);
		homevp.setAdapter(new viewAdapter());
		homevp.setOnPageChangeListener(this);
		// Clears old dots so a repeated call does not stack a second row.
		home_vp_point.removeAllViews();
		for (int i = 0; i < infolist.size(); i++) {
			ImageView iv = new ImageView(mContext);
			iv.setBackgroundResource(R.drawable.home_vp_point_bg);
			iv.setEnabled(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Puts a 20-pixel gap before every dot except the first.
			if (i != 0)params.leftMargin = 20;
			iv.setLayoutParams(params);
			home_vp_point.addView(iv);
		}
		// A new adapter starts the pager at position 0, so the first dot is enabled to match.
		previouspointposition = 0;
		home_vp_point.getChildAt(previouspointposition).setEnabled(true);
		if (infolist.size() != 0) {
			MLog.e(TAG, "home1ci");
			if (ithandler == null) ithandler = new MyInTimeHandler();
			// Drops any pending step first, so calling this again does not run two loops at once.
			ithandler.removeCallbacksAndMessages(null);
			ithandler.postDelayed(new AutoScrollRunnable(), 3*1000L);
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so swiping forward never reaches an end. Each position maps
	 * to an image by modulo: with 3 images, position 7 shows image 1.
	 */
	class viewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Called when a page leaves the offscreen window; the view added in instantiateItem is
			// removed again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page creation issues a new image request, even for an image already shown at
			// another position.
			VolleyRequest.RequestDiaplayImg("http://api.clinic.example/YCYL/" + infolist.get(position % infolist.size()).getImg_path(), iv, 0, 0);
			container.addView(iv);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showMapData() {
		home_wb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again if it was hidden, then
				// updates the value.
				if (newProgress == 100) {
					home_pb.setVisibility(View.GONE);
				} else {
					if (View.GONE == home_pb.getVisibility()) {
						home_pb.setVisibility(View.VISIBLE);
					}
					home_pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		home_wb.setWebViewClient(new WebViewClient());
		WebSettings webSettings = home_wb.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持javascript
		webSettings.setDefaultTextEncodingName("utf-8");// 设置网页字符集

		// Skips the cache, so the map page is fetched fresh on each load.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes the object's JavascriptInterface methods to the page as window.jsObj.
		home_wb.addJavascriptInterface(getHtmlObject(), "jsObj");
		home_wb.loadUrl("http://wx.clinic.example/YLWX/html/map.htm");
	}

	private void addlistener() {
		home_wallet.setOnClickListener(this);
		home_sch.setOnClickListener(this);
		home_con.setOnClickListener(this);
		home_news.setOnClickListener(this);
		home_ll.setOnClickListener(this);
		home_plus.setOnClickListener(this);
		home_wb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes true to MainActivity.cancelScroll for every touch event except ACTION_UP,
				// which passes false. Returning false lets the WebView still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MainActivity.cancelScroll(false);
				} else {
					MainActivity.cancelScroll(true);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_wallet:
			IntentUtils.startActivity((Activity) mContext, MyWalletActivity.class);
			break;
		case R.id.home_sch:
			IntentUtils.startActivity((Activity) mContext, ScheActivity.class);
			break;
		case R.id.home_con:
			IntentUtils.startActivity((Activity) mContext, AcademicActivity.class);
			break;
		case R.id.home_news:
			IntentUtils.startActivity((Activity) mContext, NewsActivity.class);
			break;
		case R.id.home_plus:
			// While a popup is showing, further taps on the plus button do nothing.
			if (pop == null) showPopData();
			break;
		default:
			break;
		}
	}

	private void showPopData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", docuid);
		map.put("type", "2");
		JSONObject obj = new JSONObject(map);
		VolleyRequest.RequestPost(mContext, "http://api.clinic.example/YCYL/app/map/initButtonInfo", "", obj,
				new VolleyInterface(mContext, VolleyInterface.listener, VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, "result----" + result.toString());
						HomeDisReMsg msg = new Gson().fromJson(result.toString(), HomeDisReMsg.class);
						if ("1".equals(msg.getStatus())) {
							// Replaces the list, which the PopupWindows constructor then reads to
							// build one row per entry.
							dislist = msg.getData();
							showPopupWindow();
						} else {
							ToastUtils.show(mContext, "读取数据错误");
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(mContext, "连接服务器异常");
					}
				});
	}

	protected void showPopupWindow() {
		pop = new PopupWindows(mContext, home_plus);
	}

	/**
	 * Its constructor does all the work: it builds a row for each dislist entry, dims the window,
	 * swaps the plus icon to a cancel icon and shows itself below the given view.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.home_pupwindow_item, null);
			LinearLayout home_item_totalll = (LinearLayout) view.findViewById(R.id.home_pop_item_totalll);
			LinearLayout home_item_disll = (LinearLayout) view.findViewById(R.id.home_pop_item_ll);
			home_item_disll.removeAllViews();
			for (int i = 0; i < dislist.size(); i++) {
				View disview = View.inflate(mContext, R.layout.home_pup_lin_item, null);
				ImageButton homepoplin_ib = (ImageButton) disview.findViewById(R.id.home_pop_lin_ib);
				TextView homepoplin_tv = (TextView) disview.findViewById(R.id.home_pop_lin_tv);
				TextView homepoplin_num = (TextView) disview.findViewById(R.id.home_pop_lin_num);
				VolleyRequest.RequestDiaplayImgWithHight("http://api.clinic.example/YCYL/" + dislist.get(i).getIcon(), homepoplin_ib, 0, 0, 171, 170);
				homepoplin_tv.setText(dislist.get(i).getName());
				// Pads the badge so small numbers take a similar width: 7 becomes "  7  ", 42
				// becomes " 42 ", and 150 becomes "99+". A non-numeric value throws
				// NumberFormatException.
				int num = Integer.parseInt(dislist.get(i).getNum());
				String num1;
				if (num < 10) {
					num1 = "  " + num + "  ";
				} else if (num < 100) {
					num1 = " " + num + " ";
				} else {
					num1 = "99+";
				}
				homepoplin_num.setText(num1);
				// The loop index is copied into a final local so the click listener can use it.
				final int position = i;
				homepoplin_ib.setFocusable(true);
				homepoplin_ib.setClickable(true);
				homepoplin_ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the doctor id, type "2" and the item's id to the page, then
						// dismisses, which runs the dismiss listener.
						callHtml(docuid, "2", dislist.get(position).getId());
						MLog.e(TAG, "点击事件" + docuid + dislist.get(position).getId());
						dismiss();
					}
				});

				home_item_disll.addView(disview);
			}
			home_item_totalll.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.sliding_down));
			// Dims the whole activity window to 60% while the popup is open.
			backgroundAlpha(0.6f);
			home_plus.setBackgroundResource(R.drawable.home_cancel);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Gives the popup a background, which PopupWindow needs to react to back presses and
			// outside touches on older platform versions.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the dimming and the icon swap. Clearing pop lets the next tap on the
					// plus button fetch and open a new popup.
					backgroundAlpha(1f);
					home_plus.setBackgroundResource(R.drawable.home_plus);
					pop = null;
				}
			});
			// Anchors the popup just below the plus button.
			showAsDropDown(parent);
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the activity's whole window; the plus button's own alpha is then
		// set back to full.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().setAttributes(lp);
		home_plus.setAlpha(1f);
	}

	/**
	 * Created on the main thread, so it pages on that thread. Each message advances the pager by
	 * one and posts another runnable three seconds later, so the loop keeps going until its
	 * callbacks are cleared.
	 */
	class MyInTimeHandler extends Handler {
		@SuppressLint("HandlerLeak") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			homevp.setCurrentItem(homevp.getCurrentItem() + 1);
			ithandler.postDelayed(new AutoScrollRunnable(), 3*1000L);
		}
	}

	class AutoScrollRunnable implements Runnable {
		@Override
		public void run() {
			// Sends an empty message to the handler, which does the actual page change and
			// re-posting.
			ithandler.obtainMessage().sendToTarget();
		}
	}

	@Override
	public void onDestroyView() {
		// A null token removes both the pending runnable and any queued message, which breaks the
		// loop.
		super.onDestroyView();
		// 停止轮播，重建视图时 getScrollPic 会重新开始
		if (ithandler != null) ithandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Maps raw positions onto dot indexes: with 4 images, moving from position 5 to 6 disables
		// dot 1 and enables dot 2.
		home_vp_point.getChildAt(previouspointposition%infolist.size()).setEnabled(false);
		home_vp_point.getChildAt(position%infolist.size()).setEnabled(true);
		previouspointposition = position;
	}

	public Object getHtmlObject() {
		// An anonymous object whose JavascriptInterface methods are the only ones the page can
		// call.
		Object insertObj = new Object() {
			private Intent intent;

			@JavascriptInterface
			public int setHeight() {
				MLog.e(TAG, "===========啦啦啦啦啦");
				// Returns the WebView height in dp: 900 pixels at density 3.0 gives 300.
				return (int) (home_wb.getHeight() / densty);
			};

			@JavascriptInterface
			public void getcityCode(String code) {
				MLog.e(code + "========================");
				// Opens DisProblemActivity with the code the page passes, under the CITY_CODE
				// extra.
				intent = new Intent(mContext, DisProblemActivity.class);
				intent.putExtra("CITY_CODE", code);
				mContext.startActivity(intent);
			};
		};
		return insertObj;
	}

	public void callHtml(String userID, String type, String diseaseID) {
		// Builds a javascript: URL that calls the page's getInfo with the three values as
		// single-quoted string arguments.
		home_wb.loadUrl("javascript: getInfo(" + "'" + escapeJs(userID) + "'" + "," + "'"
				+ escapeJs(type) + "'" + "," + "'" + escapeJs(diseaseID) + "'" + ")");
	}

	// 转义后放入单引号括起的JS字符串
	private static String escapeJs(String value) {
		// String.valueOf turns null into "null". Backslashes are doubled before quotes are
		// escaped, so the added backslashes are not doubled again: it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
}
