/*
 * Tests the consultation reply flow and the screens around it under Robolectric against
 * ClinicServer's state: the reply screen reached from the patients tab, the diagnosis and drug
 * pickers it starts for a result, the patient record, an order's message thread, and the picture
 * viewer. pick joins the reply screen to a picker. It takes the intent the screen started for a
 * result, runs the picker, lets the test choose rows, then hands the picker's result code and
 * intent back through receiveResult. order reads an order straight from server state so tests can
 * check its status after a submit.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonObject;
import com.raldenex.bean.RcpInfo;
import com.raldenex.raldenex.GetPicShowActivity;
import com.raldenex.raldenex.HackyViewPager;
import com.raldenex.view.DiagnosiActivity;
import com.raldenex.view.DtreplyActivity;
import com.raldenex.view.LeaveMsgActivity;
import com.raldenex.view.MainActivity;
import com.raldenex.view.PatientDetailActivity;
import com.raldenex.view.RecipeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import clinic.ClinicServer;
import uk.co.senab.photoview.PhotoView;

/** Patient care: consultation reply with its pickers, patient record, order messages, picture viewer. */
public class PatientCareTest extends AppTestBase {

	/**
	 * Shared prefix of order o2's picture URLs. Tests append 1.png, 2.png and 3.png to it.
	 */
	private static final String IMG = "http://api.clinic.example/YCYL/img/order-o2-";

