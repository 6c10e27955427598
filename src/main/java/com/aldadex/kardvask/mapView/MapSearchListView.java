/*
 * Room search list for the map, sorted by ROOM_MAP_EXHIBITOR. It presets RESULT_OK so that leaving
 * by back yields it.
 */
package com.aldadex.kardvask.mapView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.Sort;

public class MapSearchListView extends MapSearchTableView {
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent();
		setResult(RESULT_OK,intent);
		sortListWithKey(Sort.ROOM_MAP_EXHIBITOR, null);
	}
	
	public void seeMapOnClick (View v) {
		
	}
	
	/**
	 * A tap returns the cell's R.string.info tag as "id" with result code 1, then finishes.
	 */
	public void cellOnClick (View v) {
		Intent in = new Intent();
		in.putExtra("id", (String) v.getTag(R.string.info));
		this.setResult(1,in);
		this.finish();
	}
}
