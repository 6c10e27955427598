package com.aldadex.kardvask.presentationAndNote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.noteView.NoteView;

/**
 * The presentation PDF given as the intent data beside the note editor of NoteView (large
 * screens). The note is read and saved as NoteView does it, from the same extras. The PDF
 * renderer is not part of this build, so the presentation is shown as its stand-in shows a
 * document: by its file name.
 */
public class PresentationAndNote extends NoteView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NoteView has set its editor as the content; it is moved to the right part.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View noteEditor = content.getChildAt(0);
		content.removeView(noteEditor);
		setContentView(R.layout.presentation_note_view);
		((LinearLayout) findViewById(R.id.presentation_note_note_layout)).addView(noteEditor);

		TextView presentation = new TextView(this);
		presentation.setText(getIntent().getData().getLastPathSegment());
		((LinearLayout) findViewById(R.id.presentation_note_presentation_layout)).addView(presentation);
	}
}