	private static Intent intent(Class<?> type, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	private static View row(Activity a, int list, int position) {
		ListView lv = a.findViewById(list);
		// A null convertView makes the adapter inflate a new row on each call, so the row reflects
		// the list's current data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void search(Activity a, int edit, String text) {
		EditText et = a.findViewById(edit);
		// The focus and text are set before IME_ACTION_SEARCH is fired, and the screen treats that
		// action as its search.
		shadowOf(a).setCurrentFocus(et);
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static JsonObject order(String id) {
		// Scans the orders array in order and returns the first match. It returns null for an
		// unknown id, so a caller's get on the result would throw.
		for (var e : ClinicServer.state().getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("orderId").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** Runs the picker the screen started and hands its result back to the screen. */
	private static <T extends Activity> void pick(Activity from, Class<T> type, Consumer<T> use) {
		// getNextStartedActivityForResult takes the recorded start off the queue, so successive
		// pick calls see successive pickers.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		T picker = start(type, started);
		// Diagnosis pickers list into dgs_lv and drug pickers into rcpmd_lv. Waiting for the first
		// load lets the test pick rows by index.
		waitFor(() -> ((ListView) picker.findViewById(type == DiagnosiActivity.class ? R.id.dgs_lv : R.id.rcpmd_lv)).getCount() > 0);
		use.accept(picker);
		// The picker must finish itself on confirm. Its code and intent are then delivered to the
		// calling screen, as a real return would deliver them.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void answerConsultationFromPatientsTabMovesOrderToDone() {
		loggedIn();
		MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("currentItem", 1));
		ListView pts = main.findViewById(R.id.mypatient_lv);
		waitFor(() -> pts.getCount() == 10);
		// Searching the patient's name narrows the list to one row, whose reply button opens the
		// reply screen.
		search(main, R.id.mypt_et, "李娜");
		waitFor(() -> pts.getCount() == 1);
		pts.getAdapter().getView(0, null, pts).findViewById(R.id.mypt_dtreply).performClick();
		DtreplyActivity a = start(DtreplyActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("李娜的咨询", text(a, R.id.titlebar_title_tv));
		// The order's complaint loads asynchronously. Its two pictures become two views, and
		// clicking the second opens the viewer with both URLs and position 1.
		waitFor(() -> text(a, R.id.dtreply_com).equals("双手起红疹瘙痒"));
		assertEquals("2025-12-02", text(a, R.id.dtreply_ordertime));
		ViewGroup pics = a.findViewById(R.id.dtreply_dis_ll);
		assertEquals(2, pics.getChildCount());
		pics.getChildAt(1).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList(IMG + "1.png", IMG + "2.png"), viewer.getStringArrayListExtra("urllist"));
		assertEquals(1, viewer.getIntExtra("position", 0));

		// Submitting before any diagnosis is chosen stops at the empty-diagnosis toast.
		click(a, R.id.dtreply_sub);
		waitForToast("诊断信息不能为空");
		click(a, R.id.dt_reply_dgs);
		// One search result is checked and confirmed. The chosen name returns to the reply screen
		// followed by three spaces.
		pick(a, DiagnosiActivity.class, d -> {
			search(d, R.id.dgs_search_et, "湿疹");
			waitFor(() -> ((ListView) d.findViewById(R.id.dgs_lv)).getCount() == 1);
			row(d, R.id.dgs_lv, 0).findViewById(R.id.dgs_item_rb).performClick();
			click(d, R.id.titlebar_finish);
		});
		assertEquals("湿疹   ", text(a, R.id.dt_reply_dgs_tv));
		click(a, R.id.dt_reply_rcp);
		// Drug row 6 is checked. The short idle lets the check register before confirming.
		pick(a, RecipeActivity.class, r -> {
			row(r, R.id.rcpmd_lv, 6).findViewById(R.id.dgs_item_rb).performClick();
			idle(50);
			click(r, R.id.titlebar_finish);
		});
		ViewGroup rcps = a.findViewById(R.id.dt_reply_rcpll);
		assertEquals("丁酸氢化可的松乳膏", text(rcps.getChildAt(0), R.id.rcp_mename));
		((EditText) a.findViewById(R.id.dtreply_sug)).setText("少碰水");
		// A complete submit finishes the screen and sets order o2's status in server state to 2.
		click(a, R.id.dtreply_sub);
		waitForToast("提交成功");
		assertTrue(a.isFinishing());
		assertTrue(ClinicServer.secure("diagnosis/add"));
		assertEquals("2", order("o2").get("status").getAsString());

		// Reopening the answered order shows the saved diagnosis and advice, and the submit button
		// is no longer clickable.
		DtreplyActivity again = start(DtreplyActivity.class, intent(DtreplyActivity.class, "orderId", "o2", "patientId", "p2", "name", "李娜"));
		waitFor(() -> text(again, R.id.dt_reply_dgs_tv).equals("湿疹   "));
		assertEquals("少碰水", text(again, R.id.dtreply_sug));
		assertFalse(again.findViewById(R.id.dtreply_sub).isClickable());
		// The answered tab now holds 2 rows, and this order is the second.
		click(main, R.id.mypt_deled_rl);
		waitFor(() -> pts.getCount() == 2);
		assertEquals("问题 : 双手起红疹瘙痒", text(pts.getAdapter().getView(1, null, pts), R.id.mypt_content));
	}

	@Test
	public void replyMenuMessagesAndSubmitChecks() {
		loggedIn();
		DtreplyActivity a = start(DtreplyActivity.class, intent(DtreplyActivity.class, "orderId", "o1", "patientId", "p1", "name", "张伟"));
		waitFor(() -> text(a, R.id.dtreply_com).length() > 0);
		// On this screen the title bar's right button opens a popup menu. Its message item starts
		// LeaveMsgActivity with the order id and patient name.
		click(a, R.id.titlebar_finish);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.dtreply_menu_leavemsg).performClick();
		Intent msgs = shadowOf(a).getNextStartedActivity();
		assertEquals(LeaveMsgActivity.class.getName(), msgs.getComponent().getClassName());
		assertEquals("o1", msgs.getStringExtra("orderId"));
		assertEquals("张伟", msgs.getStringExtra("name"));
		// An unknown order id makes the load fail with a toast.
		start(DtreplyActivity.class, intent(DtreplyActivity.class, "orderId", "nope"));
		waitForToast("服务器数据获取失败");

		// Without a patientId extra both pickers still work, but submit stops at the
		// empty-patient-number toast and order o3 stays at status 1.
		DtreplyActivity noPatient = start(DtreplyActivity.class, intent(DtreplyActivity.class, "orderId", "o3", "name", "王强"));
		click(noPatient, R.id.dt_reply_dgs);
		pick(noPatient, DiagnosiActivity.class, d -> {
			row(d, R.id.dgs_lv, 2).findViewById(R.id.dgs_item_rb).performClick();
			click(d, R.id.titlebar_finish);
		});
		click(noPatient, R.id.dt_reply_rcp);
		pick(noPatient, RecipeActivity.class, r -> {
			row(r, R.id.rcpmd_lv, 6).findViewById(R.id.dgs_item_rb).performClick();
			idle(50);
			click(r, R.id.titlebar_finish);
		});
		click(noPatient, R.id.dtreply_sub);
		waitForToast("病人编号为空");
		assertEquals("1", order("o3").get("status").getAsString());
	}

	@Test
	public void diagnosisPickerRules() {
		DiagnosiActivity d = start(DiagnosiActivity.class);
		ListView lv = d.findViewById(R.id.dgs_lv);
		ViewGroup chips = d.findViewById(R.id.dgs_fg);
		// The picker lists 15 diagnoses at start. Adding a custom name while the search box is
		// empty gives the invalid-name toast.
		waitFor(() -> lv.getCount() == 15);
		click(d, R.id.dgs_none_ll);
		waitForToast("请输入有效的名称");
		EditText et = d.findViewById(R.id.dgs_search_et);
		shadowOf(d).setCurrentFocus(et);
		et.setText("痤疮");
		click(d, R.id.dgs_search);
		// A search through the button finds 2 matches, and row 1 is checked. After the next
		// search, row 1 of the 3 new results is unchecked, so the check did not carry over to the
		// same position.
		waitFor(() -> lv.getCount() == 2);
		row(d, R.id.dgs_lv, 1).findViewById(R.id.dgs_item_rb).performClick();
		search(d, R.id.dgs_search_et, "皮炎");
		waitFor(() -> lv.getCount() == 3);
		assertFalse(((RadioButton) row(d, R.id.dgs_lv, 1).findViewById(R.id.dgs_item_rb)).isChecked());
		search(d, R.id.dgs_search_et, "毛发红糠疹");
		// With no match the add line quotes the query. Adding the same custom name twice gives the
		// duplicate toast.
		waitFor(() -> d.findViewById(R.id.dgs_none_ll).getVisibility() == View.VISIBLE);
		assertEquals("搜索不到“毛发红糠疹”，是否需要手动添加?", text(d, R.id.dgs_none_tv));
		click(d, R.id.dgs_none_ll);
		click(d, R.id.dgs_none_ll);
		waitForToast("请不要重复添加");
		search(d, R.id.dgs_search_et, "湿疹");
		waitFor(() -> lv.getCount() == 1);
		row(d, R.id.dgs_lv, 0).findViewById(R.id.dgs_item_rb).performClick();
		// Two searched picks and one custom name make 3 chips, with the custom one at index 1.
		// Clicking a chip removes it.
		assertEquals(3, chips.getChildCount());
		assertEquals("毛发红糠疹", text(chips.getChildAt(1), R.id.dgs_bt_tv));
		chips.getChildAt(1).performClick();
		assertEquals(2, chips.getChildCount());
		click(d, R.id.titlebar_finish);
		// The result lists only the two searched picks, with ids 6 and 2, and a comma-terminated
		// name string. The custom string is empty because its chip was removed.
		Intent out = shadowOf(d).getResultIntent();
		assertEquals(Arrays.asList("玫瑰痤疮", "湿疹"), out.getStringArrayListExtra("dgsdata"));
		assertEquals(Arrays.asList("6", "2"), out.getStringArrayListExtra("idlist"));
		assertEquals("玫瑰痤疮,湿疹,", out.getStringExtra("dgsString"));
		assertEquals("", out.getStringExtra("dgsCus"));

		DiagnosiActivity back = start(DiagnosiActivity.class);
		// The back key finishes the picker with a result intent that carries no dgsdata.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getResultIntent().getStringArrayListExtra("dgsdata"));
	}

	@Test
	public void recipePickerRules() {
		RecipeActivity r = start(RecipeActivity.class);
		ListView found = r.findViewById(R.id.rcpmd_lv), picked = r.findViewById(R.id.rcpinfo_lv);
		// The drug picker lists 20 drugs at start. The first search narrows to 7, and row 1 is
		// checked. After the next search, row 1 of 3 is unchecked.
		waitFor(() -> found.getCount() == 20);
		search(r, R.id.rcp_search_et, "片");
		waitFor(() -> found.getCount() == 7);
		row(r, R.id.rcpmd_lv, 1).findViewById(R.id.dgs_item_rb).performClick();
		idle(50);
		search(r, R.id.rcp_search_et, "凝胶");
		waitFor(() -> found.getCount() == 3);
		assertFalse(((RadioButton) row(r, R.id.rcpmd_lv, 1).findViewById(R.id.dgs_item_rb)).isChecked());
		search(r, R.id.rcp_search_et, "复方洗剂");
		waitFor(() -> r.findViewById(R.id.rcp_none_ll).getVisibility() == View.VISIBLE);
		// The custom drug is added twice and the duplicate is refused, leaving 2 picked: the
		// checked drug and the custom one.
		click(r, R.id.rcp_none_ll);
		click(r, R.id.rcp_none_ll);
		waitForToast("请不要重复添加");
		idle(50);
		assertEquals(2, picked.getCount());
		// Deleting row 0 leaves only the custom drug, which is returned with an empty drug id.
		row(r, R.id.rcpinfo_lv, 0).findViewById(R.id.rcp_info_del).performClick();
		assertEquals(1, picked.getCount());
		click(r, R.id.titlebar_finish);
		ArrayList<RcpInfo> out = shadowOf(r).getResultIntent().getParcelableArrayListExtra("rcpdata");
		assertEquals(1, out.size());
		assertEquals("复方洗剂", out.get(0).getMdName());
		assertEquals("", out.get(0).getDrug_id());

		RecipeActivity back = start(RecipeActivity.class);
		// The title bar's back button finishes with no rcpdata in the result.
		click(back, R.id.titlebar_back_ib);
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getResultIntent().getParcelableArrayListExtra("rcpdata"));
	}

	@Test
	public void patientRecordShowsVisitsPicturesAndPrescription() {
		PatientDetailActivity a = start(PatientDetailActivity.class,
				intent(PatientDetailActivity.class, "orderId", "o14", "head_path", "img/patient-p14.png"));
		// Order o14's record loads asynchronously: name and sex, first visit, complaint and
		// advice.
		waitFor(() -> text(a, R.id.pt_detail_name).equals("患者 :王磊,男"));
		assertEquals("初诊 :2025-12-14", text(a, R.id.pt_detail_time));
		assertEquals("指甲增厚变色", text(a, R.id.pt_detail_suit));
		assertEquals("坚持用药三个月，保持甲周干燥。", text(a, R.id.pt_detail_watch));
		ViewGroup pics = a.findViewById(R.id.pt_detail_pics_ll), rcps = a.findViewById(R.id.pt_detail_rcp_ll);
		// Pictures are grouped under their date, and the second group's image opens the viewer at
		// position 1. The prescription rows follow in order.
		assertEquals(2, pics.getChildCount());
		assertEquals("2025-12-14", text(pics.getChildAt(0), R.id.pt_detail_item_tv));
		assertEquals("特比萘芬乳膏", text(rcps.getChildAt(1), R.id.rcp_mename));
		pics.getChildAt(1).findViewById(R.id.pt_detail_item_iv).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(GetPicShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", 0));
		assertTrue(ClinicServer.secure("doctor/sickDetail"));
		// Order o4 has no pictures, so the pictures row stays empty. An unknown order gives the
		// load-failure toast.
		PatientDetailActivity none = start(PatientDetailActivity.class, intent(PatientDetailActivity.class, "orderId", "o4"));
		waitFor(() -> text(none, R.id.pt_detail_suit).length() > 0);
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.pt_detail_pics_ll)).getChildCount());

