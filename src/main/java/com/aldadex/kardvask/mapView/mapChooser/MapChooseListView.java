/*
 * Shows the maps held in the Global application state as a list and opens MapMain for the one that
 * is tapped. The title comes from a "title" extra when one is present, and otherwise from a string
 * resource. cellOnClick reads the row position that MapChooseTableAdapter stores on each row under
 * the R.string.cancel key. On resume after a long enough pause, it either shows SplashScreen or
 * starts a BackgroundThread.
 */
package com.aldadex.kardvask.mapView.mapChooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;

public class MapChooseListView extends Activity {
	private ArrayList<MapObject> mapList;
	private boolean shouldShowSplash;
	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_list_view);
		
		Global appState = (Global) getApplicationContext();
		Bundle receiveBundle = getIntent().getExtras();

		mapList = appState.getMapList();

		String titleText = ""; 
		if (receiveBundle != null && receiveBundle.containsKey("title")) {
			titleText = receiveBundle.getString("title");
		} else {
			titleText = getString(R.string.map_home_text);
		}
		TextView t = (TextView) findViewById(R.id.titleTextView);
		t.setText(titleText);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
		listView.setAdapter(new MapChooseTableAdapter(getBaseContext(), R.id.settings_cell_title, mapList));
		
		
		shouldShowSplash = true;		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The appState field is assigned only in onResume, which Android always runs before
		// onPause, so it is set here; the local of the same name in onCreate does not assign it.
		appState.setLatestPause(System.currentTimeMillis());	
	}

	@Override
	public void onResume() {
		super.onResume();
		appState = (Global) getApplicationContext();
		// latestPause lives in Global and MyEventListView writes it too, so the interval counts
		// from the last pause of either screen; with a splash time of 5000, more than 5000 ms must
		// have passed since that pause.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (shouldShowSplash) {
				if (appState.getCL().isUseSplash()) {
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				}else{
					BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			}
		}
		shouldShowSplash = true;
	}

	public void cellOnClick(View v) {
		// This is called when the user clicks on an item in the list
		int pos = ((Integer) v.getTag(R.string.cancel)).intValue();

		// pos is the index the adapter stored for this row, so it addresses the same mapList the
		// adapter was given.
		MapObject mo = mapList.get(pos);
		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("map_object", mo);
		startActivity(intent);
	}
}
