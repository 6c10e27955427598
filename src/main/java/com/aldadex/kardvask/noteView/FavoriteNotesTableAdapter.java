/*
 * Builds the rows of the favourite-notes list from a list handed in by setData instead of
 * ArrayAdapter's own storage, so setData must be called before the ListView asks for rows. Each
 * cell is inflated once and later reused through a CellHolder stored in its tag. getView writes
 * the row position into the cell's view id and the edit button's id, and the list activity's click
 * handlers read it back to find the note. Row 1 carries a schedule header.
 */
package com.aldadex.kardvask.noteView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.Note;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteNotesTableAdapter extends ArrayAdapter<Note> {

	private LayoutInflater mInflater;
	private Global appState;

	private ArrayList<Note> noteList;
	private HashMap<String, Integer> azIndexer;
	private HashMap<String, Integer> sectionIndexer;
	private String[] sections;
	private int[] sectionPos;

	public FavoriteNotesTableAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = ((Global) context.getApplicationContext());
	}

	static class CellHolder {
		TextView noteText;
		TextView typeName;
		TextView type;
		TextView cellHeader;
		Button editButton;
		ImageView disclosure;
	}

	/**
	 * Two fixed labels at positions 0 and 1: the same general and schedule split that the
	 * activity's header and the row-1 header use.
	 */
	public void updateSectionList() {
		sections = new String[] { appState.getString(R.string.note_general),
				appState.getString(R.string.note_from_schedule) };

		sectionPos = new int[] { 0, 1 };
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder holder;
		Global appState = (Global) getContext().getApplicationContext();
		// Only new cells do the lookups and load the bitmap; a recycled cell takes its holder from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.note_cell, parent, false);
			holder = new CellHolder();
			holder.noteText = (TextView) convertView
					.findViewById(R.id.notecell_text);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.notecell_category);
			holder.type = (TextView) convertView
					.findViewById(R.id.notecell_type);
			holder.cellHeader = (TextView) convertView
					.findViewById(R.id.cell_header);
			holder.editButton = (Button) convertView
					.findViewById(R.id.notecell_edit_button);
			holder.disclosure = (ImageView) convertView
					.findViewById(R.id.disclosure_arrow);

			int color1 = convertView.getResources().getColor(
					R.color.disclosure);
			// A multiply of zero removes the image's own RGB and the add term supplies color1, so
			// the arrow is drawn wholly in the disclosure colour.
			LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
			holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(
					R.drawable.disclosure_indicator, 30, 30));
			holder.disclosure.getDrawable().setColorFilter(lc);

			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}

		Note note = noteList.get(position);

		holder.noteText.setText(note.getNoteText());
		holder.typeName.setText(note.getTypeName());

		// INVISIBLE rather than GONE keeps the arrow's space, so text lines up across rows.
		if (note.getNoteId().equals("-1")) {
			holder.disclosure.setVisibility(View.INVISIBLE);
		} else {
			holder.disclosure.setVisibility(View.VISIBLE);
		}

		// Set on every bind because a recycled cell may last have shown another position.
		holder.editButton.setId(position);
		convertView.setId(position);

		// The header is hidden on every other row, since a recycled cell may still show it from
		// row 1.
		if (position == 1) {
			holder.cellHeader.setVisibility(View.VISIBLE);
			holder.cellHeader.setText(" "
					+ appState.getString(R.string.note_from_schedule));
		} else {
			holder.cellHeader.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Counts the list from setData, not ArrayAdapter's own items.
		return noteList.size();
	}

	public void setData(ArrayList<Note> data) {
		noteList = data;
	}
}
