/*
 * Robolectric tests for the exhibitor list, its two sort orders, exhibitor favourites, the
 * exhibitor page's contact rows and search within favourites. startApp runs BackgroundThread
 * synchronously so the exhibitor data and an empty favourites file exist before a list is built.
 * openList and row are public static helpers that build a list from a ListType and inflate a fresh
 * row view for a position. Starring writes to the shared Global, and each later openList builds a
 * new activity that reads it back.
 */
package com.aldadex.kardvask.exhibitorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	/** The app's start (BackgroundThread): an empty favourites file and the quiz company ids. */
	public static Global startApp() throws Exception {
		// The cast requires Global to be the manifest's application class.
		Global app = (Global) RuntimeEnvironment.getApplication();
		new BackgroundThread(app, app).run();
		return app;
	}

	// the refresh that starts on the first resume asks this server
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		startApp();
	}

	/**
	 * No title extra is passed, so the "Exhibitors" title checked below comes from the activity
	 * itself.
	 */
	public static ExhibitorListView openList(ListType listType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListView.class);
		intent.putExtra("listType", listType);
		return Robolectric.buildActivity(ExhibitorListView.class, intent).setup().get();
	}

	/**
	 * A null convertView gives a new row view on each call, so two calls for one position return
	 * different views.
	 */
	public static View row(ExhibitorListView list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsExhibitorsByTitleAndByRoom() {
		ExhibitorListView list = openList(ListType.EXHIBITORS);
		assertEquals("Exhibitors", ((TextView) list.findViewById(R.id.titleTextView)).getText().toString());
		String[] byTitle = {"Aurora Health", "CareTech", "NordMed Systems", "Pulse Labs"};
		for (int i = 0; i < byTitle.length; i++)
			assertEquals(byTitle[i], text(row(list, i), R.id.title));
		// Row 2 is the first title starting with N, so its header is shown with a leading space.
		assertEquals(" N", text(row(list, 2), R.id.cell_header));

		// Sort button 2 orders by stand. An exhibitor with no stand comes first, with no header
		// and no room layout.
		list.findViewById(R.id.linear_layout_sort_button_2).performClick();
		// the sponsor without a stand leads, headerless; then one section per stand
		String[] byRoom = {"Aurora Health", "NordMed Systems", "Pulse Labs", "CareTech"};
		for (int i = 0; i < byRoom.length; i++)
			assertEquals(byRoom[i], text(row(list, i), R.id.title));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.cell_header).getVisibility());
		View stand1 = row(list, 1);
		assertEquals(View.VISIBLE, stand1.findViewById(R.id.cell_header).getVisibility());
		assertEquals(" Stand 1", text(stand1, R.id.cell_header));
		assertEquals(" Stand 3", text(row(list, 3), R.id.cell_header));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.exhibitor_cell_room_layout).getVisibility());
	}

	/**
	 * Counts rows through the ListView's adapter rather than the activity's fields.
	 */
	private static int count(ExhibitorListView list) {
		return ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount();
	}

	@Test
	public void starredExhibitorIsListedAmongFavourites() {
		// The favourites file made by startApp is empty, so the list starts with no rows.
		assertEquals(0, count(openList(ListType.EXHIBITORS_FAVORITES)));
		ExhibitorListView list = openList(ListType.EXHIBITORS);
		// In title order, row 1 is CareTech.
		row(list, 1).findViewById(R.id.cell_star_button).performClick();

		ExhibitorListView favourites = openList(ListType.EXHIBITORS_FAVORITES);
		assertEquals(1, count(favourites));
		assertEquals("CareTech", text(row(favourites, 0), R.id.title));
		assertEquals(View.INVISIBLE, favourites.findViewById(R.id.searchButton).getVisibility());

		// a second tap takes it off again
		row(list, 1).findViewById(R.id.cell_star_button).performClick();
		assertEquals(0, count(openList(ListType.EXHIBITORS_FAVORITES)));
	}

	@Test
	public void rowOpensExhibitorPageWhoseContactsStartMailDialAndBrowser() {
		ExhibitorListView list = openList(ListType.EXHIBITORS);
		// Row 2 in title order is NordMed Systems, and clicking it starts ExhibitorInner.
		row(list, 2).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ExhibitorInner.class.getName(), opened.getComponent().getClassName());

		ExhibitorInner page = Robolectric.buildActivity(ExhibitorInner.class, opened).setup().get();
		assertEquals("NordMed Systems", ((TextView) page.findViewById(R.id.titleText2)).getText().toString());
		assertEquals("Clinical software that fits the ward", ((TextView) page.findViewById(R.id.company_slogan)).getText().toString());
		assertEquals("Stand 1", ((TextView) page.findViewById(R.id.company_place)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.company_description)).getText().toString().startsWith("NordMed Systems makes"));
		LinearLayout contacts = (LinearLayout) page.findViewById(R.id.linearContactLayout);
		// Each contact becomes one child row. The last row's delimiter is hidden, so no line is
		// drawn after it.
		assertEquals(3, contacts.getChildCount());
		assertEquals("Email info@nordmed.example", text(contacts.getChildAt(0), R.id.text));
		assertEquals(View.GONE, contacts.getChildAt(2).findViewById(R.id.delimiter).getVisibility());

		contacts.getChildAt(0).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail row wraps an ACTION_SENDTO intent in a chooser: the address is the mailto data
		// and the subject is the exhibitor's title.
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("info@nordmed.example", mail.getData().getSchemeSpecificPart());
		assertEquals("NordMed Systems", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		contacts.getChildAt(1).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		// Unlike the attenders card, the phone row starts ACTION_DIAL, which needs no call
		// permission.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+46101234501", dial.getData().toString());

		contacts.getChildAt(2).performClick();
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.nordmed.example", web.getData().toString());
	}

	@Test
	public void aSearchFromTheFavouritesListsTheMatchingFavouritesOnly() {
		ExhibitorListView list = openList(ListType.EXHIBITORS);
		row(list, 1).findViewById(R.id.cell_star_button).performClick();
		row(list, 2).findViewById(R.id.cell_star_button).performClick();
		// Robolectric shows no search dialog, so the intent that dialog would send is built by
		// hand, with the favourites ListType as app data.
		assertTrue(openList(ListType.EXHIBITORS_FAVORITES).onSearchRequested());
		// what the search dialog then sends, with the app data onSearchRequested gave it
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.EXHIBITORS_FAVORITES);
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(list, ExhibitorListView.class);
		intent.putExtra(SearchManager.QUERY, "care").putExtra(SearchManager.APP_DATA, appData);

		ExhibitorListView found = Robolectric.buildActivity(ExhibitorListView.class, intent).setup().get();
		// "care" matches only one of the two favourites, so the search is limited to favourites
		// and filtered by the query.
		assertEquals(1, count(found));
		assertEquals("CareTech", text(row(found, 0), R.id.title));
	}

	@Test
	public void exhibitorsSortByTitleWithTheirOwnComparator() {
		ArrayList<ExhibitorObject> exhibitors = new ArrayList<ExhibitorObject>(((Global) RuntimeEnvironment.getApplication()).getExhibitorList());
		// ExhibitorObject is its own Comparator, and its toString output is what the list's string
		// form shows here.
		Collections.sort(exhibitors, new ExhibitorObject());
		assertEquals("[Aurora Health, CareTech, NordMed Systems, Pulse Labs]", exhibitors.toString());
	}
}
