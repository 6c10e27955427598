/*
 * Robolectric tests that drive the map screens from the outside: the home button and map chooser,
 * pin drawing, tap selection, the exhibitor panel, room search, and opening a map from a schedule
 * row or an exhibitor page. setUp runs the app's start work on the test thread and joins any
 * unpacking threads, so map images and data exist before any activity is built. The helpers launch
 * activities and then idle the main looper. tapRoom and pinPixel turn a room's image coordinates
 * into view coordinates through the image matrix, so taps and pixel reads follow zoom and pan.
 * Results are read from image.selectedMO and the panel's text views.
 */
package com.aldadex.kardvask.mapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.mapChooser.MapChooseListView;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.zipper.Decompress;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Native graphics, as the start command runs, so the map is decoded from the unpacked file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
	/**
	 * Set fresh in setUp before each test. Every helper reads map and room data from it.
	 */
	private Global app;

	/** The app's start: parsed data, favourites files, unpacked images. */
	@Before
	public void setUp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// run() is called directly instead of start(), so parsing finishes on this thread before
		// the next line runs.
		new BackgroundThread(app, app).run();
		// Joins every live Decompress thread, so the unpacked image files are complete before a
		// map decodes them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Decompress)
				t.join();
		app.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * Searches the app's map list by id. A missing id fails the test here instead of passing null
	 * on to the intent.
	 */
	private MapObject map(String id) {
		for (MapObject mo : app.getMapList())
			if (mo.getId().equals(id))
				return mo;
		throw new AssertionError("no map " + id);
	}

	private <T extends Activity> T launch(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume. Idling afterwards runs work
		// the activity posted while starting, so its views are filled before the test reads them.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private MapMain openMap(String id) {
		Intent intent = new Intent(app, MapMain.class);
		// MapMain receives the whole MapObject under the "map_object" key.
		intent.putExtra("map_object", map(id));
		return launch(MapMain.class, intent);
	}

	private MapMain follow(Activity from) {
		// Takes the intent the activity started last. The class check fails the test if navigation
		// went anywhere other than MapMain.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), next.getComponent().getClassName());
		return launch(MapMain.class, next);
	}

	/** Taps the map just above a room's spot, on its pin. */
	private void tapRoom(ImageViewTouch image, String roomId) {
		MapRoomObject mro = app.getMapRoomObjectFromId(roomId);
		float[] p = { mro.getX(), mro.getY() };
		// mapPoints applies the view's current zoom and pan. After zoomTo(3f, ...) the same room
		// therefore maps to a different view point, and the tap still lands on it.
		image.getImageMatrix().mapPoints(p);
		// Uses the same 8-pixel upward offset that pinPixel reads, so taps and colour checks look
		// at one point.
		tap(image, p[0], p[1] - 8);
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down and up events share one position and are 40 ms apart, so the view sees a press
		// and release with no movement between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the touch handling posted, so the selection and panel are updated before
		// the asserts.
		ShadowLooper.idleMainLooper();
	}

	private String text(Activity a, int id) {
		// Casts to TextView, so it throws a ClassCastException if the id belongs to another kind
		// of view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withTwoMapsHomeMapButtonOpensChooserAndAChoiceOpensThatMap() {
		com.aldadex.kardvask.ConferenceHomeActivity home = Robolectric.buildActivity(com.aldadex.kardvask.ConferenceHomeActivity.class).setup().get();
		// A bare View carrying only the "Maps" tag serves as the pressed button. buttonOnClick
		// gets the handler name as a string.
		View button = new View(home);
		button.setTag("Maps");
		home.buttonOnClick("mapButtonOnClick", button);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MapChooseListView.class.getName(), next.getComponent().getClassName());

		MapChooseListView chooser = launch(MapChooseListView.class, next);
		assertEquals("Maps", text(chooser, R.id.titleTextView));
		ListView list = (ListView) chooser.findViewById(R.id.list);
		// With two maps, both rows are laid out, so the child count equals the number of maps.
		assertEquals(2, list.getChildCount());
		View second = list.getChildAt(1);
		assertEquals("First floor", ((TextView) second.findViewById(R.id.text)).getText().toString());
		second.performClick();

		// The chooser's row click must start MapMain. follow checks this and then launches it.
		MapMain map = follow(chooser);
		assertEquals("First floor", text(map, R.id.titleTextView));
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		// the bundled 600x400 floor image, not the fallback drawable
		assertEquals(600, image.mBitmap.getWidth());
	}

	/** The colour drawn on a room's pin head (just above its spot). */
	private int pinPixel(ImageViewTouch image, String roomId) {
		// Draws the whole view into a bitmap the size of the view. This makes pins visible as
		// pixel colours, and a colour that differs from a reading taken with no pins means a pin
		// is drawn there.
		Bitmap bm = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(bm));
		MapRoomObject mro = app.getMapRoomObjectFromId(roomId);
		float[] p = { mro.getX(), mro.getY() };
		image.getImageMatrix().mapPoints(p);
		// Reads 8 pixels above the mapped spot. getPixel throws if that point falls outside the
		// view.
		return bm.getPixel((int) p[0], (int) p[1] - 8);
	}

	@Test
	public void thePinButtonShowsAndHidesThePinsAndTheSelectedRoomKeepsItsPin() {
		MapMain map = openMap("1");
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		// Taken before any button press, these readings are the colour with no pin drawn.
		int bare = pinPixel(image, "3");
		int bareRoomA = pinPixel(image, "2");
		View pinButton = map.findViewById(R.id.pinButton);
		pinButton.performClick();
		// First press shows the pins, second press hides them again. The same pixel is compared
		// each time.
		assertNotEquals(bare, pinPixel(image, "3"));
		pinButton.performClick();
		assertEquals(bare, pinPixel(image, "3"));
		tapRoom(image, "3");
		// The selected room's pin is drawn while the others stay hidden, so room 2 still matches
		// its bare reading.
		assertNotEquals(bare, pinPixel(image, "3"));
		// pins hidden: only the selected room's pin is drawn
		assertEquals(bareRoomA, pinPixel(image, "2"));
	}

	@Test
	public void aTapOnAPinSelectsTheNearestRoomAndFillsThePanel() {
		MapMain map = openMap("1");
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		View star = map.findViewById(R.id.exhibitor_star);
		View disclosure = map.findViewById(R.id.disclosure);

		// a tap far from every room selects nothing
		tap(image, 2, 2);
		// Tapping at view point (2, 2) is far enough from every room that nothing is selected, and
		// the panel star stays hidden.
		assertNull(image.selectedMO);
		assertEquals(View.INVISIBLE, star.getVisibility());

		tapRoom(image, "3");
		assertEquals("3", image.selectedMO.getId());
		assertEquals("NordMed Systems", text(map, R.id.exhibitor_title));
		assertEquals("Stand 1", text(map, R.id.exhibitor_room));
		assertEquals(View.VISIBLE, star.getVisibility());
		// The star's R.string.selected tag holds 0 while the exhibitor is not a favourite and 1
		// once it is.
		assertEquals(0, star.getTag(R.string.selected));
		assertEquals(View.VISIBLE, disclosure.getVisibility());

		// a room without an exhibitor: its name, no star and no arrow
		tapRoom(image, "1");
		assertEquals("1", image.selectedMO.getId());
		assertEquals("Main Hall", text(map, R.id.exhibitor_title));
		assertEquals(View.INVISIBLE, star.getVisibility());
		assertEquals(View.INVISIBLE, disclosure.getVisibility());

		// after zooming in the tap still lands on the room under the finger
		image.zoomTo(3f, 0f, 0f);
		tapRoom(image, "2");
		assertEquals("2", image.selectedMO.getId());
	}

	@Test
	public void thePanelStarFavouritesTheExhibitorAndThePanelOpensItsPage() {
		MapMain map = openMap("1");
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		tapRoom(image, "3");
		// The exhibitor is looked up from the selected room, so the favourite checks below follow
		// whatever the tap selected.
		ExhibitorObject nordMed = app.getExhibitorFromRoom(image.selectedMO);

		View star = map.findViewById(R.id.exhibitor_star);
		// Each click toggles the favourite, so two clicks return to the starting state.
		star.performClick();
		assertTrue(app.exhibitorIsInFavorites(nordMed));
		assertEquals(1, star.getTag(R.string.selected));
		star.performClick();
		assertFalse(app.exhibitorIsInFavorites(nordMed));
		assertEquals(0, star.getTag(R.string.selected));

		// A click on the panel starts ExhibitorInner with the exhibitor under "exh".
		map.findViewById(R.id.exhibitor_linear_layout).performClick();
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(com.aldadex.kardvask.exhibitorView.ExhibitorInner.class.getName(), next.getComponent().getClassName());
		assertEquals("NordMed Systems", ((ExhibitorObject) next.getSerializableExtra("exh")).getTitle());
	}

	@Test
	public void theSearchListsTheMapsRoomsAndTheChosenRoomIsSelectedOnReturn() {
		MapMain map = openMap("2");
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		map.findViewById(R.id.searchButton).performClick();
		// Search is started for a result. The same intent is reused below to hand the search's
		// result back with receiveResult, because the test delivers results by hand.
		Intent searchIntent = shadowOf(map).getNextStartedActivityForResult().intent;

		// backing out returns the list's default result, which leaves the map as it was
		MapSearchListView search = launch(MapSearchListView.class, searchIntent);
		search.onBackPressed();
		// The result code and intent the search set are passed to the map as if the search had
		// just finished.
		shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertNull(image.selectedMO);

		search = launch(MapSearchListView.class, searchIntent);
		ListView list = (ListView) search.findViewById(R.id.listView);
		ArrayList<String> names = new ArrayList<String>();
		// Reads the text of each laid-out row, in display order.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		// rooms named by their exhibitor, or by the room when it has none, sorted
		assertEquals("[CareTech, Pulse Labs, Room B]", names.toString());
		// Index 1 is "Pulse Labs", the room with id "5".
		list.getChildAt(1).performClick();
		// The row click finishes the search. Only then is the result handed back below.
		assertTrue(search.isFinishing());
		shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		assertEquals("5", image.selectedMO.getId());
		assertEquals("Pulse Labs", text(map, R.id.exhibitor_title));
		// zoomed in with the room moved to the middle of the view (as far as the map's edges allow)
		assertEquals(2f, image.getScale(), 0.01f);
		float[] p = { image.selectedMO.getX(), image.selectedMO.getY() };
		image.getImageMatrix().mapPoints(p);
		// After mapping, the room's x coordinate lies within 1 pixel of the view's horizontal
		// centre.
		assertEquals(image.getWidth() / 2f, p[0], 1f);
	}

	@Test
	public void seeMapOnAScheduleRowOpensTheRoomsMapWithTheRoomSelected() {
		Intent intent = new Intent(app, com.aldadex.kardvask.scheduleView.ScheduleListView.class);
		intent.putExtra("listType", com.aldadex.kardvask.enums.ListType.SCHEDULE);
		// The schedule list opens with the full schedule list type.
		Activity list = launch(com.aldadex.kardvask.scheduleView.ScheduleListView.class, intent);
		// day 2, where Room B's sessions are
		list.findViewById(R.id.graphical_schedule_next_day).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		View seeMap = null;
		// Stops at the first row whose room text starts with "Room B". If none matches, seeMap
		// stays null and the click below throws.
		for (int i = 0; i < rows.getChildCount() && seeMap == null; i++) {
			View row = rows.getChildAt(i);
			if (((TextView) row.findViewById(R.id.room)).getText().toString().startsWith("Room B"))
				seeMap = row.findViewById(R.id.cell_see_map_button);
		}
		seeMap.performClick();

		MapMain map = follow(list);
		assertEquals("First floor", text(map, R.id.titleTextView));
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		assertEquals("4", image.selectedMO.getId());
		assertEquals("Room B", text(map, R.id.exhibitor_title));
		// As with search, opening on a selected room zooms to scale 2.
		assertEquals(2f, image.getScale(), 0.01f);
	}

	@Test
	public void theExhibitorPagesSeeMapOpensTheMapOfItsRoom() {
		Intent intent = new Intent(app, com.aldadex.kardvask.exhibitorView.ExhibitorInner.class);
		// The page shows the exhibitor found for room "6", and its see-map button should open that
		// room's map.
		intent.putExtra("exh", app.getExhibitorFromRoom(app.getMapRoomObjectFromId("6")));
		intent.putExtra("fromAbout", false);
		Activity page = launch(com.aldadex.kardvask.exhibitorView.ExhibitorInner.class, intent);
		page.findViewById(R.id.see_map_button).performClick();

		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), next.getComponent().getClassName());
		// The controller is kept so the test can drive the map's lifecycle later.
		ActivityController<MapMain> controller = Robolectric.buildActivity(MapMain.class, next).setup();
		MapMain map = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals("First floor", text(map, R.id.titleTextView));
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		assertEquals("6", image.selectedMO.getId());
		assertEquals("CareTech", text(map, R.id.exhibitor_title));

		// another room's page opened from the map; back on the map that room stays selected
		tapRoom(image, "5");
		map.findViewById(R.id.exhibitor_linear_layout).performClick();
		assertEquals("Pulse Labs", ((ExhibitorObject) shadowOf(map).getNextStartedActivity().getSerializableExtra("exh")).getTitle());
		// Walks the map through leaving and coming back, as happens around the exhibitor page. The
		// selection and panel must survive the restart.
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("5", image.selectedMO.getId());
		assertEquals("Pulse Labs", text(map, R.id.exhibitor_title));
	}
}
