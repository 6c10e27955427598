/*
 * Robolectric tests that build the author list, author page, attenders list and author search from
 * intents, and check what their views show and what they start. setUp calls BackgroundThread.run()
 * directly on the test thread, so the bundled data is parsed and the empty favourites files exist
 * before any activity is built. The helpers turn a list adapter into names or fresh row views.
 * Stars and buttons change favourites in the shared Global, and a newly built activity reads that
 * state back, so the order of steps inside each test matters. The server rule answers the image
 * and upload requests these screens make.
 */
package com.aldadex.kardvask.authorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthorTest {
	// image downloads and the unconference upload go to the stand-in
	@Rule
	public StandInServer server = new StandInServer();

	/**
	 * The application under test, cast to Global so each test can query favourites and read
	 * resource strings directly.
	 */
	private Global app;

	@Before
	public void setUp() throws Exception {
		// The cast holds only while Global is the manifest's application class. run() is called
		// instead of start() so the work finishes before the next line.
		app = (Global) RuntimeEnvironment.getApplication();
		// the app's start: storage folder, empty favourites files, data parsed
		new BackgroundThread(app, app).run();
		// as the home screen does on its start
		app.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * setup() takes the home activity through create, start and resume, so its buttons are wired
	 * before the click. The shadow returns the intent the click started, or null when nothing was
	 * started.
	 */
	private Intent fromHome(int buttonId) {
		Activity home = Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
		home.findViewById(buttonId).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Builds the intent the home screen would send: the ListType picks which list AuthorListView
	 * fills, and the title is shown as given.
	 */
	private static Intent list(ListType type, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorListView.class);
		intent.putExtra("listType", type);
		intent.putExtra("title", title);
		return intent;
	}

	/**
	 * Reads the adapter in display order, so assertions on this list check the sort order as well
	 * as the content.
	 */
	private static List<String> names(AuthorTableView view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.adapter.getCount(); i++)
			names.add(view.adapter.getItem(i).getFirstLastName());
		return names;
	}

	/**
	 * Passing null as the recycled view makes the adapter inflate a new row on every call, so each
	 * returned view carries its own listeners and header state for that position.
	 */
	private static View row(AuthorTableView view, int position) {
		return view.adapter.getView(position, null, view.listView);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Starts from the real home button, so the extras checked here are the ones the home screen
	 * sets, not the ones built by list().
	 */
	@Test
	public void homeAuthorsListsThePeopleByFirstNameAndTheOtherTabByLastName() {
		Intent intent = fromHome(R.id.authorHomeButton);
		assertEquals(AuthorListView.class.getName(), intent.getComponent().getClassName());
		assertEquals(ListType.AUTHORS, intent.getSerializableExtra("listType"));
		AuthorListView view = Robolectric.buildActivity(AuthorListView.class, intent).setup().get();
		assertEquals(intent.getStringExtra("title"), text(view, R.id.titleTextView));

		// The default order sorts by first name.
		assertEquals(Arrays.asList("Anna Lind", "Erik Berg", "Jonas Ek", "Lena Dahl", "Maria Holm", "Omar Haddad",
				"Sara Nystrom"), names(view));
		// Sort button 1 re-sorts the same adapter by last name, and the headers are worked out
		// again for that order.
		view.findViewById(R.id.linear_layout_sort_button_1).performClick();
		assertEquals(Arrays.asList("Erik Berg", "Lena Dahl", "Jonas Ek", "Omar Haddad", "Maria Holm", "Anna Lind",
				"Sara Nystrom"), names(view));
		// each new letter starts a section; the first row's letter is in the section header
		assertEquals(View.GONE, row(view, 0).findViewById(R.id.cell_header).getVisibility());
		// Row 1 starts letter D after B, so its header is shown, with a leading space in the text.
		// Row 4 follows a row with the same letter H, so it has none.
		assertEquals(" D", text(row(view, 1), R.id.cell_header));
		assertEquals(View.GONE, row(view, 4).findViewById(R.id.cell_header).getVisibility());
		// The pinned section header is updated by a posted task, so the looper has to run before
		// its text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(" B", text(view, R.id.section_header));

		// the nav bar button switches back to first names
		view.findViewById(R.id.authors_list_sort_button).performClick();
		// Tapping the nav bar sort button brings first-name order back, so the first row goes back
		// to the A name.
		assertEquals("Anna Lind", names(view).get(0));
	}

	/**
	 * Position 4 is counted in first-name order. Clicking its star adds that author to Global's
	 * author favourites and sets the star's tag to 1.
	 */
	@Test
	public void aStarredAuthorGetsACopyUnderFavouritesAndIsInMyAuthors() {
		AuthorListView view = Robolectric.buildActivity(AuthorListView.class, list(ListType.AUTHORS, "Authors")).setup()
				.get();
		View star = row(view, 4).findViewById(R.id.cell_star_button);
		star.performClick();
		NameObject maria = view.adapter.getItem(4);
		assertTrue(app.authorIsInAuthorList(maria));
		assertEquals(1, star.getTag(R.string.selected));

		// A freshly built list reads the favourites back. It has the seven authors plus one copy
		// of the starred author in a leading section, which is why it holds 8 rows.
		view = Robolectric.buildActivity(AuthorListView.class, list(ListType.AUTHORS, "Authors")).setup().get();
		List<String> names = names(view);
		assertEquals(8, names.size());
		assertEquals("Maria Holm", names.get(0));
		assertEquals("Anna Lind", names.get(1));
		// The favourites section comes first in getSections(), so the first alphabetic row
		// (position 1) now shows its own " A" header.
		assertEquals(app.getString(R.string.favorized), view.adapter.getSections()[0]);
		assertEquals(" A", text(row(view, 1), R.id.cell_header));
		ShadowLooper.idleMainLooper();
		assertEquals(" " + app.getString(R.string.favorized), text(view, R.id.section_header));

		// The favourites list holds only the starred author and hides its search button. Searches
		// from it arrive through the search key, as the next intents show.
		ActivityController<AuthorListView> mine = Robolectric.buildActivity(AuthorListView.class,
				list(ListType.AUTHORS_FAVORITES, app.getString(R.string.my_authors))).setup();
		assertEquals(Arrays.asList("Maria Holm"), names(mine.get()));
		assertEquals(View.INVISIBLE, mine.get().findViewById(R.id.search_button).getVisibility());
		// a search started there (the search key) looks among the favourites for the text
		Bundle appData = new Bundle();
		// The APP_DATA bundle carries the list type and title back to the searching activity, so
		// the query runs over favourites only. "anna" is an author but not a favourite, so nothing
		// matches.
		appData.putSerializable("listType", ListType.AUTHORS_FAVORITES);
		appData.putString("title", app.getString(R.string.my_authors));
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, AuthorListView.class)
				.putExtra(SearchManager.QUERY, "anna").putExtra(SearchManager.APP_DATA, appData);
		assertTrue(names(Robolectric.buildActivity(AuthorListView.class, search).setup().get()).isEmpty());
		// The upper-case query still finds the favourite, so matching ignores case.
		search.putExtra(SearchManager.QUERY, "HOLM");
		assertEquals(Arrays.asList("Maria Holm"), names(Robolectric.buildActivity(AuthorListView.class, search).setup().get()));
		// unstarring there takes her out of the favourites file
		row(mine.get(), 0).findViewById(R.id.cell_star_button).performClick();
		// The unstar runs on the favourites list's own row and takes the same author out of
		// Global's favourites.
		assertFalse(app.authorIsInAuthorList(maria));
	}

	/**
	 * Row 0 in first-name order opens AuthorMain with that author in the "no" extra.
	 */
	@Test
	public void aRowOpensTheAuthorPageWithHerSessions() {
		AuthorListView list = Robolectric.buildActivity(AuthorListView.class, list(ListType.AUTHORS, "Authors")).setup()
				.get();
		row(list, 0).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AuthorMain.class.getName(), intent.getComponent().getClassName());
		AuthorMain anna = Robolectric.buildActivity(AuthorMain.class, intent).setup().get();
		// Running the looper lets the posted photo and session work reach the views before they
		// are checked.
		ShadowLooper.idleMainLooper();

		// The name is shown as last name, comma, first name, with a space on each side.
		assertEquals(" Lind, Anna ", text(anna, R.id.author_author));
		ImageView photo = (ImageView) anna.findViewById(R.id.author_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(photo.getDrawable());
		assertTrue(text(anna, R.id.author_e_info).startsWith("Anna Lind is professor"));
		assertEquals("Uppsala University", text(anna, R.id.author_institution));

		// author, co-author and moderator, by title
		ListView sessions = (ListView) anna.findViewById(R.id.listView);
		// The adapter has 4 positions. The loop below casts only positions 1 to 3 to PdfObject and
		// expects them sorted by title.
		assertEquals(4, sessions.getAdapter().getCount());
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < 4; i++)
			titles.add(((PdfObject) sessions.getAdapter().getItem(i)).getTitle());
		assertEquals(Arrays.asList("A chatbot for medication questions", "Closing and awards",
				"Opening keynote: Designing for clinicians"), titles);

		// Position 3 is the keynote. Its row view starts the abstract page with the pdf whose id
		// is 2.
		View keynote = sessions.getAdapter().getView(3, null, sessions);
		keynote.performClick();
		intent = shadowOf(anna).getNextStartedActivity();
		assertEquals(AbstractAbstractView.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((PdfObject) intent.getSerializableExtra("pdf")).getId());

		// The row's own star adds the session to pdf favourites, separately from author
		// favourites.
		keynote.findViewById(R.id.abstract_cell_star_button).performClick();
		assertTrue(app.pdfIsInFavorites((PdfObject) sessions.getAdapter().getItem(3)));

		// The map button passes the session's room and a map object to MapMain.
		keynote.findViewById(R.id.cell_see_map_button).performClick();
		intent = shadowOf(anna).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("room"));
		assertNotNull(intent.getSerializableExtra("map_object"));

		// The add button takes the author from the activity's own intent, and its label changes to
		// the remove text once she is added.
		anna.findViewById(R.id.addToEventButton).performClick();
		assertTrue(app.authorIsInAuthorList((NameObject) anna.getIntent().getSerializableExtra("no")));
		assertEquals(app.getString(R.string.remove_from_my_Event), text(anna, R.id.addToEventButton));

		// Erik has neither photo nor e_info
		row(list, 1).performClick();
		// Row 1 is the next author in first-name order. Missing photo and e_info hide whole views
		// rather than showing empty ones.
		AuthorMain erik = Robolectric.buildActivity(AuthorMain.class, shadowOf(list).getNextStartedActivity()).setup()
				.get();
		ShadowLooper.idleMainLooper();
		assertEquals(" Berg, Erik ", text(erik, R.id.author_author));
		assertEquals(View.GONE, erik.findViewById(R.id.author_photo).getVisibility());
		assertEquals(View.GONE, erik.findViewById(R.id.author_layout_e_info).getVisibility());
	}

	@Test
	public void theAttendersButtonOpensTheListWhoseRowsOfferCallAndMail() throws Exception {
		// a downloaded home_config.plist with the attenders button in place of abstracts
		String config = new Scanner(app.getResources().openRawResource(R.raw.home_config), "UTF-8").useDelimiter("\\A")
				.next().replace("<string>abstracts</string>", "<string>Attenders</string>")
				.replace("abstractButtonOnClick", "pdfButtonOnClick");
		// Scanner with the "\A" delimiter reads the raw resource as a single token. After the two
		// replacements, the abstract home button carries the attenders title and runs
		// pdfButtonOnClick.
		Files.write(new File(app.getStoragePath(), "home_config.plist").toPath(), config.getBytes(StandardCharsets.UTF_8));

		// with nobody in the list the home screen says it comes soon
		app.setAttendersList(new ArrayList<NameObject>());
		Activity home = Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
		home.findViewById(R.id.abstractHomeButton).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog soon = ShadowDialog.getLatestDialog();
		assertTrue(soon.isShowing());
		assertEquals("Deltagarlista kommer snart.", text(soon.getWindow().getDecorView(), R.id.dialog_push_message));

		// With the list set to null, the same button starts AttendersListView, with the title
		// taken from the edited config.
		app.setAttendersList(null);
		home.findViewById(R.id.abstractHomeButton).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AttendersListView.class.getName(), intent.getComponent().getClassName());
		assertEquals(ListType.ATTENDERS, intent.getSerializableExtra("listType"));
		assertEquals("Attenders", intent.getStringExtra("title"));

		// a phone with a number of its own can call
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf((TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
						.setLine1Number("+46 70 000 00 00");
			}
			// These callbacks are abstract in the interface and have nothing to do here.
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		ActivityController<AttendersListView> controller = Robolectric.buildActivity(AttendersListView.class, intent)
				.setup();
		AttendersListView view = controller.get();
		// Attenders are sorted by last name and include one person who is not among the authors,
		// making 8 rows.
		assertEquals(Arrays.asList("Erik Berg", "Lena Dahl", "Jonas Ek", "Omar Haddad", "Maria Holm", "Anna Lind",
				"Sara Nystrom", "Karin Sjo"), names(view));
		assertEquals("Region Orebro County", text(row(view, 7), R.id.attender_cell_institution));

		// Tapping a row opens a card dialog. Its message puts institution, phone and mail each on
		// its own line, each ending in a newline.
		row(view, 5).performClick();
		View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Lind, Anna", text(card, R.id.dialog_attender_title));
		assertEquals("Uppsala University\n+46 18 471 00 01\nanna.lind@uu.example\n", text(card, R.id.dialog_attender_message));
		card.findViewById(R.id.dialog_attender_tel).performClick();
		// With a line number present, the phone button starts ACTION_CALL directly with a tel: URI
		// made from the stored number.
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+46 18 471 00 01", call.getData().toString());
		card.findViewById(R.id.dialog_attender_email).performClick();
		Intent mail = shadowOf(view).getNextStartedActivity();
		// Mail goes through a chooser whose wrapped intent has the address as the first element of
		// EXTRA_EMAIL.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("anna.lind@uu.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		card.findViewById(R.id.dialog_attender_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Jonas has no phone number
		row(view, 2).performClick();
		// The card for an attender without a phone hides the call button.
		card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, card.findViewById(R.id.dialog_attender_tel).getVisibility());

		// leaving the screen and coming back
		long left = System.currentTimeMillis();
		// Pausing the list records the pause time in Global, so after the cycle the stored value
		// is not older than the time taken just before it.
		controller.pause().stop().restart().start().resume();
		assertTrue(app.getLatestPause() >= left);
	}

	/**
	 * Builds the ACTION_SEARCH intent the search dialog would send, with the list type and title
	 * passed in APP_DATA.
	 */
	@Test
	public void aSearchFindsAnAuthorByName() {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.AUTHORS);
		appData.putString("title", "Authors");
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.setClass(app, AuthorListView.class);
		search.putExtra(SearchManager.QUERY, "MARIA");
		search.putExtra(SearchManager.APP_DATA, appData);
		AuthorListView view = Robolectric.buildActivity(AuthorListView.class, search).setup().get();
		// The upper-case query matches one author, the title gets the searching suffix, and the
		// search button is hidden.
		assertEquals(Arrays.asList("Maria Holm"), names(view));
		assertEquals("Authors " + app.getString(R.string.searching), text(view, R.id.titleTextView));
		assertEquals(View.INVISIBLE, view.findViewById(R.id.search_button).getVisibility());

		search.putExtra(SearchManager.QUERY, "nobody");
		view = Robolectric.buildActivity(AuthorListView.class, search).setup().get();
		assertEquals(0, view.adapter.getCount());
		// With no match the adapter is empty, and the section header shows the no-match text with
		// its leading space.
		assertEquals(" " + app.getString(R.string.search_no_match), text(view, R.id.section_header));
	}

	/**
	 * Activity overload of the View text helper, for views found from the activity's content.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
