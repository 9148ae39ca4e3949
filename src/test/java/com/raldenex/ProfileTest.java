/*
 * Drives the doctor's profile screen and its edit screens under Robolectric against the in-process
 * ClinicServer, whose state() JSON the tests read back to check what each save stored. profile()
 * logs in, opens the main screen's drawer, taps the profile row and builds MyREcordActivity from
 * the captured intent, waiting until the name is filled; most tests start there. Edit screens are
 * reached through open(), which checks and starts the intent the profile last fired, and back()
 * cycles the same profile controller through stop and restart so its reload shows the saved
 * values. The camera and gallery helpers supply pictures of known widths, so a shown avatar or
 * certificate can be recognised by its bitmap width.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonObject;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.raldenex.GetPicShowActivity;
import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.view.EditExperActivity;
import com.raldenex.view.EditPerInfoActivity;
import com.raldenex.view.EditPerNoteActivity;
import com.raldenex.view.EditSnActivity;
import com.raldenex.view.EditWkActivity;
import com.raldenex.view.EditWorkInfoActivity;
import com.raldenex.view.MainActivity;
import com.raldenex.view.MyREcordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import clinic.ClinicServer;

/** My profile ("我的档案"), the avatar upload and the screens that edit the profile. */
public class ProfileTest extends AppTestBase {

	/**
	 * Reads the first entry of the server's doctors array afresh on each call, so assertions see
	 * what the latest save wrote; the tests treat this entry as the logged-in doctor.
	 */
	private static JsonObject doctor() {
		return ClinicServer.state().getAsJsonArray("doctors").get(0).getAsJsonObject();
	}

	/** The profile as the drawer opens it, loaded. */
	private static ActivityController<MyREcordActivity> profile() {
		// The login state is set up before the main screen starts, so the drawer's profile row is
		// reached as a logged-in doctor.
		loggedIn();
		MainActivity main = start(MainActivity.class);
		DrawerLayout drawer = main.findViewById(R.id.id_drawerlayout2);
		// The title bar's back button is tapped to open the drawer, and settle then runs the slide
		// so the profile row inside it can take the click.
		click(main, R.id.titlebar_back_ib);
		settle(drawer);
		click(main, R.id.me_info_rl);
		settle(drawer);
		// The started intent is read only after the drawer has been stepped again, so a start made
		// from a drawer callback is already recorded.
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(MyREcordActivity.class.getName(), in.getComponent().getClassName());
		// The profile is built from the captured intent rather than started bare, so any extras
		// from the drawer row reach it; setup runs create through resume and makes it visible.
		ActivityController<MyREcordActivity> c = Robolectric.buildActivity(MyREcordActivity.class, in).setup();
		// The name view stays empty until the profile request answers, so non-empty text marks a
		// loaded screen.
		waitFor(() -> text(c.get(), R.id.myrecord_name).length() > 0);
		return c;
	}

	/** Steps the drawer's slide (Robolectric draws no frames). */
	private static void settle(DrawerLayout drawer) {
		// 30 steps of 20 ms give the slide 600 ms of main-looper time, and computeScroll after
		// each step advances the drawer's scroller.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	/** Starts what the activity started last, the way the system would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each started screen is opened
		// once and a second call sees the following start.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return start(type, in);
	}

	private static int width(ImageView iv) {
		// Any drawable that is not a BitmapDrawable, or none at all, counts as width 0, so a wait
		// on a width keeps polling instead of throwing.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static int sexIcon(Activity a) {
		// The resource id the sex view's background was created from; tests compare it with
		// myrecord_sex_0 and myrecord_sex to tell which sex icon is shown.
		return shadowOf(a.findViewById(R.id.myrecord_sex).getBackground()).getCreatedFromResId();
	}

