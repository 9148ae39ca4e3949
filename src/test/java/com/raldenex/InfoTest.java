/*
 * Tests the information screens against ClinicServer: the notice list with its two tabs and unread
 * marks, notice detail, the news list and its web article, academic cases, customer service
 * questions and messages, feedback, review filters, and the drag-and-pinch picture viewer. Answers
 * arrive through the main looper, so the tests wait with waitFor until a list's adapter reaches an
 * expected count. Paged lists are scrolled to their last row to load the next page, and most list
 * tests end with loadMoreFails, where the list endpoint throws and the load-more footer must go
 * away.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.AcademicActivity;
import com.raldenex.view.ConPerDeatailActivity;
import com.raldenex.view.ConnectPerActivity;
import com.raldenex.view.DragScaleActivity;
import com.raldenex.view.LoginActivity;
import com.raldenex.view.MainActivity;
import com.raldenex.view.MsgDetailActivity;
import com.raldenex.view.MyMsgActivity;
import com.raldenex.view.MyProblemActivity;
import com.raldenex.view.MyRemarkAcitivity;
import com.raldenex.view.NewsActivity;
import com.raldenex.view.NewsDetailActivity;
import com.raldenex.view.SuggestActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

/** Notices, news, academic cases, customer service, feedback, reviews and the picture viewer. */
public class InfoTest extends AppTestBase {

