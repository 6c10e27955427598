/*
 * Checks the data model built from the bundled schedule plist and the state kept in Global. The
 * first test checks that parsing yields sessions whose titles, rooms, people and categories come
 * out in their display formats. The second checks that a favourite is found again by a second
 * Global reading the same storage. The third checks that favourites, notes and the unconference
 * queue start usable before any of their files exist. Every test takes the Robolectric application
 * as its Global, and find picks a session out of a parsed list by id.
 */
package com.aldadex.kardvask.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.plist.PListHandler;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

	/**
	 * Linear search by id that fails the test with an AssertionError instead of returning null, so
	 * a missing fixture session fails at once instead of causing a later NullPointerException.
	 */
	private static PdfObject find(ArrayList<PdfObject> list, int id) {
		for (PdfObject pdf : list)
			if (pdf.getId() == id)
				return pdf;
		throw new AssertionError("no session " + id);
	}

	@Test
	public void schemePlistGivesSessionsWithPeopleRoomsAndCategories() {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// Parses the raw resource directly through PListHandler, without running BackgroundThread,
		// so this test depends only on the bundled plist.
		PListHandler handler = new PListHandler(app.getResources().openRawResource(R.raw.scheme), app);
		ArrayList<PdfObject> scheme = handler.parseAbstractList();

		PdfObject keynote = find(scheme, 2);
		assertEquals("Opening keynote: Designing for clinicians", keynote.getTitle());
		assertEquals("Main Hall", keynote.getRoom());
		assertEquals("MH", keynote.getRoomShort());
		NameObject anna = keynote.getAuthorsArray().get(0);
		assertEquals("Lind, Anna", anna.getLastFirstName());
		assertEquals("Anna Lind, Uppsala", anna.getFirstLastCity());
		assertEquals("Erik Berg", keynote.getModeratorsArray().get(0).getFirstLastName());
		assertFalse(keynote.getCategories().isEmpty());
		// a missing key keeps the default, an empty room stays an empty combo
		assertEquals(-1, new PdfObject(new com.dd.plist.NSDictionary()).getId());
	}

	@Test
	public void favouriteIsFoundAgainByANewGlobal() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// BackgroundThread starts the app with an empty favourites file
		new BackgroundThread(app, app).run();

		PdfObject keynote = find(app.getAbstractList(), 2);
		app.addOrDeletePdfToFavorites(keynote);

		// A Global built directly gets the same base context through the protected
		// attachBaseContext, called by reflection. It is a second application object over the same
		// storage, so its favourites must come from what the first one wrote and not from shared
		// in-memory lists.
		Global restarted = new Global();
		Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app.getBaseContext());
		// a fresh parse of the same session, whose people compare equal across serialisation
		PdfObject again = find(restarted.getAbstractList(), 2);
		assertTrue(restarted.pdfIsInFavorites(again));
		assertEquals(keynote.getAuthorsArray(), restarted.getFavoritesList().get(0).getAuthorsArray());
		// Session 1 was never starred, so this guards against a favourites lookup that would match
		// any session.
		assertFalse(restarted.pdfIsInFavorites(find(restarted.getAbstractList(), 1)));
	}

	@Test
	public void favouritesNotesAndTheUnconferenceQueueStartEmptyBeforeTheirFilesAreWritten() {
		// a fresh install before BackgroundThread has written any of the files
		Global app = (Global) RuntimeEnvironment.getApplication();
		PdfObject keynote = find(app.getAbstractList(), 2);
		assertFalse(app.pdfIsInFavorites(keynote));
		assertFalse(app.exhibitorIsInFavorites(app.getExhibitorList().get(0)));
		// Even with no notes file the note list is not empty: it holds exactly one entry.
		assertEquals(1, app.getNoteList().size());
		app.addOrDeletePdfToFavorites(keynote);
		assertTrue(app.pdfIsInFavorites(keynote));
		// The id is queued with the flag true, and getNotUploadedUnconference returns that flag
		// under the same string key.
		app.addUploadToUnconference("149", true);
		assertTrue(app.getNotUploadedUnconference().get("149"));
	}
}
