/*
 * Exercises video consultations against ClinicServer: the waiting queue, the call screen with its
 * chat, diagnosis and prescription results, and messages delivered through ECDevice. Before each
 * test imLogin logs in and runs the IM/VoIP login with the first doctor's sub-account, waiting
 * until YTXLoginHelper reports it is logged in; a test clears that flag to act offline. The call
 * screen is built from an intent carrying the patient's VoIP id, order id, avatar path and patient
 * id, and answered() makes it treat its window as visible so its timer runs. An answered call ends
 * only after a diagnosis, which the tests return as an activity result built by diagnosis().
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldenex.bean.RcpInfo;
import com.raldenex.bean.YTXUserInfo;
import com.raldenex.db.ChitchatAdapter;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.DiagnosiActivity;
import com.raldenex.view.PatientDetailActivity;
import com.raldenex.view.RecipeActivity;
import com.raldenex.view.VideoListActivity;
import com.raldenex.ytx.VideoChitchatActivity;
import com.raldenex.ytx.YTXLoginHelper;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

/** Video consultations: the queue, the call with its chat, the patient's messages, ending with a diagnosis. */
public class VideoTest extends AppTestBase {

	/**
	 * The VoIP id calls go to; the queue's first patient starts a call with this id.
	 */
	private static final String VOIP = "80020000000004";

	/** The IM/VoIP login the app makes after its own login, with the seed doctor's sub-account. */
	@Before
	public void imLogin() {
		loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		// The sub-account's app id, token, VoIP account and password are copied into the login
		// info, and the VoIP account is also stored in preferences.
		JsonObject sub = ClinicServer.state().getAsJsonArray("doctors").get(0).getAsJsonObject().getAsJsonObject("subAccount");
		YTXUserInfo u = new YTXUserInfo();
		u.setAppId(sub.get("app_id").getAsString());
		u.setAppToken(sub.get("app_token").getAsString());
		u.setVoipId(sub.get("voip_account").getAsString());
		u.setVoipPwd(sub.get("voip_password").getAsString());
		SharedPreferencesUtils.putString(app, "voip_account", u.getVoipId());
		// The flag is cleared first so the wait proves this init logged in, not a value left by an
		// earlier test.
		YTXLoginHelper.getInstance().YTXIsLogin = false;
		YTXLoginHelper.init(app, u);
		waitFor(() -> YTXLoginHelper.getInstance().YTXIsLogin);
	}

	/** The call screen, opened with the queue's extras. */
	private static ActivityController<VideoChitchatActivity> call(Intent i) {
		return Robolectric.buildActivity(VideoChitchatActivity.class, i).setup();
	}

	private static Intent patientP4() {
		return new Intent(RuntimeEnvironment.getApplication(), VideoChitchatActivity.class).putExtra("VOIP_ID", VOIP)
				.putExtra("order_id", "o4").putExtra("photo_head", "img/patient-p4.png").putExtra("patientid", "p4");
	}

	/** Waits for the patient to answer. The host marks no window visible: the screen is told it shows, so its timer runs. */
	private static void answered(VideoChitchatActivity vc) {
		vc.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Once answered, the status text starts with 视频中: followed by the running time.
		waitFor(() -> text(vc, R.id.video_statustv).startsWith("视频中:"));
	}

	/** Chat row i bound as the screen binds it. */
	private static ChitchatAdapter.MyViewHolder row(VideoChitchatActivity a, int i) {
		RecyclerView rv = a.findViewById(R.id.doc_chitchat);
		ChitchatAdapter ad = (ChitchatAdapter) rv.getAdapter();
		// A fresh holder is created and bound on each call, so its fields show item i as the
		// adapter binds it, whatever the RecyclerView laid out.
		ChitchatAdapter.MyViewHolder h = ad.onCreateViewHolder(rv, 0);
		ad.onBindViewHolder(h, i);
		return h;
	}

	private static int rows(VideoChitchatActivity a) {
		return ((RecyclerView) a.findViewById(R.id.doc_chitchat)).getAdapter().getItemCount();
	}

