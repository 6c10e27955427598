/*
 * Builds and shows a scrollable list of NameObjects: authors gathered from every PdfObject in the
 * app state, the app state's author favorites, or its attenders, narrowed to a query when the
 * activity is started by a search. onCreate picks the list type and query, fills nameList and sets
 * up the title, section header and sort button. sortListWithKey then sorts that list, creates the
 * adapter on first use and refreshes the fast scroll view. While scrolling, the section header
 * follows the first visible row. onPause and onResume share a pause timestamp in the Global
 * application object to decide whether to show a splash screen or start a background thread on
 * return.
 */
package com.aldadex.kardvask.authorView;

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
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.NameObjectFirstComparator;
import com.aldadex.kardvask.Comparators.NameObjectLastComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.TableView.CustomFastScrollView;
import com.aldadex.kardvask.enums.AuthorSort;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * View that lists NameObjects (authors or attenders), optionally filtered by
 * a search string, with a sort button and a section header.
 */

public class AuthorTableView extends Activity implements
		AbsListView.OnScrollListener, Filterable {

	/**
	 * Direction of the next width adjustment in jiggleWidth
	 */
	private boolean FLAG_THUMB_PLUS = true;

	protected ArrayList<NameObject> nameList;
	protected AuthorTableAdapter adapter;
	protected Button sortButton;
	protected TextView titleTextView;
	protected TextView sectionHeader;
	protected Global appState;
	protected int currentDay = 0;
	protected ListView listView;
	protected ListType listType;
	protected boolean isSearching = false;
	private CustomFastScrollView cfsv;
	protected boolean shouldShowSplash;
	protected HashSet<String> filtersSelected;
	/**
	 * Chosen sort order, used by onCreate to label the sort button and by onScroll to pick which
	 * name's first letter the header shows.
	 */
	protected AuthorSort currentSort;
	protected ArrayList<String> filterCategories;
	/**
	 * Set only when the intent's action is ACTION_SEARCH, and lowercased at each comparison.
	 */
	private String searchStr;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.shouldShowSplash = true;
		Bundle receiveBundle = this.getIntent().getExtras();
		// A null listType here is how a start by search is recognised below.
		this.listType = (ListType) receiveBundle.get("listType");

		appState = (Global) getApplicationContext();
		int color = this.appState.getResources().getColor(R.color.disclosure);
		// With a multiply of zero, each pixel's RGB becomes the disclosure color while its alpha
		// is kept, so the indicator is tinted as a flat shape.
		LightingColorFilter lc = new LightingColorFilter(0x000000, color);
		Drawable disclosure = this.appState.getResources().getDrawable(
				R.drawable.disclosure_indicator);
		disclosure.setColorFilter(lc);
		
		
		String title = receiveBundle.getString("title");

//		if no list type, came from searching
		if (listType == null) {
//			take the list type from the search app data, else from global
			Bundle appData = this.getIntent().getBundleExtra(
					SearchManager.APP_DATA);
			// This bundle is the one onSearchRequested attaches, so a search started from this
			// screen keeps its list type and title.
			if (appData != null && appData.containsKey("listType")) {
				listType = (ListType) appData.getSerializable("listType");
				title = appData.getString("title");
				
			} else {
				Global appState = ((Global) getApplicationContext());
				listType = appState.getSearchType();
				
			}
			this.isSearching = true;

			Intent intent = getIntent();
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				searchStr = intent.getStringExtra(SearchManager.QUERY);
			}
		}

		
		setContentView(R.layout.authors_list);

		cfsv = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);

		this.titleTextView = (TextView) findViewById(R.id.titleTextView);

		sectionHeader = (TextView) findViewById(R.id.section_header);


		// Author and attender lists start with an empty header, while other types keep the
		// layout's text until the first scroll.
		if (listType == ListType.AUTHORS
				||  listType == ListType.ATTENDERS) {
			sectionHeader.setText("");
		}

		this.titleTextView.setText(title);


		currentSort = AuthorSort.FIRST;

		nameList = new ArrayList<NameObject>();

		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {

			HashMap<String, NameObject> map = new HashMap<String, NameObject>();

			switch (listType) {
			case AUTHORS:
				ArrayList<PdfObject> tempList = this.appState
						.getAbstractList();
				ArrayList<NameObject> nl = new ArrayList<NameObject>();
				for (PdfObject pdf : tempList) {
					for (NameObject no : pdf.getNameObjects()) {
						// skip entries without any name
						if (no.getFirstName().length() == 0
								&& no.getLastName().length() == 0) {

						} else {
							nl.add(no);
						}
					}
				}

				// removes duplicate authors by "last, first" key
				for (NameObject no : nl) {
					// A later entry with the same key replaces an earlier one, so an author on
					// three abstracts ends up once, as the object from the last abstract visited.
					map.put(no.getLastFirstName(), no);
				}

				Set<String> ss = map.keySet();
				// HashMap key order is not defined, so nameList stays unsorted until
				// sortListWithKey runs.
				for (String s : ss) {
					NameObject n = map.get(s);
					if (isSearching) {
						// A case-insensitive substring test: a query "ber" matches any text
						// containing "Ber", "BER" or "ber".
						if (n.getFirstLastCityInstitution()
								.toLowerCase()
								.contains(
										searchStr
												.toLowerCase())) {
							nameList.add(n);
						}
					} else {
						// Without a search, names whose full text is empty or exactly "#" are left
						// out.
						if (n.getFirstLastName().length() != 0
								&& !n.getFirstLastName().equals("#")) {
							nameList.add(n);
						}
					}
				}
				break;
			case AUTHORS_FAVORITES:
				nameList = this.appState.getAuthorFavoritesList();
				// A search keeps the favorites that match, tested as for all authors above.
				if (isSearching) {
					nameList = new ArrayList<NameObject>();
					for (NameObject n : this.appState.getAuthorFavoritesList()) {
						if (n.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase())) {
							nameList.add(n);
						}
					}
				}
				break;
			default:
				break;
			}
		} else {
			if(this.isSearching) {
				for (NameObject no : this.appState.getAttendersList()) {
					if (no.getFirstLastCityInstitution()
							.toLowerCase()
							.contains(searchStr.toLowerCase())) {
						nameList.add(no);
					}
				}
				
			} else {
				this.nameList = this.appState.getAttendersList();
			}
		}
		// The leading space matches the " " + letter format that onScroll writes later.
		sectionHeader.setText(" " + sectionHeader.getText());
		if (this.isSearching) {
			String s = titleTextView.getText() + " "
					+ this.getResources().getString(R.string.searching);
			this.titleTextView.setText(s);
			// An empty search result replaces the header with the no-match message.
			if(this.nameList.size()==0) {
				sectionHeader.setText(" " + this.getResources().getString(R.string.search_no_match));
			}
		}

		this.sortButton = (Button) findViewById(R.id.authors_list_sort_button);
		sortButton.setVisibility(View.VISIBLE);
		// The button names the sort it will switch to, so under FIRST it reads "last name".
		if (this.currentSort == AuthorSort.FIRST) {
			sortButton.setText(getString(R.string.last_name));
		} else if (this.currentSort == AuthorSort.LAST) {
			sortButton.setText(getString(R.string.first_name));
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = ((Global) getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		this.adapter.notifyDataSetChanged();
		Global appState = ((Global) getApplicationContext());
		// With a splash time of 60000 ms, a return 90 s after onPause triggers the splash or
		// BackgroundThread, while a return after 30 s does nothing.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime() && this.shouldShowSplash) {

			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),	appState);
				t.start();

			}
		}
		// Every assignment to this flag in this class sets it true.
		this.shouldShowSplash = true;
	}
	
	/**
	 * Sorts nameList in place with the comparator for key, creates the adapter on the first call
	 * bound to nameList, rebuilds the section index for key and scrolls back to the top.
	 */
	protected void sortListWithKey(AuthorSort key, View v){
		currentSort = key;

		Comparator<Object> c = null;
		switch (this.currentSort) {
		case FIRST:
			c = new NameObjectFirstComparator();
			break;
		case LAST:
			c = new NameObjectLastComparator();
			break;
		default:
			break;
		}

		// Only the first call creates the adapter, so later calls reuse it and just hand it the
		// re-sorted list.
		if (this.adapter == null) {
			adapter = new AuthorTableAdapter(this, R.layout.custom_row_view,
					R.id.title, this.nameList, key, this.listType);

			listView.setAdapter(adapter);
		}
		
		Collections.sort(nameList, c);
		this.adapter.setData(nameList);
		this.adapter.updateSectionList(key);
		this.adapter.notifyDataSetChanged();
		// The fast scroll view is told the items changed, so its thumb and sections match the new
		// order.
		cfsv.listItemsChanged();

		// Posting defers setSelection until the pending layout of the new data has run, so the
		// jump to the first row is not undone by it.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
	}

	/**
	 * Alternately shrinks and grows the list width by one pixel
	 */
	protected void jiggleWidth() {
		// Before layout the width is 0, and nothing is changed; once laid out, a 480 px list
		// becomes 479, then 480 on the next call.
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
	public Filter getFilter() {
		// No Filter is supplied; narrowing by query happens once in onCreate instead.
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The fast scroll view gets every scroll event so its thumb follows the list.
		if (this.cfsv != null) {
			this.cfsv.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// The header follows the first visible row.
		if (this.nameList.size() != 0 && nameList != null) {
			String s = "";
			// firstVisibleItem is used as an index into nameList, the same list handed to the
			// adapter.
			NameObject no = nameList.get(firstVisibleItem);
			// Favorited rows show the favorized label instead of a letter.
			if(no.isFavorited()){
				s = appState.getString(R.string.favorized);
			} else {

				switch (this.currentSort) {
				case FIRST:
					String first = no.getFirstName();
					if (first.length() == 0) {
						s = "";
					} else {
						// "Maria" gives "M"; an empty name gives an empty header after the space.
						s = first.substring(0, 1);
					}
					break;
				case LAST:
					String last = no.getLastName();
					if (last.length() == 0) {
						s = "";
					} else {
						s = last.substring(0, 1);
					}
					break;
				default:
					break;
				}
			}
			this.sectionHeader.setText(" " + s);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.cfsv != null) {
			this.cfsv.onScrollStateChanged(view, scrollState);
		}
	}
	
	@Override //passes the list type and title along with the search
	public boolean onSearchRequested() {
		// onCreate reads these two keys back from SearchManager.APP_DATA when the search result
		// starts this activity.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", this.listType);
		appData.putString("title", this.titleTextView.getText().toString());
		// A null initial query with selectInitialQuery and globalSearch both false opens this
		// app's own search box, and returning true marks the request as handled.
		this.startSearch(null, false, appData, false);
		return true;
	}

}
