/*
 * Robolectric tests for the information list and what each entry type opens: pages, maps, links,
 * forms, feeds, PDFs, nested and remote lists, settings and a local HTML page. setUp sets the
 * latest pause to Long.MAX_VALUE, so no screen starts a refresh when it resumes. The tap and
 * openFeed helpers find the background threads the screens start in Thread.getAllStackTraces() and
 * join them, so downloads finish before the started intent or the list is checked. The server rule
 * serves the remote plists and feeds that tests write into its folder.
 */
package com.aldadex.kardvask.infoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractListView;
import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorInner;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.formView.scrollView.FormScrollView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.localWebViewer.LocalWebViewer;
import com.aldadex.kardvask.mapView.mapChooser.MapChooseListView;
import com.aldadex.kardvask.myEventView.MyEventTableAdapter;
import com.aldadex.kardvask.quizwalk.QuizListView;
import com.aldadex.kardvask.rss.RSSListView;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.settings.SettingsListView;
import com.aldadex.kardvask.zipper.Decompress;
import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	@Rule
	public StandInServer server = new StandInServer();
	private Global app;

	@Before
	public void setUp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// the home screen paused just before the list opens: no refresh on resume, however slow
		// this machine starts the screens
		app.setLatestPause(Long.MAX_VALUE);
	}

	/** Opens the info list as the home screen's aboutButtonOnClick does. */
	private InfoListView openAbout() {
		// Uses the about entries Global already holds. No BackgroundThread runs in this class.
		Intent intent = new Intent(app, InfoListView.class);
		intent.putExtra("type", "aldadex");
		intent.putExtra("list", app.getAboutInfoList());
		return Robolectric.buildActivity(InfoListView.class, intent).setup().get();
	}

	/**
	 * Inflates a new row view for the position, with no recycled view.
	 */
	private static View row(Activity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.list);
		return list.getAdapter().getView(pos, null, list);
	}

	/** Taps the first row of the given type and returns what it started, once a remote list is in. */
	private Intent tap(InfoListView a, String type) throws InterruptedException {
		ArrayList<ExhibitorObject> entries = app.getAboutInfoList();
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getType().equals(type)) {
				row(a, i).performClick();
				// Threads declared inside InfoListView have it as their enclosing class. Joining
				// them waits for a download the click started, and threads that have already
				// finished return at once.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t.getClass().getEnclosingClass() == InfoListView.class)
						t.join();
				return shadowOf(a).getNextStartedActivity();
			}
		}
		// Fails the test when the about list has no entry of the asked type.
		throw new AssertionError("no entry of type " + type);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void infoListShowsAboutEntries() {
		InfoListView a = openAbout();
		assertEquals("Information", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.list);
		// about.plist's twelve entries, then the quiz and settings rows Global adds
		assertEquals(14, list.getAdapter().getCount());
		assertEquals("About the conference", text(row(a, 0), R.id.text));
		assertEquals("Map", text(row(a, 2), R.id.text));
		assertEquals("News", text(row(a, 8), R.id.text));
		assertEquals("Quiz walk", text(row(a, 12), R.id.text));
		assertEquals("Settings", text(row(a, 13), R.id.text));
	}

	@Test
	public void eachEntryTypeOpensItsScreen() throws Exception {
		InfoListView a = openAbout();

		Intent about = tap(a, "A");
		assertEquals(ExhibitorInner.class.getName(), about.getComponent().getClassName());
		// Only the "A" entry sets this flag. The "E" entry below has no such extra.
		assertTrue(about.getBooleanExtra("fromAboutHideImageAndSlogan", false));
		Intent venue = tap(a, "E");
		assertEquals(ExhibitorInner.class.getName(), venue.getComponent().getClassName());
		assertEquals("Venue", ((ExhibitorObject) venue.getSerializableExtra("exh")).getTitle());
		assertFalse(venue.hasExtra("fromAboutHideImageAndSlogan"));

		// two maps in map_config.plist, so the chooser
		assertEquals(MapChooseListView.class.getName(), tap(a, "M").getComponent().getClassName());

		Intent gm = tap(a, "GM");
		assertEquals(Intent.ACTION_VIEW, gm.getAction());
		// The "GM" entry turns its coordinates into a maps query URL opened with ACTION_VIEW.
		assertEquals("http://maps.google.com/maps?q=59.8586,17.6389", gm.getDataString());
		// a bare host gets http:// put in front
		assertEquals("http://www.iim-conference.example", tap(a, "WWW").getDataString());

		Intent form = tap(a, "F");
		assertEquals(FormScrollView.class.getName(), form.getComponent().getClassName());
		assertEquals("/form.plist", form.getStringExtra("form_name"));
		assertEquals("Survey", form.getStringExtra("form_title"));

		Intent rss = tap(a, "RSS");
		assertEquals(RSSListView.class.getName(), rss.getComponent().getClassName());
		assertEquals("http://www.iim-conference.example/news.rss", rss.getStringExtra("url"));

		Intent pdf = tap(a, "PDF");
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		// The PDF entry points the reader at a file in the storage folder, passed as the intent's
		// data.
		assertEquals(new File(app.getStoragePath(), "programme.pdf").getAbsolutePath(), pdf.getDataString());

		Intent abstracts = tap(a, "ABSTRACTS");
		assertEquals(AbstractListView.class.getName(), abstracts.getComponent().getClassName());
		assertEquals(ListType.ABSTRACTS, abstracts.getSerializableExtra("listType"));

		assertEquals(QuizListView.class.getName(), tap(a, "useExhibitorQuiz").getComponent().getClassName());
	}

	@Test
	public void innerListOpensWithItsEntries() throws Exception {
		// The "L" entry starts another InfoListView, with its own title and entries passed in the
		// intent.
		Intent intent = tap(openAbout(), "L");
		assertEquals(InfoListView.class.getName(), intent.getComponent().getClassName());
		InfoListView sponsors = Robolectric.buildActivity(InfoListView.class, intent).setup().get();
		assertEquals("Sponsors", ((TextView) sponsors.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(2, ((ListView) sponsors.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Aurora Health", text(row(sponsors, 0), R.id.text));
		assertEquals("Become a sponsor", text(row(sponsors, 1), R.id.text));
	}

	@Test
	public void aRemoteListOpensWithTheEntriesItDownloads() throws Exception {
		// the list opens offline, so its own downloads of the lists it names fail
		server.stop();
		InfoListView about = openAbout();
		// then the server is reached, with a newer sponsor list than the bundled one
		server.start();
		Files.write(new File(server.getFolder(), "sponsors_inner.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<plist version=\"1.0\"><array><dict><key>type</key><string>A</string><key>title</key><string>Nova Care</string>"
				+ "<key>logo</key><string>star_icon.png</string></dict></array></plist>\n").getBytes(StandardCharsets.UTF_8));
		// The tap downloads the named list again, now from the running server. The newer one-entry
		// plist then replaces the bundled two-entry list.
		Intent intent = tap(about, "L");
		InfoListView sponsors = Robolectric.buildActivity(InfoListView.class, intent).setup().get();
		assertEquals(1, ((ListView) sponsors.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Nova Care", text(row(sponsors, 0), R.id.text));
	}

	/** Waits for the row picture fetches under way, which then hand their pictures to the UI thread. */
	private static void joinFetches() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(MyEventTableAdapter.class.getName()))
				t.join();
	}

	/**
	 * The first join and idle let the pictures for the initial rows settle before the recycle
	 * scenario starts.
	 */
	@Test
	public void aRecycledRowShowsOnlyThePictureOfItsNewEntry() throws Exception {
		ListView list = (ListView) openAbout().findViewById(R.id.list);
		joinFetches();
		ShadowLooper.idleMainLooper();
		Adapter adapter = list.getAdapter();
		// getView for row 0 starts that row's picture fetch, which the join then lets finish, so
		// its hand-off task is queued on the main looper.
		View cell = adapter.getView(0, null, list);
		ImageView picture = (ImageView) cell.findViewById(R.id.my_event_cell_picture);
		joinFetches();
		// scrolled: the cell is reused for the next entry before row 0's picture reaches it
		adapter.getView(1, cell, list);
		Drawable shown = picture.getDrawable();
		// runOneTask runs just that queued hand-off. The drawable must stay unchanged, because the
		// cell now belongs to row 1.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertSame(shown, picture.getDrawable());
		joinFetches();
		ShadowLooper.idleMainLooper();
		// Once row 1's fetch finishes and its task runs, the cell shows a different picture.
		assertNotSame(shown, picture.getDrawable());
	}

	@Test
	public void settingsSwitchTurnsRemindersOnAndOff() throws Exception {
		// as an app that targets 7.0 or later, where world-writable preferences are refused
		app.getApplicationInfo().targetSdkVersion = 24;
		Intent intent = tap(openAbout(), "SETTINGS");
		assertEquals(SettingsListView.class.getName(), intent.getComponent().getClassName());
		SettingsListView settings = Robolectric.buildActivity(SettingsListView.class, intent).setup().get();
		assertEquals("Settings", ((TextView) settings.findViewById(R.id.titleTextView)).getText().toString());

		assertFalse(app.getUseLocalPush());
		CompoundButton toggle = (CompoundButton) row(settings, 0).findViewById(R.id.settings_cell_toggle);
		// The toggle writes through to Global on each click, turning reminders on and then off
		// again.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(app.getUseLocalPush());
		toggle.performClick();
		assertFalse(app.getUseLocalPush());
		// a new row shows the stored value
		app.setUseLocalPush(true);
		assertTrue(((CompoundButton) row(settings, 0).findViewById(R.id.settings_cell_toggle)).isChecked());
	}

	@Test
	public void htmlEntryShowsThePageFromTheStorageFolder() throws Exception {
		InfoListView a = openAbout();
		Intent intent = tap(a, "HTML");
		assertEquals(LocalWebViewer.class.getName(), intent.getComponent().getClassName());

		// before the bundled pages are unpacked the page stays blank
		LocalWebViewer blank = Robolectric.buildActivity(LocalWebViewer.class, intent).setup().get();
		// No URL was ever loaded, so the viewer does not load a missing file.
		assertNull(shadowOf((WebView) blank.findViewById(R.id.web_viewer_web_view)).getLastLoadedUrl());

		// BackgroundThread copies abstracts.zip into the storage folder and unpacks it there
		File zip = new File(app.getStoragePath(), "abstracts.zip");
		zip.getParentFile().mkdirs();
		InputStream in = app.getResources().openRawResource(R.raw.abstracts);
		FileOutputStream out = new FileOutputStream(zip);
		// Copies the raw zip in 8 KB chunks into the storage folder, the same file
		// BackgroundThread would write there.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		out.close();
		in.close();
		// run() unpacks on the test thread, so the HTML file exists before the next viewer is
		// built.
		new Decompress(zip.getAbsolutePath(), app.getStoragePath() + "/", app).run();

		LocalWebViewer page = Robolectric.buildActivity(LocalWebViewer.class, intent).setup().get();
		assertEquals("Venue guide", ((TextView) page.findViewById(R.id.web_viewer_title_text)).getText().toString());
		assertEquals("file://" + new File(app.getStoragePath(), "venue_guide.html").getAbsolutePath(),
				shadowOf((WebView) page.findViewById(R.id.web_viewer_web_view)).getLastLoadedUrl());
	}

	/** Opens the feed screen as the RSS entry does and waits for its fetch. */
	private RSSListView openFeed(String url) throws InterruptedException {
		// The thread snapshot is taken before the activity starts, so only the new feed threads
		// are joined, each waiting at most ten seconds.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Intent intent = new Intent(app, RSSListView.class).putExtra("url", url);
		RSSListView a = Robolectric.buildActivity(RSSListView.class, intent).setup().get();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith(RSSListView.class.getName()))
				t.join(10000);
		// The parsed items reach the list through the main looper, so it has to run before the
		// list is read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void rssScreenListsTheItemsOfTheServedFeed() throws Exception {
		Files.write(new File(server.getFolder(), "news.rss").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\"><channel><title>IIM news</title><link>http://example.org/</link>\n"
				+ "<item><title>Doors open</title><description>&lt;b&gt;Registration&lt;/b&gt; opens at 8:30.</description>"
				+ "<pubDate>Wed, 20 May 2026 07:00:00 +0200</pubDate></item>\n"
				+ "<item><title>Lunch moved</title><description>Lunch is served in Hall B.</description>"
				+ "<pubDate>Thu, 21 May 2026 11:00:00 +0200</pubDate></item>\n"
				+ "</channel></rss>\n").getBytes(StandardCharsets.UTF_8));
		// The file is written into the server folder and fetched under the "iim/" path, so the
		// server serves its folder there.
		RSSListView feed = openFeed(Constant.baseUrlServers() + "iim/news.rss");
		// the channel's own title is no item
		assertEquals(2, ((ListView) feed.findViewById(R.id.list)).getAdapter().getCount());
		View first = row(feed, 0);
		assertEquals("Doors open", text(first, R.id.rss_title));
		// The HTML tags inside the description are removed, leaving plain text.
		assertEquals("Registration opens at 8:30.", text(first, R.id.rss_content));
		assertEquals("Wed, 20 May 2026 07:00:00 +0200", text(first, R.id.rss_date));
		assertEquals("Lunch moved", text(row(feed, 1), R.id.rss_title));

		// a feed that cannot be had leaves the list empty
		RSSListView missing = openFeed(Constant.baseUrlServers() + "iim/missing.rss");
		// A missing feed leaves the adapter with no rows, and the screen does not fail.
		assertEquals(0, ((ListView) missing.findViewById(R.id.list)).getAdapter().getCount());
	}
}