	private static String queue(String id) {
		// Returns the videoStatus of the queue entry with that id, or null when none matches.
		for (var e : ClinicServer.state().getAsJsonArray("videoQueue"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("videoStatus").getAsString();
		return null;
	}

	private static Intent diagnosis(String name, String id) {
		// Shaped like the diagnosis screen's result: parallel name and id lists, the names as one
		// string each followed by a comma, and an empty custom text.
		return new Intent().putStringArrayListExtra("dgsdata", new ArrayList<>(Arrays.asList(name)))
				.putStringArrayListExtra("idlist", new ArrayList<>(Arrays.asList(id))).putExtra("dgsString", name + ",")
				.putExtra("dgsCus", "");
	}

	@Test
	public void queueMovesOnAfterAnsweredAndThreeFailedCalls() {
		// ISFIRSTANDSUCCEED is set to 0 before the queue opens.
		SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), VideoListActivity.ISFIRSTANDSUCCEED, 0);
		ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class,
				new Intent().putExtra("orderId", "o4").putExtra("head_path", "img/patient-p4.png")).setup();
		VideoListActivity a = c.get();
		ListView lv = a.findViewById(R.id.vl_lv);
		// The queue lists five patients, the first being 赵敏.
		waitFor(() -> lv.getCount() == 5);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("患者 :赵敏,女", ((TextView) first.findViewById(R.id.mypt_info_name)).getText().toString());
		assertEquals("时间 :12:00-12:30", ((TextView) first.findViewById(R.id.mypt_worktime)).getText().toString());
		assertEquals("开始", text(a, R.id.vl_begin));
		YTXLoginHelper.getInstance().YTXIsLogin = false;
		// With the IM login flag off, the start button shows an offline toast and opens nothing.
		click(a, R.id.vl_begin);
		assertEquals("您的账号可能已在异地登陆，您已离线，请重新登录在视频", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		YTXLoginHelper.getInstance().YTXIsLogin = true;

		// answered: the doctor gives a diagnosis, ends the call, the queue moves on
		click(a, R.id.vl_begin);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VOIP, i.getStringExtra("VOIP_ID"));
		// The queue is stopped before the call is built, as it would be when covered; restart
		// later resumes it.
		c.pause().stop();
		ActivityController<VideoChitchatActivity> v = call(i);
		VideoChitchatActivity vc = v.get();
		answered(vc);
		click(vc, R.id.video_digs);
		// The diagnosis result is what lets the end button submit instead of warning.
		shadowOf(vc).receiveResult(shadowOf(vc).getNextStartedActivity(), 0, diagnosis("白癜风", "4"));
		click(vc, R.id.switch_cancel_image);
		waitForToast("提交成功");
		assertTrue(vc.isFinishing());
		JsonArray dgs = ClinicServer.state().getAsJsonArray("diagnoses");
		JsonObject dg = dgs.get(dgs.size() - 1).getAsJsonObject();
		assertEquals("o4", dg.get("orderId").getAsString());
		assertEquals("白癜风", dg.getAsJsonArray("diseaseNames").get(0).getAsString());
		v.pause().stop().destroy();
		c.restart().resume();
		// After the answered call the queue has four entries, y1 is stored with status 1, and the
		// button reads 下一个.
		waitFor(() -> lv.getCount() == 4);
		assertEquals("1", queue("y1"));
		assertEquals("下一个", text(a, R.id.vl_begin));

