/*
 * Shows the rooms of one map in a list with a floating header that follows the first visible row.
 * onCreate loads the rooms for the map passed as the "map_object" extra and labels each with its
 * room name, falling back to the full room. sortListWithKey then sorts that list, creates the
 * adapter on first use and rebuilds its sections, while onScroll reads the same currentSort to
 * keep the header in step. onPause and onResume time how long the screen was away to decide
 * whether to show the splash screen or start a BackgroundThread.
 */
package com.aldadex.kardvask.mapView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.RoomExhibitorMapComparator;
import com.aldadex.kardvask.Comparators.RoomExhibitorNameMapComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapSearchTableView extends Activity implements AbsListView.OnScrollListener , Filterable {
	protected ListView listView;
	protected ListType listType;
	protected Sort currentSort;
	protected boolean isSearching = false;
	protected ArrayList<MapRoomObject> mapList;

	protected MapSearchTableAdapter adapter;
	private TextView sectionHeader;

	private boolean FLAG_THUMB_PLUS = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_search_list);
		// Throws if the intent has no extras; the extra must be a MapObject.
		MapObject mo = (MapObject)getIntent().getExtras().get("map_object");
		
		currentSort = Sort.ROOM_MAP_EXHIBITOR;
		
		Global appState = (Global)getApplicationContext();
		
		mapList = appState.getMapRoomList(mo.getId());
		
		// A non-empty name from getNameFromRoomId wins, else the full room; this name also
		// supplies the first-letter key for ROOM_MAP_EXHIBITOR.
		for ( MapRoomObject mro : mapList ) {
			String room = appState.getNameFromRoomId(mro.getId());
			if ( room.length() > 0)
				mro.setExhibitorName(room);
			else
				mro.setExhibitorName(mro.getRoomFull());
			System.out.println("RoomId: " + mro.getId() + ", Room: " + room);
		}
		
		sectionHeader = (TextView) findViewById(R.id.section_header);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(false);
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	Global appState = (Global)getApplicationContext();
    	appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Global appState = (Global)getApplicationContext();
    	// The else below pairs with the isUseSplash check, so either branch runs only when the
    	// time since the last pause exceeds getSplashTime.
    	if ( (System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime())
    		// Show Splash Screen
    		if ( appState.getCL().isUseSplash() ) {
    			Intent intent = new Intent(this, SplashScreen.class);
       		 	intent.putExtra("", "");
    			startActivity(intent);
    		} else {
    			// No Splash Screen
        		BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
        		t.start();
    		}
    }


	protected void sortListWithKey(Sort key, View v) {
		listView.setFastScrollEnabled(false);
		// Change the contents of the list for sorted content.
		currentSort = key;
		// Any sort other than these two leaves c null, and Collections.sort then falls back to the
		// elements' natural ordering.
		Comparator<Object> c = null;
		switch (currentSort ) {
			case ROOM : 
				c = new RoomExhibitorMapComparator();
				break;
			case ROOM_MAP_EXHIBITOR : 
				c = new RoomExhibitorNameMapComparator();
				break;
			default:
				break;
		}
		

		Collections.sort(mapList, c);
		
		// Fake a change in width to guarantee a redraw of current onscreen list.
		jiggleWidth();

		// The adapter is made on the first sort only; later calls reuse it, swap in the list and
		// rebuild its sections for the new key.
		if (adapter == null ) {
			adapter = new MapSearchTableAdapter(this, R.layout.custom_row_view, R.id.title, mapList, key, listType);
			listView.setAdapter(adapter);
		}
		adapter.setData(mapList);
		adapter.notifyDataSetChanged();
		
		adapter.updateSectionList(key);

		listView.setFastScrollEnabled(false);

		// Posting lets the scroll to the top run after the list has handled the data change.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
			}
		});

	}

	/**
	 * Alternates one pixel narrower and one wider, e.g. 480, 479, 480, so the width never drifts;
	 * nothing happens while the width is still 0 before layout.
	 */
	protected void jiggleWidth() {
		
		if (listView.getWidth() > 0) {
			int newWidth = (FLAG_THUMB_PLUS) ? listView.getWidth() - 1 : listView.getWidth() + 1;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	/**
	 * {@inheritDoc}
	 */
	public Filter getFilter() {
		return null;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The header uses the same keys as the adapter's getKeyBySort, taken from the first
		// visible row; any other sort shows an empty header.
		if ( mapList.size() == 0 || mapList == null) return;

		String s = "";
		switch (currentSort ) {
			case ROOM : 
				s = mapList.get(firstVisibleItem).getRoomFull();
				break;
			case ROOM_MAP_EXHIBITOR  : 
				s = mapList.get(firstVisibleItem).getExhibitorName().substring(0, 1);
				break;
			default:
				break;
		}
	
		sectionHeader.setText(" " + s);
	}



}
