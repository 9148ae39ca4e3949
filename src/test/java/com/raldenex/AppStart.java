/*
 * Walks the app from its launcher intent through at most ten activities under Robolectric with
 * native graphics, after starting ClinicServer so each screen's requests get answers. Each round
 * builds the activity the current intent names and runs the main looper for up to four seconds
 * until that activity starts another one. It then prints the visible texts and renders the decor
 * view to target/screens as a PNG numbered by the round. An intent without a component is printed
 * and ends the walk, as does a screen that starts nothing in time.
 */
package com.raldenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import clinic.ClinicServer;

/**
 * The start (README): launches the manifest's launcher activity the way a phone does, follows it to the
 * screen it settles on, prints each activity with its texts and writes target/screens/N-Name.png.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before the launch so requests made while the first activity is created reach a
		// server.
		ClinicServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		new File("target/screens").mkdirs();
		// The cap of ten rounds bounds the walk if screens keep starting each other; a null intent
		// ends it sooner.
		for (int n = 1; intent != null && n <= 10; n++) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Cleared so the wait below only picks up an activity that this screen starts.
			intent = null;
			// Each pass moves the looper clock 100 ms and sleeps 50 ms of real time, so both
			// delayed posts and answers from background threads get through; it stops at the first
			// started activity or after 4 s.
			for (long end = System.currentTimeMillis() + 4000; intent == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(50);
				intent = shadowOf(activity).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("[" + n + "] " + type.getSimpleName() + ":" + texts);
			View root = activity.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, which a decor view that was never
			// laid out reports, so both are raised to at least 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// For the third round with MainActivity this writes target/screens/3-MainActivity.png.
			try (FileOutputStream out = new FileOutputStream("target/screens/" + n + "-" + type.getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// A class cannot be built from an intent without a component, so it is only printed
			// and the walk stops.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("    asks the system: " + intent);
				intent = null;
			}
		}
	}

	/**
	 * Depth first; the visibility check comes first, so a hidden ViewGroup skips its whole
	 * subtree, and every TextView subclass with text (buttons and edit fields too) adds " [text]".
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
