/*
 * Drives the splash screen's version check and routing, the update dialog and download, and the
 * first-run guide, naming the screen opened next by its class name. splashGoesTo starts a fresh
 * splash and polls until it starts something, so a test can change the stored flags and run the
 * splash again. newVersion edits the server's version entry so the splash finds a newer version,
 * with renovate 2 giving an update that can be put off and 1 one that hides the later button.
 */
package com.raldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.app.raldenex.R;
import com.google.gson.JsonObject;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.view.GuideActivity;
import com.raldenex.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import clinic.ClinicServer;

/** The splash's version check and routing, the app update, the first-run guide. */
public class StartTest extends AppTestBase {

	private static String splashGoesTo() {
		WelcomeActivity splash = start(WelcomeActivity.class);
		// The one-element array carries the polled class name out of the lambda, so the value that
		// ended the wait is returned.
		String[] next = new String[1];
		waitFor(() -> (next[0] = next(splash)) != null);
		return next[0];
	}

	@Test
	public void splashRoutesByGuideLoginAndVerification() {
		// Routing: without the guide flag the splash opens the guide, then login until logged in,
		// then main, and an isAuth of false sends a logged-in doctor back to login.
		assertEquals(GuideActivity.class.getName(), splashGoesTo());
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isHaveShowGuide", true);
		assertEquals("com.raldenex.view.LoginActivity", splashGoesTo());
		loggedIn();
		assertEquals("com.raldenex.view.MainActivity", splashGoesTo());
		SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isAuth", false);
		assertEquals("com.raldenex.view.LoginActivity", splashGoesTo());
	}

	@Test
	public void failedVersionAnswerStillOpensTheApp() {
		// Without a version entry the check fails; the splash shows the connection toast and still
		// moves on.
		ClinicServer.state().remove("version");
		WelcomeActivity splash = start(WelcomeActivity.class);
		waitForToast("连接服务器异常,请检查网络或稍后重试");
		assertTrue(ClinicServer.secure("version/upgrade"));
		waitFor(() -> next(splash) != null);
	}

	@Test
	public void suggestedUpdateCanBePutOff() {
		newVersion(2);
		WelcomeActivity splash = start(WelcomeActivity.class);
		AlertDialog dialog = waitForDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> next(splash) != null);
	}

	@Test
	public void forcedUpdateDownloadsAndAsksToInstall() {
		newVersion(1);
		WelcomeActivity splash = start(WelcomeActivity.class);
		AlertDialog dialog = waitForDialog();
		// A forced update hides the negative button, so the only way on is the download.
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The package is saved under the app's external files directory and handed to an install
		// intent with the APK MIME type.
		assertTrue(install[0].getData().getPath().startsWith(splash.getExternalFilesDir(null).getPath()));
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.we_pb)).getProgress());
		assertEquals("已完成100%", text(splash, R.id.we_tv));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guideLeadsToLoginOnce() {
		GuideActivity guide = start(GuideActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_vp);
		// Jumps without animation to the last page; only children with a click listener are
		// clicked, and one of them leaves the guide.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		waitFor(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals("com.raldenex.view.LoginActivity", next(guide));
		// With doctoruid empty the splash opens login rather than the guide, so leaving the guide
		// recorded it as seen.
		SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "doctoruid", "");
		assertEquals("com.raldenex.view.LoginActivity", splashGoesTo());
	}

	private static void newVersion(int renovate) {
		JsonObject version = ClinicServer.state().getAsJsonObject("version");
		// 9.9 is set so the splash sees a newer version than the installed one and shows the
		// dialog.
		version.addProperty("version", "9.9");
		version.addProperty("renovate", renovate);
	}

	private static AlertDialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's title identifies it as the update offer rather than another dialog.
		assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
		return dialog;
	}
}