	/** A picture told apart by its width. */
	private static Bitmap picture(int width) {
		// Every picture is 30 px high; the red channel is width times 4, e.g. 40 gives 160 and 50
		// gives 200, both within 0-255.
		Bitmap bm = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(width * 4, 90, 160));
		return bm;
	}

	/** Ticks the named items in the open picker (PupWindowSelect) and confirms. */
	private static void choose(String... names) {
		// Waits because the popup may not be showing yet when the tap that opens it returns.
		waitFor(() -> popup() != null && popup().isShowing());
		View content = popup().getContentView();
		GridView gv = content.findViewById(R.id.pupwindow_GridView);
		// Each name is matched against every cell; cells are inflated fresh from the adapter and a
		// match is clicked on its row layout, so a name not in the grid is skipped without error
		// and a name occurring twice is clicked twice.
		for (String name : names)
			for (int i = 0; i < gv.getAdapter().getCount(); i++) {
				View cell = gv.getAdapter().getView(i, null, gv);
				if (((TextView) cell.findViewById(R.id.popwindow_tv)).getText().toString().equals(name))
					cell.findViewById(R.id.popwindow_ll).performClick();
			}
		// Confirms once after all names are ticked, so several names are applied together, as the
		// two offices in editWorkInfo are.
		content.findViewById(R.id.select_sure).performClick();
	}

	/** The camera answers the last capture request of the activity with a picture. */
	private static void shoot(Activity a, int width) {
		// Needs the photo-source popup to be showing already; its camera item must start an
		// ACTION_IMAGE_CAPTURE for result.
		popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The result carries the bitmap under the data extra, as a camera thumbnail does, so the
		// screen handles it as a fresh shot of the given width.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", picture(width)));
	}

	/** Picture files (50x30) in the device's gallery, one album. */
	private static void gallery(int n) throws Exception {
		// Registers ConfirmTest's media provider under MediaStore's authority so the app's gallery
		// queries read its rows; rows and Bimp.drr are cleared so an earlier test leaves no
		// pictures or selections.
		Robolectric.setupContentProvider(ConfirmTest.Gallery.class, MediaStore.AUTHORITY);
		ConfirmTest.Gallery.rows.clear();
		Bimp.drr.clear();
		for (int i = 0; i < n; i++) {
			// Files are written to the cache directory as pic0.jpg, pic1.jpg and so on, each a
			// real 50 px wide JPEG, so a gallery picture can be told from the 40 px camera shot.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				picture(50).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// Each row is a file path and an album name; all files share one album, so the
			// picker's first album holds them all.
			ConfirmTest.Gallery.rows.add(new String[] { f.getPath(), "Camera" });
		}
	}

	/** In the gallery picker the activity started: the first album, its first n pictures, 完成. */
	private static void pick(Activity from, int n) {
		// The first click at position 0 opens the first album; the loop then clicks positions 0 to
		// n-1 inside it, because the album's pictures replace the album list in the same gridview.
		TestPicActivity p = open(from, TestPicActivity.class);
		((GridView) p.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// n pictures from the start of the album are ticked; n must not exceed the pictures
		// written by gallery().
		for (int i = 0; i < n; i++)
			((GridView) p.findViewById(R.id.gridview)).performItemClick(null, i, i);
		// bt finishes the picking and returns to the screen that started the picker.
		click(p, R.id.bt);
	}

	/** Back on the profile: onStart loads it again. */
	private static MyREcordActivity back(ActivityController<MyREcordActivity> c) {
		// Stopping and restarting the same controller re-runs onStart, which loads the profile
		// again, while views the caller holds stay those of the shown activity.
		return c.pause().stop().restart().resume().get();
	}

	@Test
	public void profileShowsTheDoctorAndOpensItsPictures() {
		MyREcordActivity a = profile().get();
		assertEquals("我的档案", text(a, R.id.titlebar_title_tv));
		assertTrue(ClinicServer.secure("doctor/queryBaseInfo"));
		assertEquals("王明", text(a, R.id.myrecord_name));
		assertEquals("主治医师", text(a, R.id.myrecord_work));
		assertEquals(R.drawable.myrecord_sex_0, sexIcon(a));
		// Labels and values are joined with fixed runs of spaces, and office and skill lists end
		// each item with a space, so the expected strings must match exactly.
		assertEquals("医院    市第一人民医院", text(a, R.id.myrecord_hos));
		assertEquals("科室    皮肤科 ", text(a, R.id.myrecord_office));
		assertEquals("擅长    痤疮 湿疹 银屑病 ", text(a, R.id.myrecord_dis));
		assertEquals("最高学历  博士", text(a, R.id.myrecord_degree));
		// The start of work is shown as year and month here, as 2008-09 in the work editor, and
		// stored on the server as yyyyMM, e.g. 201003 in editWorkInfo.
		assertEquals("开始工作  2008年09月", text(a, R.id.myrecord_time));
		assertEquals("从事皮肤科临床工作十余年。", text(a, R.id.myrecord_per));
		assertEquals("发表皮肤病学论文12篇，参与省级课题2项。", text(a, R.id.myrecord_exper));
		LinearLayout sn = a.findViewById(R.id.myrecord_sn_ll);
		// Two certificate thumbnails and one practice-certificate thumbnail come from the server's
		// initial state.
		assertEquals(2, sn.getChildCount());
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.myrecord_wk_ll)).getChildCount());
		// Tapping the second thumbnail opens the viewer at index 1 with the full URL list, so it
		// can page across all certificates.
		sn.getChildAt(1).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(GetPicShowActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(1, pic.getIntExtra("position", -1));
		assertEquals("http://api.clinic.example/YCYL/img/cred-10001-2.png", pic.getStringArrayListExtra("urllist").get(1));
	}

	@Test
	public void avatarFromTheCameraOrTheGalleryIsUploadedAndShown() throws Exception {
		ActivityController<MyREcordActivity> c = profile();
		MyREcordActivity a = c.get();
		click(a, R.id.myrecord_h);
		shoot(a, 40);
		waitForToast("修改成功");
		// The server names uploaded files img/up-..., and the stored path is kept to prove the
		// gallery upload later replaces it.
		assertTrue(ClinicServer.secure("photo/head"));
		String shot = doctor().get("photoPath").getAsString();
		assertTrue(shot.startsWith("img/up-"));
		ImageView head = a.findViewById(R.id.myrecord_h);
		// 40 px is the camera shot's width, so this waits until the new picture, not the previous
		// avatar, is shown.
		waitFor(() -> width(head) == 40);

		// The gallery is filled only after the camera round, with one 50 px picture.
		gallery(1);
		click(a, R.id.myrecord_h);
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		pick(a, 1);
		back(c);
		// The wait needs both a changed stored path and a 50 px avatar, which only the gallery
		// picture has.
		waitFor(() -> !shot.equals(doctor().get("photoPath").getAsString()) && width(head) == 50);
	}

	@Test
	public void editNameSexAndTitleRefusesAnEmptyName() {
		ActivityController<MyREcordActivity> c = profile();
		click(c.get(), R.id.name_ll);
		EditPerInfoActivity e = open(c.get(), EditPerInfoActivity.class);
		assertEquals("王明", text(e, R.id.confirm_name_et));
		assertTrue(((RadioButton) e.findViewById(R.id.confirm_man_rb)).isChecked());
		assertEquals("主治医师", text(e, R.id.confirm_work_tv));
		set(e, R.id.confirm_name_et, " ");
		// A name of one space is refused like an empty one, so the check looks past whitespace.
		click(e, R.id.titlebar_finish);
		waitForToast("姓名不能为空");
		set(e, R.id.confirm_name_et, "王明明");
		((RadioButton) e.findViewById(R.id.confirm_woman_rb)).setChecked(true);
		// The editor stays usable after the refusal: a valid name and the woman button are set
		// before choosing the title.
		click(e, R.id.confirm_work_ll);
		choose("副主任医师");
		assertEquals("副主任医师", text(e, R.id.confirm_work_tv));
		click(e, R.id.titlebar_finish);
		waitForToast("修改成功");
		assertTrue(e.isFinishing());
		// The server stores sex and title as codes: woman gives 1 and 副主任医师 gives 3.
		assertEquals("1", doctor().get("sex").getAsString());
		assertEquals("3", doctor().get("jobTitle").getAsString());
		MyREcordActivity a = back(c);
		waitFor(() -> text(a, R.id.myrecord_name).equals("王明明"));
		assertEquals("副主任医师", text(a, R.id.myrecord_work));
		// myrecord_sex is the icon for the woman setting, while the man setting loaded at start
		// showed myrecord_sex_0.
		assertEquals(R.drawable.myrecord_sex, sexIcon(a));
	}

	@Test
	public void editWorkInfoWantsTheHospitalFirstThenSaves() {
		ActivityController<MyREcordActivity> c = profile();
		click(c.get(), R.id.record_ll);
		EditWorkInfoActivity e = open(c.get(), EditWorkInfoActivity.class);
		assertEquals("市第一人民医院", text(e, R.id.confirm_hospital_tv));
		assertEquals("皮肤科 ", text(e, R.id.confirm_office_tv));
		assertEquals("痤疮 湿疹 银屑病 ", text(e, R.id.confirm_desease_tv));
		assertEquals("2008-09", text(e, R.id.confirm_time_tv));
		// The form loads behind a loading dialog, and the pickers are used only after it has
		// closed.
		waitFor(() -> !LoadingDialogUtils.dia.isShowing());
		click(e, R.id.confirm_office_ll);
		choose("美容皮肤科");
		// A chosen office is appended after the existing ones, each followed by a space.
		assertEquals("皮肤科 美容皮肤科 ", text(e, R.id.confirm_office_tv));
		set(e, R.id.confirm_hospital_tv, "");
		// With the hospital field cleared, both the office picker and the save refuse, each with
		// its own toast.
		click(e, R.id.confirm_office_ll);
		waitForToast("请先选择医院");
		click(e, R.id.titlebar_finish);
		waitForToast("请选择医院");

		click(e, R.id.confirm_hospital_ll);
		waitFor(() -> popup() != null && popup().isShowing());
		EditText search = popup().getContentView().findViewById(R.id.pupwindow_etsearch);
		search.setText("皮肤病");
		// The search runs on the IME search action; the grid is awaited down to the single match
		// before it is chosen.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GridView gv = popup().getContentView().findViewById(R.id.pupwindow_GridView);
		waitFor(() -> gv.getAdapter().getCount() == 1);
		choose("省皮肤病医院");
		assertEquals("省皮肤病医院", text(e, R.id.confirm_hospital_tv));
		click(e, R.id.confirm_office_ll);
		choose("皮肤病理科", "儿童皮肤科");
		// Both ticked offices are appended after the existing 皮肤科.
		assertEquals("皮肤科 皮肤病理科 儿童皮肤科 ", text(e, R.id.confirm_office_tv));
		click(e, R.id.confirm_disease_ll);
		choose("白癜风");
		click(e, R.id.confirm_degree_ll);
		choose("硕士");
		click(e, R.id.confirm_time_ll);
		// The date popup's year and month pickers are set directly; 2010 and 3 are stored as
		// 201003 and shown as 2010年03月 with the month padded to two digits.
		View date = popup().getContentView();
		((NumberPicker) date.findViewById(R.id.year)).setValue(2010);
		((NumberPicker) date.findViewById(R.id.month)).setValue(3);
		date.findViewById(R.id.submit).performClick();
		click(e, R.id.titlebar_finish);
		waitForToast("保存成功");
		assertEquals("201003", doctor().get("beginwork").getAsString());
		MyREcordActivity a = back(c);
		waitFor(() -> text(a, R.id.myrecord_hos).equals("医院    省皮肤病医院"));
		assertEquals("科室    皮肤科 皮肤病理科 儿童皮肤科 ", text(a, R.id.myrecord_office));
		// 白癜风 joins the existing skills instead of replacing them.
		assertEquals("擅长    痤疮 湿疹 银屑病 白癜风 ", text(a, R.id.myrecord_dis));
		assertEquals("最高学历  硕士", text(a, R.id.myrecord_degree));
		assertEquals("开始工作  2010年03月", text(a, R.id.myrecord_time));
	}

	@Test
	public void editIntroductionRefusesEmptyText() {
		MyREcordActivity a = profile().get();
		click(a, R.id.per_ll);
		EditPerNoteActivity e = open(a, EditPerNoteActivity.class);
		assertEquals("从事皮肤科临床工作十余年。", text(e, R.id.edit_content));
		set(e, R.id.edit_content, "  ");
		// Whitespace-only text is refused like empty text.
		click(e, R.id.titlebar_finish);
		waitForToast("个人说明不能为空");
		set(e, R.id.edit_content, "专注痤疮诊治。");
		click(e, R.id.titlebar_finish);
		waitForToast("保存成功");
		assertTrue(e.isFinishing());
		assertEquals("专注痤疮诊治。", doctor().get("profile").getAsString());
		assertTrue(ClinicServer.secure("doctor/verifyQualification"));
	}

	@Test
	public void rowsWaitForTheProfileAndAnUnknownHospitalKeepsTheForm() {
		loggedIn();
		// Every profile request throws on the server, so the profile never loads and the screen
		// shows the connection toast.
		ClinicServer.on("doctor/queryBaseInfo", b -> {
			throw new IllegalStateException("down");
		});
		MyREcordActivity a = start(MyREcordActivity.class);
		waitForToast("连接服务器异常");
		// None of the four edit rows starts anything while the profile is missing, so next is null
		// after all four taps.
		for (int id : new int[] { R.id.name_ll, R.id.record_ll, R.id.per_ll, R.id.exper_ll })
			click(a, id);
		assertNull(next(a));

		// The work editor is started directly with a hospital name not in the server's hospital
		// list and an empty skill list.
		EditWorkInfoActivity e = start(EditWorkInfoActivity.class, new Intent(app(), EditWorkInfoActivity.class)
				.putExtra("hos", "无此医院").putExtra("office", "皮肤科 ").putExtra("dis", ""));
		// Waits for the server to have a result for the hospital-list request, then for the
		// loading dialog to close, so the list has been applied before the check.
		waitFor(() -> ClinicServer.secure("hospital/selectAllHospital") != null);
		waitFor(() -> !LoadingDialogUtils.dia.isShowing());
		// A hospital name that matches no list entry is kept in the field rather than cleared.
		assertEquals("无此医院", text(e, R.id.confirm_hospital_tv));
	}

	@Test
	public void editResumeRefusesEmptyText() {
		MyREcordActivity a = profile().get();
		click(a, R.id.exper_ll);
		EditExperActivity e = open(a, EditExperActivity.class);
		assertEquals("发表皮肤病学论文12篇，参与省级课题2项。", text(e, R.id.edit_person_content));
		set(e, R.id.edit_person_content, "");
		// An empty string is refused the same way as the whitespace in the introduction test.
		click(e, R.id.titlebar_finish);
		waitForToast("履历不能为空");
		set(e, R.id.edit_person_content, "主持省级课题1项。");
		click(e, R.id.titlebar_finish);
		waitForToast("保存成功");
		assertTrue(e.isFinishing());
		assertEquals("主持省级课题1项。", doctor().get("personalAchievement").getAsString());
	}

	@Test
	public void certificatesRemoveOneAddAShotAndSave() {
		ActivityController<MyREcordActivity> c = profile();
		click(c.get(), R.id.sn_ll);
		EditSnActivity e = open(c.get(), EditSnActivity.class);
		GridView gv = e.findViewById(R.id.docconfirm_sn_gv);
		waitFor(() -> gv.getAdapter().getCount() == 2);
		View item = gv.getAdapter().getView(0, null, gv);
		// Each thumbnail cell is 120 dp high, converted by the display density and rounded, e.g.
		// 120 px at density 1.0 or 180 px at 1.5.
		assertEquals(Math.round(120 * e.getResources().getDisplayMetrics().density), item.getLayoutParams().height);
		// Deleting the first of two certificates leaves one, and the camera shot brings the count
		// back to two.
		item.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(1, gv.getAdapter().getCount());
		click(e, R.id.docconfirm_sn_ib);
		shoot(e, 50);
		assertEquals(2, gv.getAdapter().getCount());
		click(e, R.id.titlebar_finish);
		waitForToast("保存成功");
		assertEquals(2, doctor().getAsJsonArray("credFiles").size());
		MyREcordActivity a = back(c);
		LinearLayout sn = a.findViewById(R.id.myrecord_sn_ll);
		// Each poll clicks the second thumbnail and reads its URL, so the wait ends only once the
		// reloaded profile's second certificate points at an uploaded file.
		waitFor(() -> {
			if (sn.getChildCount() != 2) return false;
			sn.getChildAt(1).performClick();
			return shadowOf(a).getNextStartedActivity().getStringArrayListExtra("urllist").get(1).contains("/YCYL/img/up-");
		});
	}

	@Test
	public void practiceCertificatesFromTheGalleryUpToFourAndNeverNone() throws Exception {
		// Four gallery pictures are written before the profile opens, so the picker can take
		// exactly the limit of four.
		gallery(4);
		MyREcordActivity a = profile().get();
		click(a, R.id.wk_ll);
		// Built with its own controller so the test can pause and resume it after picking.
		ActivityController<EditWkActivity> w = Robolectric.buildActivity(EditWkActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		EditWkActivity e = w.get();
		GridView gv = e.findViewById(R.id.docconfirm_work_gv);
		waitFor(() -> gv.getAdapter().getCount() == 1);
		// Removing the only practice certificate makes the save refuse, so at least one is
		// required.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.photo_bt_del).performClick();
		click(e, R.id.titlebar_finish);
		waitForToast("请上传执业证书");
		click(e, R.id.docconfirm_wk_ib);
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		pick(e, 4);
		// Pausing and resuming brings the screen back from the picker, and the four picked paths
		// are in the grid afterwards.
		w.pause().resume();
		assertEquals(4, gv.getAdapter().getCount());
		// With four pictures the add button refuses more with a toast.
		click(e, R.id.docconfirm_wk_ib);
		waitForToast("最多只能选择4张图片");
		click(e, R.id.titlebar_finish);
		waitForToast("保存成功");
		assertEquals(4, doctor().getAsJsonArray("proFiles").size());
	}

}
