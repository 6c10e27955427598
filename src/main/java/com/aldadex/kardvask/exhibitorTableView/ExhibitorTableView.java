/*
 * Shows exhibitors from the app-wide Global state in a ListView, reading exhibitors.plist into
 * that state first if no list is loaded yet. onCreate uses the list type to pick a layout, then
 * fills exhibitorList with every exhibitor, with only the search matches, or with the favourites.
 * sortListWithKey sorts that list, creates the adapter on its first call and scrolls back to the
 * top. onScroll then sets the section header from the first visible row. onPause and onResume
 * share a pause timestamp in Global, and onSearchRequested hands listType to the search so that
 * onCreate can recover it.
 */
package com.aldadex.kardvask.exhibitorTableView;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.RoomExhibitorComparator;
import com.aldadex.kardvask.Comparators.TitleComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExhibitorTableView extends Activity implements OnScrollListener, Filterable {
	
	protected ListType listType;
	protected ListView listView; 
	protected ArrayList<ExhibitorObject> exhibitorList;
	
	protected Sort currentSort;
	private String searchStr;
	
	protected ExhibitorTableAdapter adapter;
	private boolean FLAG_THUMB_PLUS = true;
	private TextView sectionHeader;
	private TextView titleTextView;
	
	protected boolean shouldShowSplash;
	protected boolean isSearching = false;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shouldShowSplash=true;
		
		// Read the list type from the launching intent
		listType = (ListType) this.getIntent().getExtras().get("listType");
		
		// With no listType extra, the activity is treated as a search launch: the type comes from
		// the SearchManager app data that onSearchRequested fills, or else from Global's search
		// type.
		if (listType == null){
			Bundle appData = this.getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData != null && appData.containsKey("listType")){
				listType = (ListType) appData.getSerializable("listType");
			}
			else{
				// If it wasn't in the app data, try to get it from the global
				// context
				Global appState = ((Global) this.getApplicationContext());
				listType = appState.getSearchType();
			}
			isSearching = true;
			if (listType == ListType.SCHEDULE && appData != null){
				appData.getInt("daySearch");
			}
		
			Intent intent = getIntent();
			// The query text is read only for ACTION_SEARCH intents.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				searchStr = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		
		// Android needs window features requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		// Each list type and its favourites variant share one layout, and any other type gets the
		// map search layout.
		if (listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES){
			setContentView(R.layout.schedule_main);
		}
		else if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES){
			setContentView(R.layout.abstracts_main);
		}
		else if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES){
			setContentView(R.layout.authors_list);
		}
		else if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES){
			setContentView(R.layout.exhibitors_main);
		}
		else{
			setContentView(R.layout.map_search_list);
		}
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		
		currentSort = Sort.AUTHOR;
		Global appState = ((Global) this.getApplicationContext());
		ArrayList<ExhibitorObject> allExhibitors = appState.getExhibitorList();
		// The list is parsed into appState and then read back, so later screens reuse it.
		if (allExhibitors == null){
			PlistHelper.parseFile("exhibitors.plist", appState);
			allExhibitors = appState.getExhibitorList();
		}
		
		
		
		exhibitorList = new ArrayList<ExhibitorObject>();
		
		
		if(listType==ListType.EXHIBITORS_FAVORITES)
		{
			titleTextView.setText(getIntent().getStringExtra("title"));
			Object[] list = appState.getExhibitorFavoritesList().toArray();
			
			for (int i = 0; i < list.length; i++) {
				ExhibitorObject eo = (ExhibitorObject)list[i];
				// A search lists the favourites that match it as the exhibitor search does.
				if (!isSearching || eo.getTitle().toLowerCase().contains(searchStr.toLowerCase())
						|| eo.getCategory().toLowerCase().contains(searchStr.toLowerCase())
						|| eo.getRoom().toLowerCase().contains(searchStr.toLowerCase()))
					exhibitorList.add(eo);
			}
		}
		else
		{
			
			if(listType==ListType.EXHIBITORS)
			{
				titleTextView.setText(getResources().getString(R.string.exhibitors));
			}
			
			boolean showUpper = false;
			int nbrOfLogos = 0;
			for (ExhibitorObject eo: allExhibitors) {
				if (eo.getLogo().length() >0) nbrOfLogos++;
			}
			// Integer division sets the threshold: 10 exhibitors with 4 logos gives 4 < 5, so
			// showUpper is true, while 9 exhibitors with 4 logos gives 4 < 4, so it stays false.
			if (nbrOfLogos < (allExhibitors.size()/2)) showUpper = true;
			
			for (ExhibitorObject eo: allExhibitors) {
				switch (listType) {
				case EXHIBITORS:
					if (isSearching){
							if (eo.getTitle().toLowerCase().contains(searchStr.toLowerCase())
								|| eo.getCategory().toLowerCase().contains(searchStr.toLowerCase())
								|| eo.getRoom().toLowerCase().contains(searchStr.toLowerCase())
								){
								exhibitorList.add(eo);
							} 
						} else {
								exhibitorList.add(eo);
							// When showUpper holds and there is no search, each exhibitor with a
							// logo also gets a copy whose title starts with a space, so the list
							// holds two rows for it.
							if (showUpper && eo.getLogo().length() >0 ){
								ExhibitorObject newEo = new ExhibitorObject(eo);
								newEo.setTitle(" " + newEo.getTitle() );
								exhibitorList.add( newEo);
							}
						}
					break;
				// Other list types take every exhibitor unfiltered.
				default:
					exhibitorList.add(eo);
					break;
				}
									
			}
		}

		
		sectionHeader = (TextView) findViewById(R.id.section_header);
		
		
		sectionHeader.setText(" " + sectionHeader.getText());
			
		

		// A search appends the searching label to the title and shows the no-match text on an
		// empty result. Otherwise only empty favourites get a message, and the header stays blank
		// until the first scroll.
		if (isSearching){
			String s = titleTextView.getText() + " " 
					+ getResources().getString(R.string.searching);
			titleTextView.setText( s );
			if (exhibitorList.size() == 0){
				sectionHeader.setText(" "+ getResources().getString(R.string.search_no_match));
			}
		}
		
		else{
			if (exhibitorList.size() == 0 && listType==ListType.EXHIBITORS_FAVORITES)
			{
				sectionHeader.setText(R.string.empty_list);
			}
			else
			{
				sectionHeader.setText("");
			}
		}
		
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);
	}  
	
	public void onPause(){
		super.onPause();	
		Global appState  = (Global) this.getApplicationContext();
		// onResume compares against this timestamp to decide on the splash.
		appState.setLatestPause(System.currentTimeMillis());
	}  
	
	public void onResume(){
		
		super.onResume();
		adapter.notifyDataSetChanged();
		Global appState  = (Global) this.getApplicationContext();
		
		// Possibility to show splash screen
		if(System.currentTimeMillis() - appState.getLatestPause() >  appState.getSplashTime() && shouldShowSplash){
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class);
				intent.putExtra("","");
				startActivity(intent);
			}
			else{
				BackgroundThread t = new BackgroundThread(this.getBaseContext(),appState);
				t.start();
			}
		}
		
		// The flag is set back to true, so the next resume checks again.
		shouldShowSplash=true;
		
	} 
	
	protected void sortListWithKey(Sort key, View v) {
		
		
		
		// Fast scroll is turned off while the order and sections change and turned back on
		// afterwards.
		listView.setFastScrollEnabled(false);
		
		currentSort = key;
		
		Comparator<Object> c = null;
		
		// Default sort directions
		switch (currentSort) {
		case AUTHOR:
			c = new TitleComparator();
			break;
		case TITLE:
			c = new TitleComparator();
			break;
		case ROOM:
			c = new RoomExhibitorComparator();
			break;
		default:
			break;
		}
		
		Collections.sort(exhibitorList, c);
		
		jiggleWidth();
		
		// The adapter is built once, and later calls only swap in the sorted data and rebuild its
		// sections for the new key.
		if (adapter == null) {
			adapter = new ExhibitorTableAdapter(this,
					R.layout.custom_row_view, R.id.title, exhibitorList, key, listType);
			listView.setAdapter(adapter);
		}
		
		adapter.setData(exhibitorList);
		adapter.notifyDataSetChanged();
		adapter.updateSectionList(key);
		
		listView.setFastScrollEnabled(true);
		// setSelection is posted so that it runs after the list has handled the data change.
		listView.post(new Runnable(){
		    public void run() {
		        listView.setSelection(0);
		    }
		});

	}

	protected void jiggleWidth() {
		// The width alternates by one pixel, for example 480 to 479 and back to 480, which forces
		// a new layout. It is skipped before the view has been measured.
		if (listView.getWidth() > 0) {
			int newWidth;

			if (FLAG_THUMB_PLUS)
				newWidth = listView.getWidth() - 1;
			else
				newWidth = listView.getWidth() + 1;

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);

			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (exhibitorList.size() != 0 && exhibitorList != null) {
			String s = "";
			
			// Only TITLE, CATEGORY and ROOM read a field here. Other sorts leave s empty, and the
			// header becomes a single space.
			switch (currentSort) {
			case TITLE:
				s = exhibitorList.get(firstVisibleItem).getTitle();
				break;
			case CATEGORY:
				s = exhibitorList.get(firstVisibleItem).getCategory();
				break;
			case ROOM:
				s = exhibitorList.get(firstVisibleItem).getRoom();
				break;
			default:
				break;
			}
			
			// TIME keeps the text before the first '-', ROOM removes colons for abstracts, and
			// TITLE falls to the default, which keeps the first letter uppercased, so "acme" shows
			// "A".
			if (s.length() > 0){
			switch (currentSort) {
			case CATEGORY:
			case AUTHOR_TYPE:
			case TYPE:
				break;
			case TIME:
				s = s.substring(0, s.indexOf("-"));
				break;
			case ROOM:
				if (listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES) {
					s = s.replace(":", "");
				}
				break;
			default:
				s = s.substring(0, 1).toUpperCase();
				break;
			}
			}
			sectionHeader.setText(" " + s);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	/**
	 * No filter is offered, so callers get null.
	 */
	public Filter getFilter() {return null;}

	
	public boolean onSearchRequested(){
		Bundle appData = new Bundle();
		
		// onCreate reads this entry back from SearchManager.APP_DATA when the search result starts
		// this activity.
		appData.putSerializable("listType", listType);
		this.startSearch(null, false, appData, false);
		return true;
	}
}
