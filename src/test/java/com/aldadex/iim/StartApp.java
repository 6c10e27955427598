/*
 * Drives a full start of the app under Robolectric and reports on it rather than asserting
 * anything. ConferenceIIMMain is built first, and the push registration it queues is handed to
 * GCMIntentService. The splash it starts then runs until it finishes and the background thread
 * stops. The home screen is built from the splash's next intent, its visible labels are printed
 * one by one, and it is drawn into a PNG.
 */
package com.aldadex.iim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.GCMIntentService;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, not part of the test suite: Robolectric is the host. It launches the
 * app as a user would, lets the splash run out, prints what the home screen shows and saves a
 * screenshot of it (target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		Activity main = Robolectric.buildActivity(ConferenceIIMMain.class).setup().get();
		// the push registration goes to the app's service
		Intent registration = shadowOf(app).getNextStartedService();
		// Every looper is idled afterwards, so work the service posted to handlers has run before
		// the splash is built.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Polls every 100 ms with no time limit, so a splash that never finishes, or a background
		// thread that never clears its flag, keeps this run going for good.
		while (!splash.isFinishing() || app.getBackgroundThreadRunning())
			Thread.sleep(100);
		Activity home = Robolectric.buildActivity(ConferenceHomeActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println("Home screen of " + app.getCL().getTitle() + ":");
		int[] labels = { R.id.exhibitorText, R.id.authorText, R.id.scheduleText, R.id.myEventText,
				R.id.abstractText, R.id.infoText };
		for (int id : labels) {
			TextView label = (TextView) home.findViewById(id);
			// isShown also checks the ancestors, so labels that the home configuration hides are
			// left out of the printout.
			if (label.isShown())
				System.out.println("  [" + label.getText() + "]");
		}

		View screen = home.getWindow().getDecorView();
		// setup() has laid the window out at the qualifiers' 320 by 480 dp; createBitmap would
		// throw on a zero width or height.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
