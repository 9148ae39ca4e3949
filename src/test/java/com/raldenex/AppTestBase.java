package com.raldenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import clinic.ClinicServer;

import com.raldenex.uitils.LoadingDialogUtils;
import com.raldenex.uitils.SharedPreferencesUtils;

/** Starts the clinic stand-in, resets it per test, and waits for Volley's answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String DOCTOR = "13800000001";

	@Before
	public void startClinic() {
		ClinicServer.start();
		ClinicServer.reset();
		LoadingDialogUtils.dia = null; // a static that would outlive the previous test's window
	}

	/** Runs the main looper, its clock following real time, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the toast with this text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Marks the seed's verified doctor as logged in, the way LoginActivity leaves the preferences. */
	public static void loggedIn() {
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "doctoruid", ClinicServer.uidOf(DOCTOR));
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isAuth", true);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The class name of the next activity the given one started, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The error an EditText shows, or null. */
	public static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for this much of its clock. */
	public static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Scrolls to the last row while the endpoint is down: the list's load-more footer must go away again. */
	public static void loadMoreFails(ListView lv, String endpoint) {
		int bottom = lv.getPaddingBottom();
		ClinicServer.on(endpoint, b -> {
			throw new IllegalStateException("down");
		});
		ShadowToast.reset();
		lv.setSelection(lv.getCount() - 1);
		idle(50);
		waitForToast("连接服务器异常");
		if (lv.getPaddingBottom() != bottom) throw new AssertionError("load-more still running");
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
