/*
 * Screen that lists an exhibitor's contacts, read as strings from the launching intent. onPause
 * stores the pause time in the application object, and onResume compares it against the splash
 * interval. Past that interval it shows the splash screen or starts a background thread, depending
 * on the app's settings. jiggleWidth changes the list width by one pixel, shrinking and growing on
 * alternate calls.
 */
package com.aldadex.kardvask.exhibitorView.contactAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;

public class ExhibitorContactTableView extends Activity {
	
	protected boolean isSearching = false;
	
	protected ListView listView;
	protected ExhibitorContactAdapter adapter;
	
	protected ArrayList<String> contactList;
	
	protected ListType listType;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_search_list);
		
		// The launching intent must carry extras with an ArrayList<String> under "contactArray";
		// getExtras returns null when there are none, and this line then throws.
		contactList = (ArrayList<String>) getIntent().getExtras().get("contactArray");
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Global appState = (Global) getApplicationContext();
 
		// With a splash time of 60000 ms, a pause of 61 seconds restarts the splash or the
		// background thread, while 59 seconds does nothing.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() ){
			if(appState.getCL().isUseSplash() == true){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("" , "");
				startActivity(intent);
			}else{
				BackgroundThread t = new BackgroundThread(getBaseContext() , appState);
				t.start();
				
			}
		}
	}
	
	/**
	 * Holds the direction of the next jiggle: true shrinks the list and false grows it.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	protected void jiggleWidth(){
		// Skipped until the list has been laid out with a non-zero width. Successive calls then
		// move a width of 300 to 299 and back to 300, so the net change over two calls is zero.
		if(listView.getWidth() > 0){
			int newWidth;
			if(FLAG_THUMB_PLUS){
				newWidth = listView.getWidth() - 1;
			}else{
				newWidth = listView.getWidth() + 1;
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

}
