/*
 * Exercises the schedule screen, the add-slot form and the order list against ClinicServer, whose
 * schedule.days array holds one entry per workDate in yyyyMMdd form with its slots and each slot's
 * bookings. schedule() logs in, starts ScheActivity and waits until today's list shows a known
 * patient, so the schedule tests begin on a loaded day view. rows() reads one text view from every
 * row of the list the day and week views share, and the calendar checks locate a date's cell from
 * the adapter's start position. Several tests change the server state directly and then refresh,
 * or check the stored JSON after using the screen.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldenex.db.CalendarAdapter;
import com.raldenex.view.MyOrderActivity;
import com.raldenex.view.ScheActivity;
import com.raldenex.view.VideoPreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

public class ScheduleTest extends AppTestBase {

	/**
	 * Today in the same yyyyMMdd form the server uses for workDate, computed once when the class
	 * loads.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/** The texts of the given view in each row of the day or week list. */
	private static List<String> rows(Activity a, int id) {
		// Each child of sch_ll is one row; every row must contain the given view, or the cast and
		// read fail.
		LinearLayout ll = a.findViewById(R.id.sch_ll);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ll.getChildCount(); i++)
			l.add(((TextView) ll.getChildAt(i).findViewById(id)).getText().toString());
		return l;
	}

	private static ScheActivity schedule() {
		loggedIn();
		ScheActivity a = start(ScheActivity.class);
		// 李娜 is booked today, so her row appearing means today's schedule has loaded.
		waitFor(() -> rows(a, R.id.sch_add_item_name).contains("李娜 ,女 ,27岁"));
		return a;
	}

	private static void expectToast(Runnable action, String text) {
		// Clearing the recorded toasts first makes the wait match a toast raised by this action,
		// not an earlier one with the same text.
		ShadowToast.reset();
		action.run();
		waitForToast(text);
	}

	private static JsonObject day(String workDate) {
		// Returns the live JSON object, so changes made through it alter the server state; null
		// when no day has that date.
		for (JsonElement e : ClinicServer.state().getAsJsonObject("schedule").getAsJsonArray("days"))
			if (workDate.equals(e.getAsJsonObject().get("workDate").getAsString())) return e.getAsJsonObject();
		return null;
	}

	private static boolean marked(CalendarAdapter cal, GridView grid, int position) {
		// A cell counts as marked when any of its three status icons is visible; cells are
		// inflated fresh from the adapter.
		View cell = cal.getView(position, null, grid);
		for (int id : new int[] { R.id.iv_date_ok, R.id.iv_date_no, R.id.iv_date_no1 })
			if (cell.findViewById(id).getVisibility() == View.VISIBLE) return true;
		return false;
	}

	@Test
	public void monthShowsScheduledDaysAndTurns() {
		ScheActivity a = schedule();
		GridView grid = a.findViewById(R.id.gridview);
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1; the title ends with a tab character.
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月\t", text(a, R.id.tv_month));
		CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
		// getStartPositon minus 7 is taken as the grid index of the month's first day, so day d
		// sits at first + d - 1.
		int first = cal.getStartPositon() - 7;
		View today = cal.getView(first + c.get(Calendar.DAY_OF_MONTH) - 1, null, grid);
		assertEquals(View.VISIBLE, today.findViewById(R.id.iv_date_ok).getVisibility());
		// The cell right after the month's last day has no mark, so marks end with the month.
		assertFalse(marked(cal, grid, first + c.getActualMaximum(Calendar.DAY_OF_MONTH)));

		click(a, R.id.btn_next_month);
		c.add(Calendar.MONTH, 1);
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月\t", text(a, R.id.tv_month));
		// The substring from index 6 of a workDate is the two-digit day, parsed so 05 gives 5;
		// when several days match, the last one wins.
		String month = new SimpleDateFormat("yyyyMM").format(c.getTime());
		int day = 0;
		for (JsonElement e : ClinicServer.state().getAsJsonObject("schedule").getAsJsonArray("days")) {
			String w = e.getAsJsonObject().get("workDate").getAsString();
			if (w.startsWith(month)) day = Integer.parseInt(w.substring(6));
		}
		assertTrue(day > 0);
		// The adapter present right after the click is kept so the wait can require a replaced
		// adapter, one built after the next month's schedule arrived.
		CalendarAdapter empty = (CalendarAdapter) grid.getAdapter();
		int pos = empty.getStartPositon() - 7 + day - 1;
		waitFor(() -> grid.getAdapter() != empty && marked((CalendarAdapter) grid.getAdapter(), grid, pos));

		click(a, R.id.btn_prev_month);
		c.add(Calendar.MONTH, -1);
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月\t", text(a, R.id.tv_month));
	}

	@Test
	public void daySlotsShowPatientsAndAnotherDayLoadsOnTap() {
		ScheActivity a = schedule();
		// The first slot is unbooked and shows a delete button, while the second is booked and
		// hides it.
		assertEquals("08:00--09:00", rows(a, R.id.sch_add_item_time).get(0));
		assertEquals("暂时没有病人预约", rows(a, R.id.sch_add_item_name).get(0));
		assertTrue(rows(a, R.id.sch_add_item_name).contains("张伟 ,男 ,34岁"));
		LinearLayout ll = a.findViewById(R.id.sch_ll);
		assertEquals(View.VISIBLE, ll.getChildAt(0).findViewById(R.id.sch_add_del).getVisibility());
		assertEquals(View.GONE, ll.getChildAt(1).findViewById(R.id.sch_add_del).getVisibility());

		// Tomorrow (黄强) when it is in this month, else yesterday (杨磊).
		Calendar c = Calendar.getInstance();
		// d is +1 for tomorrow unless today is the month's last day, when tomorrow would fall
		// outside this grid, so -1 picks yesterday.
		int d = c.get(Calendar.DAY_OF_MONTH) < c.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : -1;
		GridView grid = a.findViewById(R.id.gridview);
		CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
		grid.performItemClick(null, cal.getStartPositon() - 7 + c.get(Calendar.DAY_OF_MONTH) - 1 + d, 0);
		String name = d == 1 ? "黄强 ,男 ,38岁" : "杨磊 ,男 ,52岁";
		// The list then holds exactly one row, that day's single patient.
		waitFor(() -> rows(a, R.id.sch_add_item_name).equals(List.of(name)));
	}

	@Test
	public void unbookedSlotIsDeleted() {
		ScheActivity a = schedule();
		int before = rows(a, R.id.sch_add_item_name).size();
		LinearLayout ll = a.findViewById(R.id.sch_ll);
		expectToast(() -> ll.getChildAt(0).findViewById(R.id.sch_add_del).performClick(), "删除成功");
		assertEquals(before - 1, rows(a, R.id.sch_add_item_name).size());
		assertFalse(rows(a, R.id.sch_add_item_time).contains("08:00--09:00"));
		// The server removes the slot too, leaving three slots for today.
		assertEquals(3, day(TODAY).getAsJsonArray("slots").size());
	}

	@Test
	public void slotBookedMeanwhileIsNotDeletedAndRefreshShowsIt() {
		ScheActivity a = schedule();
		// A booking is added straight into the server state after the screen loaded, so the screen
		// still offers delete while the server refuses; patientSex 0 is shown as 男.
		JsonObject p = new JsonObject();
		p.addProperty("patientName", "郑凯");
		p.addProperty("patientSex", "0");
		p.addProperty("patientAge", "40");
		day(TODAY).getAsJsonArray("slots").get(0).getAsJsonObject().getAsJsonArray("bookings").add(p);
		LinearLayout ll = a.findViewById(R.id.sch_ll);
		expectToast(() -> ll.getChildAt(0).findViewById(R.id.sch_add_del).performClick(),
				"删除失败该时段已有病人预约，不能删除");
		click(a, R.id.titlebar_refresh);
		// Refresh reloads the day, and the slot's row now shows the new patient.
		waitFor(() -> rows(a, R.id.sch_add_item_name).get(0).equals("郑凯 ,男 ,40岁"));
	}

	@Test
	public void weekShowsBookingCounts() {
		ScheActivity a = schedule();
		click(a, R.id.sch_week);
		// The week view shows counts instead of names: 已约满 with the count when full, 已约 with a
		// count, and 暂无预约 when no one is booked.
		waitFor(() -> rows(a, R.id.sch_add_item_name).contains("已约满(2人)"));
		List<String> names = rows(a, R.id.sch_add_item_name);
		assertTrue(names.contains("暂无预约"));
		assertTrue(names.contains("已约1人"));
		// The date column shows today's month and day as MM-dd, cut from TODAY.
		assertTrue(rows(a, R.id.sch_add_item_date).contains(TODAY.substring(4, 6) + "-" + TODAY.substring(6)));
	}

	private static void pickTime(Activity a, int id, int hour, int min) {
		click(a, id);
		// The hour and minute wheels of the time popup are set directly and then confirmed.
		View v = popup().getContentView();
		((kankan.wheel.widget.WheelView) v.findViewById(R.id.std_hour)).setValue(hour);
		((kankan.wheel.widget.WheelView) v.findViewById(R.id.std_min)).setValue(min);
		v.findViewById(R.id.std_sure).performClick();
	}

	private static void enterCount(Activity a, String count) {
		click(a, R.id.videopre_peo);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(count);
		// The dialog's view is its EditText; the count is typed there and accepted with the
		// positive button.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addSlotChecksItsInputsAndRepeatsWeekly() {
		ScheActivity s = schedule();
		click(s, R.id.titlebar_finish);
		// The add button only records the intent; the form is then started separately to drive it.
		assertEquals(VideoPreActivity.class.getName(), next(s));
		VideoPreActivity a = start(VideoPreActivity.class);
		// Submission checks fields in a fixed order: date, start time, end time, repeat and count,
		// then that the start is before the end; each toast names the first field still missing.
		expectToast(() -> click(a, R.id.videopre_sub), "请选择日期");
		click(a, R.id.videopre_date);
		popup().getContentView().findViewById(R.id.submit).performClick();
		// Confirming the date popup without changes gives today, shown with dashes.
		assertEquals(TODAY, text(a, R.id.videopre_date).replace("-", ""));
		expectToast(() -> click(a, R.id.videopre_sub), "请选择开始时间");
		pickTime(a, R.id.videopre_bgtime, 16, 45);
		assertEquals("16:45", text(a, R.id.videopre_bgtime));
		expectToast(() -> click(a, R.id.videopre_sub), "请选择结束时间");
		// An end of 16:30, before the 16:45 start, passes the field checks and is refused only at
		// the final comparison.
		pickTime(a, R.id.videopre_edtime, 16, 30);
		expectToast(() -> click(a, R.id.videopre_sub), "请选择是否重复");
		click(a, R.id.videopre_f);
		// Item 2 of the repeat choices is 每周.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("每周", text(a, R.id.videopre_f));
		expectToast(() -> click(a, R.id.videopre_sub), "请选择预约人数");
		// 0 and 101 are refused, as is 99999999999, which does not fit an int, and each refusal is
		// a toast rather than an error.
		expectToast(() -> enterCount(a, "0"), "请输入符合要求的数字");
		expectToast(() -> enterCount(a, "101"), "请输入符合要求的数字");
		expectToast(() -> enterCount(a, "99999999999"), "请输入符合要求的数字");
		enterCount(a, "3");
		waitFor(() -> "3".equals(text(a, R.id.videopre_peo)));
		expectToast(() -> click(a, R.id.videopre_sub), "开始时间不能大于结束时间");
		// 15:59 has a later minute than 16:45 but an earlier hour, so the refusal shows the
		// comparison is not made on minutes alone.
		pickTime(a, R.id.videopre_edtime, 15, 59);
		expectToast(() -> click(a, R.id.videopre_sub), "开始时间不能大于结束时间");
		pickTime(a, R.id.videopre_edtime, 17, 0);
		expectToast(() -> click(a, R.id.videopre_sub), "提交成功");
		assertTrue(a.isFinishing());
		assertTrue(ClinicServer.secure("schedule/addSchedule"));

		Calendar c = Calendar.getInstance();
		// A weekly slot is added on today and every 7 days up to the month's last day, e.g. day 10
		// of a 31-day month gives (31-10)/7+1 = 4 slots.
		int weeks = (c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH)) / 7 + 1;
		int added = 0;
		// beginTime is stored as HHmmss, so 16:45 is counted as 164500.
		for (JsonElement e : ClinicServer.state().getAsJsonObject("schedule").getAsJsonArray("days"))
			for (JsonElement t : e.getAsJsonObject().getAsJsonArray("slots"))
				if ("164500".equals(t.getAsJsonObject().get("beginTime").getAsString())) added++;
		assertEquals(weeks, added);
		click(s, R.id.titlebar_refresh);
		waitFor(() -> rows(s, R.id.sch_add_item_time).contains("16:45--17:00"));
	}

	@Test
	public void myOrdersListAllAndFilterByDate() {
		loggedIn();
		MyOrderActivity a = start(MyOrderActivity.class);
		ListView lv = a.findViewById(R.id.myorder_lv);
		// The unfiltered list holds 13 orders.
		waitFor(() -> lv.getAdapter().getCount() == 13);
		click(a, R.id.myorder_et);
		// Confirming the date popup unchanged filters the list to today, which has three orders.
		popup().getContentView().findViewById(R.id.submit).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("患者 :李娜,女,27岁", ((TextView) row.findViewById(R.id.myorder_name)).getText().toString());
		assertEquals("09:00-10:00", ((TextView) row.findViewById(R.id.myorder_time)).getText().toString());
		// Later order-list requests fail with a server message, and the screen shows its own
		// message and empties the list.
		ClinicServer.on("docYuyue/getDocYuyueList", b -> ClinicServer.fail("系统繁忙"));
		click(a, R.id.myorder_et);
		popup().getContentView().findViewById(R.id.submit).performClick();
		waitForToast("获取预约病人信息异常");
		assertEquals(0, lv.getCount());
	}
}
