/*
 * Exercises the quiz walk. Answers are given per exhibitor in a dialog opened from the exhibitor
 * list, then gathered in QuizListView below three personal fields. They are uploaded with those
 * fields to the server, after which the sent state is kept in preferences. Setup reuses
 * ExhibitorTest.startApp. The helpers reach list rows through the adapter, fill the personal
 * fields through their view holders, and poll for the uploaded file. Uploads finish on another
 * thread, so awaitUpload alternates sleeping with draining the main looper until the file exists
 * and the button shows the sent text.
 */
package com.aldadex.kardvask.quizwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorListView;
import com.aldadex.kardvask.exhibitorView.ExhibitorTest;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizWalkTest {

	@Rule
	public StandInServer server = new StandInServer();
	private Global app;

	@Before
	public void setUp() throws Exception {
		app = ExhibitorTest.startApp();
	}

	/** Opened as the info entry "useExhibitorQuiz" opens it. */
	private QuizListView openQuiz() {
		Intent intent = new Intent(app, QuizListView.class);
		intent.putExtra("title", app.getString(R.string.quiz_walk));
		return Robolectric.buildActivity(QuizListView.class, intent).setup().get();
	}

	/**
	 * getView with a null convertView inflates a new row on each call, so edits in one returned
	 * row can only show up in another through state the adapter keeps outside its views.
	 */
	private static View row(QuizListView quiz, int position) {
		ListView lv = (ListView) quiz.findViewById(R.id.list);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The latest dialog is the one opened by the preceding click; setting its text and clicking
	 * save stores the answer.
	 */
	private static void answerInDialog(String answer) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_quiz_edit_text)).setText(answer);
		dialog.findViewById(R.id.dialog_quiz_save).performClick();
	}

	private static void fill(QuizListView quiz, String first, String last, String email) {
		String[] values = {first, last, email};
		// the adapter gives each field the row position as its id, so it is reached by its holder
		for (int i = 0; i < 3; i++)
			((QuizTableAdapter.personalHolder) row(quiz, i).getTag()).input.setText(values[i]);
	}

	private static void upload(QuizListView quiz) {
		quiz.findViewById(R.id.quiz_list_upload_button).performClick();
	}

	private static String buttonText(QuizListView quiz) {
		return ((Button) quiz.findViewById(R.id.quiz_list_upload_button)).getText().toString();
	}

	/** Waits for the upload to reach the server and the thread to report back on the main thread. */
	private File awaitUpload(QuizListView quiz) throws InterruptedException {
		// The server stores each upload under uploads with a name built from the click counter's
		// id and the form name, so the file's path is known before it arrives.
		File uploaded = new File(server.getFolder(), "uploads/android_formReply_" + app.getClickCounter().getId() + "_quiz_walk.plist");
		// At most 200 rounds of 50 ms, about ten seconds. Idling the main looper lets the upload
		// thread's result reach the UI and change the button text.
		for (int i = 0; i < 200 && !(uploaded.exists() && buttonText(quiz).equals("Sent in")); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Returns the file even when the wait ran out, so callers check its existence or contents
		// themselves.
		return uploaded;
	}

	@Test
	public void quizAnswerGivenInDialogAppearsInQuizWalkList() {
		ExhibitorListView list = ExhibitorTest.openList(ListType.EXHIBITORS);
		// the sponsor takes no part in the quiz; NordMed does
		assertEquals(View.GONE, ExhibitorTest.row(list, 0).findViewById(R.id.cell_quiz_button).getVisibility());
		View quizButton = ExhibitorTest.row(list, 2).findViewById(R.id.cell_quiz_button);
		assertEquals(View.VISIBLE, quizButton.getVisibility());
		quizButton.performClick();
		assertEquals("NordMed Systems", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quiz_title_under)).getText().toString());
		answerInDialog("The blue kiosk");

		QuizListView quiz = openQuiz();
		assertEquals("Quiz walk", ((TextView) quiz.findViewById(R.id.titleTextView)).getText().toString());
		// Four rows: the three personal fields, then the single answered exhibitor.
		assertEquals(4, ((ListView) quiz.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Information", text(row(quiz, 0), R.id.cell_header));
		assertEquals("First name*:", text(row(quiz, 0), R.id.form_personal_text));
		View answered = row(quiz, 3);
		assertEquals("Exhibitors", text(answered, R.id.quiz_cell_header));
		assertEquals("NordMed Systems", text(answered, R.id.quiz_cell_title));
		assertEquals("The blue kiosk", text(answered, R.id.quiz_cell_answer));

		// tapping the answer opens it again for a change, which the list shows
		answered.performClick();
		assertEquals("The blue kiosk", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quiz_edit_text)).getText().toString());
		answerInDialog("The green kiosk");
		assertEquals("The green kiosk", text(row(quiz, 3), R.id.quiz_cell_answer));
		// The answer is stored under the exhibitor id "101", so editing it replaces the stored
		// answer instead of adding a second one.
		assertEquals("The green kiosk", app.getQuizWalkAnswer("101").getAnswer());
	}

	@Test
	public void uploadReachesServerMarksQuizSentAndSendsAgain() throws Exception {
		// Added straight to Global without the dialog, so this test covers only the form and the
		// upload.
		app.addQuizWalkAnswer(new QuizAnswer("101", "The blue kiosk", "NordMed Systems"));
		QuizListView quiz = openQuiz();
		// a hyphen in the domain is valid
		fill(quiz, "Anna", "Lind", "anna.lind@nord-med.example.org");
		upload(quiz);
		File uploaded = awaitUpload(quiz);
		String report = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
		assertTrue(report.contains("Anna") && report.contains("Lind") && report.contains("anna.lind@nord-med.example.org"));
		assertTrue(report.contains("The blue kiosk"));
		assertEquals("Sent in", buttonText(quiz));
		assertEquals("Thank you for your answers!", ShadowToast.getTextOfLatestToast());
		// a new screen remembers the sent state
		assertEquals("Sent in", buttonText(openQuiz()));

		// Deleting the file makes the next awaitUpload wait for a fresh upload instead of finding
		// the old one.
		uploaded.delete();
		upload(quiz);
		// Because the sent state is remembered, sending again first asks for confirmation, and
		// only the positive button starts the upload.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your answers have already been sent in. Do you want to send them again?", shadowOf(again).getMessage().toString());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(awaitUpload(quiz).exists());
		// The sent state lives in the activity's private preferences under a key that includes the
		// form name.
		assertTrue(quiz.getPreferences(Context.MODE_PRIVATE).getBoolean("form_uploaded_quiz_walk", false));
	}

	@Test
	public void missingRequiredFieldIsRefusedWithItsMessage() {
		QuizListView quiz = openQuiz();
		// Each refused upload shows a toast naming the failing field's label and leaves the button
		// at its unsent text.
		fill(quiz, "Anna", "Lind", "");
		upload(quiz);
		assertEquals("Vänligen fyll i giltlig Email*:", ShadowToast.getTextOfLatestToast());

		fill(quiz, "", "Lind", "anna.lind@example.org");
		upload(quiz);
		assertEquals("Vänligen fyll i First name*:", ShadowToast.getTextOfLatestToast());
		assertEquals("Send in", buttonText(quiz));
	}

	@Test
	public void aRowReusedForAnotherFieldKeepsBothAnswers() {
		QuizListView quiz = openQuiz();
		fill(quiz, "Anna", "Lind", "anna.lind@example.org");
		// scrolling hands the first name's row to the last name, as a list reuses its rows
		ListView lv = (ListView) quiz.findViewById(R.id.list);
		// Passing row 0 as convertView makes the adapter rebind that view to position 1, so its
		// holder must now show the last name. A freshly built row 0 still shows the first name, so
		// the field values are kept apart from the row views.
		View reused = lv.getAdapter().getView(1, row(quiz, 0), lv);
		assertEquals("Lind", ((QuizTableAdapter.personalHolder) reused.getTag()).input.getText().toString());
		assertEquals("Anna", ((QuizTableAdapter.personalHolder) row(quiz, 0).getTag()).input.getText().toString());
	}
}
