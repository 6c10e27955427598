/*
 * Feeds NameObject rows to a ListView and supplies fast-scroll sections keyed on the first letter
 * of the current sort field. The constructor appends a flagged copy of each favorite found in the
 * list, then updateSectionList walks the list once to record where each run of equal keys starts.
 * getView uses those starts to show a section header above the first row of each run after row 0.
 * sections and sectionPos are parallel arrays that only updateSectionList rebuilds, so it must run
 * again whenever the list order or sort key changes. Each row uses one of two layouts, chosen by
 * listType.
 */
package com.aldadex.kardvask.authorView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.AuthorSort;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.NameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Table adapter for lists of authors and attenders.
public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements SectionIndexer {

	/**
	 * Cached child views of an attender row, stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	static class AttenderViewHolder {

		TextView author;
		TextView cellHeader;
		TextView institution;
		ImageView photo;
		ImageView disclosure;
	}

	/**
	 * Cached child views of an author row, the attender set plus the favorite star button.
	 */
	static class AuhtorsViewHolder {

		TextView author;
		TextView cellHeader;
		TextView institution;
		Button starButton;
		ImageView photo;
		ImageView disclosure;
	}

	private LayoutInflater mInflater;
	private ArrayList<NameObject> nameList;
	private HashMap<String, Integer> attenders;
	private Global appState;
	private ListType listType;

	/**
	 * Maps each section key to the row where its run starts; if a key occurs in two separate runs,
	 * the later start overwrites the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	/**
	 * Section keys in list order; the entry at the same index in sectionPos is the row where that
	 * section starts.
	 */
	private String[] sections;
	/**
	 * Ascending row indexes of the section starts, which the binary search in getView relies on.
	 */
	private int[] sectionPos;
	private AuthorSort currentSort;

	private static final int ROW_CELL = R.layout.author_cell;

	// Constructor.
	public AuthorTableAdapter(Context context, int rowCell, int textViewResourceId, List<NameObject> objects, AuthorSort sort, ListType ltype) {
		super(context, rowCell, textViewResourceId, objects);
		listType = ltype;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList, and it is the same list the ArrayAdapter holds, so the
		// rows appended below also grow the caller's list.
		nameList = (ArrayList<NameObject>) objects;

		currentSort = sort;

		appState = (Global) context.getApplicationContext();
		attenders = appState.getUnconferenceMap();

		// Adds any favorized NameObjects to the list again, but with special header-character.
		if (ltype != ListType.AUTHORS_FAVORITES) {
			// For list types other than favorites, the copies added at the end all get the
			// favorized key, so they group under one heading after the regular rows.
			ArrayList<NameObject> favoriteList = appState.getAuthorFavoritesList();

			for (int i = 0; i < favoriteList.size(); i++) {

				NameObject favNo = favoriteList.get(i);

				if (nameList.contains(favNo)) {

					// Create a copy of the nameobject, and set isFavorited to true.
					// otherwise the reference in the master list (authorFavoritesList)
					// will also be set to true, and stay true!
					NameObject no = new NameObject(favNo);
					no.setFavorited(true);

					nameList.add(no);
				}
			}
		}

		// Runs after the favorite copies are appended so that their section is included.
		updateSectionList(sort);
	}

	/**
	 * Gets the key (letter to sort by) of a NameObject, depending on what we are sorting by.
	 * @param sort
	 * @param no
	 * @return
	 */
	private String getKeyBySort(AuthorSort sort, NameObject no) {

		// An empty key equals the initial value of last in updateSectionList, so rows with an
		// empty key at the start of the list open no section.
		String ret = "";

		// Favorited copies always get the localized favorized label, whatever the sort.
		if (no.isFavorited()) {

			ret = appState.getString(R.string.favorized);
		} else {

			// FIRST falls back to the last name's initial and LAST to the first name's; e.g. LAST
			// gives "B" for Anna Berg, and "A" if her last name is empty. CITY has no fallback.
			switch (sort) {

			case FIRST:

				if (no.getFirstName().length() > 0) {

					ret = no.getFirstName().substring(0, 1);
				} else if (no.getLastName().length() > 0) {

					ret = no.getLastName().substring(0, 1);
				}

				break;

			case LAST:

				if (no.getLastName().length() > 0) {

					ret = no.getLastName().substring(0, 1);
				} else if (no.getFirstName().length() > 0) {

					ret = no.getFirstName().substring(0, 1);
				}

				break;

			case CITY:

				if (no.getCity().length() > 0) {

					ret = no.getCity().substring(0, 1);
				}
			}
		}

		return ret;
	}

	/**
	 * Updates the alphabetic, pinnable list.
	 * @param sort
	 */
	public void updateSectionList(AuthorSort sort) {

		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;

		// Holds the data that the list is composed of.
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();

		// Assumes the list is already ordered by the same key, since a section starts wherever the
		// key differs from the previous row. Example: keys A, A, B, B, F give sections [A, B, F]
		// and sectionPos [0, 2, 4].
		for (int i = 0; i < nameList.size(); i++) {

			NameObject no = nameList.get(i);

			String comp = getKeyBySort(sort, no);

			if (!comp.equals(last)) {

				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
			}
		}

		sections = new String[sectionList.size()];

		for (int i = 0; i < sectionList.size(); i++) {

			sections[i] = sectionList.get(i);
		}

		sectionPos = new int[posList.size()];

		for (int i = 0; i < posList.size(); i++) {

			sectionPos[i] = posList.get(i);
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		Global appState = (Global) getContext().getApplicationContext();

		// A null list type is filled in from Global's current search type on the first call and
		// then kept for later calls.
		if (listType == null) {
			listType = appState.getSearchType();
		}

		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {

			AuhtorsViewHolder holder;
			if (v == null) {
				v = mInflater.inflate(ROW_CELL, parent, false);
				holder = new AuhtorsViewHolder();
				holder.author = (TextView) v.findViewById(R.id.author);
				holder.institution = (TextView) v.findViewById(R.id.author_cell_institution);
				holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
				holder.starButton = (Button) v.findViewById(R.id.cell_star_button);
				holder.photo = (ImageView) v.findViewById(R.id.author_cell_photo);
				holder.disclosure = (ImageView) v.findViewById(R.id.disclosure);

				// The disclosure arrow is scaled to 30 by 30 and tinted only when a row is first
				// inflated; recycled rows keep it.
				int disclosureColor = v.getResources().getColor(R.color.disclosure);
				LightingColorFilter lc = new LightingColorFilter(0, disclosureColor);


				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(lc);

				v.setTag(holder);

			} else {

				holder = (AuhtorsViewHolder) v.getTag();
			}

			NameObject no = nameList.get(position);

			holder.author.setText(no.getFirstLastName());

			if (no.getInstitution().length() != 0) {
				holder.institution.setVisibility(View.VISIBLE);
				holder.institution.setText(no.getInstitution());
			} else {
				holder.institution.setVisibility(View.GONE);
			}

			// Row position in the plain tag and 0 or 1 in the R.string.selected tag are the values
			// that a star click handler reads back.
			holder.starButton.setTag(position);

			if (appState.authorIsInAuthorList(no)) {

				holder.starButton.setBackgroundDrawable(appState.getStarSelected());
				holder.starButton.setTag(R.string.selected, 1);
			} else {

				holder.starButton.setBackgroundDrawable(appState.getStar());
				holder.starButton.setTag(R.string.selected, 0);
			}

			// Set a photo if there is one.
			if (no.getPhoto().length() != 0) {
				holder.photo.setVisibility(View.VISIBLE);
				holder.photo.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
			} else {
				holder.photo.setVisibility(View.GONE);
			}

			// The view id carries the row position for click handlers that read it.
			v.setId(position);

			// binarySearch gives a non-negative index only when this row starts a section, and row
			// 0 never gets a header. With sectionPos [0, 2, 4], row 2 shows " B" and row 3 shows
			// none.
			int place = Arrays.binarySearch(sectionPos, position);

			if (position > 0 && place >= 0) {
				holder.cellHeader.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" " + sections[place]);
			} else {
				holder.cellHeader.setVisibility(View.GONE);
			}
		} else if (listType == ListType.ATTENDERS) {

			AttenderViewHolder holder;
			if (v == null) {
				v = mInflater.inflate(R.layout.attender_cell, parent, false);
				holder = new AttenderViewHolder();
				holder.author = (TextView) v.findViewById(R.id.author);
				holder.institution = (TextView) v.findViewById(R.id.attender_cell_institution);
				holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
				holder.photo = (ImageView) v.findViewById(R.id.attender_cell_photo);
				holder.disclosure = (ImageView) v.findViewById(R.id.disclosure);	

				int disclosureColor = v.getResources().getColor(R.color.disclosure);
				LightingColorFilter lc = new LightingColorFilter(0, disclosureColor);


				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(lc);

				v.setTag(holder);
			} else {

				holder = (AttenderViewHolder) v.getTag();
			}

			NameObject no = nameList.get(position);

			holder.author.setText(no.getFirstLastName());
			holder.institution.setText(no.getInstitution());

			if (no.getInstitution().length() != 0) {
				holder.institution.setVisibility(View.VISIBLE);
				holder.institution.setText(no.getInstitution());
			} else {
				holder.institution.setVisibility(View.GONE);
			}

			// Set a photo if there is one.
			if (no.getPhoto().length() != 0) {
				holder.photo.setVisibility(View.VISIBLE);
				holder.photo.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
			} else {
				holder.photo.setVisibility(View.GONE);
			}

			v.setId(position);

			// Header.
			int place = Arrays.binarySearch(sectionPos, position);

			if (position > 0 && place >= 0) {
				holder.cellHeader.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" " + sections[place]);
			} else {
				holder.cellHeader.setVisibility(View.GONE);
			}			
		}

		return v;
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// Any index at or past the number of sections returns row 1 instead of doing a lookup.
		if (!(section < sections.length))
			return 1;

		String letter = sections[section];
		// The lookup goes through azIndexer, so a key that appears in two runs maps to its later
		// start.
		return azIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {

		int section;
		// Linear scan over the section starts; a position that falls in no earlier range ends on
		// the last index. With sectionPos [0, 2, 4], position 3 gives 1 and position 9 gives 2; an
		// empty array gives 0.
		for (section = 0; section < sectionPos.length - 1; section++) {

			if (position >= sectionPos[section] && position < sectionPos[section + 1]) {

				break;
			}
		}
		
		return section;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public int[] getSectionPos() {

		return sectionPos;
	}

	/**
	 * Replaces only the list that getCount and getView read; sections and sectionPos keep their
	 * old values until updateSectionList runs.
	 */
	public void setData(ArrayList<NameObject> data) {
		nameList = data;
	}

	public void authorViewOnClick(Object sender) {


	}
}
