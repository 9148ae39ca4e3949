/*
 * Drives the doctor app's main screen under Robolectric against ClinicServer, whose shared state
 * tests edit before starting a screen so that the screen's first request sees the change. Tests
 * usually mark the session logged in, start MainActivity on a chosen tab, then click views, step
 * the looper and assert on texts, visibility, toasts and the next started activity. The helpers
 * here build the tabbed start intent, step the drawer's slide, and reach a list's last row to
 * trigger its next page. The map tests follow the home page's JavaScript bridge into the city
 * consultation list and from there into one consultation's detail.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.AcademicActivity;
import com.raldenex.view.BoxFragment;
import com.raldenex.view.DisProblemActivity;
import com.raldenex.view.DtreplyActivity;
import com.raldenex.view.LoginActivity;
import com.raldenex.view.MainActivity;
import com.raldenex.view.MyMsgActivity;
import com.raldenex.view.MySettingActivity;
import com.raldenex.view.MyWalletActivity;
import com.raldenex.view.NewsActivity;
import com.raldenex.view.PatientDetailActivity;
import com.raldenex.view.ProBlemdetailActivity;
import com.raldenex.view.ScheActivity;
import com.raldenex.view.VideoListActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

/** Main screen, its drawer and tabs, the home page, the map's city consultations and the patients tab. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Logs in before starting because a start with an empty doctor id is sent to LoginActivity, as
	 * intentPicksTabAndNoDoctorGoesToLogin shows. CURRENTITEM picks the first page: 0 gives the
	 * home page and 1 the patients tab, going by the titles asserted below.
	 */
	private static MainActivity main(int tab) {
		loggedIn();
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.CURRENTITEM, tab));
	}

	/** Lets the drawer slide: Robolectric draws no frames, so its settling is stepped here. */
	private static void settle(DrawerLayout drawer) {
		// Thirty rounds of idle(20) give the slide about 600 ms. computeScroll after each round
		// moves the drawer toward its open or closed edge.
		for (int i = 0; i < 30; i++) {
			idle(20);
			drawer.computeScroll();
		}
	}

	/** Scrolls the list to its last row, which starts the load-more. */
	private static void scrollToEnd(ListView lv) {
		// In a 10-row list this selects index 9. The short idle lets the scroll, and any request
		// it starts, run before callers wait for a new count.
		lv.setSelection(lv.getCount() - 1);
		idle(50);
	}

	@Test
	public void mainScreenTabsDrawerAndMessages() {
		// Set before the activity starts so the unread dot is already visible on the first layout.
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isHaveNewMsg", true);
		MainActivity a = main(0);
		assertTrue(text(a, R.id.titlebar_title_tv).endsWith("医生"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.me_msg_point).getVisibility());
		// The name line fills in only after the profile answer arrives, so it is polled. The
		// hospital line comes from the same answer and is then read directly.
		waitFor(() -> text(a, R.id.me_name).equals("王明 主治医师"));
		assertEquals("市第一人民医院 皮肤科 ", text(a, R.id.me_hos));

		click(a, R.id.main_mypatient);
		assertEquals("我的病人", text(a, R.id.titlebar_title_tv));
		// On the patients tab the title bar's right button is hidden. On the home tab that button
		// opens messages.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.titlebar_finish).getVisibility());
		((ViewPager) a.findViewById(R.id.main_view_pager)).setCurrentItem(2);
		// The pager is paged directly rather than through its radio button, so this checks that a
		// page change alone retitles the bar and checks the matching button.
		assertEquals("百宝箱", text(a, R.id.titlebar_title_tv));
		assertTrue(((RadioButton) a.findViewById(R.id.main_box)).isChecked());
		// The box fragment has a view only after the pager has built its page, so the looper runs
		// before the fragments are scanned.
		idle(100);
		assertTrue(a.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof BoxFragment && f.getView() != null));

		click(a, R.id.main_home);
		// Back on home, the title bar's right button starts the message screen.
		click(a, R.id.titlebar_finish);
		assertEquals(MyMsgActivity.class.getName(), next(a));
		DrawerLayout drawer = a.findViewById(R.id.id_drawerlayout2);
		// The title bar's back button opens the left menu rather than closing the screen.
		click(a, R.id.titlebar_back_ib);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.me_leftmenu)));
		// The settings row both closes the drawer and starts the settings screen, so the drawer
		// has to settle again before the closed check.
		click(a, R.id.me_setting_rl);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(a.findViewById(R.id.me_leftmenu)));
		assertEquals(MySettingActivity.class.getName(), next(a));
	}

	@Test
	public void intentPicksTabAndNoDoctorGoesToLogin() {
		assertEquals("我的病人", text(main(1), R.id.titlebar_title_tv));
		// An empty doctor id counts as logged out. A plain start then goes to LoginActivity and
		// finishes the main screen.
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "doctoruid", "");
		MainActivity a = start(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backTwiceSendsTheExitBroadcast() {
		MainActivity a = main(0);
		// The same ACTION_DOWN event is sent twice. The first press is consumed and only shows the
		// exit hint toast.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After 100 ms the screen is still open, so one press alone never finishes it. The second
		// press is polled because finishing need not happen inside the call.
		idle(100);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor(a::isFinishing);
	}

	@Test
	public void bannerTurnsWithDotsAndNoticeLineShows() {
		loggedIn();
		// Built through a controller rather than start so the test can later pause, stop and
		// destroy the same activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		LinearLayout dots = a.findViewById(R.id.home_vp_point);
		ViewPager vp = a.findViewById(R.id.home_viewpager);
		// Three dots mean three banners were shown. The notice line must carry the doctor-side
		// notice and leave out the patient-side one.
		waitFor(() -> dots.getChildCount() == 3 && text(a, R.id.home_news_tv).contains("医生端新版上线"));
		assertFalse(text(a, R.id.home_news_tv).contains("患者端"));
		assertTrue(a.findViewById(R.id.home_news_tv).isSelected());
		int first = vp.getCurrentItem();
		assertTrue(dots.getChildAt(0).isEnabled());
		// 3000 ms of idle turns the banner one page, for example from item n to n+1, and moves the
		// enabled dot from index 0 to index 1.
		idle(3000);
		assertEquals(first + 1, vp.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		// Once the activity is destroyed, the banner must stop turning: 6000 ms, twice the span
		// that turned it one page, leave the page unchanged.
		c.pause().stop().destroy();
		int left = vp.getCurrentItem();
		idle(6000);
		assertEquals(left, vp.getCurrentItem());
	}

	@Test
	public void bannerFailureShowsItsToast() {
		// With the banners entry removed the banner request fails, and the only visible sign is
		// the toast.
		ClinicServer.state().remove("banners");
		main(0);
		waitFor(() -> ShadowToast.showedToast("获取轮播图片失败"));
	}

	@Test
	public void mapPlusShowsDiseasesAndPickCallsThePage() {
		JsonArray consults = ClinicServer.state().getAsJsonArray("mapConsults");
		// Adds 100 copies of the first consultation under disease 5 before the screen loads, so
		// that disease's count passes 99.
		for (int i = 0; i < 100; i++) {
			JsonObject c = consults.get(0).getAsJsonObject().deepCopy();
			c.addProperty("diseaseId", "5");
			consults.add(c);
		}
		MainActivity a = main(0);
		WebView wb = a.findViewById(R.id.home_wb);
		assertEquals("http://wx.clinic.example/YLWX/html/map.htm", shadowOf(wb).getLastLoadedUrl());
		click(a, R.id.home_plus);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout items = pop.getContentView().findViewById(R.id.home_pop_item_ll);
		// Five diseases are listed. A count is padded by width: a two-digit count gets one space
		// on each side, a one-digit count gets two, and any count over 99 is shown as 99+.
		assertEquals(5, items.getChildCount());
		assertEquals("痤疮", text(items.getChildAt(0), R.id.home_pop_lin_tv));
		assertEquals(" 12 ", text(items.getChildAt(0), R.id.home_pop_lin_num));
		assertEquals("  3  ", text(items.getChildAt(2), R.id.home_pop_lin_num));
		assertEquals("99+", text(items.getChildAt(4), R.id.home_pop_lin_num));
		// Picking the second row's button closes the popup and calls the page's getInfo through a
		// javascript: URL.
		items.getChildAt(1).findViewById(R.id.home_pop_lin_ib).performClick();
		assertFalse(pop.isShowing());
		assertEquals("javascript: getInfo('10001','2','2')", shadowOf(wb).getLastLoadedUrl());
	}

	@Test
	public void mapCityOpensItsConsultationsPagedAndTheirDetail() throws Exception {
		MainActivity a = main(0);
		// The map page's bridge is registered as jsObj. Its getcityCode is invoked by reflection
		// with a city code, as the page's script would call it.
		Object js = shadowOf((WebView) a.findViewById(R.id.home_wb)).getJavascriptInterface("jsObj");
		Method m = js.getClass().getMethod("getcityCode", String.class);
		// setAccessible lets the invoke through even if the bridge class itself is not public.
		m.setAccessible(true);
		m.invoke(js, "330100");
		// The started intent is only recorded, so the test takes it and starts DisProblemActivity
		// itself.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(DisProblemActivity.class.getName(), in.getComponent().getClassName());
		DisProblemActivity d = start(DisProblemActivity.class, in);
		ListView lv = d.findViewById(R.id.disproblem_lv);
		// Pages hold 10 rows: the first load gives 10 and the second 20. The third adds the last 3
		// for 23 in all, and one more scroll only shows the no-more-data toast.
		waitFor(() -> lv.getCount() == 10);
		assertEquals("杭州市咨询建议", text(d, R.id.titlebar_title_tv));
		assertTrue(ClinicServer.secure("map/loadConsu"));
		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 20);
		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 23);
		scrollToEnd(lv);
		waitForToast("暂无更多数据");

		// A null convertView makes the adapter build a fresh row, so its text and click can be
		// used without a layout pass.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("脸上和额头反复长痘", text(row, R.id.dispro_item_content));
		row.performClick();
		Intent detail = shadowOf(d).getNextStartedActivity();
		// Clicking row 0 hands that consultation's order id to the detail screen.
		assertEquals("m1", detail.getStringExtra("order_id"));
		ProBlemdetailActivity p = start(ProBlemdetailActivity.class, detail);
		waitFor(() -> text(p, R.id.pro_detail_name).equals("王明"));
		assertEquals("患者男,18岁", text(p, R.id.pro_detail_discri));
		assertEquals("市第一人民医院", text(p, R.id.pro_detail_hos));
		assertEquals("痤疮", text(p, R.id.pro_detail_dis));
	}

	@Test
	public void cityConsultationsEmptyAndFailed() {
		loggedIn();
		// A city that exists but has no consultations gives the empty-data toast, while the title
		// is still built from the city name.
		JsonObject city = new JsonObject();
		city.addProperty("code", "440100");
		city.addProperty("name", "广州市");
		ClinicServer.state().getAsJsonArray("cities").add(city);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DisProblemActivity.class);
		DisProblemActivity d = start(DisProblemActivity.class, in.putExtra("CITY_CODE", "440100"));
		waitForToast("暂无数据");
		assertEquals("广州市咨询建议", text(d, R.id.titlebar_title_tv));
		// The same Intent is reused and putExtra replaces CITY_CODE each time. An unknown code
		// gives the error toast.
		start(DisProblemActivity.class, in.putExtra("CITY_CODE", "999999"));
		waitForToast("获取数据异常");
		ListView lv = start(DisProblemActivity.class, in.putExtra("CITY_CODE", "330100")).findViewById(R.id.disproblem_lv);
		waitFor(() -> lv.getCount() == 10);
		loadMoreFails(lv, "map/loadConsu");
	}

	@Test
	public void homeShortcutsOpenTheirScreens() {
		MainActivity a = main(0);
		// Parallel arrays: the shortcut at index i must open the screen at index i.
		int[] ids = { R.id.home_wallet, R.id.home_sch, R.id.home_con, R.id.home_news };
		Class<?>[] to = { MyWalletActivity.class, ScheActivity.class, AcademicActivity.class, NewsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(to[i].getName(), next(a));
		}
	}

	@Test
	public void patientsTabPagesSwitchesSearchesAndOpensOrders() {
		MainActivity a = main(1);
		ListView lv = a.findViewById(R.id.mypatient_lv);
		// The unanswered tab's first page holds 10 patients.
		waitFor(() -> lv.getCount() == 10);
		View video = lv.getAdapter().getView(0, null, lv);
		assertEquals("患者 : 黄丽,女", text(video, R.id.mypt_info_name));
		assertEquals("时间 : 2025-12-13", text(video, R.id.mypt_workdate));
		// The time text is matched with its nine leading spaces.
		assertEquals("         13:00-13:30", text(video, R.id.mypt_worktime));
		// On row 0, the reply button opens the video list. Clicking row 2 itself opens the reply
		// screen with that row's order id and patient name.
		video.findViewById(R.id.mypt_dtreply).performClick();
		assertEquals(VideoListActivity.class.getName(), next(a));
		lv.getAdapter().getView(2, null, lv).performClick();
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(DtreplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("o11", reply.getStringExtra("orderId"));
		assertEquals("陈静", reply.getStringExtra("name"));

		// There are 13 unanswered patients, so the list loads 10, then 3, and a further scroll
		// only toasts.
		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 13);
		scrollToEnd(lv);
		waitForToast("暂无更多数据");

		// The answered tab holds 4 rows, fewer than a page. Toasts are reset first so the check
		// below proves that reaching the end neither loads more nor toasts.
		click(a, R.id.mypt_deled_rl);
		waitFor(() -> lv.getCount() == 4);
		ShadowToast.reset();
		scrollToEnd(lv);
		idle(500);
		assertEquals(4, lv.getCount());
		assertEquals(0, ShadowToast.shownToastCount());
		lv.getAdapter().getView(0, null, lv).performClick();
		assertEquals(PatientDetailActivity.class.getName(), next(a));

		// Switching back to the unanswered tab reloads its first 10 rows.
		click(a, R.id.mypt_todel_rl);
		waitFor(() -> lv.getCount() == 10);
		EditText et = a.findViewById(R.id.mypt_et);
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et);
		et.setText("王");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A one-character search matches 2 patients. A name with no match empties the list and
		// shows the no-patient toast.
		waitFor(() -> lv.getCount() == 2);
		et.setText("没有这个人");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("暂无病人信息");
		assertEquals(0, lv.getCount());
	}

	@Test
	public void patientsFailedAnswer() {
		loggedIn();
		// An unknown doctor id makes the patients request fail with the server error toast. The
		// test then logs in again before the paging check.
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "doctoruid", "99999");
		start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.CURRENTITEM, 1));
		waitFor(() -> ShadowToast.showedToast("服务器异常"));

		loggedIn();
		ListView lv = main(1).findViewById(R.id.mypatient_lv);
		waitFor(() -> lv.getCount() == 10);
		assertTrue(ClinicServer.secure("doctor/mySick"));
		loadMoreFails(lv, "doctor/mySick");
	}
}