		start(PatientDetailActivity.class, intent(PatientDetailActivity.class, "orderId", "nope"));
		waitForToast("获取信息失败");
	}

	@Test
	public void orderMessagesSendAndClose() {
		loggedIn();
		LeaveMsgActivity a = start(LeaveMsgActivity.class, intent(LeaveMsgActivity.class, "orderId", "o1", "name", "张伟"));
		ListView lv = a.findViewById(R.id.leavemsg_lv);
		// The thread holds 3 messages. A patient message shows the left bubble and hides the right
		// one, and a doctor message does the reverse.
		waitFor(() -> lv.getCount() == 3);
		View patient = row(a, R.id.leavemsg_lv, 0), doctor = row(a, R.id.leavemsg_lv, 1);
		assertEquals("2025年12月01日 08:30", text(patient, R.id.receive_time));
		assertEquals(View.GONE, patient.findViewById(R.id.chitchat_right).getVisibility());
		assertEquals("请问平时作息和饮食怎么样？", text(doctor, R.id.send_msg));
		assertEquals(View.GONE, doctor.findViewById(R.id.chitchat_left).getVisibility());
		// Empty text is refused. A sent message is saved, appears as row 3 of 4, and the input is
		// cleared.
		click(a, R.id.leavemsg_sub);
		waitForToast("留言不能为空");
		((EditText) a.findViewById(R.id.leavemsg_et)).setText("少吃辣，按时睡觉");
		click(a, R.id.leavemsg_sub);
		waitForToast("提交成功");
		assertTrue(ClinicServer.secure("message/save"));
		waitFor(() -> lv.getCount() == 4);
		assertEquals("少吃辣，按时睡觉", text(row(a, R.id.leavemsg_lv, 3), R.id.send_msg));
		assertEquals("", text(a, R.id.leavemsg_et));
		// Closing the thread toasts, sets the completed status line, and hides both the input row
		// and the send button.
		click(a, R.id.leavemsg_close);
		waitForToast("关闭留言成功");
		waitFor(() -> text(a, R.id.leavemsg_tv).equals("本次咨询已经完成"));
		assertEquals(View.GONE, a.findViewById(R.id.leavemsg_ll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.leavemsg_sub).getVisibility());
	}

	@Test
	public void pictureViewerSwipesAndClosesOnTap() {
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(IMG + "1.png", IMG + "2.png", IMG + "3.png"));
		GetPicShowActivity a = start(GetPicShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GetPicShowActivity.class).putStringArrayListExtra("urllist", urls).putExtra("position", 1));
		// Opened at position 1 of 3, the title reads position+1 over the count, so 2/3.
		assertEquals("2/3", text(a, R.id.titlebar_title_tv));
		HackyViewPager vp = a.findViewById(R.id.expanded_image);
		waitFor(() -> vp.getAdapter() != null && vp.getCurrentItem() == 1);
		vp.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.titlebar_title_tv));
		vp.setCurrentItem(0); // while the third picture still downloads
		assertEquals("1/3", text(a, R.id.titlebar_title_tv));
		// After the jump back to 0, only pages 0 and 1 exist as children, as ViewPager's default
		// offscreen limit of 1 gives. Both must finish loading.
		waitFor(() -> vp.getChildCount() == 2 && loaded(vp, 0) && loaded(vp, 1));
		assertEquals(0, vp.getCurrentItem());
		PhotoView photo = (PhotoView) vp.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make one tap. The screen closes only
		// after later idle, not within the touch dispatch.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(a.isFinishing());
		idle(500);
		assertTrue(a.isFinishing());
	}

	private static boolean loaded(HackyViewPager vp, int child) {
		// The idle before each check lets the download progress between polls. A null drawable
		// means the picture has not arrived yet.
		idle(20);
		return ((PhotoView) vp.getChildAt(child)).getDrawable() != null;
	}
}
