/*
 * Drives the account screens end to end under Robolectric against ClinicServer, whose state
 * (doctor records, sent SMS, the secure() check per endpoint) the tests read and change directly.
 * Each test starts activities, fills fields and clicks through inherited helpers, waits for
 * toasts, dialogs or async conditions, then checks the next started activity, stored preferences
 * and the local doctor database. Tests needing a session call loggedIn() first; the login tests
 * use password "123456" for DOCTOR.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.app.raldenex.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.db.DoctorInfoDB;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.ChangePswActivity;
import com.raldenex.view.ConfirmActivity;
import com.raldenex.view.ForgetPswActivity;
import com.raldenex.view.LoginActivity;
import com.raldenex.view.MainActivity;
import com.raldenex.view.MySettingActivity;
import com.raldenex.view.RegisterActivity;
import com.raldenex.view.SimpleH5Activity;
import com.raldenex.ytx.YTXLoginHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import clinic.ClinicServer;

/** Log in, register, the agreement pages, forgotten and changed password, settings and log out, the IM/VoIP login. */
public class AccountTest extends AppTestBase {

	/**
	 * Returns the server's live record for a phone, or null if none matches, so a test can edit it
	 * in place and change the server's next answer, as the isAuth change below does.
	 */
	private static JsonObject doctor(String phone) {
		for (int i = 0; i < ClinicServer.state().getAsJsonArray("doctors").size(); i++) {
			JsonObject d = ClinicServer.state().getAsJsonArray("doctors").get(i).getAsJsonObject();
			if (phone.equals(d.get("mobile").getAsString())) return d;
		}
		return null;
	}

	/**
	 * Opens a fresh login screen, fills both fields and presses login without waiting; callers
	 * wait for the outcome.
	 */
	private static LoginActivity login(String phone, String psw) {
		LoginActivity a = start(LoginActivity.class);
		set(a, R.id.login_phone, phone);
		set(a, R.id.login_psw, psw);
		click(a, R.id.login_tologin);
		return a;
	}

	/** Asks for a code on a screen and returns the one the stand-in sent by SMS. */
	private static String code(Activity a, int phoneId, int buttonId, String phone) {
		set(a, phoneId, phone);
		click(a, buttonId);
		waitForToast("获取验证码成功");
		String sms = ClinicServer.lastSms(phone);
		// The code is what follows the full-width colon; with no colon indexOf gives -1 and
		// substring(0) returns the whole message, e.g. "X：1234" yields "1234".
		return sms.substring(sms.indexOf('：') + 1);
	}

