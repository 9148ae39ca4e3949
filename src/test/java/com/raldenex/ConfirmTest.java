/*
 * Tests the doctor verification form against the ClinicServer state. Before each test the form's
 * user is the WAITING account with isAuth forced to "2", the gallery provider is registered with
 * no rows, and Bimp.drr, the shared list of picked picture paths, is emptied. Helpers wait for the
 * latest picker popup, read its option grid and tap cells by label, and feed camera results to the
 * form. The tests then check the record the server stores, the order of the submit checks, the
 * album picker's four-slot limit, the preview's delete, and the local databases' lookups by name.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.raldenex.R;
import com.google.gson.JsonObject;
import com.raldenex.bean.DeseaseInfo;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.Hospital_info;
import com.raldenex.bean.OfficeInfo;
import com.raldenex.bean.Skilled;
import com.raldenex.bean.WorkInfo;
import com.raldenex.db.DeaselDB;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.db.HospitalDB;
import com.raldenex.db.OfficeDB;
import com.raldenex.db.WorkDB;
import com.raldenex.photo.Bimp;
import com.raldenex.photo.ShowPhotoActivity;
import com.raldenex.photo.TestPicActivity;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.ConfirmActivity;
import com.raldenex.view.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import clinic.ClinicServer;

/** The doctor verification form with its pickers, the gallery picker, the picture preview, the local databases. */
public class ConfirmTest extends AppTestBase {

	/**
	 * ClinicServer.uidOf maps this phone to the uid stored as doctoruid; the full-form test also
	 * logs in with it and password 123456.
	 */
	private static final String WAITING = "13800000002";

