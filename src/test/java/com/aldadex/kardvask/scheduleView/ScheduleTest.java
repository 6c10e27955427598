/*
 * Tests the schedule screens. ScheduleListView is covered as a day-by-day list for the whole
 * programme, for favourites and for search results, together with its filter and programme PDF
 * buttons. The tests also cover the room-by-room GraphicalSchedule grid with its day arrows, and
 * reminders for starred sessions. Each test starts from BackgroundThread run synchronously, and
 * open records a recent pause before building the activity. The helpers read only the rows
 * currently laid out in the ListView, which is why the test screen is made tall. Star clicks reach
 * the server under /kas/unconference from another thread, so awaitUploads polls the server's
 * record of received requests.
 */
package com.aldadex.kardvask.scheduleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.objects.reminderService.ReminderService;
import com.aldadex.kardvask.oralPresentation.OralMain;
import com.aldadex.kardvask.scheduleView.filterView.FilterListView;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.zipper.Decompress;
import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// tall enough for a whole day's rows
@Config(qualifiers = "w480dp-h2000dp")
public class ScheduleTest {

	@Rule
	public StandInServer server = new StandInServer();
	private Global app;

	@Before
	public void setUp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// BackgroundThread starts the app with an empty favourites file
		new BackgroundThread(app, app).run();
	}

	/**
	 * Restores Joda's system clock after the reminder test fixes the current time, so a fixed
	 * clock cannot leak into later tests in the same JVM.
	 */
	@After
	public void tearDown() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private ScheduleListView open(Intent intent) {
		// just back from another screen, so no splash or refresh
		app.setLatestPause(System.currentTimeMillis());
		ScheduleListView activity = Robolectric.buildActivity(ScheduleListView.class, intent).setup().get();
		// Runs what the activity posted to the main looper during setup, such as the list's first
		// layout.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Intent schedule(ListType type) {
		return new Intent(RuntimeEnvironment.getApplication(), ScheduleListView.class).putExtra("listType", type);
	}

	/** The titles of the rows on screen, top to bottom. */
	private static List<String> titles(ScheduleListView activity) {
		// Reads the children laid out now rather than the adapter, so rows off screen are not
		// counted, and every child must contain a title view.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i), R.id.title));
		return titles;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row on screen showing the given session. */
	private static View row(ScheduleListView activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.title).equals(title))
				return list.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	/** The texts of the TextViews directly in the group, e.g. the room names of the grid. */
	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof TextView)
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
		return texts;
	}

	/**
	 * Each child of a room row is one event view, read through the given id.
	 */
	private static List<String> titlesIn(ViewGroup roomRow, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < roomRow.getChildCount(); i++)
			texts.add(text(roomRow.getChildAt(i), id));
		return texts;
	}

	@Test
	public void scheduleOpensOnTheFirstDayAndSwitchesDaysAndOpensRows() {
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		assertEquals(Arrays.asList("Registration and coffee", "Opening keynote: Designing for clinicians",
				"Oral session: Digital health", "Lunch", "Roundtable: Sharing health data",
				"Workshop: Rapid prototyping of clinical tools"), titles(activity));
		assertEquals("Wednesday 20 May", text(activity.getWindow().getDecorView(), R.id.graphical_schedule_title_text));
		// On the first day the previous-day arrow is INVISIBLE rather than GONE, so it still takes
		// its space in the layout.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.graphical_schedule_previous_day).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.graphical_schedule_next_day).getVisibility());

		// a BLOCK session opens its talks, "Annat" nothing, the others their abstract
		row(activity, "Registration and coffee").performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		row(activity, "Oral session: Digital health").performClick();
		Intent oral = shadowOf(activity).getNextStartedActivity();
		assertEquals(OralMain.class.getName(), oral.getComponent().getClassName());
		assertEquals(3, ((PdfObject) oral.getSerializableExtra("pdf")).getId());
		row(activity, "Opening keynote: Designing for clinicians").performClick();
		assertEquals(AbstractAbstractView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.graphical_schedule_next_day).performClick();
		// Lets the list rebind and lay out the new day before its rows are read.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Keynote: Safety and usability of medical devices", "Oral session: Usability",
				"Workshop: Mapping patient journeys", "Closing and awards"), titles(activity));
		assertEquals("Thursday 21 May", text(activity.getWindow().getDecorView(), R.id.graphical_schedule_title_text));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.graphical_schedule_next_day).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.graphical_schedule_previous_day).getVisibility());
		// the first row of the new day opens as a row of that day
		row(activity, "Oral session: Usability").performClick();
		// Id 11 is the second day's block session, so the click is resolved against the new day's
		// rows and not against positions from the first day.
		assertEquals(11, ((PdfObject) shadowOf(activity).getNextStartedActivity().getSerializableExtra("pdf")).getId());
	}

	@Test
	public void starringStoresTheSessionCountsItAndMyProgramListsIt() throws Exception {
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		View keynote = row(activity, "Opening keynote: Designing for clinicians");
		// The star text shows the session's count. Starring raises it by one, from 12 to 13, on
		// the row itself, in the unconference map under the id as a string, and in the favourites
		// list.
		assertEquals("12", text(keynote, R.id.abstract_cell_star_text));

		keynote.findViewById(R.id.abstract_cell_star_button).performClick();
		assertEquals(1, keynote.findViewById(R.id.abstract_cell_star_button).getTag(R.string.selected));
		assertEquals("13", text(keynote, R.id.abstract_cell_star_text));
		assertEquals(Integer.valueOf(13), app.getUnconferenceMap().get("2"));
		assertEquals(Arrays.asList(2), ids(app.getFavoritesList()));
		// The upload carries the session id and register=true; unstarring later sends
		// register=false.
		Map<String, String> upload = awaitUploads(1).get(0);
		assertEquals("2", upload.get("id"));
		assertEquals("true", upload.get("register"));

		Intent myProgram = schedule(ListType.SCHEDULE_FAVORITES).putExtra("title", "My programme");
		ScheduleListView favourites = open(myProgram);
		assertEquals(Arrays.asList("Opening keynote: Designing for clinicians"), titles(favourites));
		assertEquals("My programme", text(favourites.getWindow().getDecorView(), R.id.titleTextView));
		// The favourites list hides the category button entirely.
		assertEquals(View.GONE, favourites.findViewById(R.id.categoryButton).getVisibility());
		// the second day holds no favourite
		favourites.findViewById(R.id.graphical_schedule_next_day).performClick();
		assertTrue(titles(favourites).isEmpty());
	}

	/** The unconference uploads, once the given number has reached the server. */
	private List<Map<String, String>> awaitUploads(int count) throws InterruptedException {
		// Up to 100 rounds of 50 ms. getReceived returns every request so far, so count 2 waits
		// for the second upload. Whatever arrived is returned even if the wait ran out, leaving
		// the check to the caller.
		for (int i = 0; i < 100 && server.getReceived("/kas/unconference").size() < count; i++)
			Thread.sleep(50);
		return server.getReceived("/kas/unconference");
	}

	private static List<Integer> ids(List<PdfObject> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (PdfObject pdf : list)
			ids.add(pdf.getId());
		return ids;
	}

	@Test
	public void aCategoryChosenInTheFilterLeavesOnlyItsSessions() {
		// With the filter turned on, the first opening starts FilterListView by itself, with the
		// category names in its "list" extra.
		app.getCL().setUseFilter(true);
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		// the first start opens the filter by itself
		Intent filter = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilterListView.class.getName(), filter.getComponent().getClassName());
		assertTrue(((ArrayList<?>) filter.getSerializableExtra("list")).contains("Data"));

		// as an app that targets 7.0 or later, where world-writable preferences are refused
		app.getApplicationInfo().targetSdkVersion = 24;
		FilterListView filterView = Robolectric.buildActivity(FilterListView.class, filter).setup().get();
		ShadowLooper.idleMainLooper();
		// Deselecting all and then tapping one category's row leaves exactly that category chosen.
		filterView.findViewById(R.id.filter_deselect_all_image).performClick();
		ListView categories = (ListView) filterView.findViewById(R.id.listView);
		for (int i = 0; i < categories.getChildCount(); i++)
			if (text(categories.getChildAt(i), R.id.filter_cell_text).equals("Data"))
				categories.getChildAt(i).findViewById(R.id.filter_layout).performClick();
		// The back press finishes the filter with FILTER_RESULT, which receiveResult then hands to
		// the schedule the way Android does on return.
		filterView.onBackPressed();
		assertEquals(FilterListView.FILTER_RESULT, shadowOf(filterView).getResultCode());

		shadowOf(activity).receiveResult(filter, FilterListView.FILTER_RESULT, shadowOf(filterView).getResultIntent());
		assertEquals(Arrays.asList("Roundtable: Sharing health data"), titles(activity));
		activity.findViewById(R.id.graphical_schedule_next_day).performClick();
		// its only session on the second day is a talk inside a block
		assertTrue(titles(activity).isEmpty());

		// the filter does not open again by itself, and the button still opens it
		ScheduleListView again = open(schedule(ListType.SCHEDULE));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(Arrays.asList("Roundtable: Sharing health data"), titles(again));
		again.findViewById(R.id.categoryButton).performClick();
		assertEquals(FilterListView.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds the intent the way the system search delivers it: the query in SearchManager.QUERY
	 * and the list type inside the APP_DATA bundle rather than as a top-level extra.
	 */
	private ScheduleListView search(String query) {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", ListType.SCHEDULE);
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, ScheduleListView.class)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
		return open(intent);
	}

	@Test
	public void searchFindsSessionsByTitleAndByPersonAndSaysWhenNothingMatches() {
		ScheduleListView byTitle = search("chatbot");
		assertEquals(Arrays.asList("A chatbot for medication questions"), titles(byTitle));
		// In search mode a marker is added to the title and the search button is hidden.
		assertEquals("Schedule (search results)", text(byTitle.getWindow().getDecorView(), R.id.titleTextView));
		assertEquals(View.INVISIBLE, byTitle.findViewById(R.id.searchButton).getVisibility());

		// an author on the second day and a moderator on the first
		assertEquals(Arrays.asList("Keynote: Safety and usability of medical devices", "Oral session: Digital health"), titles(search("holm")));

		ScheduleListView none = search("zzz");
		assertTrue(titles(none).isEmpty());
		// With no results the section header shows the no-match text, with the same leading space
		// that time headers have.
		assertEquals(" No matches", text(none.getWindow().getDecorView(), R.id.section_header));
	}

	@Test
	public void programmeButtonOpensTheProgrammeThatTheStartUnpacked() throws Exception {
		new BackgroundThread(app, app).run();
		// Joins every running Decompress thread so programme.pdf is unpacked into storage before
		// the schedule checks for it; without the join, the button's visibility would depend on
		// timing.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Decompress)
				t.join();
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		View programme = activity.findViewById(R.id.schedulePdfOverviewButton);
		assertEquals(View.VISIBLE, programme.getVisibility());
		programme.performClick();
		Intent pdf = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		// The PDF viewer gets the file's absolute path as its data string.
		assertEquals(new File(app.getStoragePath(), "programme.pdf").getAbsolutePath(), pdf.getDataString());
	}

	@Test
	public void graphicalScheduleShowsTheDayByRoomAndItsDayGoesBackToTheList() {
		ScheduleListView list = open(schedule(ListType.SCHEDULE));
		list.findViewById(R.id.scheduleOverviewButton).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GraphicalSchedule.class.getName(), intent.getComponent().getClassName());

		GraphicalSchedule grid = Robolectric.buildActivity(GraphicalSchedule.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup rooms = (ViewGroup) grid.findViewById(R.id.graphical_schedule_room_layout);
		ViewGroup events = (ViewGroup) grid.findViewById(R.id.graphical_schedule_schedule_layout);
		// Three room labels, and events holds one row per room in the same order, so child 1 lines
		// up with the second room.
		assertEquals(Arrays.asList("Main Hall", "Room A", "Room B"), texts(rooms));
		assertEquals(3, events.getChildCount());
		assertEquals(Arrays.asList("Oral session: Digital health", "Roundtable: Sharing health data"),
				titlesIn((ViewGroup) events.getChildAt(1), R.id.graphical_schedule_event_title));
		// The grid title puts the weekday and the date on two lines, where the list title uses
		// one.
		assertEquals("Wednesday\n20 May", text(grid.getWindow().getDecorView(), R.id.graphical_schedule_title_text));

		grid.findViewById(R.id.graphical_schedule_next_day).performClick();
		assertEquals("Thursday\n21 May", text(grid.getWindow().getDecorView(), R.id.graphical_schedule_title_text));
		assertEquals(Arrays.asList("Main Hall", "Room A", "Room B"), texts(rooms));
		assertEquals(Arrays.asList("Oral session: Usability"),
				titlesIn((ViewGroup) events.getChildAt(2), R.id.graphical_schedule_event_title));
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.graphical_schedule_next_day).getVisibility());

		// Back from the grid returns GRAPHICAL_SCHEDULE_RESULT with the day it was showing, and
		// the list switches to that day, whose four sessions it then lays out.
		grid.onBackPressed();
		assertEquals(GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT, shadowOf(grid).getResultCode());
		shadowOf(list).receiveResult(intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals("Thursday 21 May", text(list.getWindow().getDecorView(), R.id.graphical_schedule_title_text));
		assertEquals(4, titles(list).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void gridRoomNamesAndHoursAreWhiteOnADarkBand() throws Exception {
		ScheduleListView list = open(schedule(ListType.SCHEDULE));
		list.findViewById(R.id.scheduleOverviewButton).performClick();
		GraphicalSchedule grid = Robolectric.buildActivity(GraphicalSchedule.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		View screen = grid.getWindow().getDecorView();
		// Native graphics mode makes drawing the decor view into the bitmap produce real rendered
		// pixels. The PNG is also written under target for inspection.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/grid.png"));
		// below the first room name and the first hour: dark enough for white text at 4.5:1
		for (int id : new int[] {R.id.graphical_schedule_room_layout, R.id.graphical_schedule_time_layout}) {
			TextView label = (TextView) ((ViewGroup) grid.findViewById(id)).getChildAt(0);
			int[] at = new int[2];
			label.getLocationInWindow(at);
			assertEquals(Color.WHITE, label.getCurrentTextColor());
			// Samples one pixel in from the label's left edge and two above its bottom. A
			// luminance below 0.18 gives white text a contrast of at least (1.0 + 0.05) / (0.18 +
			// 0.05), about 4.57.
			assertTrue(Color.luminance(shot.getPixel(at[0] + 1, at[1] + label.getHeight() - 2)) < 0.18f);
		}
	}

	@Test
	public void aSessionWithoutAnEndTimeIsListedUnderItsStartTime() {
		// Giving the session only a start time makes the list place it under a section header
		// built from that time.
		for (PdfObject pdf : app.getAbstractList())
			if (pdf.getId() == 1)
				pdf.setTime("08.00");
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		assertEquals("Registration and coffee", titles(activity).get(0));
		assertEquals(" 08.00", text(activity.getWindow().getDecorView(), R.id.section_header));
	}

	/**
	 * Opens the grid straight at the given day through the CURRENT_DAY extra, skipping the list.
	 */
	private GraphicalSchedule grid(int day) {
		Intent intent = new Intent(app, GraphicalSchedule.class).putExtra("listType", ListType.SCHEDULE).putExtra(GraphicalSchedule.CURRENT_DAY, day);
		return Robolectric.buildActivity(GraphicalSchedule.class, intent).setup().get();
	}

	@Test
	public void gridDayArrowsFollowTheConferenceDatesOverASummerTimeSwitchAndOnASingleDay() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched to one with a summer-time change and restored in finally,
		// so later tests keep the JVM default even if an assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		try {
			// three days over the night the clocks go forward: the second day still has a next one
			app.getCL().setStartDate("2026-03-28");
			app.getCL().setEndDate("2026-03-30");
			assertEquals(View.VISIBLE, grid(1).findViewById(R.id.graphical_schedule_next_day).getVisibility());
			// a one-day conference has no next day
			app.getCL().setEndDate("2026-03-28");
			assertEquals(View.INVISIBLE, grid(0).findViewById(R.id.graphical_schedule_next_day).getVisibility());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void breakoutSessionsGridShowsTheBreakoutSessions() {
		// as the home screen's breakout sessions button sends it
		Intent intent = new Intent(app, GraphicalSchedule.class).putExtra("listType", ListType.BREAKOUT_SESSIONS).putExtra("currentDay", 1);
		GraphicalSchedule grid = Robolectric.buildActivity(GraphicalSchedule.class, intent).setup().get();
		ViewGroup events = (ViewGroup) grid.findViewById(R.id.graphical_schedule_schedule_layout);
		// In breakout mode the grid shows only the room that holds breakout sessions on that day.
		assertEquals(Arrays.asList("Room A"), texts((ViewGroup) grid.findViewById(R.id.graphical_schedule_room_layout)));
		assertEquals(Arrays.asList("Workshop: Mapping patient journeys"),
				titlesIn((ViewGroup) events.getChildAt(0), R.id.graphical_schedule_event_title));
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.graphical_schedule_previous_day).getVisibility());
	}

	@Test
	public void withRemindersOnAFavouriteGetsAnAlarmThatPostsTheNotification() throws Exception {
		// a day before the conference
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 5, 19, 12, 0).getMillis());
		ScheduleListView activity = open(schedule(ListType.SCHEDULE));
		View star = row(activity, "Opening keynote: Designing for clinicians").findViewById(R.id.abstract_cell_star_button);
		star.performClick();
		// the first favourite asks about reminders
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(new DateTime(2026, 5, 20, 8, 55).getMillis(), alarm.triggerAtTime);

		// Sending the alarm's PendingIntent starts ReminderService. Robolectric only records that
		// start, so the service is built and given a start command by hand.
		alarm.operation.send();
		Intent reminder = shadowOf(app).getNextStartedService();
		assertEquals(ReminderService.class.getName(), reminder.getComponent().getClassName());
		Robolectric.buildService(ReminderService.class, reminder).create().startCommand(0, 1);
		// Idles every known looper so work the service posts to any of them has run before the
		// notifications are read.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Opening keynote: Designing for clinicians", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The notification's content intent opens the home activity.
		assertEquals(ConferenceHomeActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// un-favouriting cancels it
		awaitUploads(1);
		star.performClick();
		// Unstarring removes the scheduled alarm, and the second upload carries register=false.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("false", awaitUploads(2).get(1).get("register"));
	}
}
