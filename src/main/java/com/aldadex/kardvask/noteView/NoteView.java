/*
 * Edits the text of one note. It opens either with an existing Note ("from" true) or with a
 * PdfObject and type, in which case it looks in Global for a note already tied to that PDF. Save
 * builds or updates the Note and passes it to Global.addOrDeleteNoteToNoteList. A label shows
 * saved or not saved, and any text change switches it to not saved. onPause and onResume use the
 * same splash timing as the list screen, without its skip flag.
 */
package com.aldadex.kardvask.noteView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.Note;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

public class NoteView extends Activity {

	private EditText textView;
	private TextView saveText;
	private Button saveButton;
	private Button cancelButton;

	private String type;
	private boolean withNote;
	private PdfObject pdf;
	private Note note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note);

		// "from" must be present: unboxing a missing value into the boolean throws
		// NullPointerException.
		Bundle receiveBundle = getIntent().getExtras();
		type = (String) receiveBundle.get("type");
		withNote = (Boolean) receiveBundle.get("from");
		if (withNote) {
			note = (Note) receiveBundle.get("note");
		} else {
			pdf = (PdfObject) receiveBundle.get("pdf");
		}

		saveButton = (Button) findViewById(R.id.note_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveButtonOnClick(v);
			}
		});

		cancelButton = (Button) findViewById(R.id.note_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelButtonOnClick(v);
			}
		});

		saveText = (TextView) findViewById(R.id.note_save_text);
		textView = (EditText) findViewById(R.id.editable_text_field);
		// The listener is added only after the initial text is set, so filling the field does not
		// mark the note unsaved.
		if (withNote) {
			textView.setText(note.getNoteText());
			updateSaveLabel(false);
		} else {
			Global appState = (Global) getApplicationContext();
			Note localNote = appState.getNoteFromNoteListWithPdf(pdf, type);
			if (localNote != null) {
				textView.setText(localNote.getNoteText());
				updateSaveLabel(false);
			} else {
				updateSaveLabel(true);
			}
		}

		// Textchange listener
		textView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit marks the note unsaved until the next save.
				updateSaveLabel(true);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState
				.getSplashTime()) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),
						appState);
				t.start();
			}
		}
	}

	public void saveButtonOnClick(View v) {
		// Without a passed note, a new Note is made from pdf and the text; otherwise the passed
		// note's text is replaced.
		if (!withNote) {
			note = new Note(pdf, textView.getText().toString());
		} else {
			note.setNoteText(textView.getText().toString());
		}

		Global appState = (Global) getApplicationContext();
		// Global's addOrDeleteNoteToNoteList decides what happens to the shared list; the list
		// screen re-reads it in onResume.
		appState.addOrDeleteNoteToNoteList(note);

		updateSaveLabel(false);
	}

	public void cancelButtonOnClick(View v) {
		this.finish();
	}

	/**
	 * true shows the red not-saved label; false shows the dark green saved label.
	 */
	public void updateSaveLabel(boolean isEdit) {
		if (isEdit) {
			saveText.setTextColor(getResources().getColor(R.color.red));
			saveText.setText(R.string.not_saved);
		} else {
			saveText.setTextColor(getResources().getColor(R.color.green_dark));
			saveText.setText(R.string.saved);
		}
	}
}