	/** The device's gallery: rows (path, album) of MediaStore.Images. */
	public static class Gallery extends ContentProvider {
		static final List<String[]> rows = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection and order and returns every row; addRow gets two values, so a
		 * projection of any other width makes MatrixCursor throw IllegalArgumentException.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) c.addRow(new Object[] { r[0], r[1] });
			return c;
		}

		/**
		 * Every uri is reported as a JPEG.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Insert, delete and update change nothing; the form and picker only read the gallery.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Runs before each test in this class, after the base class's reset of the server.
	 */
	@Before
	public void waitingDoctor() {
		Bimp.drr.clear();
		Gallery.rows.clear();
		// Registered under MediaStore.AUTHORITY, so the app's queries for MediaStore images land
		// in Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		SharedPreferencesUtils.putString(app(), "doctoruid", ClinicServer.uidOf(WAITING));
		// The server record starts at "2"; the validation test checks it is still "2", the full
		// submit expects "3".
		doctor().addProperty("isAuth", "2");
	}

	/**
	 * Index 1 of the server's doctors array is the record the tests treat as the WAITING account.
	 */
	private static JsonObject doctor() {
		return ClinicServer.state().getAsJsonArray("doctors").get(1).getAsJsonObject();
	}

	/** Picture files in an album of the gallery. */
	private static List<String> pictures(String album, int n) throws Exception {
		// Each file is a real JPEG under cacheDir/album, with width 60 + i so files differ (IMG_0
		// is 60x40, IMG_2 is 62x40); its path also goes into Gallery.rows, so the picker sees
		// albums in the order they were created.
		List<String> paths = new ArrayList<>();
		File dir = new File(app().getCacheDir(), album);
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(60 + i, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Gallery.rows.add(new String[] { f.getPath(), album });
			paths.add(f.getPath());
		}
		return paths;
	}

	/** Waits for the picker to show these options, then taps those named. */
	private static void choose(String options, String... names) {
		// A null options string skips the label check; otherwise the labels must match exactly,
		// joined by single spaces.
		waitFor(() -> popup() != null && popup().isShowing() && (options == null || options.equals(options())));
		GridView gv = popup().getContentView().findViewById(R.id.pupwindow_GridView);
		// For each name every cell whose label equals it is clicked, each through a fresh view
		// from getView; a name that matches no cell is passed over without error.
		for (String n : names) {
			for (int i = 0; i < gv.getAdapter().getCount(); i++) {
				View cell = gv.getAdapter().getView(i, null, gv);
				if (n.equals(((TextView) cell.findViewById(R.id.popwindow_tv)).getText().toString())) cell.performClick();
			}
		}
	}

	/**
	 * For labels A, B and C this returns "A B C".
	 */
	private static String options() {
		ListAdapter a = ((GridView) popup().getContentView().findViewById(R.id.pupwindow_GridView)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			sb.append(((TextView) a.getView(i, null, null).findViewById(R.id.popwindow_tv)).getText()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Always acts on the most recent popup, which is the one the last click opened.
	 */
	private static void popupClick(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	private static GridView grid(Activity a, int id) {
		return a.findViewById(id);
	}

	/** On a phone the name field holds the focus that the form's picture popup reads; Robolectric gives none. */
	private static ConfirmActivity focused(ConfirmActivity a) {
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.confirm_name_et));
		return a;
	}

	/** Takes a picture with the system camera for the set behind this add button. */
	private static void camera(ConfirmActivity a, int button) throws Exception {
		// The add button opens the picture popup, whose camera item starts ACTION_IMAGE_CAPTURE
		// for a result; the answer carries a 48x32 bitmap under "data".
		click(a, button);
		popupClick(R.id.item_popupwindows_camera);
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888)));
		// Keeps consecutive camera results at least 2 ms apart in real time.
		Thread.sleep(2);
	}

	@Test
	public void verificationFormIsSubmittedAndWaitsForReview() throws Exception {
		ConfirmActivity a = focused(start(ConfirmActivity.class));
		assertEquals("医生认证", text(a, R.id.titlebar_title_tv));
		set(a, R.id.confirm_name_et, "陈静");
		click(a, R.id.confirm_woman_rb);

		click(a, R.id.confirm_degree_ll);
		// Tapping two degrees leaves only the later one, so the field takes one choice.
		choose("博士 硕士 本科 大专", "博士", "硕士");
		popupClick(R.id.select_sure);
		assertEquals("硕士", text(a, R.id.confirm_degree_tv));

		click(a, R.id.confirm_hospital_ll);
		// The hospital picker first lists every hospital name in the server's state, in array
		// order.
		choose(String.join(" ", names("hospitals", "name")));
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.pupwindow_etll).getVisibility());
		((EditText) popup().getContentView().findViewById(R.id.pupwindow_etsearch)).setText("皮肤");
		// The search button narrows the grid to names containing the typed text, here a single
		// hospital.
		popupClick(R.id.pupwindow_search);
		choose("省皮肤病医院", "省皮肤病医院");
		popupClick(R.id.select_sure);
		assertEquals("省皮肤病医院", text(a, R.id.confirm_hospital_tv));

		click(a, R.id.confirm_office_ll);
		// Offices take several choices; the field holds each name followed by a space, hence the
		// trim.
		choose("皮肤科 皮肤病理科 儿童皮肤科", "皮肤病理科", "儿童皮肤科");
		popupClick(R.id.select_sure);
		assertEquals("皮肤病理科 儿童皮肤科", text(a, R.id.confirm_office_tv).trim());

		click(a, R.id.confirm_work_ll);
		choose("住院医师 主治医师 副主任医师 主任医师", "主治医师");
		popupClick(R.id.select_sure);

		click(a, R.id.confirm_time_ll);
		// Confirming the date popup without turning it accepts its default; only the yyyy-MM-dd
		// format is checked.
		popupClick(R.id.submit);
		String date = text(a, R.id.confirm_time_tv);
		assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));

		click(a, R.id.confirm_disease_ll);
		// The disease list is long, so the labels are not checked, only their count of 15 below.
		choose(null, "湿疹", "荨麻疹");
		assertEquals(15, options().split(" ").length);
		popupClick(R.id.select_sure);
		set(a, R.id.confirm_per_et, "皮肤科医师，关注慢性皮肤病。");
		set(a, R.id.confirm_exper_et, "2015年起在市中医院皮肤科工作。");

		// Two shots go to the certificate set and one to the work set.
		camera(a, R.id.docconfirm_sn_ib);
		camera(a, R.id.docconfirm_sn_ib);
		camera(a, R.id.docconfirm_wk_ib);
		// The grids fill after the results are handled, so the test waits for 2, 1 and a visible
		// work grid.
		waitFor(() -> grid(a, R.id.docconfirm_sn_gv).getCount() == 2 && grid(a, R.id.docconfirm_work_gv).getCount() == 1
				&& grid(a, R.id.docconfirm_work_gv).getVisibility() == View.VISIBLE);

		click(a, R.id.confirm_submit_bt);
		// The submit answer arrives through the looper, so the dialog is awaited.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请耐心等待审核,我们将会在一到三个工作日将结果发送于您", shadowOf(done).getMessage().toString());
		JsonObject d = doctor();
		// Sex is "1" after the woman button; beginwork is the picked date's year and month, so
		// yyyy-MM-dd becomes yyyyMM; the status moves to "3".
		assertEquals("陈静/1/5/省皮肤病医院/" + date.substring(0, 4) + date.substring(5, 7) + "/2/主治医师/硕士/3",
				String.join("/", d.get("name").getAsString(), d.get("sex").getAsString(), d.get("hospitalId").getAsString(),
						d.get("hospitalName").getAsString(), d.get("beginwork").getAsString(),
						d.get("jobTitle").getAsString(), d.get("jobTitleName").getAsString(),
						d.get("education").getAsString(), d.get("isAuth").getAsString()));
		// The two picked offices are stored by id, in the order they were picked.
		assertEquals("[52, 53]", names(d, "offices", "id").toString());
		assertEquals("[湿疹, 荨麻疹]", names(d, "skilleds", "name").toString());
		// Both certificate shots are uploaded, and the work picture gets a server path of the form
		// img/up-N.jpg.
		assertEquals(2, d.getAsJsonArray("credFiles").size());
		assertTrue(names(d, "proFiles", "path").toString(), names(d, "proFiles", "path").get(0).matches("img/up-\\d+\\.jpg"));
		// The dialog's positive button finishes the form.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);

		LoginActivity login = start(LoginActivity.class);
		set(login, R.id.login_phone, WAITING);
		set(login, R.id.login_psw, "123456");
		click(login, R.id.login_tologin);
		// The login answer shows a new dialog; waiting until the latest one differs from done
		// keeps the old message from matching.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != done);
		assertEquals("您的账户正在审核中，请耐心等待", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static List<String> names(String list, String key) {
		// Wraps the server's array in a holder so the overload below can read it.
		JsonObject holder = new JsonObject();
		holder.add(list, ClinicServer.state().getAsJsonArray(list));
		return names(holder, list, key);
	}

	private static List<String> names(JsonObject o, String list, String key) {
		// Returns each element's key value as a string, in array order.
		List<String> out = new ArrayList<>();
		o.getAsJsonArray(list).forEach(e -> out.add(e.getAsJsonObject().get(key).getAsString()));
		return out;
	}

	@Test
	public void submitChecksTheFormInOrder() {
		ConfirmActivity a = focused(start(ConfirmActivity.class));
		// Each step is {expected toast, id of the field to fill as text, value}; office and
		// disease values end with a space, as their pickers write them, and the last step fills
		// nothing.
		String[][] steps = { { "姓名不能为空", "" + R.id.confirm_name_et, "陈静" },
				{ "请选择学历", "" + R.id.confirm_degree_tv, "硕士" }, { "请选择医院", "" + R.id.confirm_hospital_tv, "市中医院" },
				{ "请选择科室", "" + R.id.confirm_office_tv, "皮肤科 " }, { "请选择职称", "" + R.id.confirm_work_tv, "住院医师" },
				{ "请选择开始工作时间", "" + R.id.confirm_time_tv, "2015-07-01" },
				{ "请选择擅长", "" + R.id.confirm_desease_tv, "湿疹 " }, { "个人说明不能为空", "" + R.id.confirm_per_et, "说明" },
				{ "履历不能为空", "" + R.id.confirm_exper_et, "履历" }, { "请上传资格证书和执业证书", null, null } };
		// Each submit stops at the first empty field, shows its toast, and then that field is
		// filled so the next submit gets one step further.
		for (String[] step : steps) {
			click(a, R.id.confirm_submit_bt);
			waitForToast(step[0]);
			if (step[1] != null) set(a, Integer.parseInt(step[1]), step[2]);
		}
		// None of the failing submits reached the server, so the status is unchanged.
		assertEquals("2", doctor().get("isAuth").getAsString());
	}

	@Test
	public void galleryPicksUpToTheFreeSlots() throws Exception {
		// Two albums: Camera with 3 pictures, then Screenshots with 2, listed in that order.
		List<String> camera = pictures("Camera", 3);
		List<String> shots = pictures("Screenshots", 2);
		ActivityController<ConfirmActivity> c = Robolectric.buildActivity(ConfirmActivity.class).setup();
		ConfirmActivity a = focused(c.get());
		click(a, R.id.docconfirm_sn_ib);
		popupClick(R.id.item_popupwindows_Photo);
		// The photo item starts TestPicActivity as a plain activity; the test builds it from the
		// same intent.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(TestPicActivity.class.getName(), pick.getComponent().getClassName());

		TestPicActivity p = start(TestPicActivity.class, pick);
		GridView albums = p.findViewById(R.id.gridview);
		View first = albums.getAdapter().getView(0, null, albums);
		// One cell per album; the first shows its name and picture count.
		assertEquals(2, albums.getCount());
		assertEquals("Camera(3)", text(first, R.id.name) + text(first, R.id.count));
		albums.performItemClick(null, 0, 0);
		// The album and picture grids share the id gridview; tapping pictures 0, 1, 2 selects
		// three, and tapping 2 again deselects it, leaving 2 of 4.
		for (int i = 0; i < 3; i++) grid(p, R.id.gridview).performItemClick(null, i, i);
		grid(p, R.id.gridview).performItemClick(null, 2, 2);
		assertEquals("完成(2/4)", text(p, R.id.bt));
		// Back to the album list; Screenshots pictures 0 and 1 bring the count to 4.
		click(p, R.id.photo_back_tv);
		grid(p, R.id.gridview).performItemClick(null, 1, 1);
		grid(p, R.id.gridview).performItemClick(null, 0, 0);
		grid(p, R.id.gridview).performItemClick(null, 1, 1);
		click(p, R.id.photo_back_tv);
		// With all four slots taken, Camera picture 2 is not added and the label stays at 4/4.
		grid(p, R.id.gridview).performItemClick(null, 0, 0);
		grid(p, R.id.gridview).performItemClick(null, 2, 2);
		assertEquals("完成(4/4)", text(p, R.id.bt));
		click(p, R.id.photo_back_tv);
		grid(p, R.id.gridview).performItemClick(null, 0, 0);
		grid(p, R.id.gridview).performItemClick(null, 2, 2);
		// Another attempt past the limit gets the toast.
		waitForToast("最多只能选择4张图片");
		// Done finishes the picker and leaves the four paths in Bimp.drr in the order they were
		// picked.
		click(p, R.id.bt);
		assertTrue(p.isFinishing());
		assertEquals(Arrays.asList(camera.get(0), camera.get(1), shots.get(0), shots.get(1)), Bimp.drr);

		// Resuming the form moves Bimp.drr into the certificate grid and empties the list.
		c.pause().resume();
		waitFor(() -> grid(a, R.id.docconfirm_sn_gv).getCount() == 4 && Bimp.drr.isEmpty());
		assertEquals(View.VISIBLE, grid(a, R.id.docconfirm_sn_gv).getVisibility());
		// The certificate set is full, so its add button only shows the toast.
		click(a, R.id.docconfirm_sn_ib);
		waitForToast("最多只能选择4张图片");
		// The work set has its own slots, and a fresh picker starts with none picked: opening an
		// album leaves it at 0/4.
		click(a, R.id.docconfirm_wk_ib);
		popupClick(R.id.item_popupwindows_Photo);
		TestPicActivity wk = start(TestPicActivity.class, shadowOf(a).getNextStartedActivity());
		grid(wk, R.id.gridview).performItemClick(null, 1, 1);
		assertEquals("完成(0/4)", text(wk, R.id.bt));
	}

	@Test
	public void previewSwipesAndDeletesOnePicture() throws Exception {
		List<String> picked = pictures("Camera", 3);
		ActivityController<ConfirmActivity> c = Robolectric.buildActivity(ConfirmActivity.class).setup();
		ConfirmActivity a = focused(c.get());
		// With COUNT set to 1 the resumed form puts the pictures in the certificate grid.
		SharedPreferencesUtils.putInt(app(), ConfirmActivity.COUNT, 1);
		Bimp.drr.addAll(picked);
		c.pause().resume();
		waitFor(() -> grid(a, R.id.docconfirm_sn_gv).getCount() == 3 && Bimp.drr.isEmpty());

		// Tapping the second thumbnail opens the preview at index 1.
		grid(a, R.id.docconfirm_sn_gv).performItemClick(null, 1, 1);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("ID", -1));
		// A device hands over a copy of the list; here it is the form's own list, which the form empties.
		show.putStringArrayListExtra("PICLIST", new ArrayList<>(picked));
		ShowPhotoActivity s = start(ShowPhotoActivity.class, show);
		ViewPager pager = s.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// Deleting the third page leaves two pages.
		pager.setCurrentItem(2);
		click(s, R.id.photo_bt_del);
		assertEquals(2, pager.getAdapter().getCount());
		// The confirm button finishes the preview and writes the remaining two paths to Bimp.drr.
		click(s, R.id.photo_bt_enter);
		assertTrue(s.isFinishing());
		assertEquals(picked.subList(0, 2), Bimp.drr);

		// A second resume replaces the grid's three pictures with those two.
		c.pause().resume();
		waitFor(() -> grid(a, R.id.docconfirm_sn_gv).getCount() == 2 && Bimp.drr.isEmpty());
		// The sn_rests preference ends at 2 once the grid holds two pictures.
		assertEquals(2, SharedPreferencesUtils.getInt(app(), ConfirmActivity.sn_rests));
	}

	@Test
	public void localDatabasesFindRowsByName() {
		Hospital_info h = new Hospital_info();
		h.setName("测试医院");
		h.setId("7");
		// The same name is added twice, with id 7 and then id 8; the lookup by name returns 8.
		HospitalDB.getInstance(app()).addHosInfo(h);
		h.setId("8");
		HospitalDB.getInstance(app()).addHosInfo(h);
		assertEquals("8", HospitalDB.getInstance(app()).getHospital_info("测试医院").getId());
		// An unknown name yields an object whose id is null, not null itself.
		assertNull(HospitalDB.getInstance(app()).getHospital_info("没有的医院").getId());
		assertEquals("测试医院", HospitalDB.getInstance(app()).getHospital_detail_info("8").getName());
		DoctorInfoDB docs = DoctorInfoDB.getInstance(app());
		DoctorInfoBase first = new DoctorInfoBase(), next = new DoctorInfoBase();
		Skilled acne = new Skilled();
		acne.setId("1");
		acne.setName("痤疮");
		first.setSkilleds(Arrays.asList(acne));
		// A record with one skill reads back with that skill.
		docs.addHosInfo(first);
		assertEquals(1, docs.getDoctorInfoBase().getSkilleds().size());
		// After the clear, the next read returns only the new record, whose skill list is null
		// rather than empty.
		docs.clearDoctorInfo();
		next.setUid("2");
		docs.addHosInfo(next);
		assertNull(docs.getDoctorInfoBase().getSkilleds());
		OfficeInfo o = new OfficeInfo();
		o.setId("91");
		o.setOfficeName("测试科室");
		OfficeDB.getInstance(app()).addHosInfo(o);
		WorkInfo w = new WorkInfo();
		w.setId("9");
		w.setItem_name("测试职称");
		WorkDB.getInstance(app()).addWorkInfo(w);
		DeseaseInfo s = new DeseaseInfo();
		s.setId("99");
		s.setName("测试病");
		DeaselDB.getInstance(app()).addDeaseInfo(s);
		// Office, title and disease tables each find their row by name.
		assertEquals("91/9/99", OfficeDB.getInstance(app()).getOfficeInfo("测试科室").getId() + "/"
				+ WorkDB.getInstance(app()).getWorkInfo("测试职称").getId() + "/"
				+ DeaselDB.getInstance(app()).getDeseaseInfo("测试病").getId());
	}
}
