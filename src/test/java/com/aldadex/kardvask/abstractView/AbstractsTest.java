/*
 * Exercises the abstracts screens: the list with its sort tabs, section headers, search and
 * category filter, and row actions. It also covers the abstract page with its web view, favourites
 * posted to the rule's server, presentation download and deletion, recycled rows and the splash on
 * return. Before each test the background thread runs on the test thread, and the Decompress
 * threads it leaves are joined, so the storage folder holds the unpacked abstract pages and the
 * bundled lists are loaded. Lists are built through AbstractListView with a listType extra, and
 * pages through AbstractAbstractView with the PdfObject found by id in the app's abstract list.
 */
package com.aldadex.kardvask.abstractView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.scheduleView.filterView.FilterListView;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.zipper.Decompress;
import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbstractsTest {

	/**
	 * A JUnit rule whose folder supplies files for download and whose getReceived lists the
	 * parameter maps posted to a path.
	 */
	@Rule
	public StandInServer server = new StandInServer();

	private Global app;

	@Before
	public void startApp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// The app's start: storage folder, empty favourites and notes, abstracts.zip unpacked.
		new BackgroundThread(app, app).run();
		// run() can return before the unpacking ends, so every live Decompress thread is waited
		// for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Decompress)
				t.join();
	}

	private AbstractListView list(ListType type) {
		Intent intent = new Intent(app, AbstractListView.class);
		// The ListType enum chooses which list the activity shows, such as all abstracts or only
		// the favourites.
		intent.putExtra("listType", type);
		return Robolectric.buildActivity(AbstractListView.class, intent).setup().get();
	}

	/** Each row's title, with the section header it opens after " |". */
	private static ArrayList<String> rows(AbstractListView activity) {
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			TextView header = (TextView) row.findViewById(R.id.cell_header);
			String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
			// Header texts start with a space, so a section opened by D gives "title | D"; a
			// hidden header adds nothing to the title.
			rows.add(header.getVisibility() == View.VISIBLE ? title + " |" + header.getText() : title);
		}
		return rows;
	}

	private static View row(AbstractListView activity, int position) {
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Passing null as convertView asks the adapter for a row built from scratch rather than a
		// recycled one.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static PdfObject talk(Global app, int id) {
		// A linear search by id; an id missing from the app's list fails the test with an
		// AssertionError.
		for (PdfObject pdf : app.getAbstractList())
			if (pdf.getId() == id)
				return pdf;
		throw new AssertionError("no talk " + id);
	}

	private ActivityController<AbstractAbstractView> pageController(int id) {
		Intent intent = new Intent(app, AbstractAbstractView.class);
		intent.putExtra("pdf", talk(app, id));
		// The controller is returned so that a test can pause and resume the page.
		return Robolectric.buildActivity(AbstractAbstractView.class, intent).setup();
	}

	private AbstractAbstractView page(int id) {
		return pageController(id).get();
	}

	@Test
	public void abstractListShowsApprovedAbstractsAndTabsResortWithSectionLetters() {
		AbstractListView activity = list(ListType.ABSTRACTS);

		assertEquals("Abstracts", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		// the nine abstracts with a page or of type FF, sorted by the people shown in the row
		ArrayList<String> byPeople = rows(activity);
		assertEquals(9, byPeople.size());
		assertEquals("Usability testing of infusion pumps", byPeople.get(0));
		// Index 1 opens section D and index 3 opens section E, while index 0 shows no header.
		assertEquals("Video visits in primary care | D", byPeople.get(1));
		assertEquals("Remote monitoring after heart surgery | E", byPeople.get(3));
		// the bundled settings show the category tab, the room tab is always hidden
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_sort_button_3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_sort_button_4).getVisibility());

		// The second tab re-sorts the list by title, with one section per starting letter.
		activity.findViewById(R.id.sortButton2).performClick();
		ArrayList<String> byTitle = rows(activity);
		assertEquals("A chatbot for medication questions", byTitle.get(0));
		assertEquals("Keynote: Safety and usability of medical devices | K", byTitle.get(2));
		assertEquals("Workshop: Rapid prototyping of clinical tools", byTitle.get(8));

		// the third tab sorts by the first category
		activity = list(ListType.ABSTRACTS);
		// A fresh activity is used, so the third tab starts from the default order.
		activity.findViewById(R.id.linear_layout_sort_button_3).performClick();
		ArrayList<String> byCategory = rows(activity);
		assertEquals("Workshop: Mapping patient journeys", byCategory.get(0));
		assertEquals("Video visits in primary care | Digital health", byCategory.get(3));
		// a talk with two categories opens a section of its own
		assertEquals("A chatbot for medication questions | Digital health, Design", byCategory.get(5));
		assertEquals("Keynote: Safety and usability of medical devices | Usability", byCategory.get(7));
	}

	@Test
	public void searchFindsTitleOrFirstAuthorAndSaysWhenNothingMatches() {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.ABSTRACTS);
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.setClass(app, AbstractListView.class);
		// The query is upper case and the name is not, so the match ignores case.
		search.putExtra(SearchManager.QUERY, "NYSTROM");
		// The list type travels in the search's APP_DATA bundle, the way SearchManager hands app
		// data to a searchable activity.
		search.putExtra(SearchManager.APP_DATA, appData);
		AbstractListView activity = Robolectric.buildActivity(AbstractListView.class, search).setup().get();

		// Sara Nystrom is first author of talk 12 only (co-author of 4, moderator of 8)
		assertEquals("[Alarm fatigue in the intensive care unit]", rows(activity).toString());
		assertEquals("Abstracts (search results)", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		// In search results the search button is hidden with INVISIBLE, which keeps its space in
		// the layout.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.searchButton).getVisibility());

		search.putExtra(SearchManager.QUERY, "no such talk");
		activity = Robolectric.buildActivity(AbstractListView.class, search).setup().get();
		assertEquals(0, rows(activity).size());
		// With no rows, the section header reports the empty result instead.
		assertEquals(" No matches", ((TextView) activity.findViewById(R.id.section_header)).getText().toString());
	}

	@Test
	public void filterOpensOnFirstStartOnlyAndItsSelectionFiltersTheList() {
		// With the filter turned on, the first start of the list opens FilterListView, with the
		// categories to choose from in its list extra.
		app.getCL().setUseFilter(true);
		AbstractListView activity = list(ListType.ABSTRACTS);
		// The filter is the first activity the list starts.
		Intent filter = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterListView.class.getName(), filter.getComponent().getClassName());
		assertTrue(((ArrayList<?>) filter.getSerializableExtra("list")).contains("Usability"));

		HashSet<String> selected = new HashSet<String>();
		selected.add("Usability");
		Intent result = new Intent();
		result.putExtra("selected", selected);
		// The filter's result arrives as request 100 with a HashSet under selected; only the three
		// Usability talks remain, and the app stores an equal set.
		shadowOf(activity).receiveResult(filter, 100, result);
		assertEquals("[Usability testing of infusion pumps, Keynote: Safety and usability of medical devices | H, "
				+ "Alarm fatigue in the intensive care unit | N]", rows(activity).toString());
		assertEquals(selected, app.getSelectedCategories());
		// with the bundled category colours a row names only its selected categories (talk 12 is also Data)
		assertEquals("Usability", ((TextView) row(activity, 2).findViewById(R.id.category)).getText().toString());

		// the next start keeps the stored selection and does not open the filter again, but the
		// third tab does
		activity = list(ListType.ABSTRACTS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The selection stored in the app still limits the new list to three rows.
		assertEquals(3, rows(activity).size());
		// sortButton3 is the third tab's own button; with the filter on, it opens FilterListView
		// again.
		activity.findViewById(R.id.sortButton3).performClick();
		assertEquals(FilterListView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRowNamesItsAuthorsWithoutCallingThemModerators() {
		AbstractListView activity = list(ListType.ABSTRACTS);
		activity.findViewById(R.id.sortButton2).performClick();
		// "Remote monitoring after heart surgery", talk 4, by Jonas Ek and Sara Nystrom
		ViewGroup people = (ViewGroup) row(activity, 4).findViewById(R.id.moderator_layout);
		assertEquals(View.VISIBLE, people.getVisibility());
		// The first child ends with ", " after Jonas Ek, so the two texts join into the full list
		// of authors.
		assertEquals("Jonas Ek, Sara Nystrom", ((TextView) people.getChildAt(0)).getText() + "" + ((TextView) people.getChildAt(1)).getText());
	}

	@Test
	public void rowStarsShowsTheMapAndOpensThePageWithItsFieldsAndItsAbstractFromTheStorageFolder() {
		AbstractListView activity = list(ListType.ABSTRACTS);
		activity.findViewById(R.id.sortButton2).performClick();
		// "Remote monitoring after heart surgery", talk 4, is the fifth by title
		View row = row(activity, 4);
		row.findViewById(R.id.abstract_cell_star_button).performClick();
		// The star toggles: the first click adds talk 4 to favourites and the second click removes
		// it.
		assertTrue(app.pdfIsInFavorites(talk(app, 4)));
		row.findViewById(R.id.abstract_cell_star_button).performClick();
		assertFalse(app.pdfIsInFavorites(talk(app, 4)));

		assertEquals(View.VISIBLE, row.findViewById(R.id.cell_see_map_button).getVisibility());
		row.findViewById(R.id.cell_see_map_button).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		// The map intent carries the room as the string "2", while the page shows it as Room A.
		assertEquals("2", map.getStringExtra("room"));

		row.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AbstractAbstractView.class.getName(), open.getComponent().getClassName());
		AbstractAbstractView page = Robolectric.buildActivity(AbstractAbstractView.class, open).setup().get();

		assertEquals("Remote monitoring after heart surgery", ((TextView) page.findViewById(R.id.abstract_title)).getText().toString());
		// The authors are shown each with their place, joined by commas.
		assertEquals("Jonas Ek Gothenburg, Sara Nystrom Umea", ((TextView) page.findViewById(R.id.abstract_author)).getText().toString());
		assertEquals("Digital health", ((TextView) page.findViewById(R.id.abstract_category)).getText().toString());
		// Only the end of the time field is checked, the 10.30-11.00 slot; whatever comes before
		// it is left open.
		assertTrue(((TextView) page.findViewById(R.id.abstract_time)).getText().toString().endsWith("10.30-11.00"));
		assertEquals("Room A", ((TextView) page.findViewById(R.id.abstract_room)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.abstract_layout_moderator).getVisibility());
		WebView webView = (WebView) page.findViewById(R.id.webview);
		// A page on the device loads as a file URL built from its absolute path in the storage
		// folder.
		assertEquals("file://" + new File(app.getStoragePath(), "abstract_4.html").getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());

		// a moderated session: label for one moderator; a page not on the device comes from the server
		new File(app.getStoragePath(), "abstract_8.html").delete();
		page = page(8);
		assertEquals("Moderator", ((TextView) page.findViewById(R.id.abstract_layout_moderator_label)).getText().toString());
		assertEquals("Sara Nystrom Umea", ((TextView) page.findViewById(R.id.abstract_moderator)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.abstract_layout_author).getVisibility());
		// The missing page is loaded from Constant.baseUrl under servers/iim/ instead.
		assertEquals(Constant.baseUrl + "servers/iim/abstract_8.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void starringFromThePagePutsItInMyAbstractsAndCountsIt() throws Exception {
		AbstractAbstractView page = page(8);
		TextView text = (TextView) page.findViewById(R.id.addToEventButton_text);
		assertEquals("Add to My Event", text.getText().toString());

		page.findViewById(R.id.addToEventButton).performClick();
		// the first favourite asks about reminders
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Remove from My Event", text.getText().toString());
		// five had starred it (unconference.plist)
		assertEquals(Integer.valueOf(6), app.getUnconferenceMap().get("8"));
		assertEquals("[Workshop: Rapid prototyping of clinical tools]", rows(list(ListType.ABSTRACTS_FAVORITES)).toString());
		// The post to /kas/unconference is made off the test thread, so the test polls for up to
		// 500 times 10 ms, five seconds, before reading it.
		for (int i = 0; i < 500 && server.getReceived("/kas/unconference").isEmpty(); i++)
			Thread.sleep(10);
		Map<String, String> posted = server.getReceived("/kas/unconference").get(0);
		assertEquals("8", posted.get("id"));
		// The post names the talk by id and sets register to true for an added star.
		assertEquals("true", posted.get("register"));

		page.findViewById(R.id.addToEventButton).performClick();
		assertEquals("Add to My Event", text.getText().toString());
		// Removing the star lowers the count back to five and empties My Abstracts.
		assertEquals(Integer.valueOf(5), app.getUnconferenceMap().get("8"));
		assertEquals(0, rows(list(ListType.ABSTRACTS_FAVORITES)).size());
	}

	@Test
	public void presentationDownloadsOpensInTheViewerAndIsDeleted() throws Exception {
		// The file placed in the server's folder is what the download fetches.
		FileOutputStream out = new FileOutputStream(new File(server.getFolder(), "presentation_4.pdf"));
		out.write("%PDF-1.4 talk 4\n%%EOF\n".getBytes("US-ASCII"));
		out.close();
		AbstractAbstractView page = page(4);
		Button download = (Button) page.findViewById(R.id.abstract_download_presentation_button);
		Button view = (Button) page.findViewById(R.id.abstract_view_presentation_button);
		ProgressBar progress = (ProgressBar) page.findViewById(R.id.abstract_progress_bar);
		assertEquals("Download PDF", download.getText().toString());
		assertEquals(View.GONE, view.getVisibility());

		download.performClick();
		// While the download runs, the same button reads Cancel.
		assertEquals("Cancel", download.getText().toString());
		// Polls for up to five seconds until the bar hides, idling the main looper each time so
		// that progress updates posted to it run.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		File pdfFile = new File(app.getStoragePath(), "presentation_4.pdf");
		assertEquals("%PDF-1.4 talk 4\n%%EOF\n", new String(java.nio.file.Files.readAllBytes(pdfFile.toPath()), "US-ASCII"));
		// A finished download leaves the bar at 100, the button reading Delete PDF and the view
		// button shown.
		assertEquals(100, progress.getProgress());
		assertEquals("Delete PDF", download.getText().toString());
		assertEquals(View.VISIBLE, view.getVisibility());

		view.performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
		// Building the viewer from the started intent checks that it can open the downloaded file.
		MuPDFActivity viewer = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
		// The viewer shows the file name as the first child of its content view.
		assertEquals("presentation_4.pdf", ((TextView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

		// The same button now deletes the file and shows a toast.
		download.performClick();
		assertFalse(pdfFile.exists());
		assertEquals("The PDF was deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("Download PDF", download.getText().toString());
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void aPresentationMissingOnTheServerIsReportedAsNotDownloaded() throws Exception {
		AbstractAbstractView page = page(4);
		Button download = (Button) page.findViewById(R.id.abstract_download_presentation_button);
		ProgressBar progress = (ProgressBar) page.findViewById(R.id.abstract_progress_bar);
		download.performClick();
		// The same polling as in the download test, five seconds at most.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// With no file on the server, the download ends in this toast and the page returns to its
		// starting state.
		assertEquals("Kunde inte ladda ner pdf, har du tillgång till internet?", ShadowToast.getTextOfLatestToast());
		assertEquals("Download PDF", download.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.abstract_view_presentation_button).getVisibility());
	}

	@Test
	public void aRecycledRowShowsNoCountForACountedSessionThatNobodyStarred() throws Exception {
		// a downloaded unconference.plist that counts the keynote only, read on the next start
		java.nio.file.Files.write(new File(app.getStoragePath(), "unconference.plist").toPath(), ("<plist version=\"1.0\"><array><dict>"
				+ "<key>id</key><string>2</string><key>attenders</key><integer>12</integer></dict></array></plist>").getBytes("UTF-8"));
		new BackgroundThread(app, app).run();
		AbstractListView activity = list(ListType.ABSTRACTS);
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		View keynote = null;
		int workshop = -1;
		// Finds the keynote's row and the workshop's position by the PdfObject ids the adapter
		// holds.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			int id = ((PdfObject) listView.getAdapter().getItem(i)).getId();
			if (id == 2)
				keynote = row(activity, i);
			else if (id == 8)
				workshop = i;
		}
		assertEquals("12", ((TextView) keynote.findViewById(R.id.abstract_cell_star_text)).getText().toString());
		// the list hands the keynote's row on to the workshop, which counts but is not in the file
		View row = listView.getAdapter().getView(workshop, keynote, listView);
		// Reusing a row that showed 12 must clear the count to an empty string for a counted
		// session with no entry in the file.
		assertEquals("", ((TextView) row.findViewById(R.id.abstract_cell_star_text)).getText().toString());
	}

	@Test
	public void pageBackAfterALongPauseShowsTheSplashExceptFromThePdfViewer() {
		// With the splash turned on, a return after a long pause starts SplashScreen.
		app.getCL().setUseSplash(true);
		ActivityController<AbstractAbstractView> page = pageController(4);
		assertNull(shadowOf(page.get()).getNextStartedActivity());
		page.pause();
		// A pause a minute back stands for a long absence before the resume.
		app.setLatestPause(System.currentTimeMillis() - 60000);
		page.resume();
		// Resuming after the backdated pause makes the page start SplashScreen.
		assertEquals(SplashScreen.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

		// viewPDF(null) starts MuPDFActivity; a long pause after that starts nothing on resume, so
		// returning from the viewer does not bring the splash back.
		page.get().viewPDF(null);
		assertEquals(MuPDFActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		page.pause();
		app.setLatestPause(System.currentTimeMillis() - 60000);
		page.resume();
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}
}
