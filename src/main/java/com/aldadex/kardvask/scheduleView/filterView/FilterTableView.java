/*
 * Base activity for filter tables: it gives subclasses a list view and an adapter field, plus the
 * same pause-time splash rule as the other screens. onCreate sets no content view of its own but
 * looks up the title, section header and list views, so they must already be present. onResume
 * refreshes the adapter before the splash check, so a subclass must assign the adapter before the
 * first resume. jiggleWidth lets subclasses force the list to lay out again.
 */
package com.aldadex.kardvask.scheduleView.filterView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

public class FilterTableView extends Activity {

	protected boolean shouldShowSplash;
	private TextView sectionHeader;
	protected ListView listView;
	private TextView titleTextView;
    protected FilterTableAdapter adapter;
	/**
	 * Chooses the direction of jiggleWidth's next one-pixel change.
	 */
	private boolean FLAG_THUMB_PLUS = true;
    
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        shouldShowSplash = true;
        
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		
        sectionHeader = (TextView)findViewById(R.id.section_header);
        // Puts a leading space before the header text that comes from the layout.
        sectionHeader.setText(" " + sectionHeader.getText());
        
        listView = (ListView) findViewById(R.id.listView);
        // A transparent cache colour hint stops the list from drawing a solid background while
        // scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        
    	Global appState = ((Global)getApplicationContext());
    	appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Rows are redrawn on every return to the screen.
    	adapter.notifyDataSetChanged();
    	
    	Global appState = ((Global)getApplicationContext());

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
    	this.shouldShowSplash = true;

    }

    
    // Alternately shrinks and grows the list by one pixel to force a relayout
    protected void jiggleWidth() {
    	// A list that has not been laid out yet has width 0 and is left unchanged. E.g. width 300
    	// becomes 299, the next call brings it back to 300, so the width only moves by one pixel.
    	if(listView.getWidth() > 0) {
			int newWidth;
			if(FLAG_THUMB_PLUS) {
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

}
