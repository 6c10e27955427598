/*
 * Shows settings entries passed in as ExhibitorObject items through SettingsTableAdapter, under a
 * title taken from the intent or a default string. It uses the same splash rule as the other
 * screens: onPause stores the pause time, and onResume starts the splash screen or a background
 * refresh when the app was away longer than the splash time. appState is assigned only in
 * onResume, which the activity lifecycle always runs before onPause.
 */
package com.aldadex.kardvask.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;

public class SettingsListView extends Activity {
	
	private boolean shouldShowSplash;
	private Global appState;
	private ArrayList<ExhibitorObject> aboutInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.custom_list_view);

        Bundle b = getIntent().getExtras();        
		// The "list" extra is required and is cast without a check to a list of ExhibitorObject.
		aboutInfoList = ((ArrayList<ExhibitorObject>)b.get("list"));
		String titleText;
		// An intent without a "title" extra falls back to the info_top string.
		if (b.containsKey("title")) {
			titleText = b.getString("title");
		} else {
			titleText = getString(R.string.info_top);
		}
		
		TextView t = (TextView)findViewById(R.id.titleTextView);
		t.setText(titleText);
		
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
        // The adapter reads its rows from this list rather than from ArrayAdapter's own storage.
        SettingsTableAdapter adapter = new SettingsTableAdapter(getBaseContext(),R.id.settings_cell_title, aboutInfoList);
        listView.setAdapter(adapter);

        
        
        shouldShowSplash = true;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	appState.setLatestPause(System.currentTimeMillis());
    }
    @Override
    public void onResume() {
    	super.onResume();
    	appState = ((Global)getApplicationContext());
    	// E.g. with a splash time of 30000 ms, returning 45000 ms after the last pause triggers
    	// the splash or refresh, and returning after 20000 ms does not.
    	if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
	        if (appState.getCL().isUseSplash()) {
	    		Intent intent = new Intent(this, SplashScreen.class);
	    		intent.putExtra("", "");
	    		startActivity(intent);           	
	        } else {
        		Thread thread = new BackgroundThread(getBaseContext(), appState);
        		thread.start();
	        }
    	}
    	shouldShowSplash = true;
    	
    }

	public void switchOnClick(View v) {
	}

}