	/**
	 * Waits for an exact count, so a list that settles at another count fails after the 10 s
	 * limit.
	 */
	private static ListView list(Activity a, int id, int count) {
		ListView lv = a.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == count);
		return lv;
	}

	/** Scrolls to the last row (which loads the next page) and waits for the new count. */
	private static void scrollTo(ListView lv, int count) {
		// Selecting the last row starts the next page; the 50 ms idle lets the scroll callbacks
		// run before the wait.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		waitFor(() -> lv.getCount() == count);
	}

	/**
	 * Builds a fresh row from the adapter, so rows that are not laid out can be read too.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void toastAfterClick(Activity a, int id, String toast) {
		// Reset so an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	@Test
	public void noticesPageBothTabsAndFlagUnread() {
		loggedIn();
		MyMsgActivity a = start(MyMsgActivity.class);
		// The first page holds 10 notices; row 0 is unread and shows its dot, row 3 is read and
		// hides it.
		ListView lv = list(a, R.id.mymsg_lv, 10);
		assertEquals("新的图文咨询", text(row(lv, 0), R.id.mymsg_item_title));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.mymsg_item_point).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 3).findViewById(R.id.mymsg_item_point).getVisibility());
		// An unread notice sets the isHaveNewMsg preference.
		assertTrue(SharedPreferencesUtils.getBoolean(a, "isHaveNewMsg"));
		// The second page brings the count to 12; scrolling to the end again only shows the
		// no-more-data toast.
		scrollTo(lv, 12);
		lv.setSelection(11);
		waitForToast("暂无更多数据");
		// The system tab reloads the list with 3 notices and colours its label bar_blue.
		click(a, R.id.mymsg_sys_rl);
		waitFor(() -> lv.getCount() == 3);
		assertEquals("系统维护通知", text(row(lv, 0), R.id.mymsg_item_title));
		assertEquals(a.getResources().getColor(R.color.bar_blue), ((TextView) a.findViewById(R.id.mymsg_sys_tv)).getCurrentTextColor());

		// A fresh activity is used for the failing page; the reset afterwards restores the
		// server's handlers and data.
		loadMoreFails(list(start(MyMsgActivity.class), R.id.mymsg_lv, 10), "notice/list");
		ClinicServer.reset();

		// The second seeded account has no notices: a toast, an empty list and the flag turned
		// off.
		SharedPreferencesUtils.putString(a, "doctoruid", ClinicServer.uidOf("13800000002"));
		MyMsgActivity none = start(MyMsgActivity.class);
		waitForToast("暂无通知");
		assertEquals(0, ((ListView) none.findViewById(R.id.mymsg_lv)).getCount());
		assertTrue(!SharedPreferencesUtils.getBoolean(a, "isHaveNewMsg"));
	}

	@Test
	public void noticeDetailMarksReadAndOpensPatients() {
		loggedIn();
		ActivityController<MyMsgActivity> c = Robolectric.buildActivity(MyMsgActivity.class).setup();
		ListView lv = list(c.get(), R.id.mymsg_lv, 10);
		// The row's inner layout carries the click that opens the detail.
		row(lv, 0).findViewById(R.id.mymsg_item_ll).performClick();
		MsgDetailActivity d = start(MsgDetailActivity.class, shadowOf(c.get()).getNextStartedActivity());
		assertEquals("消息详情", text(d, R.id.titlebar_title_tv));
		assertEquals("新的图文咨询", text(d, R.id.msg_detail_title));
		assertEquals("2025-12-01 09:00", text(d, R.id.msg_detail_time));
		assertEquals("患者张伟向您发起了图文咨询，请尽快回复。", text(d, R.id.msg_detail_msg));
		// The link row opens MainActivity on page 1.
		click(d, R.id.msg_detail_rl);
		Intent main = shadowOf(d).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("currentItem", 0));
		// Opening the detail marks the notice read on the server, adding one entry to its readBy
		// list.
		waitFor(() -> ClinicServer.state().getAsJsonArray("notices").get(0).getAsJsonObject()
				.getAsJsonArray("readBy").size() == 1);
		// Stopping and restarting the list activity reloads it, so row 0 shows the notice as read.
		c.pause().stop().restart().start().resume();
		waitFor(() -> row(lv, 0).findViewById(R.id.mymsg_item_point).getVisibility() == View.INVISIBLE);

		// The third notice has no link row, so the detail hides it.
		row(lv, 2).findViewById(R.id.mymsg_item_ll).performClick();
		MsgDetailActivity plain = start(MsgDetailActivity.class, shadowOf(c.get()).getNextStartedActivity());
		assertEquals(View.GONE, plain.findViewById(R.id.msg_detail_rl).getVisibility());
	}

	@Test
	public void newsPageAndArticleWithProgressAndBridge() throws Exception {
		loggedIn();
		NewsActivity a = start(NewsActivity.class);
		ListView lv = list(a, R.id.news_lv, 10);
		// The second page brings the news list to 13.
		scrollTo(lv, 13);
		assertEquals("冬季皮肤干燥怎么办", text(row(lv, 0), R.id.newsitem_title));
		row(lv, 0).findViewById(R.id.newsitem_ll).performClick();
		NewsDetailActivity d = start(NewsDetailActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("冬季皮肤干燥怎么办", text(d, R.id.titlebar_title_tv));
		WebView wv = d.findViewById(R.id.newsdetail_wb);
		// The article page loaded is the one for the first article's id 1.
		assertEquals("http://api.clinic.example/YCYL/html/news.html?id=1", shadowOf(wv).getLastLoadedUrl());
		ProgressBar pb = d.findViewById(R.id.newsdetail_pb);
		// The chrome client drives the bar: 40 sets the progress, 100 hides it.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(40, pb.getProgress());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, pb.getVisibility());
		// The page's script object is registered as jsObj; its saveComment result is checked as
		// the string 10001,2.
		Object js = shadowOf(wv).getJavascriptInterface("jsObj");
		java.lang.reflect.Method save = js.getClass().getMethod("saveComment");
		// Needed when the script object's class is not public, since reflection refuses to call
		// its methods otherwise.
		save.setAccessible(true);
		assertEquals("10001,2", save.invoke(js));
		// Another article page of the same site stays in the WebView (false); a page on another
		// host returns true, so the client handles it itself.
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://api.clinic.example/YCYL/html/news.html?id=2"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://pages.other.example/"));
		loadMoreFails(list(start(NewsActivity.class), R.id.news_lv, 10), "article/list");
	}

	@Test
	public void academicCasesPageToTheEnd() {
		AcademicActivity a = start(AcademicActivity.class);
		ListView lv = list(a, R.id.adm_exc_lv, 10);
		assertEquals("难治性痤疮一例", text(row(lv, 0), R.id.adm_exc_title));
		// Read and discussion counts appear with their labels.
		assertEquals("阅读 320", text(row(lv, 0), R.id.adm_exc_read));
		assertEquals("讨论 24", text(row(lv, 0), R.id.adm_exc_com));
		// Two more cases bring the list to 12, and the next scroll finds nothing more.
		scrollTo(lv, 12);
		lv.setSelection(11);
		waitForToast("暂无更多数据");
		loadMoreFails(list(start(AcademicActivity.class), R.id.adm_exc_lv, 10), "medicineCase/list");
	}

	@Test
	public void customerServiceCallsLeavesMessageAndListsIt() {
		loggedIn();
		ConnectPerActivity a = start(ConnectPerActivity.class);
		ExpandableListView ex = a.findViewById(R.id.con_exlv);
		waitFor(() -> ex.getExpandableListAdapter() != null);
		// Two question groups come from the server.
		assertEquals(2, ex.getExpandableListAdapter().getGroupCount());
		// With only group 1 expanded, flat position 2 is its first child, a phone entry that
		// starts ACTION_CALL.
		ex.expandGroup(1);
		ex.performItemClick(null, 2, 0);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		// With both groups expanded, flat position 2 is group 0's second child, which opens its
		// question detail.
		ex.expandGroup(0);
		ex.performItemClick(null, 2, 0);
		ConPerDeatailActivity d = start(ConPerDeatailActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("提现多久到账？", text(d, R.id.conper_de_title));
		// An empty message is refused.
		toastAfterClick(d, R.id.conper_de_sub, "请输入留言");
		set(d, R.id.conper_de_et, new String(new char[501]).replace('\0', '字'));
		// 501 characters exceed the limit, which the toast gives as 250.
		toastAfterClick(d, R.id.conper_de_sub, "最多输入250个字");
		set(d, R.id.conper_de_et, "提现申请三天了还未到账");
		// A valid message is sent and the detail finishes.
		toastAfterClick(d, R.id.conper_de_sub, "留言成功，感谢您的支持");
		assertTrue(d.isFinishing());

		// The title bar's right button opens the list of the doctor's own questions.
		click(a, R.id.titlebar_finish);
		assertEquals(MyProblemActivity.class.getName(), next(a));
		// Two questions, with the one just sent in the first row.
		ListView lv = list(start(MyProblemActivity.class), R.id.mypro_zrclv, 2);
		assertEquals("提现多久到账？", text(row(lv, 0), R.id.mypro_item_title));
		assertEquals("提现申请三天了还未到账", text(row(lv, 0), R.id.mypro_item_com));
	}

	@Test
	public void feedbackNeedsLoginAndBothTexts() {
		SuggestActivity out = start(SuggestActivity.class);
		// Logged out, the screen asks to log in at once; the positive button starts LoginActivity
		// and finishes the screen.
		assertEquals("您还未登录，是否现在去登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), next(out));
		assertTrue(out.isFinishing());

		loggedIn();
		SuggestActivity a = start(SuggestActivity.class);
		set(a, R.id.feedback_addvice, "希望增加夜间模式");
		// The title bar button submits; with only the advice filled it asks for the second text.
		toastAfterClick(a, R.id.titlebar_finish, "请输入意见或者期望功能");
		set(a, R.id.feedback_exception, "处方模板");
		((RadioButton) a.findViewById(R.id.feedback_radiobutton_good)).setChecked(true);
		// Both texts and a rating are accepted and the screen finishes.
		toastAfterClick(a, R.id.titlebar_finish, "我们已收到您的反馈，谢谢");
		assertTrue(a.isFinishing());
	}

	@Test
	public void reviewsFilterByTechnicalAndService() {
		loggedIn();
		MyRemarkAcitivity a = start(MyRemarkAcitivity.class);
		// All 7 reviews are shown at first.
		ListView lv = list(a, R.id.myremark_lv, 7);
		// The technical filter 1 alone leaves 3; the selected button's text turns white.
		click(a, R.id.myremark_rb_tec_1);
		waitFor(() -> lv.getCount() == 3);
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.myremark_rb_tec_1)).getCurrentTextColor());
		// Filters combine: technical 1 with service 3 leaves one review.
		click(a, R.id.myremark_rb_ser_3);
		waitFor(() -> lv.getCount() == 1);
		assertEquals("患者 :赵磊,男,52岁", text(row(lv, 0), R.id.myremark_name));
		assertEquals("技术 :满意", text(row(lv, 0), R.id.myremark_tec));
		assertEquals("服务 :不满意", text(row(lv, 0), R.id.myremark_ser));
		// Technical 0 with service 3 leaves two; the second is anonymous.
		click(a, R.id.myremark_rb_tec_0);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("患者 :匿名用户", text(row(lv, 1), R.id.myremark_name));
		// Technical 2 with service 3 matches none; switching the service filter to 2 matches one.
		click(a, R.id.myremark_rb_tec_2);
		waitFor(() -> lv.getCount() == 0);
		click(a, R.id.myremark_rb_ser_2);
		waitFor(() -> lv.getCount() == 1);
		assertEquals("技术 :一般", text(row(lv, 0), R.id.myremark_tec));
		assertEquals("服务 :一般", text(row(lv, 0), R.id.myremark_ser));
	}

	@Test
	public void dragAndPinchMoveAndZoomThePicture() {
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The viewer takes the picture as PNG bytes under the extra bitmap.
		Intent picture = new Intent(RuntimeEnvironment.getApplication(), DragScaleActivity.class).putExtra("bitmap", png.toByteArray());
		DragScaleActivity a = start(DragScaleActivity.class, picture);
		ImageView iv = a.findViewById(R.id.image_drag_scale);
		assertNotNull(iv.getDrawable());
		// The image matrix before any touch, used as the base for the checks below.
		float[] start = values(iv);
		// Dragging from (10,10) to (40,50) moves the picture by 30 and 40.
		touch(iv, MotionEvent.ACTION_DOWN, 10, 10);
		touch(iv, MotionEvent.ACTION_MOVE, 40, 50);
		touch(iv, MotionEvent.ACTION_UP, 40, 50);
		float[] moved = values(iv);
		assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(start[Matrix.MTRANS_Y] + 40, moved[Matrix.MTRANS_Y], 0.01);
		// First finger at (100,100), second at (200,100): the fingers are 100 px apart.
		touch(iv, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index 1 is shifted into the action's index bits so the event reports the
		// second finger going down.
		touch(iv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// The fingers move to (50,100) and (250,100), 200 px apart, so the scale doubles.
		touch(iv, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(moved[Matrix.MSCALE_X] * 2, values(iv)[Matrix.MSCALE_X], 0.01);

		// a second finger within 10 px is no pinch
		ImageView close = start(DragScaleActivity.class, picture).findViewById(R.id.image_drag_scale);
		// Baseline scale of a fresh viewer.
		float scale = values(close)[Matrix.MSCALE_X];
		touch(close, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger is only 5 px away, so the later move leaves the scale unchanged.
		touch(close, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 100);
		touch(close, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(scale, values(close)[Matrix.MSCALE_X], 0.01);
	}

	private static float[] values(ImageView iv) {
		// getValues fills the 3x3 matrix row by row, which the MSCALE_X and MTRANS_X indexes read.
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v;
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds an x,y pair per finger, so (100,100,200,100) gives two pointers with ids 0 and
		// 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are the same moment.
		long t = SystemClock.uptimeMillis();
		// Meta and button state 0, precision 1 on both axes, and device id, edge flags, source and
		// flags 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