		// the next patient has no VoIP account: every call fails
		for (String label : new String[] { "重拨", "再拨", "下一个" }) {
			// Each failed call moves the label on: 重拨, then 再拨, then 下一个 after the third, when the
			// entry drops out.
			click(a, R.id.vl_begin);
			c.pause().stop();
			v = call(shadowOf(a).getNextStartedActivity());
			VideoChitchatActivity failed = v.get();
			// A failed call shows 呼叫失败 and finishes itself within two seconds, not at once.
			waitFor(() -> "呼叫失败".equals(text(failed, R.id.video_statustv)));
			assertFalse(failed.isFinishing());
			idle(2000);
			assertTrue(failed.isFinishing());
			v.pause().stop().destroy();
			c.restart().resume();
			assertEquals(label, text(a, R.id.vl_begin));
		}
		waitFor(() -> lv.getCount() == 3);
		// y2 is stored with status 2 after the three failed calls.
		assertEquals("2", queue("y2"));
	}

	@Test
	public void callScreenControlsAndChat() throws Exception {
		// Two cameras are registered so switching has a target: the screen starts on camera 1 and
		// switching moves to 0.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		// Only create runs first, so the status watcher is attached before the call starts and
		// records every status text.
		ActivityController<VideoChitchatActivity> c = Robolectric.buildActivity(VideoChitchatActivity.class, patientP4()).create();
		VideoChitchatActivity vc = c.get();
		ArrayList<String> states = new ArrayList<>();
		((TextView) vc.findViewById(R.id.video_statustv)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				states.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable e) {
			}
		});
		c.start().postCreate(null).resume().visible();
		answered(vc);
		// The first two statuses are the calling text and then the ringing text.
		assertEquals(Arrays.asList("正在呼叫对方", "对方正在响铃"), states.subList(0, 2));
		String t = text(vc, R.id.video_statustv);
		// Two idle seconds change the status text, showing that the timer runs while answered.
		idle(2000);
		assertNotEquals(t, text(vc, R.id.video_statustv));
		// the local preview floats in its own window
		assertTrue(vc.ll_btns.getChildAt(0) instanceof SurfaceView);
		// The local preview SurfaceView sits in ll_btns, attached to a window whose root is not
		// the activity's decor view.
		assertTrue(vc.ll_btns.isAttachedToWindow());
		assertNotEquals(vc.getWindow().getDecorView(), vc.ll_btns.getRootView());

		// switch_big_image hides the control bar and a second tap shows it again.
		click(vc, R.id.switch_big_image);
		assertEquals(View.GONE, vc.findViewById(R.id.video_llbar).getVisibility());
		click(vc, R.id.switch_big_image);
		assertEquals(View.VISIBLE, vc.findViewById(R.id.video_llbar).getVisibility());
		assertEquals(1, vc.cameraCurrentlyLocked);
		click(vc, R.id.switch_carema_image);
		assertEquals(0, vc.cameraCurrentlyLocked);
		click(vc, R.id.video_add);
		assertEquals(View.VISIBLE, vc.findViewById(R.id.video_items).getVisibility());
		// video_video hides Video_layout and a second tap shows it again.
		click(vc, R.id.video_video);
		assertEquals(View.GONE, vc.findViewById(R.id.Video_layout).getVisibility());
		click(vc, R.id.video_video);
		assertEquals(View.VISIBLE, vc.findViewById(R.id.Video_layout).getVisibility());

		EditText input = vc.findViewById(R.id.video_input);
		input.setText("请把颈部对准镜头");
		click(vc, R.id.video_send);
		// Sending clears the input, and the text becomes the first chat row.
		assertEquals("", input.getText().toString());
		assertEquals("请把颈部对准镜头", row(vc, 0).sendMsg.getText().toString());

		click(vc, R.id.video_pic);
		assertEquals(TestPicActivity.class.getName(), next(vc));
		File pic = new File(vc.getCacheDir(), "neck.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker is not driven; a PNG path is put into Bimp.drr directly, and pause and resume
		// make the screen send it as the next row.
		Bimp.drr.add(pic.getPath());
		c.pause().resume();
		assertEquals(View.VISIBLE, row(vc, 1).image_right.getVisibility());

		click(vc, R.id.video_digs);
		Intent dgs = shadowOf(vc).getNextStartedActivity();
		assertEquals(DiagnosiActivity.class.getName(), dgs.getComponent().getClassName());
		shadowOf(vc).receiveResult(dgs, 0, diagnosis("白癜风", "4"));
		// Rows follow the sending order: text 0, picture 1, diagnosis 2, prescription 3.
		assertEquals("医生意见 : 白癜风   ", row(vc, 2).sendMsg.getText().toString());
		click(vc, R.id.video_rcp);
		Intent rcp = shadowOf(vc).getNextStartedActivity();
		assertEquals(RecipeActivity.class.getName(), rcp.getComponent().getClassName());
		RcpInfo md = new RcpInfo();
		md.setDrug_id("m10");
		md.setMdName("他克莫司软膏");
		// The prescription result uses request code 111 and a list of RcpInfo parcelables under
		// rcpdata.
		shadowOf(vc).receiveResult(rcp, 111, new Intent().putParcelableArrayListExtra("rcpdata", new ArrayList<>(Arrays.asList(md))));
		assertEquals("处理措施 : 他克莫司软膏,", row(vc, 3).sendMsg.getText().toString());

		click(vc, R.id.video_pt);
		Intent pt = shadowOf(vc).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), pt.getComponent().getClassName());
		// The patient detail screen is opened with the call's order id.
		assertEquals("o4", pt.getStringExtra("orderId"));
	}

	@Test
	public void endingAnsweredCallNeedsDiagnosis() {
		VideoChitchatActivity vc = call(patientP4()).get();
		answered(vc);
		click(vc, R.id.switch_carema_image); // no camera here: nothing to switch to
		// Ending an answered call without a diagnosis only warns and keeps the call open.
		click(vc, R.id.switch_cancel_image);
		assertEquals("请对病人给出意见", ShadowToast.getTextOfLatestToast());
		assertFalse(vc.isFinishing());
		// The diagnosis upload throws, so ending shows the connection toast and the call stays
		// open for another try.
		ClinicServer.on("diagnosis/add", b -> {
			throw new IllegalStateException("down");
		});
		click(vc, R.id.video_digs);
		shadowOf(vc).receiveResult(shadowOf(vc).getNextStartedActivity(), 0, diagnosis("白癜风", "4"));
		click(vc, R.id.switch_cancel_image);
		waitForToast("连接服务器异常");
		assertFalse(vc.isFinishing());
		// Reset restores the normal handlers; the diagnosis already given is kept, so the next end
		// submits.
		ClinicServer.reset();
		click(vc, R.id.switch_cancel_image);
		waitForToast("提交成功");
		assertTrue(vc.isFinishing());
	}

	@Test
	public void patientMessagesShowWithAvatar() {
		VideoChitchatActivity vc = call(patientP4()).get();
		// The message is delivered as if received from the patient's VoIP id.
		ECDevice.deliver(VOIP, "医生您好，白斑最近变大了");
		waitFor(() -> rows(vc) == 1);
		ChitchatAdapter.MyViewHolder h = row(vc, 0);
		assertEquals("医生您好，白斑最近变大了", h.receiveMsg.getText().toString());
		// Incoming messages use the row's left side and hide the right side.
		assertEquals(View.VISIBLE, h.chitchatLeft.getVisibility());
		assertEquals(View.GONE, h.chitchatRight.getVisibility());
		// the served 16 px picture, not the 32 px default
		waitFor(() -> ((BitmapDrawable) row(vc, 0).picImageLeft.getDrawable()).getBitmap().getWidth() == 16);
	}
}
