package com.aldadex.kardvask.TableView;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.AuthorComparator;
import com.aldadex.kardvask.Comparators.AuthorSchemeComparator;
import com.aldadex.kardvask.Comparators.CategoryComparator;
import com.aldadex.kardvask.Comparators.InstitutionComparator;
import com.aldadex.kardvask.Comparators.RoomComparator;
import com.aldadex.kardvask.Comparators.TimeComparator;
import com.aldadex.kardvask.Comparators.TitleComparator;
import com.aldadex.kardvask.Comparators.TypeComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.LongShortCombo;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class TableView extends Activity implements AbsListView.OnScrollListener, Filterable {
	private boolean FLAG_THUMB_PLUS = true;
	private CustomFastScrollView cfsv;
	protected ListView listView;
	protected ArrayList<PdfObject> pdfList;
	protected TableAdapter adapter;
	protected Sort currentSort; //The current sort
	protected boolean shouldShowSplash;

	protected int currentDay = 0;

	private Global appState; //Reference to the applicationcontext
	protected HashSet<String> filtersSelected; //Used to store key for selected categories
	protected ArrayList<String> filterCategories;

	protected ListType listType; //Reference for the type
	protected boolean isSearching = false; //Sets to true if a we are in search mode

	private String searchStr; //Contains the search string, if one

	private TextView sectionHeader; //Used in the fast scroll popup
	private TextView titleTextView; //The title of the page

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		shouldShowSplash = true;
		
		Bundle receiveBundle = this.getIntent().getExtras();
		this.listType = (ListType) receiveBundle.get("listType");

		appState = ((Global)getApplicationContext()); // reference to the global app context

		//Image used in the table views
		int color = appState.getResources().getColor(R.color.disclosure);
		// A multiply of 0 with the colour as the add tints the whole indicator in that colour.
		LightingColorFilter lc = new LightingColorFilter(0, color);

		Drawable disclosure = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
		disclosure.setColorFilter(lc);

		int daySearch = 0; //Day used when searching the schedule
		
		// A null listType means the activity was started as a search. The type comes from the
		// app_data bundle sent by onSearchRequested, then from the extras, then from the search
		// type kept in Global.
		if (listType == null) {
			// We are dealing with a search
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData == null) {
				appData = receiveBundle;
			}
			if (appData != null && appData.containsKey("listType")) {
				listType = (ListType)appData.getSerializable("listType");
			}
			else {
				Global appState = (Global) this.getApplicationContext();
				listType = appState.getSearchType();
			}
			isSearching = true;
			if (listType == ListType.SCHEDULE) {
				daySearch = appData.getInt("daySearch");
			}
			Intent intent = getIntent();

			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				searchStr = intent.getStringExtra(SearchManager.QUERY);
			}

			if (searchStr == null) {
				// Without an ACTION_SEARCH query, the search string comes from the same bundle
				// that supplied the list type.
				this.searchStr = appData.getString("searchString");
			}
		}

		// We are using separate layouts even if the structure is identical
		if (listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES) {
			setContentView(R.layout.schedule_main);
		}
		else if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {
			setContentView(R.layout.abstracts_main);
		}
		else if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			setContentView(R.layout.authors_list);
		}
		else if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			setContentView(R.layout.exhibitors_main);
		}
		else {
			setContentView(R.layout.map_search_list);
		}

		cfsv = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);

		titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		this.sectionHeader = (TextView) this.findViewById(R.id.section_header);

		// These headers start empty; the leading space is added further down.
		if (listType == ListType.SCHEDULE || listType == ListType.ABSTRACTS || listType == ListType.AUTHORS) {
			this.sectionHeader.setText("");
		}

		if (appState.getCL().isUseFilter()) { // Filtering
			// This is used when we have filtering, so we create a ArrayList for the category filters
			HashSet<String> tempCategories = new HashSet<String>();
			// The selection lives in Global so every list shares the same category filter.
			this.filtersSelected = appState.getSelectedCategories(); //Stored in global, don't want to use multiple
			filterCategories = new ArrayList<String>();

			for (PdfObject pdf : appState.getAbstractList()) {
				for (LongShortCombo cat : pdf.getCategories()) {
					if (cat.getLongStr().length() != 0)
						if (!tempCategories.contains(cat.getLongStr())) { //To not get duplicate keys
							tempCategories.add(cat.getLongStr());
							filterCategories.add(cat.getLongStr());
						}
				}

			}
			// With nothing stored yet, the filter starts with the single category given here
			// selected.
			if (filtersSelected == null) {
				filtersSelected = new HashSet<String>();
				filtersSelected.add("L\u00e4kare");
			}
		}

		currentSort = Sort.AUTHOR; //Default sort
		ArrayList<PdfObject> tempList = appState.getAbstractList();

		// With no list loaded yet, the schedule plist is parsed here, before any list is built
		// from it.
		if (tempList == null) {
			// Try to load the schedule
			PlistHelper.parseFile("scheme.plist",appState);
			tempList = appState.getAbstractList();
		}

		this.pdfList = new ArrayList<PdfObject>();

		// We set the title, if we should use a specific one
		String title = receiveBundle.getString("title");
		if (title != null) {
			this.titleTextView.setText(title);
		}
		else if (listType == ListType.ABSTRACTS) {
			this.titleTextView.setText(this.getResources().getString(R.string.abstract_home_text));
		}
		else if (listType == ListType.SCHEDULE) {
			this.titleTextView.setText(this.getResources().getString(R.string.schedule_home_text));

		}
		else if (listType == ListType.EXHIBITORS) {
			this.titleTextView.setText(this.getResources().getString(R.string.exhibitors));

		}
		else if (listType == ListType.AUTHORS) {
			this.titleTextView.setText(this.getResources().getString(R.string.authors_home_text));

		}

		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			ArrayList<NameObject> nl;

			HashMap<String,PdfObject> map;
			switch (listType) {
			case AUTHORS:
				map = new HashMap<String,PdfObject>();
				nl = new ArrayList<NameObject>();
				//Iterates through all authors in all pdf object to create a list without duplicates
				for (PdfObject pdf : tempList){
					for (NameObject no : pdf.getNameObjects()) {
						if (no.getFirstName().length() == 0 && no.getLastName().length() == 0)
							continue; //We ignore any empty ones

						nl.add(no);
					}
				}
				//Create PdfObject for all the authors
				for (NameObject no : nl) {
					PdfObject pdf = new PdfObject();
					pdf.addAuthorToAuthorArray(no);
					// Keyed by last-first name, so an author found in several items ends up as a
					// single entry; a later duplicate replaces the earlier one.
					map.put(pdf.getAuthorLastFirst(),pdf); //Used to avoid duplicates
				}

				//Iterates through the map and add all objects to the pdfobjectlist
				for (String key : map.keySet()) {
					PdfObject p = map.get(key);

					if (isSearching) {
						// Matching is a case-insensitive substring test on the first-last form of
						// the name.
						if (p.getAuthorFirstLast().toLowerCase().contains(searchStr.toLowerCase())) { //Also if searching
							this.pdfList.add(p);
						}
					}
					else {
						// Outside a search, an entry whose first-last name is exactly "#" is left
						// out.
						if (!p.getAuthorFirstLast().equals("#"))
							this.pdfList.add(p);
					}

				}
				break;
			case AUTHORS_FAVORITES:
				Object favorites[] = appState.getAuthorFavoritesList().toArray();
				for (int i=0; i< favorites.length; i++) {
					PdfObject pdf = (PdfObject) favorites[i];
					this.pdfList.add(pdf);
				}
				break;
			}
		}
		else if (listType == ListType.ABSTRACTS_FAVORITES) { // Get the right favourites eg abstracts
			Object favorites[] = appState.getFavoritesList().toArray();
			for (int i=0; i< favorites.length; i++) {
				PdfObject pdf = (PdfObject) favorites[i];
				// Favourites whose abstract is not approved are hidden.
				if (pdf.isAbstractApproved())
					this.pdfList.add(pdf);
			}
		}
		else if (listType == ListType.SCHEDULE_FAVORITES) { // Get the right favourites eg schedule
			Object favorites[] = appState.getFavoritesList().toArray();
			for (int i=0; i< favorites.length; i++) {
				PdfObject pdf = (PdfObject) favorites[i];
				if (pdf.getSchemeDetail() == 0) // Add the favourites of the first day, the scheme detail is used to switch between the days
					this.pdfList.add(pdf);
			}
		}
		else if (listType == ListType.EXHIBITORS_FAVORITES) {
			Object favorites[] = appState.getExhibitorFavoritesList().toArray();
			for (int i=0; i< favorites.length; i++) {
				PdfObject pdf = (PdfObject) favorites[i];
				// Exhibitor favourites, like schedule favourites, are limited to items whose
				// scheme detail is 0.
				if (pdf.getSchemeDetail() == 0)
					this.pdfList.add(pdf);
			}
		}
		else {
			// Abstracts or schedule
			for (PdfObject pdf : tempList) {
				switch (listType) {
				case ABSTRACTS:
					if (pdf.isAbstractApproved()) { //Not all the abstracts are approved
						if (isSearching) {
							// Search is a bit deeper
							if (pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
									pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase())) {
								this.pdfList.add(pdf);
							}
						}
						else {
							// We have the category filtering
							if (appState.getCL().isUseFilter()) {
								for (LongShortCombo cat : pdf.getCategories()) {
									// An item is kept if any one of its categories is selected;
									// the break stops it from being added once per matching
									// category.
									if (filtersSelected.contains(cat.getLongStr())) {
										this.pdfList.add(pdf);
										break;
									}
								}
							}
							else
								pdfList.add(pdf);
						}
					}

					break;
				case SCHEDULE:
					if (isSearching) {
						if (pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getModerator().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getRoom().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getType().toLowerCase().contains(searchStr.toLowerCase())) {
							this.pdfList.add(pdf);
						}	
					}
					else {
						// Outside a search daySearch stays 0, so a plain schedule list always
						// opens on the first day; an item must also be scheme-approved.
						if (pdf.getSchemeDetail() == daySearch && pdf.isSchemeApproved()) { // Only add approved schemes for the day
							if (appState.getCL().isUseFilter()) {
								for (LongShortCombo cat : pdf.getCategories()) {
									if (filtersSelected.contains(cat.getLongStr())) {
										this.pdfList.add(pdf);
										break;
									}
								}
							}
							else
								this.pdfList.add(pdf);
						}
					}
					break;
				case EXHIBITORS:
					if (isSearching) {
						// Exhibitor search reads the first entry of the authors array, so every
						// exhibitor item needs at least one entry.
						if (pdf.getAuthorsArray().get(0).getFirstLastCity().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getRoom().toLowerCase().contains(searchStr.toLowerCase())) {
							this.pdfList.add(pdf);
						}	
					}
					else
						this.pdfList.add(pdf);
					break;
				default:
					this.pdfList.add(pdf);
					break;

				}
			} 
		}


		sectionHeader.setText(" " + sectionHeader.getText()); //If we don't keep an space the text will jump about

		if (this.isSearching) {
			String s = this.titleTextView.getText() + " " + getResources().getString(R.string.searching);
			this.titleTextView.setText(s);
			// An empty search result shows the no-match message in the section header.
			if (pdfList.size() == 0)
				sectionHeader.setText(" " + this.getResources().getString(R.string.search_no_match));
		}

		// Listview stuff
		listView = (ListView) findViewById(R.id.listView);
		// A transparent cache hint keeps the rows from being drawn on a solid colour while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);

	}



	/**
	 * Called when we are changing the category filter
	 */
	public void setSelectedCategories(HashSet<String>filterSelected) {
		this.filtersSelected = filterSelected;

		Global appState = ((Global)getApplicationContext());
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		this.pdfList = new ArrayList<PdfObject>();
		if (listType == ListType.SCHEDULE) {

			for (int i = 0; i < tempList.size(); i++) {
				PdfObject pdf = tempList.get(i);

				if (pdf.getSchemeDetail() == this.currentDay && pdf.isSchemeApproved()) { //Add the right day
					for (LongShortCombo cat : pdf.getCategories()) {
						if (filterSelected.contains(cat.getLongStr())) { //Check if any categories are approved
							this.pdfList.add(pdf);
							break;
						}
					}
				}
			}
		}
		else if (listType == ListType.ABSTRACTS) {
			for (int i = 0; i < tempList.size(); i++) {
				PdfObject pdf = tempList.get(i);

				if (pdf.isAbstractApproved()) { //Not all the abstracts are approved
					for (LongShortCombo cat : pdf.getCategories()) {
						if (filterSelected.contains(cat.getLongStr())) {
							this.pdfList.add(pdf);
							break;
						}
					}
					
				}
			}
		}
		sortListWithKey(this.currentSort, null);

		adapter.setData(this.pdfList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		// Read by onResume to decide whether enough time has passed to show the splash again.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();

		// Check if we should display the splash screen
		Global appState = ((Global)getApplicationContext());

		// The splash is shown only when the app has been paused longer than the configured splash
		// time, measured from the time stored in onPause.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (shouldShowSplash) {
				if (appState.getCL().isUseSplash()) {// If the splash should be displayed
					Intent intent = new Intent(this,SplashScreen.class);
					intent.putExtra("","");
					startActivity(intent);
				}
				else { //Only load the abstracts silently
					BackgroundThread t = new BackgroundThread(this.getBaseContext(),appState);
					t.start();
				}
			}
		}
		// Reset on every resume, so clearing shouldShowSplash elsewhere skips the splash for the
		// next resume only.
		shouldShowSplash = true;

	}

	/**
	 * Returns whichever of the two types comes first in the order L, M, A, e.g. "M" and "A" give
	 * index 1 and 2, so "M".
	 */
	private String getTypeFromPriority(String lhs, String rhs) {

		//This is used to get the right abstract type if there are more than one
		ArrayList<String> types = new ArrayList<String>();
		types.add("L");
		types.add("M");
		types.add("A");

		int indexLhs = types.indexOf(lhs);
		int indexRhs = types.indexOf(rhs);

		int index  = Math.min(indexLhs, indexRhs);

		return types.get(index);

	}

	protected void sortListWithKey(Sort key,View v) { //Used to set the right sort

		currentSort = key;
		Comparator<Object> c = null;
		switch (this.currentSort) {
		case AUTHOR:
			c = new AuthorComparator();
			break;
		case TITLE:
			c = new TitleComparator();
			break;
		case CATEGORY: 
			c = new CategoryComparator();
			break;
		case INSTITUTION:
			c = new InstitutionComparator();
			break;
		case TIME:
			c = new TimeComparator();
			break;
		case ROOM:
			c = new RoomComparator();
			break;
		// Both type sorts use the same comparator; only the header text differs in onScroll.
		case AUTHOR_TYPE:
		case TYPE:
			c = new TypeComparator();
			break;
		case AUTHOR_SCHEME:
			c = new AuthorSchemeComparator();
			break;
		}

		Collections.sort(pdfList,c); //Sort the pdflist

		// The adapter is created on the first sort only. onResume and setSelectedCategories use it
		// directly, so sortListWithKey must have run before either of them.
		if (adapter == null) { //The adapter is the one managing the rows in the listview
			this.adapter = new TableAdapter(this, R.layout.custom_row_view, R.id.title, pdfList,key,this.listType);
			listView.setAdapter(adapter);
		}

		this.adapter.setData(pdfList);
		this.adapter.notifyDataSetChanged();
		// Sections are rebuilt after the data is set, so they follow the new sort order.
		this.adapter.updateSectionList(key); //Create a list with sections to seriate data
		this.cfsv.listItemsChanged();
		// Posted so the jump to the first row runs after the list has taken the new data, not
		// against the old row count.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * Each call moves the width by one pixel in alternate directions, e.g. 480 -> 479 -> 480, so
	 * the width never drifts but every call forces a new layout pass.
	 */
	protected void jiggleWidth() { // This kicks off the redraw of the section where the fast scroller pops up
		if (listView.getWidth() > 0) {
			int newWidth;
			if (this.FLAG_THUMB_PLUS) {
				newWidth = listView.getWidth()-1;
			} else {
				newWidth = listView.getWidth()+1;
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
		if (this.cfsv != null)
			this.cfsv.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		if (pdfList.size() != 0 && pdfList != null) {
			String s = "";
			switch (this.currentSort) {
			case AUTHOR:
				s = pdfList.get(firstVisibleItem).getAuthorLastFirst();
				break;
			case TITLE:
				s = pdfList.get(firstVisibleItem).getTitle();
				break;
			case CATEGORY:
				s = pdfList.get(firstVisibleItem).getCategoriesLongText();
				break;
			case INSTITUTION:
				s = pdfList.get(firstVisibleItem).getInstitution();
				break;
			case TIME:
				s = pdfList.get(firstVisibleItem).getTime();
				break;
			case ROOM:
				s = pdfList.get(firstVisibleItem).getRoom();
				break;
			case AUTHOR_TYPE:
				s = pdfList.get(firstVisibleItem).getAuthorType();
				break;
			case AUTHOR_SCHEME:
				s = pdfList.get(firstVisibleItem).getPeopleToShowInCellLastFirst();
				break;
			case TYPE:
				s = pdfList.get(firstVisibleItem).getAbstractType();
				break;
			}
			if (s.length() > 0) {
				switch (this.currentSort) {
				case TIME:
					// The header shows the part before a "-", e.g. "09:00-10:00" gives "09:00"; a time
					// without one is shown whole.
					s = s.split("-")[0];
					break;
				case CATEGORY: case AUTHOR_TYPE:
				case TYPE:
					break;
				case ROOM:
					if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {// Remove a :
						s = s.replace(":", "");
					}
					break;
				default: //Only first letter
					// Author, title, institution and author-scheme sorts group by the first letter
					// only, upper-cased, e.g. "smith" gives "S".
					s = s.substring(0,1).toUpperCase();
					break;
				}
			}
			sectionHeader.setText(" " +s);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.cfsv != null)
			this.cfsv.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Only rebuilds pdfList. The adapter keeps showing the old list until sortListWithKey runs,
	 * which also re-sorts, rebuilds the sections and scrolls to the top.
	 */
	protected void changedDataForSchedule(int day) {
		// Fetch new data from the global class
		sectionHeader.setText(""); //Clear the section header

		if (listType == ListType.SCHEDULE) {
			Global appState = ((Global)getApplicationContext());
			ArrayList<PdfObject> tempList = appState.getAbstractList();
			this.pdfList = new ArrayList<PdfObject>();
			for (PdfObject pdf : tempList) {
				if (pdf.getSchemeDetail() == day && pdf.isSchemeApproved()) {
					if (appState.getCL().isUseFilter()) {
						for (LongShortCombo cat : pdf.getCategories()) {
							// Checked inside the category loop, so under filtering an item whose
							// short type starts with "B-" is never added, whatever its categories.
							if (pdf.getTypeShort().startsWith("B-"))
								continue; // B- types are skipped when filtering
							if (filtersSelected.contains(cat.getLongStr())) {
								this.pdfList.add(pdf);
								break;
							}
						}
					}
					else
						this.pdfList.add(pdf);
				}
			}
		}
		else if (listType == ListType.SCHEDULE_FAVORITES) {
			Global appState = ((Global)getApplicationContext());
			ArrayList<PdfObject> favoritesList = appState.getFavoritesList();
			this.pdfList = new ArrayList<PdfObject>();
			for (PdfObject pdf : favoritesList) {
				if (pdf.getSchemeDetail() == day)
					this.pdfList.add(pdf);
			}

		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		// appData comes back in the search intent as "app_data", which is where onCreate reads the
		// list type from.
		startSearch(null, false, appData, false);
		return true;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
