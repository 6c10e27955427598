/*
 * Exercises the app's start paths under Robolectric: the launch through the splash to the home
 * screen, leaving the splash and returning to it, version updates, the background thread's files
 * and parsed lists, splash click regions, push messages, downloaded home configurations, reloading
 * after a long pause and image lookup. Work that the app does on its own threads is awaited with
 * join, which finds live threads by class, before a test reads the results. Data files a test
 * writes go into the app's storage folder, where the app then reads them in place of the bundled
 * ones.
 */
package com.aldadex.kardvask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.iim.ConferenceIIMMain;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.infoView.InfoListView;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.zipper.Decompress;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Robolectric creates a new application for each test, so state such as favourites and pause
	 * times does not carry over from one test to the next.
	 */
	private final Global app = (Global) RuntimeEnvironment.getApplication();

	/** Waits for the app's running threads of one kind, or for the splash timer. */
	private static void join(Class<?> type) throws InterruptedException {
		// Matches threads that are instances of the type or are declared inside it, such as a
		// timer thread nested in SplashScreen. Matching threads are joined one after another with
		// no time limit, so one that never ends blocks the test.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (type.isInstance(t) || t.getClass().getEnclosingClass() == type)
				t.join();
	}

	private static String started(Activity a) {
		// Each call takes the next started intent off the shadow's queue, so two calls see two
		// different starts; with none left, the null intent throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void write(String name, String content) throws Exception {
		// The folder may not exist yet when no background thread has run in this test.
		new File(app.getStoragePath()).mkdirs();
		FileOutputStream out = app.getFileOutputStream(name);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	private ConferenceHomeActivity home(Intent intent) {
		return Robolectric.buildActivity(ConferenceHomeActivity.class, intent).setup().get();
	}

	@Test
	public void launchRunsTheSplashOutToTheHomeScreen() throws Exception {
		Activity main = Robolectric.buildActivity(ConferenceIIMMain.class).setup().get();
		Intent toSplash = shadowOf(main).getNextStartedActivity();
		assertTrue(main.isFinishing());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
		// Waits first for the splash timer and then for the background thread, so both have done
		// their work before the splash is checked for finishing.
		join(SplashScreen.class);
		join(BackgroundThread.class);
		assertTrue(splash.isFinishing());
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		assertEquals(ConferenceHomeActivity.class.getName(), toHome.getComponent().getClassName());

		ConferenceHomeActivity home = home(toHome);
		assertEquals("Exhibitors", text(home, R.id.exhibitorText));
		assertEquals("Authors", text(home, R.id.authorText));
		assertEquals("Schedule", text(home, R.id.scheduleText));
		assertEquals("My Event", text(home, R.id.myEventText));
		assertEquals("Abstracts", text(home, R.id.abstractText));
		assertEquals("Info", text(home, R.id.infoText));
		// join only returns once the BackgroundThread has ended, so its running flag must be
		// cleared by now.
		assertFalse(app.getBackgroundThreadRunning());
		home.findViewById(R.id.scheduleHomeButton).performClick();
		assertEquals(ScheduleListView.class.getName(), started(home));
	}

	@Test
	public void firstLaunchSplashLeftAndReturnedToGoesOnToTheHomeScreen() throws Exception {
		Activity main = Robolectric.buildActivity(ConferenceIIMMain.class).setup().get();
		ActivityController<SplashScreen> splash = Robolectric
				.buildActivity(SplashScreen.class, shadowOf(main).getNextStartedActivity()).setup();
		// the user leaves before the splash time is out, so the timer stops
		splash.pause().stop();
		join(SplashScreen.class);
		join(BackgroundThread.class);
		// Stopping the splash before its time kept it open; the finish only comes on the next
		// resume, which then starts the home screen.
		assertFalse(splash.get().isFinishing());
		splash.restart().start().resume();
		assertTrue(splash.get().isFinishing());
		assertEquals(ConferenceHomeActivity.class.getName(), started(splash.get()));
	}

	@Test
	public void anUpdateFromVersion1_9To1_10CopiesTheBundledDataAgain() throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "1.9";
		BackgroundThread bt = new BackgroundThread(app.getBaseContext(), app);
		// run() is called directly rather than start(), so each version's pass finishes on the
		// test thread before the next line runs.
		bt.run();
		// a data file that 1.9 did not bundle
		File about = new File(app.getStoragePath(), "about.plist");
		assertTrue(about.delete());

		info.versionName = "1.10";
		// Compared as plain strings, "1.10" sorts before "1.9", so about.plist only comes back if
		// the second run still treats 1.10 as an update.
		bt.run();
		assertTrue(about.exists());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
	public void largeScreenLaunchFindsTheLargeSplashAndReachesTheHomeScreen() throws Exception {
		// Reruns the whole launch on a large landscape screen; the splash must be found for that
		// size, and the app must record the large screen.
		launchRunsTheSplashOutToTheHomeScreen();
		assertTrue(app.isLargeScreen);
	}

	@Test
	public void backgroundThreadLeavesTheStartFilesListsAndUnpackedZips() throws Exception {
		BackgroundThread bt = new BackgroundThread(app.getBaseContext(), app);
		bt.start();
		bt.join();
		// Decompress threads may still be unpacking after the background thread ends, so they are
		// joined as well before any file is checked.
		join(Decompress.class);

		for (String name : new String[] { "favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt",
				"exhibitorsWithLogo.txt", "notes.txt", "notUploadedUnconferenceMap.txt", "home_config.plist",
				"settings.plist", "scheme.plist", "abstract_2.html", "programme.pdf", "map_floor2.png",
				"nordmed_logo.png" })
			assertTrue(name, new File(app.getStoragePath(), name).exists());
		// These counts come from the bundled data: no favourites on a fresh install, four
		// exhibitors and two maps.
		assertEquals(0, app.getFavoritesList().size());
		assertEquals("iim2026", app.getCL().getId());
		assertEquals(4, app.getExhibitorList().size());
		assertEquals(2, app.getMapList().size());
		assertFalse(app.getAboutInfoList().isEmpty());
		assertFalse(app.getBackgroundThreadRunning());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laterSplashShowsTheBundledSponsorAndItsLinksOrADownloadedContinueText() throws Exception {
		Intent later = new Intent(app, SplashScreen.class).putExtra("", "");
		// while the test holds the app the splash timer cannot start counting, so only a click ends a splash
		synchronized (app) {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, later).setup().get();
			ShadowLooper.idleMainLooper();
			// the bundled splash.plist's sponsor picture, not the plain splash
			View background = splash.findViewById(R.id.RelativeLayoutBackground);
			assertEquals(0xFF1F5F6F, ((BitmapDrawable) background.getBackground()).getBitmap().getPixel(1, 1));
			View sponsor = ((LinearLayout) splash.findViewById(R.id.LinearLayout01)).getChildAt(0);
			// The sponsor click region is placed as a view at least half the screen's width in
			// pixels.
			assertTrue(sponsor.getWidth() >= splash.getResources().getDisplayMetrics().widthPixels / 2);
			sponsor.performClick();
			assertEquals("http://www.aurora.example", shadowOf(splash).getNextStartedActivity().getDataString());
			((LinearLayout) splash.findViewById(R.id.LinearLayout02)).getChildAt(0).performClick();
			// The first view in LinearLayout02 is another link region; its click starts a browser
			// intent.
			Intent web = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("https://www.iim-conference.example/", web.getDataString());
			TextView proceed = (TextView) ((LinearLayout) splash.findViewById(R.id.LinearLayout10)).getChildAt(0);
			assertEquals("Fortsätt >>", proceed.getText().toString());
			// Clicking the continue region finishes the splash at once, while the lock still holds
			// the timer off.
			proceed.performClick();
			assertTrue(splash.isFinishing());
		}
		// After the lock is released, the splash timer and the background thread are awaited, so
		// the next splash starts from a quiet app.
		join(SplashScreen.class);
		join(BackgroundThread.class);

		// a downloaded splash.plist with its own continue text
		write("splash.plist", "<plist version=\"1.0\"><array><dict><key>sponsor</key><string>splash</string>"
				+ "<key>ratio</key><integer>100</integer><key>clicks</key><array><dict><key>type</key><string>continue</string>"
				+ "<key>x</key><real>0.6</real><key>y</key><real>0.9</real><key>w</key><real>0.3</real><key>h</key><real>0.05</real></dict>"
				+ "</array></dict></array></plist>");
		// The plist written above has a single continue region at x 0.6 and y 0.9, 0.3 wide and
		// 0.05 high, as fractions of the screen, so it ends at 0.9 of the width and 0.95 of the
		// height.
		synchronized (app) {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, later).setup().get();
			TextView proceed = (TextView) ((LinearLayout) splash.findViewById(R.id.LinearLayout01)).getChildAt(0);
			assertEquals("Fortsätt >>", proceed.getText().toString());
			// With the downloaded file, the continue text sits in LinearLayout01 and
			// LinearLayout10 stays empty, unlike with the bundled file.
			assertEquals(0, ((LinearLayout) splash.findViewById(R.id.LinearLayout10)).getChildCount());
			proceed.performClick();
			assertTrue(splash.isFinishing());
		}
		join(SplashScreen.class);
		join(BackgroundThread.class);
	}

	@Test
	public void pushMessageEndsInTheHomeScreensDialog() throws Exception {
		// as an app that targets 7.0 or later, where world-writable preferences are refused
		app.getApplicationInfo().targetSdkVersion = 24;
		Robolectric.buildActivity(ConferenceIIMMain.class).setup();
		Intent registration = shadowOf(app).getNextStartedService();
		runPushService(registration);
		// The stored push id must equal GCM's registration id and be readable through private-mode
		// preferences.
		assertEquals(GCMRegistrar.getRegistrationId(app), app.getSharedPreferences("Push", Context.MODE_PRIVATE).getString("push_id", ""));

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Room change")
				.putExtra("message", "The keynote moves to Hall B.").putExtra("project", "iim");
		runPushService(message);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the notification's saved intent on the home screen must bring up a dialog with
		// the pushed title and message.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

		home(opened);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Room change", ((TextView) dialog.findViewById(R.id.dialog_push_title)).getText().toString());
		assertEquals("The keynote moves to Hall B.",
				((TextView) dialog.findViewById(R.id.dialog_push_message)).getText().toString());
	}

	private void runPushService(Intent intent) {
		// Idling every looper runs the work the service posted to any handler, so the registration
		// or message has been handled when this returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
	}

	@Test
	public void downloadedHomeConfigReplacesTheBundledButtons() throws Exception {
		writeHomeConfig(button("Sponsors", "ExhibitorIcon.png", "exhibitorsButtonOnClick"));
		ConferenceHomeActivity home = home(new Intent(app, ConferenceHomeActivity.class));
		// The downloaded file lists four buttons; the first button's Controller text labels the
		// exhibitor slot, and Venue labels the info slot.
		assertEquals("Sponsors", text(home, R.id.exhibitorText));
		assertEquals("Venue", text(home, R.id.infoText));
		// iOS image names find their drawables
		ImageButton schedule = (ImageButton) home.findViewById(R.id.scheduleHomeButton);
		assertNotNull(((BitmapDrawable) schedule.getDrawable()).getBitmap());
		// Authors and abstracts are not in the downloaded list, so their views are gone rather
		// than left empty.
		assertEquals(View.GONE, home.findViewById(R.id.authorRL).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.abstractText).getVisibility());
	}

	@Test
	public void humorButtonOfADownloadedHomeConfigListsTheBundledHumorEntriesOnAFreshInstall() throws Exception {
		writeHomeConfig(button("Food and fun", "InfoIcon.png", "personalReplicaButtonOnClick"));
		ConferenceHomeActivity home = home(new Intent(app, ConferenceHomeActivity.class));
		// With the personalReplica selector, the first button, behind exhibitorHomeButton, opens
		// an info list titled with its Controller text.
		home.findViewById(R.id.exhibitorHomeButton).performClick();

		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals("Food and fun", opened.getStringExtra("title"));
		ListView list = (ListView) Robolectric.buildActivity(InfoListView.class, opened).setup().get().findViewById(R.id.list);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text);
		// Rows 0 and 2 of the bundled humour entries are checked by building each row view without
		// a recycled view.
		TextView third = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text);
		assertEquals("Conference dinner", first.getText().toString());
		assertEquals("Stand-up night", third.getText().toString());
	}

	/** A downloaded home_config.plist: the given first button, then schedule, my event and venue. */
	private void writeHomeConfig(String firstButton) throws Exception {
		// Others is left as an empty dict; the Config array gives the buttons in order.
		write("home_config.plist", "<plist version=\"1.0\"><dict><key>Others</key><dict/><key>Config</key><array>"
				+ firstButton
				+ button("schedule", "ScheduleIcon.png", "scheduleButtonOnClick")
				+ button("myevent", "my_event_icon.png", "personalButtonOnClick")
				+ button("Venue", "InfoIcon.png", "aboutButtonOnClick") + "</array></dict></plist>");
	}

	private static String button(String controller, String image, String selector) {
		// The strings are concatenated without escaping, so the arguments must not hold XML
		// special characters such as < or &.
		return "<dict><key>Controller</key><string>" + controller + "</string><key>ImageName</key><string>" + image
				+ "</string><key>Selector</key><string>" + selector + "</string></dict>";
	}

	@Test
	public void comingBackAfterTheSplashTimeReloads() throws Exception {
		ActivityController<ConferenceHomeActivity> home = Robolectric.buildActivity(ConferenceHomeActivity.class,
				new Intent(app, ConferenceHomeActivity.class)).setup();
		File favorites = new File(app.getStoragePath(), "favorites.txt");
		// A quick return after a pause stays under the splash time, so no reload runs, and
		// favorites.txt, never created on this fresh install, stays absent.
		home.pause().stop().restart().start().resume();
		join(BackgroundThread.class);
		assertFalse(favorites.exists());

		home.pause().stop();
		// the pause was more than the splash time ago
		app.setLatestPause(app.getLatestPause() - app.getSplashTime() - 1000);
		home.restart().start().resume();
		join(BackgroundThread.class);
		// The reload runs the background thread, which writes the start files, favorites.txt among
		// them.
		assertTrue(favorites.exists());
	}

	@Test
	public void serverImageNamesFindTheBundledArt() {
		// the server prefixes the project name; iOS names start with a capital
		assertEquals(400, app.getBitmapFromString("/iim_map.png").getWidth());
		// Both names must resolve to the same bundled image, 400 pixels wide.
		assertEquals(400, app.getBitmapFromString("/Map.png").getWidth());
	}
}
