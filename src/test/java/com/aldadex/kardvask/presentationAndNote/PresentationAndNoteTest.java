/*
 * Checks that on an xlarge screen a talk page's note button opens the presentation beside the note
 * only when the presentation file is in storage. It then checks that a note typed on that combined
 * screen is saved to Global and shown again when the screen reopens. The test writes the file
 * itself under the storage path as presentation_<id>.pdf, the name the page looks for. Setup runs
 * BackgroundThread synchronously so the storage folder exists and the screen size is measured into
 * isLargeScreen.
 */
package com.aldadex.kardvask.presentationAndNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.noteView.NoteView;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.server.StandInServer;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The xlarge qualifier is what makes isLargeScreen true after BackgroundThread runs, which the
 * first assertion depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class PresentationAndNoteTest {

	@Rule
	public StandInServer server = new StandInServer();

	private Global app;

	@Before
	public void startApp() throws Exception {
		app = (Global) RuntimeEnvironment.getApplication();
		// The app's start: storage folder, empty notes, the screen size measured.
		new BackgroundThread(app, app).run();
	}

	/**
	 * Builds a new activity on every call. The page looks for the presentation when it starts,
	 * which is why the test opens the page again after writing the file.
	 */
	private AbstractAbstractView page(int id) {
		for (PdfObject pdf : app.getAbstractList())
			if (pdf.getId() == id) {
				Intent intent = new Intent(app, AbstractAbstractView.class);
				intent.putExtra("pdf", pdf);
				return Robolectric.buildActivity(AbstractAbstractView.class, intent).setup().get();
			}
		throw new AssertionError("no talk " + id);
	}

	@Test
	public void largeScreenWithThePresentationOpensItBesideTheNoteWhichIsSaved() throws Exception {
		assertTrue(app.isLargeScreen);
		// without the presentation on the device the note button opens the plain note
		AbstractAbstractView page = page(4);
		page.findViewById(R.id.notesButton).performClick();
		assertEquals(NoteView.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// as the page's download leaves it
		File presentation = new File(app.getStoragePath(), "presentation_4.pdf");
		FileOutputStream out = new FileOutputStream(presentation);
		// A minimal PDF header and end marker; the assertions look only at the path and file name,
		// not at rendering.
		out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
		out.close();
		page = page(4);
		page.findViewById(R.id.notesButton).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(PresentationAndNote.class.getName(), intent.getComponent().getClassName());
		// The intent data is the file's absolute path as a plain string, not a file URI.
		assertEquals(presentation.getAbsolutePath(), intent.getData().toString());

		PresentationAndNote both = Robolectric.buildActivity(PresentationAndNote.class, intent).setup().get();
		ViewGroup left = (ViewGroup) both.findViewById(R.id.presentation_note_presentation_layout);
		// The first child of the left panel is the label showing the presentation's file name.
		assertEquals("presentation_4.pdf", ((TextView) left.getChildAt(0)).getText().toString());
		TextView saveText = (TextView) both.findViewById(R.id.note_save_text);
		assertEquals("Not saved", saveText.getText().toString());

		((EditText) both.findViewById(R.id.editable_text_field)).setText("Ask about the alarm thresholds");
		both.findViewById(R.id.note_save_button).performClick();
		assertEquals("Saved", saveText.getText().toString());
		// The note is keyed by the session taken from the intent's pdf extra and by the type
		// "abstract".
		PdfObject talk = (PdfObject) intent.getSerializableExtra("pdf");
		assertEquals("Ask about the alarm thresholds", app.getNoteFromNoteListWithPdf(talk, "abstract").getNoteText());

		// opened again, it shows the saved note
		both = Robolectric.buildActivity(PresentationAndNote.class, intent).setup().get();
		assertEquals("Ask about the alarm thresholds", ((EditText) both.findViewById(R.id.editable_text_field)).getText().toString());
		assertEquals("Saved", ((TextView) both.findViewById(R.id.note_save_text)).getText().toString());
	}
}
