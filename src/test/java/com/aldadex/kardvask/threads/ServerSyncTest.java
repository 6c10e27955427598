package com.aldadex.kardvask.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.zipper.Decompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	/**
	 * Title of session 2 in the bundled scheme resource; replacing "for clinicians" with "for
	 * nurses" gives the changed title the tests look for.
	 */
	private static final String KEYNOTE = "Opening keynote: Designing for clinicians";

	/**
	 * JUnit creates a new temporary folder and server for each test and restores Constant.baseUrl
	 * afterwards, so no received requests or served files carry over between tests.
	 */
	@Rule
	public StandInServer server = new StandInServer();
	private Global app;

	@Before
	public void setUp() {
		app = (Global) RuntimeEnvironment.getApplication();
		// The helpers below write straight into the storage folder, and a FileOutputStream fails
		// if that folder does not exist yet.
		new File(app.getStoragePath()).mkdirs();
	}

	private String raw(int id) throws IOException {
		Scanner in = new Scanner(app.getResources().openRawResource(id), "UTF-8");
		// The "\A" delimiter matches only the start of input, so next() returns the whole
		// resource; an empty resource would make next() throw NoSuchElementException.
		String s = in.useDelimiter("\\A").next();
		in.close();
		return s;
	}

	private static void write(File f, String content, long modified) throws IOException {
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// The date is set after writing because the write itself would stamp the current time; the
		// server sends this date as Last-Modified.
		f.setLastModified(modified);
	}

	private String stored(String name) throws IOException {
		return new String(Files.readAllBytes(new File(app.getStoragePath(), name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the app's Java-serialized state files, such as the unconference queue map, so tests
	 * can compare them with equals.
	 */
	private Object readStored(String name) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getStoragePath(), name)));
		Object o = in.readObject();
		in.close();
		return o;
	}

	private void writeStored(String name, Object o) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getStoragePath(), name)));
		out.writeObject(o);
		out.close();
	}

	/**
	 * Starting and joining makes the thread's work finish before any assertion; a thread that
	 * never ends blocks the test.
	 */
	private static void run(Thread t) throws InterruptedException {
		t.start();
		t.join();
	}

	/**
	 * Joins the unzipping and unconference uploads that BackgroundThread starts; its downloads of
	 * non-plist files sleep first and find nothing on the stand-in.
	 */
	private static void joinStartedThreads() throws InterruptedException {
		// Only threads alive at this moment are in the set; one that already finished is skipped,
		// and one started after the scan is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Decompress || t instanceof UploadUnconferenceThread)
				t.join();
	}

	private static PdfObject find(List<PdfObject> list, int id) {
		for (PdfObject pdf : list)
			if (pdf.getId() == id)
				return pdf;
		// Fails the test with the missing id instead of returning null.
		throw new AssertionError("no session " + id);
	}

	private Map<String, String> lastReceived(String path) {
		List<Map<String, String>> received = server.getReceived(path);
		// With no POST recorded for the path this is get(-1) and throws IndexOutOfBoundsException.
		return received.get(received.size() - 1);
	}

	@Test
	public void theStartFetchesNewerDataFilesAndAChangedFavouriteRaisesTheBadgesUntilItIsOpened() throws Exception {
		// BackgroundThread starts the app with an empty favourites file
		writeStored("favorites.txt", new ArrayList<PdfObject>());
		// The favourite is added before the data changes, so the later asserts can see its stored
		// title follow the new scheme.
		app.addOrDeletePdfToFavorites(find(app.getAbstractList(), 2));
		// A one-element array lets the lambda count calls, since a captured local must be
		// effectively final.
		final int[] badgeCalls = {0};
		app.setBadgeListener(() -> badgeCalls[0]++);
		// a minute ago the conference retitled a session and switched its abstracts to surveys
		long changed = System.currentTimeMillis() - 60000L;
		write(new File(server.getFolder(), "scheme.plist"), raw(R.raw.scheme).replace("for clinicians", "for nurses"), changed);
		// Group 1 keeps the key and the whitespace after it, so only the following <false/>
		// becomes <true/>; if the pattern is absent the text stays unchanged and the wait below
		// runs into its deadline.
		String settings = raw(app.getResourceIDFromRaw("settings.plist")).replaceFirst("(useFormInsteadOfAbstracts</key>\\s*)<false/>", "$1<true/>");
		write(new File(server.getFolder(), "settings.plist"), settings, changed);

		run(new BackgroundThread(app.getBaseContext(), app));
		long deadline = System.currentTimeMillis() + 20000;
		// Downloads go on after BackgroundThread returns, so the test polls every 100 ms for up to
		// 20 seconds; requiring a trailing </plist> keeps a partly written file from counting, and
		// the settings check expects the newline and two tabs that $1 kept.
		while (!downloaded("scheme.plist", "for nurses") || !downloaded("settings.plist", "useFormInsteadOfAbstracts</key>\n\t\t<true/>")) {
			assertTrue("downloads from DownloadThis", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
		// the download parses what it fetched, and so does the next start, whichever comes last
		run(new BackgroundThread(app.getBaseContext(), app));
		assertTrue(app.getCL().isUseFormInsteadOfAbstract());
		assertEquals("Opening keynote: Designing for nurses", find(app.getAbstractList(), 2).getTitle());
		assertEquals("Opening keynote: Designing for nurses", app.getFavoritesList().get(0).getTitle());
		// Only session 2 changed, so the set of updated ids is exactly {2}, both in memory and in
		// the stored file.
		assertEquals(Collections.singleton(2), app.getUpdatedSchemeIDs());
		assertEquals(Collections.singleton(2), readStored("updatedSchemeIDs.txt"));
		assertTrue(badgeCalls[0] > 0);

		app.setLatestPause(System.currentTimeMillis());
		ActivityController<ConferenceHomeActivity> home = Robolectric.buildActivity(ConferenceHomeActivity.class).setup();
		TextView badge = (TextView) home.get().findViewById(R.id.scheduleHomeButtonBadge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// One updated favourite session gives a badge count of "1".
		assertEquals("1", badge.getText().toString());
		// opening the session from the schedule clears it
		home.get().findViewById(R.id.scheduleHomeButton).performClick();
		// The schedule activity is built from the intent the home button started, as the app would
		// launch it.
		ScheduleListView schedule = Robolectric.buildActivity(ScheduleListView.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) schedule.findViewById(R.id.listView);
		// Clicking list position 1 is expected to open the updated session.
		rows.getAdapter().getView(1, null, rows).performClick();
		// Pausing and resuming the home activity makes it show the badge again, now hidden because
		// the opened session is no longer counted.
		home.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	private boolean downloaded(String name, String part) throws IOException {
		File f = new File(app.getStoragePath(), name);
		String content = f.exists() ? stored(name) : "";
		return content.contains(part) && content.trim().endsWith("</plist>");
	}

	@Test
	public void olderFileOnTheServerIsNotDownloadedUnlessForced() throws Exception {
		// BackgroundThread copies the bundled scheme.plist into the storage folder with this date
		long copied = 1141871200000L;
		write(new File(app.getStoragePath(), "scheme.plist"), raw(R.raw.scheme), copied);
		// The server copy is one day (86400000 ms) older than the stored copy, so a normal
		// download must keep the stored "clinicians" title.
		write(new File(server.getFolder(), "scheme.plist"), raw(R.raw.scheme).replace("for clinicians", "for nurses"), copied - 86400000L);

		run(new DownloadThread("/scheme.plist", app));
		assertTrue(stored("scheme.plist").contains(KEYNOTE));
		assertEquals(KEYNOTE, find(app.getAbstractList(), 2).getTitle());

		// PlistHelper forces the download when a stored plist cannot be parsed
		run(new DownloadThread(true, "/scheme.plist", app));
		assertEquals("Opening keynote: Designing for nurses", find(app.getAbstractList(), 2).getTitle());
	}

	@Test
	public void unconferenceRegistrationReachesTheServerOrIsQueuedUntilBackgroundThreadSendsIt() throws Exception {
		// BackgroundThread creates the empty queue file
		writeStored("notUploadedUnconferenceMap.txt", new HashMap<String, Boolean>());
		String phoneId = app.getClickCounter().getId();

		run(new UploadUnconferenceThread("7", app, true));
		Map<String, String> got = lastReceived("/kas/unconference");
		assertEquals("iim", got.get("project"));
		assertEquals("7", got.get("id"));
		assertEquals("true", got.get("register"));
		assertEquals(phoneId, got.get("phoneId"));
		// After a successful post the queue file is still the empty map written above.
		assertEquals(Collections.emptyMap(), readStored("notUploadedUnconferenceMap.txt"));

		server.stop();
		run(new UploadUnconferenceThread("7", app, false));
		run(new UploadUnconferenceThread("8", app, true));
		Map<String, Boolean> queued = new HashMap<String, Boolean>();
		queued.put("7", false);
		queued.put("8", true);
		// The queue maps each session id to its latest register flag: "7" now false, "8" true.
		assertEquals(queued, readStored("notUploadedUnconferenceMap.txt"));

		// start() creates a new server on a new port with an empty record, so the requests read
		// below come only from BackgroundThread.
		server.start();
		run(new BackgroundThread(app.getBaseContext(), app));
		joinStartedThreads();
		Map<String, String> sent = new HashMap<String, String>();
		for (Map<String, String> r : server.getReceived("/kas/unconference"))
			sent.put(r.get("id"), r.get("register"));
		assertEquals("false", sent.get("7"));
		assertEquals("true", sent.get("8"));
		assertEquals(Collections.emptyMap(), readStored("notUploadedUnconferenceMap.txt"));
	}

	@Test
	public void clickCountsReachTheServerAndStartAfreshAfterwards() throws Exception {
		ClickCounter cc = app.getClickCounter();
		cc.incMainButtonClicks("schedule");
		cc.incMainButtonClicks("schedule");
		cc.incGraphCellClicks();

		cc.uploadData(app);
		Map<String, String> got = lastReceived("/kas/clickcounter");
		assertEquals("iim", got.get("project"));
		assertEquals(cc.getId(), got.get("phoneId"));
		assertEquals("2", got.get("main_schedule"));
		assertEquals("1", got.get("graphCell"));

		// a failed upload keeps the counts; the next one sends only what came since the last 200
		cc.incMainButtonClicks("schedule");
		server.stop();
		try {
			cc.uploadData(app);
			fail("server is down");
		} catch (IOException expected) {
		}
		// start() also replaces the recorded posts, so lastReceived below sees only the retried
		// upload.
		server.start();
		cc.uploadData(app);
		got = lastReceived("/kas/clickcounter");
		assertEquals("1", got.get("main_schedule"));
		// graphCell had no new clicks since the successful upload, so the field is left out rather
		// than sent as zero.
		assertEquals(null, got.get("graphCell"));
	}
}