	/** Waits for a dialog other than the given one, checks its message and presses its positive button. */
	private static AlertDialog confirmDialog(AlertDialog before, String message) {
		// Comparing with the previous latest dialog lets a test wait for a second dialog after a
		// first; pass null when none was shown yet.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, such as starting the next activity, before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/**
	 * Opens the URL for real, so the page must be reachable from the test JVM; readAllBytes needs
	 * Java 9 or later.
	 */
	private static String pageText(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void verifiedDoctorLogsInAndIsRemembered() {
		// Reset first, so the wait further down proves this login set the flag.
		YTXLoginHelper.getInstance().YTXIsLogin = false;
		LoginActivity a = start(LoginActivity.class);
		((CheckBox) a.findViewById(R.id.login_rem_cb)).setChecked(true);
		set(a, R.id.login_phone, DOCTOR);
		set(a, R.id.login_psw, "123456");
		click(a, R.id.login_tologin);
		waitForToast("登录成功");
		// The server records that this endpoint was reached securely, and the test expects that.
		assertTrue(ClinicServer.secure("clientLogin/login"));
		assertEquals(MainActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
		assertEquals(ClinicServer.uidOf(DOCTOR), SharedPreferencesUtils.getString(app(), "doctoruid"));
		assertTrue(SharedPreferencesUtils.getBoolean(app(), "isAuth"));
		assertFalse(SharedPreferencesUtils.getString(app(), "devicetoken").isEmpty());
		// The VoIP account ids come from the server's login answer and are saved to preferences.
		assertEquals("80010000000001", SharedPreferencesUtils.getString(app(), "voip_account"));
		assertEquals("sub10001", SharedPreferencesUtils.getString(app(), "sub_account"));
		waitFor(() -> YTXLoginHelper.getInstance().YTXIsLogin);
		// The login sends this device's push registration id, which the server adds to the
		// doctor's list.
		assertTrue(doctor(DOCTOR).getAsJsonArray("registrationIds")
				.contains(new JsonPrimitive(JPushInterface.getRegistrationID(app()))));
		// The profile reaches the local database asynchronously, hence the wait.
		waitFor(() -> "王明".equals(DoctorInfoDB.getInstance(app()).getDoctorInfoBase().getName()));

		// Because the remember box was ticked, a new login screen comes prefilled.
		LoginActivity again = start(LoginActivity.class);
		assertEquals(DOCTOR, text(again, R.id.login_phone));
		assertEquals("123456", text(again, R.id.login_psw));
		assertTrue(((CheckBox) again.findViewById(R.id.login_rem_cb)).isChecked());
		set(again, R.id.login_phone, "");
		assertEquals("", text(again, R.id.login_psw));
	}

	@Test
	public void loginChecksInputAndShowsRefusal() {
		// Input checks run in order: phone, empty password, then length under 6 ("12345" has 5);
		// only a well-formed password reaches the server.
		LoginActivity a = login("", "123456");
		assertEquals("请输入手机号", error(a, R.id.login_phone));
		set(a, R.id.login_phone, DOCTOR);
		set(a, R.id.login_psw, "");
		click(a, R.id.login_tologin);
		assertEquals("请输入密码", error(a, R.id.login_psw));
		set(a, R.id.login_psw, "12345");
		click(a, R.id.login_tologin);
		assertEquals("密码应为6到16位字符", error(a, R.id.login_psw));
		set(a, R.id.login_psw, "654321");
		click(a, R.id.login_tologin);
		waitForToast("登录失败密码错误");
		// A refused login starts no screen and stores no uid.
		assertNull(next(a));
		assertEquals("", SharedPreferencesUtils.getString(app(), "doctoruid"));
	}

	@Test
	public void unverifiedDoctorsGetTheirDialogs() {
		LoginActivity a = login("13800000002", "123456");
		// This doctor is still under review, so login ends in a dialog and isAuth stays false.
		AlertDialog waiting = confirmDialog(null, "您的账户正在审核中，请耐心等待");
		assertNull(next(a));
		assertFalse(SharedPreferencesUtils.getBoolean(app(), "isAuth"));

		// Changing the server record to "2" makes the next login show the not-yet-verified dialog
		// instead; passing the first dialog makes confirmDialog wait for the new one.
		doctor("13800000002").addProperty("isAuth", "2");
		LoginActivity b = login("13800000002", "123456");
		confirmDialog(waiting, "您还未进行医生资质审核或医生资质审核失败，是否现在去进行审核?");
		assertEquals(ConfirmActivity.class.getName(), next(b));
		assertEquals(ClinicServer.uidOf("13800000002"), SharedPreferencesUtils.getString(app(), "doctoruid"));
	}

	@Test
	public void registerWithSmsCode() {
		RegisterActivity a = start(RegisterActivity.class);
		assertEquals("注册新用户", text(a, R.id.titlebar_title_tv));
		String code = code(a, R.id.register_phone_et, R.id.register_gaincode_tv, "13900000009");
		// After a code is sent the button counts down and stays disabled.
		waitFor(() -> text(a, R.id.register_gaincode_tv).endsWith("秒后重新获取"));
		assertFalse(a.findViewById(R.id.register_gaincode_tv).isEnabled());
		set(a, R.id.register_confirmcode_et, code);
		set(a, R.id.register_psw_et, "abc12345");
		click(a, R.id.regiter_submit_bt);
		// The agreement box is checked last: a submit without it is refused even with a valid
		// code.
		waitForToast("请同意医生协议");
		((CheckBox) a.findViewById(R.id.reg_pro_cb)).setChecked(true);
		click(a, R.id.regiter_submit_bt);
		waitForToast("注册成功");
		assertTrue(ClinicServer.secure("sendSms/identifyingCode"));
		assertTrue(ClinicServer.secure("reg/phone"));
		assertEquals(ConfirmActivity.class.getName(), next(a));
		assertEquals(ClinicServer.uidOf("13900000009"), SharedPreferencesUtils.getString(app(), "doctoruid"));
	}

	@Test
	public void registerRefusesBadPhoneWrongCodeAndKnownPhone() {
		RegisterActivity a = start(RegisterActivity.class);
		set(a, R.id.register_phone_et, "12345");
		click(a, R.id.register_gaincode_tv);
		assertEquals("请输入正确的手机号", error(a, R.id.register_phone_et));
		click(a, R.id.regiter_submit_bt);
		assertEquals("请输入正确手机号", error(a, R.id.register_phone_et));
		set(a, R.id.register_phone_et, "13900000009");
		click(a, R.id.regiter_submit_bt);
		assertEquals("请输入验证码", error(a, R.id.register_confirmcode_et));
		set(a, R.id.register_confirmcode_et, "1234567");
		set(a, R.id.register_psw_et, "123");
		click(a, R.id.regiter_submit_bt);
		assertEquals("密码长度应为6到16位", error(a, R.id.register_psw_et));
		set(a, R.id.register_psw_et, "123456");
		((CheckBox) a.findViewById(R.id.reg_pro_cb)).setChecked(true);
		click(a, R.id.regiter_submit_bt);
		waitForToast("注册失败验证码错误");

		// A valid code for an already registered phone is still refused by the server.
		RegisterActivity b = start(RegisterActivity.class);
		set(b, R.id.register_confirmcode_et, code(b, R.id.register_phone_et, R.id.register_gaincode_tv, DOCTOR));
		set(b, R.id.register_psw_et, "123456");
		((CheckBox) b.findViewById(R.id.reg_pro_cb)).setChecked(true);
		click(b, R.id.regiter_submit_bt);
		waitForToast("注册失败该手机号已注册");
		assertNull(next(b));
	}

	@Test
	public void agreementAndAboutUsPagesLoad() throws Exception {
		RegisterActivity r = start(RegisterActivity.class);
		click(r, R.id.register_protocal_tv);
		Intent agreement = shadowOf(r).getNextStartedActivity();
		SimpleH5Activity page = start(SimpleH5Activity.class, agreement);
		assertEquals("用户协议", text(page, R.id.titlebar_title_tv));
		String url = shadowOf((WebView) page.findViewById(R.id.sim_wb)).getLastLoadedUrl();
		// The agreement text is read from the URL the WebView loaded, not from the view.
		assertTrue(pageText(url).contains("医生相关协议"));

		loggedIn();
		MySettingActivity s = start(MySettingActivity.class);
		click(s, R.id.me_aboutus_ll);
		SimpleH5Activity about = start(SimpleH5Activity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("关于我们", text(about, R.id.titlebar_title_tv));
		url = shadowOf((WebView) about.findViewById(R.id.sim_wb)).getLastLoadedUrl();
		assertTrue(url.endsWith("/YCYL/html/docaboutme.html"));
		assertTrue(pageText(url).contains("</html>"));
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		ForgetPswActivity a = start(ForgetPswActivity.class);
		assertEquals("找回密码", text(a, R.id.titlebar_title_tv));
		set(a, R.id.forgetpsw_phone, "1380000000");
		click(a, R.id.forgetpsw_getcode);
		assertEquals("请输入正确的手机号", error(a, R.id.forgetpsw_phone));
		String code = code(a, R.id.forgetpsw_phone, R.id.forgetpsw_getcode, DOCTOR);
		click(a, R.id.forgetpsw_resetpsw);
		waitForToast("请输入验证码");
		set(a, R.id.forgetpsw_code, code + "9");
		click(a, R.id.forgetpsw_resetpsw);
		waitForToast("找回失败验证码错误");
		set(a, R.id.forgetpsw_code, code);
		click(a, R.id.forgetpsw_resetpsw);
		waitForToast("找回成功，请查看短信密码重新设置");
		assertTrue(ClinicServer.secure("sendSms/identifyingCode"));
		assertTrue(ClinicServer.secure("clientLogin/resetPwd"));
		assertEquals(MainActivity.class.getName(), next(a));
		String sms = ClinicServer.lastSms(DOCTOR);
		// "新密码：" is 4 characters, so substring(4) below is the new password.
		assertTrue(sms.startsWith("新密码："));

		LoginActivity l = login(DOCTOR, sms.substring(4));
		waitForToast("登录成功");
		assertEquals(MainActivity.class.getName(), next(l));
	}

	@Test
	public void changePasswordChecksAndLogsInWithTheNewOne() {
		loggedIn();
		ChangePswActivity a = start(ChangePswActivity.class);
		assertEquals("修改密码", text(a, R.id.titlebar_title_tv));
		// Checks run in order: original missing, new password too short ("abc", 3), mismatch; a
		// wrong original password passes them and is refused by the server.
		click(a, R.id.changepsw_sub);
		assertEquals("请输入原密码", error(a, R.id.changepsw_psw1));
		set(a, R.id.changepsw_psw1, "000000");
		set(a, R.id.changepsw_psw2, "abc");
		set(a, R.id.changepsw_psw3, "abc");
		click(a, R.id.changepsw_sub);
		assertEquals("输入的新密码的长度应为6到16位", error(a, R.id.changepsw_psw2));
		set(a, R.id.changepsw_psw2, "newpass1");
		set(a, R.id.changepsw_psw3, "newpass2");
		click(a, R.id.changepsw_sub);
		waitForToast("两次输入密码不一致");
		set(a, R.id.changepsw_psw3, "newpass1");
		click(a, R.id.changepsw_sub);
		waitForToast("修改数据失败");
		set(a, R.id.changepsw_psw1, "123456");
		click(a, R.id.changepsw_sub);
		waitForToast("修改成功");
		assertTrue(ClinicServer.secure("clientLogin/modifyPwd"));
		assertEquals(MainActivity.class.getName(), next(a));

		// After the change the old password must fail and the new one succeed.
		login(DOCTOR, "123456");
		waitForToast("登录失败密码错误");
		LoginActivity l = login(DOCTOR, "newpass1");
		waitForToast("登录成功");
		assertEquals(MainActivity.class.getName(), next(l));
	}

	@Test
	public void settingsShowVersionAndLogOut() {
		loggedIn();
		String reg = JPushInterface.getRegistrationID(app());
		// Seeds a registration id, a cookie and a local record so that clearing each on log out
		// can be checked.
		doctor(DOCTOR).add("registrationIds", new JsonArray());
		doctor(DOCTOR).getAsJsonArray("registrationIds").add(reg);
		VolleyRequest.putString(app(), "Cookies", "JSESSIONID=1");
		DoctorInfoDB db = DoctorInfoDB.getInstance(app());
		db.open();
		DoctorInfoBase d = new DoctorInfoBase();
		d.setName("王明");
		db.addHosInfo(d);

		MySettingActivity a = start(MySettingActivity.class);
		assertEquals("设置", text(a, R.id.titlebar_title_tv));
		assertEquals("当前版本v1.0", text(a, R.id.me_version));
		click(a, R.id.me_changepsw_ll);
		assertEquals(ChangePswActivity.class.getName(), next(a));
		click(a, R.id.me_exit);
		confirmDialog(null, "是否退出当前账户?");
		assertEquals(LoginActivity.class.getName(), next(a));
		assertEquals("", SharedPreferencesUtils.getString(app(), "doctoruid"));
		assertEquals("", VolleyRequest.getString(app(), "Cookies", null));
		assertNull(db.getDoctorInfoBase().getName());
		// Removal of the push id on the server is asynchronous, hence the wait.
		waitFor(() -> doctor(DOCTOR).getAsJsonArray("registrationIds").size() == 0);

		// With the session gone, the settings screen sends the user to login instead of the
		// password screen.
		click(a, R.id.me_changepsw_ll);
		assertEquals(LoginActivity.class.getName(), next(a));
	}

	@Test
	public void mainScreenLogsIntoVoipAgain() {
		// With VoIP credentials already stored and the flag reset, opening the main screen must
		// log into VoIP by itself.
		loggedIn();
		SharedPreferencesUtils.putString(app(), "app_id", "clinicapp0001");
		SharedPreferencesUtils.putString(app(), "app_token", "7c0f1e9a2b3d4c5e");
		SharedPreferencesUtils.putString(app(), "voip_account", "80010000000001");
		SharedPreferencesUtils.putString(app(), "voip_password", "vp10001");
		YTXLoginHelper.getInstance().YTXIsLogin = false;
		start(MainActivity.class);
		waitFor(() -> YTXLoginHelper.getInstance().YTXIsLogin);
	}
}
