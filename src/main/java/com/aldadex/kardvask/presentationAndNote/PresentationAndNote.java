package com.aldadex.kardvask.presentationAndNote;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.Note;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.artifex.mupdfdemo.MuPDFActivity;

/**
 * Shows the presentation PDF given as the intent data beside a note editor (large screens). The
 * note is read and saved as in NoteView: "from" true brings the Note in "note", false a PdfObject
 * in "pdf" whose note is looked up by "type".
 */
public class PresentationAndNote extends MuPDFActivity {

	private EditText textView;
	private TextView saveText;

	private String type;
	private boolean withNote;
	private PdfObject pdf;
	private Note note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The PDF viewer has set its document view as the content; it is moved to the left part.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View presentation = content.getChildAt(0);
		content.removeView(presentation);
		setContentView(R.layout.presentation_note_view);
		((LinearLayout) findViewById(R.id.presentation_note_presentation_layout)).addView(presentation);

		Bundle receiveBundle = getIntent().getExtras();
		type = (String) receiveBundle.get("type");
		withNote = (Boolean) receiveBundle.get("from");
		if (withNote) {
			note = (Note) receiveBundle.get("note");
		} else {
			pdf = (PdfObject) receiveBundle.get("pdf");
		}

		Button saveButton = (Button) findViewById(R.id.note_save_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveButtonOnClick(v);
			}
		});

		saveText = (TextView) findViewById(R.id.note_save_text);
		textView = (EditText) findViewById(R.id.editable_text_field);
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

		textView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		if (!withNote) {
			note = new Note(pdf, textView.getText().toString());
		} else {
			note.setNoteText(textView.getText().toString());
		}

		Global appState = (Global) getApplicationContext();
		appState.addOrDeleteNoteToNoteList(note);

		updateSaveLabel(false);
	}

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
