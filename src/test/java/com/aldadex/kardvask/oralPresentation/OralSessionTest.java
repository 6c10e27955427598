/*
 * Drives OralMain, the screen for a block session, through Robolectric. It is opened with a
 * PdfObject in the "pdf" extra and shows a header row with the session's moderator, info and time,
 * then one row per talk. Its buttons and rows start other activities, which the tests read back as
 * started intents instead of following them. Before each test BackgroundThread runs synchronously
 * on the test thread, so the abstract list is parsed and the storage folder exists. The server
 * rule stays in place while the activities run.
 */
package com.aldadex.kardvask.oralPresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.noteView.NoteView;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OralSessionTest {

	@Rule
	public StandInServer server = new StandInServer();

	private Global app;

	@Before
	public void startApp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// The app's start: storage folder, empty favourites, data parsed.
		new BackgroundThread(app, app).run();
	}

	/**
	 * Returns the object held in Global's parsed list, not a copy, so setters called on it, such
	 * as setEmail below, change what later lookups in the same test return.
	 */
	private PdfObject session(int id) {
		for (PdfObject pdf : app.getAbstractList())
			if (pdf.getId() == id)
				return pdf;
		throw new AssertionError("no session " + id);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are filled when
	 * this returns.
	 */
	private OralMain open(PdfObject session) {
		Intent intent = new Intent(app, OralMain.class);
		intent.putExtra("pdf", session);
		return Robolectric.buildActivity(OralMain.class, intent).setup().get();
	}

	/** The list rows after the session header. */
	private static ArrayList<View> rows(OralMain activity) {
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		ArrayList<View> rows = new ArrayList<View>();
		for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount(); i++)
			rows.add(listView.getAdapter().getView(i, null, listView));
		return rows;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void oralSessionShowsItsHeaderAndItsTalksByTime() {
		OralMain activity = open(session(3));
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Position 0 of the wrapped adapter is the header view that OralMain adds above the talks.
		View header = listView.getAdapter().getView(0, null, listView);

		assertEquals("Oral session: Digital health", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("Maria Holm Lund", ((TextView) header.findViewById(R.id.abstract_moderator)).getText().toString());
		assertEquals("Three short talks on digital health, 30 minutes each including questions.",
				((TextView) header.findViewById(R.id.abstract_info)).getText().toString());
		assertTrue(((TextView) header.findViewById(R.id.abstract_time)).getText().toString().endsWith("10.30-12.00"));
		// The header's author block is GONE for a session, whose people appear as moderators
		// instead.
		assertEquals(View.GONE, header.findViewById(R.id.abstract_layout_author).getVisibility());

		// the session itself and the roundtable in the same room after it are left out
		ArrayList<View> rows = rows(activity);
		assertEquals(3, rows.size());
		assertEquals("Remote monitoring after heart surgery", title(rows.get(0)));
		assertEquals("Video visits in primary care", title(rows.get(1)));
		assertEquals("A chatbot for medication questions", title(rows.get(2)));

		// the second day's session in another room: only its own two talks
		rows = rows(open(session(11)));
		assertEquals(2, rows.size());
		assertEquals("Alarm fatigue in the intensive care unit", title(rows.get(0)));
		// This still reads the first screen, for session 3, which has no email set at this point,
		// so its email button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.author_author_list_email_button).getVisibility());

		// the note button writes the session's note
		activity.findViewById(R.id.notesButton).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what was
		// started after the previous call.
		Intent note = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoteView.class.getName(), note.getComponent().getClassName());
		assertEquals(3, ((PdfObject) note.getSerializableExtra("pdf")).getId());
	}

	@Test
	public void talkRowOpensStarsAndShowsTheMapAndTheEmailButtonWrites() {
		OralMain activity = open(session(3));
		// Row 1 is the second talk, the one with id 5.
		View second = rows(activity).get(1);

		second.performClick();
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(AbstractAbstractView.class.getName(), talk.getComponent().getClassName());
		assertEquals(5, ((PdfObject) talk.getSerializableExtra("pdf")).getId());

		// One click shows a dialog, marks the talk a favourite and raises its count in the
		// unconference map. The count starts from none, so 1 shows the talk had no count before.
		second.findViewById(R.id.abstract_cell_star_button).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(app.pdfIsInFavorites(session(5)));
		assertEquals(Integer.valueOf(1), app.getUnconferenceMap().get("5"));

		second.findViewById(R.id.cell_see_map_button).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		// The room reaches MapMain as a string extra named "room".
		assertEquals("2", map.getStringExtra("room"));

		// a session with a contact address shows the email button
		PdfObject session = session(3);
		// This changes the shared object in Global's list, so the email stays set for the rest of
		// this test.
		session.setEmail("oral@iim.example");
		activity = open(session);
		View email = activity.findViewById(R.id.author_author_list_email_button);
		assertEquals(View.VISIBLE, email.getVisibility());
		email.performClick();
		// The email button starts a chooser. The mail intent itself is wrapped in its
		// EXTRA_INTENT, carries the address as the scheme-specific part of its data, and has the
		// session title as its subject.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("oral@iim.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Oral session: Digital health", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
