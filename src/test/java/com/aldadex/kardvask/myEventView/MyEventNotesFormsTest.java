/*
 * Robolectric tests for the My Event list, personal notes, and two kinds of survey: the standalone
 * form screen and the survey embedded in a session page. Downloads and uploads go through the
 * StandInServer rule's folder. Tests put plist files there, fetch them with DownloadThread, and
 * wait for sent answers to appear under its "uploads" folder. awaitUpload parses what was sent as
 * a plist array of sections, each with "form_fields" entries carrying "form_id" and "answer".
 * Every test starts from the app's start work run synchronously in start.
 */
package com.aldadex.kardvask.myEventView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.abstractView.AbstractListView;
import com.aldadex.kardvask.authorView.AuthorListView;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorListView;
import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectRating;
import com.aldadex.kardvask.formView.scrollView.FormScrollView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.noteView.FavoriteNotesListView;
import com.aldadex.kardvask.noteView.NoteView;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.DownloadThread;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEventNotesFormsTest {
	/**
	 * As a JUnit rule it wraps each test. Its folder is where form files are placed for download
	 * and where uploads land.
	 */
	@Rule
	public StandInServer server = new StandInServer();
	private Global app;

	@Before
	public void start() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// Runs the start work on this thread, so the abstract list, notes and favourites are
		// loaded before any activity is built.
		new BackgroundThread(app, app).run();
		app.setLatestPause(System.currentTimeMillis());
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for the row at the position, with no view to reuse. Rows can then be
		// used whether or not the list has laid them out.
		return list.getAdapter().getView(position, null, list);
	}

	private PdfObject session(int id) {
		// Linear search by numeric id. A missing id fails with an AssertionError carrying that id.
		for (PdfObject pdf : app.getAbstractList())
			if (pdf.getId() == id)
				return pdf;
		throw new AssertionError(id);
	}

	/** Waits for the upload thread that the send button starts, then runs what it posted back. */
	private File awaitUpload() throws InterruptedException {
		File uploads = new File(server.getFolder(), "uploads");
		// Polls up to 100 times at 50 ms, about 5 seconds, until the uploads folder exists and
		// holds at least one file.
		for (int i = 0; i < 100 && (!uploads.isDirectory() || uploads.list().length == 0); i++)
			Thread.sleep(50);
		// Gives the upload thread time to post its result before the looper is idled. That result
		// is what changes the send button's text or shows the toast.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// If nothing arrived, listFiles gives null or an empty array, and this throws instead of
		// returning.
		return uploads.listFiles()[0];
	}

	@Test
	public void myEventRowsOpenTheirLists() {
		MyEventListView myEvent = Robolectric.buildActivity(MyEventListView.class).setup().get();
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		// Parallel arrays: row i must start opens[i] with types[i] as "listType". The notes row
		// passes no list type, hence null.
		Class<?>[] opens = {ScheduleListView.class, ExhibitorListView.class, AbstractListView.class,
				AuthorListView.class, FavoriteNotesListView.class};
		ListType[] types = {ListType.SCHEDULE_FAVORITES, ListType.EXHIBITORS_FAVORITES,
				ListType.ABSTRACTS_FAVORITES, ListType.AUTHORS_FAVORITES, null};
		// The adapter has exactly one row per expected target.
		assertEquals(opens.length, list.getAdapter().getCount());
		for (int i = 0; i < opens.length; i++) {
			row(list, i).performClick();
			Intent started = shadowOf(myEvent).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getSerializableExtra("listType"));
		}
		// the exhibitor favourites show the title that My Event hands on
		row(list, 1).performClick();
		// The exhibitor list is built from the intent My Event started, so the title it shows
		// comes from that intent.
		Activity exhibitors = Robolectric.buildActivity(ExhibitorListView.class,
				shadowOf(myEvent).getNextStartedActivity()).setup().get();
		assertEquals("My exhibitors", ((TextView) exhibitors.findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void noteIsWrittenListedChangedSharedAndDeleted() {
		PdfObject keynote = session(2);
		// the session page's note button
		Intent fromSession = new Intent(app, NoteView.class).putExtra("pdf", keynote)
				.putExtra("type", "abstract").putExtra("from", false);
		NoteView note = Robolectric.buildActivity(NoteView.class, fromSession).setup().get();
		((EditText) note.findViewById(R.id.editable_text_field)).setText("Ask about the study");
		note.findViewById(R.id.note_save_button).performClick();
		// Saving stores the note under the session and the "abstract" type.
		assertEquals("Ask about the study", app.getNoteFromNoteListWithPdf(keynote, "abstract").getNoteText());

		FavoriteNotesListView notes = Robolectric.buildActivity(FavoriteNotesListView.class).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.listView);
		// The count includes the general note besides the one just written.
		assertEquals(2, list.getAdapter().getCount());
		// the general note first
		assertEquals(app.getString(R.string.note_general), ((TextView) row(list, 0).findViewById(R.id.notecell_category)).getText().toString());
		// a row opens its session
		row(list, 1).performClick();
		// Tapping the session's note row starts a screen with that same session under "pdf".
		assertEquals(keynote, shadowOf(notes).getNextStartedActivity().getSerializableExtra("pdf"));

		// the edit button changes it
		java.util.ArrayList<View> edits = new java.util.ArrayList<View>();
		// Finds the row's edit control by its visible text, then opens the editor from the intent
		// it starts.
		row(list, 1).findViewsWithText(edits, app.getString(R.string.edit), View.FIND_VIEWS_WITH_TEXT);
		edits.get(0).performClick();
		Intent edit = shadowOf(notes).getNextStartedActivity();
		NoteView editing = Robolectric.buildActivity(NoteView.class, edit).setup().get();
		((EditText) editing.findViewById(R.id.editable_text_field)).setText("Ask about the sample size");
		editing.findViewById(R.id.note_save_button).performClick();
		// The edit replaces the note's text instead of adding a second note for the session.
		assertEquals("Ask about the sample size", app.getNoteFromNoteListWithPdf(keynote, "abstract").getNoteText());

		notes.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button wraps a mail intent in a chooser. The note's current text must be in
		// the mail's body.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ask about the sample size"));

		// empty text deletes it
		NoteView deleting = Robolectric.buildActivity(NoteView.class, fromSession).setup().get();
		((EditText) deleting.findViewById(R.id.editable_text_field)).setText("");
		deleting.findViewById(R.id.note_save_button).performClick();
		// Saving empty text removes the note, so the lookup gives null.
		assertEquals(null, app.getNoteFromNoteListWithPdf(keynote, "abstract"));
	}

	@Test
	public void formIsAnsweredRestoredCheckedAndSent() throws Exception {
		// the info list's form entry
		Intent open = new Intent(app, FormScrollView.class).putExtra("form_name", "/form.plist")
				.putExtra("form_title", "Survey");
		FormScrollView form = Robolectric.buildActivity(FormScrollView.class, open).setup().get();
		LinearLayout cells = (LinearLayout) form.findViewById(R.id.form_scroll_layout);
		// One cell per question of the bundled form: two text fields, the rating, the day spinner
		// at index 4 and the free-text field at index 5.
		assertEquals(6, cells.getChildCount());
		// Whether the rating shows a no-answer button follows the parsed form's flag for the first
		// field of section 1.
		boolean offered = ((FormObjectRating) app.getFormList("/form.plist").get(1).getForms().get(0)).getShowNoAnswer();
		assertEquals(offered ? View.VISIBLE : View.GONE, cells.getChildAt(2).findViewById(R.id.form_rating_button_no_answer).getVisibility());
		((EditText) cells.getChildAt(0).findViewById(R.id.form_personal_text_edit)).setText("Eva Ek");
		((EditText) cells.getChildAt(1).findViewById(R.id.form_personal_text_edit)).setText("eva.ek@");
		((LinearLayout) cells.getChildAt(2).findViewById(R.id.form_rating_star_layout)).getChildAt(3).performClick();
		((EditText) cells.getChildAt(5).findViewById(R.id.form_textfield_input)).setText("More coffee");

		// an invalid e-mail is refused
		form.findViewById(R.id.form_send_button).performClick();
		// "eva.ek@" has no domain, so sending stops with a toast and nothing is uploaded.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.please_fill_in_valid)));
		assertFalse(new File(server.getFolder(), "uploads").exists());
		// a hyphen in the domain is valid
		((EditText) cells.getChildAt(1).findViewById(R.id.form_personal_text_edit)).setText("eva.ek@nord-med.example.org");

		// the answers come back when the form is opened again
		FormScrollView again = Robolectric.buildActivity(FormScrollView.class, open).setup().get();
		// A second form screen shows the typed answers, so they are stored outside the activity as
		// they change.
		cells = (LinearLayout) again.findViewById(R.id.form_scroll_layout);
		assertEquals("Eva Ek", ((EditText) cells.getChildAt(0).findViewById(R.id.form_personal_text_edit)).getText().toString());
		assertEquals("More coffee", ((EditText) cells.getChildAt(5).findViewById(R.id.form_textfield_input)).getText().toString());

		Button send = (Button) again.findViewById(R.id.form_send_button);
		send.performClick();
		NSArray sent = (NSArray) PropertyListParser.parse(awaitUpload());
		// Section 1 holds the rating at index 0, the day question at index 2 and the free text at
		// index 3.
		NSArray fields = (NSArray) ((NSDictionary) sent.objectAtIndex(1)).objectForKey("form_fields");
		// The star at index 3 was clicked, and the sent answer is "3".
		assertEquals("3", ((NSDictionary) fields.objectAtIndex(0)).objectForKey("answer").toString());
		// the day question was left unanswered: its placeholder is no answer
		assertEquals("", ((NSDictionary) fields.objectAtIndex(2)).objectForKey("answer").toString());
		// Once the upload's result is handled, the send button reads "sent in".
		assertEquals(app.getString(R.string.sent_in), send.getText().toString());
		// sending again asks first
		send.performClick();
		// A second send opens a dialog instead of uploading at once.
		assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void formWithASectionWithoutQuestionsShowsTheOthers() throws Exception {
		NSArray raw = (NSArray) PropertyListParser.parse(app.getResources().openRawResource(R.raw.form));
		NSDictionary about = (NSDictionary) raw.objectAtIndex(0), visit = new NSDictionary();
		// Keeps only the second field of the first section and adds an empty "Your visit" section
		// before the conference section.
		about.put("form_fields", new NSArray(((NSArray) about.objectForKey("form_fields")).objectAtIndex(1)));
		visit.put("header_title", "Your visit");
		visit.put("form_fields", new NSArray());
		PropertyListParser.saveAsXML(new NSArray(about, visit, raw.objectAtIndex(1)), new File(server.getFolder(), "visit.plist"));
		// Downloads the edited form from the server folder, so the form screen reads it like any
		// fetched form.
		new DownloadThread(true, "/visit.plist", app).run();
		FormScrollView form = Robolectric.buildActivity(FormScrollView.class, new Intent(app, FormScrollView.class)
				.putExtra("form_name", "/visit.plist").putExtra("form_title", "Survey")).setup().get();
		LinearLayout cells = (LinearLayout) form.findViewById(R.id.form_scroll_layout);
		assertEquals(5, cells.getChildCount());
		// The header in cell 1 is the conference section's, not the empty "Your visit" section's.
		assertEquals(" The conference", ((TextView) cells.getChildAt(1).findViewById(R.id.cell_header)).getText().toString());
	}

	/** The session's page with the survey, which comes from the server through DownloadThis. */
	private AbstractAbstractView surveyPage(PdfObject pdf) throws Exception {
		// Puts the bundled form where the download expects "/form_event.plist", then fetches it
		// synchronously.
		try (InputStream in = app.getResources().openRawResource(R.raw.form)) {
			Files.copy(in, new File(server.getFolder(), "form_event.plist").toPath());
		}
		new DownloadThread(true, "/form_event.plist", app).run();
		// Set before the page is built, so the session page is created showing the survey instead
		// of the abstract.
		app.getCL().setUseFormInsteadOfAbstract(true);
		return Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", pdf)).setup().get();
	}

	/** Scrolls the page to the view, as a tap into a field of it does. */
	private static View onScreen(View v) {
		// Asks the scroll parents to bring the whole view into sight, and asserts afterwards that
		// part of it is visible.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		ShadowLooper.idleMainLooper();
		assertTrue(v.getLocalVisibleRect(new Rect()));
		return v;
	}

	@Test
	public void sessionPageShowsItsSurveyAndSendsIt() throws Exception {
		PdfObject keynote = session(2);
		AbstractAbstractView page = surveyPage(keynote);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(6, list.getAdapter().getCount());
		// Checks that the formcontent id resolves to that resource name.
		assertEquals("formcontent", app.getResources().getResourceEntryName(R.id.formcontent));
		((EditText) row(list, 0).findViewById(R.id.form_personal_text_edit)).setText("Eva Ek");
		((EditText) row(list, 1).findViewById(R.id.form_personal_text_edit)).setText("eva.ek@example.org");
		android.widget.Spinner days = (android.widget.Spinner) row(list, 4).findViewById(R.id.form_multiple_spinner);
		days.setSelection(2);
		// Calls the listener by hand, so choice 2 reaches the form's answers without waiting for
		// the spinner to report it.
		days.getOnItemSelectedListener().onItemSelected(days, null, 2, 2);
		View rating = row(list, 2);
		assertEquals(((FormObjectRating) list.getAdapter().getItem(2)).getShowNoAnswer() ? View.VISIBLE : View.GONE,
				rating.findViewById(R.id.form_rating_button_no_answer).getVisibility());
		((LinearLayout) rating.findViewById(R.id.form_rating_star_layout)).getChildAt(4).performClick();
		((ImageButton) rating.findViewById(R.id.form_rating_button_no_answer)).performClick();

		// the answers are kept for this session only
		FormObject saved = ((com.aldadex.kardvask.formView.FormTableAdapter) list.getAdapter()).getFormAnswers().get(0).getForms().get(0);
		assertEquals("Eva Ek", saved.getAnswer());
		// A new page for the same session shows the saved name. Session 7's page starts empty, so
		// answers are kept per session.
		assertEquals("Eva Ek", ((FormObject) ((ListView) Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", keynote)).setup().get()
				.findViewById(R.id.list)).getAdapter().getItem(0)).getAnswer());
		assertEquals("", ((FormObject) ((ListView) Robolectric.buildActivity(AbstractAbstractView.class,
				new Intent(app, AbstractAbstractView.class).putExtra("pdf", session(7))).setup().get()
				.findViewById(R.id.list)).getAdapter().getItem(0)).getAnswer());

		page.findViewById(R.id.form_send_button).performClick();
		NSArray sent = (NSArray) PropertyListParser.parse(awaitUpload());
		NSDictionary first = (NSDictionary) ((NSArray) ((NSDictionary) sent.objectAtIndex(0)).objectForKey("form_fields")).objectAtIndex(0);
		// The first field's form_id is "2", the same number as the keynote session's id.
		assertEquals("2", first.objectForKey("form_id").toString());
		NSDictionary overall = (NSDictionary) ((NSArray) ((NSDictionary) sent.objectAtIndex(1)).objectForKey("form_fields")).objectAtIndex(0);
		assertEquals("-1", overall.objectForKey("answer").toString());
	}

	@Test
	public void theSessionSurveyIsAnsweredToItsLastQuestionByScrollingThePage() throws Exception {
		AbstractAbstractView page = surveyPage(session(2));
		ListView list = (ListView) page.findViewById(R.id.list);
		// every question is laid out in the page, below the fold
		assertEquals(6, list.getChildCount());
		View last = list.getChildAt(5);
		assertFalse(last.getLocalVisibleRect(new Rect()));
		// The survey button scrolls the page until the last question comes into view.
		page.findViewById(R.id.survey_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(last.getLocalVisibleRect(new Rect()));
		((EditText) last.findViewById(R.id.form_textfield_input)).setText("More coffee");
		((Spinner) onScreen(list.getChildAt(4)).findViewById(R.id.form_multiple_spinner)).setSelection(2);
		((EditText) onScreen(list.getChildAt(0)).findViewById(R.id.form_personal_text_edit)).setText("Eva Ek");
		((EditText) onScreen(list.getChildAt(1)).findViewById(R.id.form_personal_text_edit)).setText("eva.ek@example.org");
		((LinearLayout) onScreen(list.getChildAt(2)).findViewById(R.id.form_rating_star_layout)).getChildAt(3).performClick();
		onScreen(page.findViewById(R.id.form_send_button)).performClick();

		NSArray sent = (NSArray) PropertyListParser.parse(awaitUpload());
		NSArray conference = (NSArray) ((NSDictionary) sent.objectAtIndex(1)).objectForKey("form_fields");
		assertEquals("3", ((NSDictionary) conference.objectAtIndex(0)).objectForKey("answer").toString());
		assertEquals("Both days", ((NSDictionary) conference.objectAtIndex(2)).objectForKey("answer").toString());
		assertEquals("More coffee", ((NSDictionary) conference.objectAtIndex(3)).objectForKey("answer").toString());
	}

	@Test
	public void surveySentFromAPageLeftAtOnceStillThanks() throws Exception {
		// A second page is built from the first page's intent through a controller, so it can be
		// destroyed right after sending.
		ActivityController<AbstractAbstractView> page = Robolectric.buildActivity(AbstractAbstractView.class,
				surveyPage(session(2)).getIntent()).setup();
		ListView list = (ListView) page.get().findViewById(R.id.list);
		((EditText) row(list, 0).findViewById(R.id.form_personal_text_edit)).setText("Eva Ek");
		((EditText) row(list, 1).findViewById(R.id.form_personal_text_edit)).setText("eva.ek@example.org");
		((LinearLayout) row(list, 2).findViewById(R.id.form_rating_star_layout)).getChildAt(3).performClick();
		page.get().findViewById(R.id.form_send_button).performClick();
		// The page is destroyed while the upload may still be running. The thanks toast must
		// appear anyway.
		page.pause().stop().destroy();
		// Polls up to about 5 seconds, idling the looper each round so the toast posted by the
		// upload can be shown.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(app.getString(R.string.thanks_for_your_answer), ShadowToast.getTextOfLatestToast());
	}
}
