/*
 * Shows the notes held by the Global application object, sorted, in a ListView drawn by
 * FavoriteNotesTableAdapter, and lets the user open a note's linked PDF, edit a note, or share
 * every note as text. onCreate and onResume both go through sortList, which builds a new adapter
 * each time; onResume first re-reads the list from Global. onPause stores a timestamp that
 * onResume compares with the splash interval to choose between showing the splash screen and
 * starting a BackgroundThread. shareOnClick clears shouldShowSplash, so the return from the share
 * chooser skips that step once.
 */
package com.aldadex.kardvask.noteView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.Comparators.NoteComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.Note;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteNotesListView extends Activity implements
		AbsListView.OnScrollListener {

	private Global appState;
	private ArrayList<Note> noteList;
	private TextView sectionHeader;
	private Button shareButton;

	protected ListView listView;
	protected FavoriteNotesTableAdapter adapter;

	/**
	 * Flips on each jiggleWidth call so the one-pixel nudge alternates direction, keeping the
	 * width within one pixel of its start instead of drifting.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	/**
	 * Cleared only by shareOnClick, so the next onResume skips the splash check; onResume then
	 * sets it back to true.
	 */
	private boolean shouldShowSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_list);
		shouldShowSplash = true;

		appState = ((Global) getApplicationContext());
		noteList = appState.getNoteList();

		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setText(" " + getString(R.string.note_general));

		shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareOnClick(v);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);

		sortList();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState = ((Global) getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		appState = ((Global) getApplicationContext());

		// The splash or background work runs only when the time since the last onPause exceeds
		// getSplashTime and the share flag has not suppressed it.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState
				.getSplashTime() && shouldShowSplash) {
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

		shouldShowSplash = true;

		// Takes the list Global holds now, so notes saved in NoteView appear; sortList already
		// sets the data on a fresh adapter, and the two lines after it repeat that on the same
		// adapter.
		if (adapter != null) {
			noteList = appState.getNoteList();

			sortList();

			adapter.setData(noteList);
			adapter.notifyDataSetChanged();
		}
	}

	protected void sortList() {
		// Fast scroll is off while the adapter is replaced and on again afterwards, so the list
		// sets it up against the new contents.
		listView.setFastScrollEnabled(false);

		Comparator<Note> c = new NoteComparator();
		// Sorts in place, so the object returned by Global.getNoteList is reordered as well.
		Collections.sort(noteList, c);

		jiggleWidth();

		adapter = new FavoriteNotesTableAdapter(this, R.layout.note_cell);
		adapter.setData(noteList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.updateSectionList();

		listView.setFastScrollEnabled(true);
		// Posted so the jump to the first row runs after the new adapter has been laid out.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * Nudges the list width by one pixel to force a new layout: a 480-pixel list becomes 479, and
	 * the next call brings it back to 480. Nothing happens while the width is still 0, as before
	 * the first layout.
	 */
	protected void jiggleWidth() {
		if (listView.getWidth() > 0) {
			int newWidth;
			if (FLAG_THUMB_PLUS) {
				newWidth = listView.getWidth() - 1;
			} else {
				newWidth = listView.getWidth() + 1;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Row 0 shows the general heading and any later first visible row shows the schedule
		// heading, the same split as the adapter's header on row 1.
		if (noteList.size() != 0 && noteList != null) {
			if (firstVisibleItem == 0) {
				sectionHeader.setText(" " + getString(R.string.note_general));
			} else {
				sectionHeader
						.setText(" " + getString(R.string.note_from_schedule));
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void editNoteOnClick(View v) {
		Intent intent = new Intent(this, NoteView.class);
		// The adapter sets the edit button's id to its row position, so the id indexes straight
		// into noteList.
		Note note = noteList.get(v.getId());
		intent.putExtra("type", "author");
		intent.putExtra("note", note);
		intent.putExtra("from", true);
		startActivity(intent);
	}

	public void cellOnClick(View v) {
		appState = ((Global) getApplicationContext());
		Note n = noteList.get(v.getId());

		// Notes with id "-1" open nothing; the adapter also hides their arrow.
		if (!n.getNoteId().equals("-1")) {
			ArrayList<PdfObject> pdfList = appState.getAbstractList();

			PdfObject pdf = null;
			// The first PdfObject the note matches is used; with no match, pdf stays null and null
			// is sent as the extra.
			for (PdfObject p : pdfList) {
				if (n.noteEqualsPdf(p)) {
					pdf = p;
					break;
				}
			}

			Intent intent = new Intent(this, AbstractAbstractView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}
	}

	public void shareOnClick(View v) {
		if (noteList.size() != 0) {
			StringBuilder sb = new StringBuilder();
			// The message starts with the app name and the start and end dates from getCL, then
			// lists each note as its type name and text between dashed separators.
			sb.append(getString(R.string.your_notes_from)
					+ " "
					+ getResources().getString(R.string.app_name)
					+ ".\n"
					+ getString(R.string.start)
					+ ": "
					+ appState.getCL().getStartDate()
					+ "\n"
					+ getString(R.string.end)
					+ ": "
					+ appState.getCL().getEndDate()
					+ "");
			sb.append("\n\n------------------");
			for (Note note : noteList) {
				sb.append("\n\n" + getString(R.string.title) + ": ");
				sb.append(note.getTypeName());
				sb.append("\n\n" + getString(R.string.note) + ":\n");
				sb.append(note.getNoteText());
				sb.append("\n\n------------------");
			}
			sb.append("\n\n" + getString(R.string.sent_through)
					+ ". http://www.notesapp.example/.");

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.notes_from)
					+ " " + getResources().getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, sb.toString());

			// The chooser leaves this activity and comes back to it, so the splash step is skipped
			// on that return.
			shouldShowSplash = false;

			// If no app can take the send intent, a toast replaces the chooser.
			try {
				startActivity(Intent.createChooser(i,
						getString(R.string.send_notes) + "..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(
						this,
						getString(R.string.no_installed_email_client) + ".",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// An empty list produces only a toast, and shouldShowSplash is left unchanged.
			Toast.makeText(getBaseContext(),
					getString(R.string.nothing_to_export), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
