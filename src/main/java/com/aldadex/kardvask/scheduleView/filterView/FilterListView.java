/*
 * Shows a sorted list of category strings passed in by the launching intent, lets the user star
 * any subset of them, and returns the chosen set to the caller. onCreate reads the "list" and
 * "selected" extras, sorts the list and hands both to a FilterTableAdapter, which holds the
 * selection from then on. The select-all, deselect-all and dismiss handlers all act through that
 * adapter. Dismissing, by button or by the back key, shows an alert while nothing is starred and
 * otherwise returns the set with FILTER_RESULT. onPause records the pause time that onResume
 * compares with the splash interval, and both tint the shared star drawables kept in Global.
 */
package com.aldadex.kardvask.scheduleView.filterView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.StringComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class FilterListView extends Activity {
	
    private Global appState;
    /**
     * Checked together with the elapsed pause time in onResume; set to true in onCreate and again
     * at the end of each onResume.
     */
    private boolean shouldShowSplash;
    private FilterTableAdapter tableAdapter;
    private final String FORM_UPLOADED_ID = "form_uploaded";
    /**
     * Result code given to setResult when the screen closes with a selection, for the caller to
     * match on.
     */
    public static final int FILTER_RESULT = 100;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.filter_main);
        
        Bundle b = getIntent().getExtras();
        @SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>)b.get("list");
        @SuppressWarnings("unchecked")
		HashSet<String> selected = (HashSet<String>)b.get("selected");
        // A missing "selected" extra starts with nothing starred; this set is handed to the
        // adapter, which edits it in place.
        if (selected == null) {
        	selected = new HashSet<String>();
        }
        
        // Sorting before the adapter is built makes row positions follow StringComparator order.
        Collections.sort(list, new StringComparator());
        
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // getPreferences is scoped to this activity; the key joins the ScheduleListView constant
        // with the project name, and the default of true makes the info box appear on the first
        // visit.
        boolean firstStart = prefs.getBoolean(ScheduleListView.FIRST_START + getString(R.string.project_name),true);
        
        appState = ((Global)getApplicationContext());
		
		final TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText("Kategori");
		
		ListView listView = (ListView)findViewById(R.id.listView);
		// The adapter keeps these same list and set instances, so taps made through it are what
		// getSelectedValues later returns.
		tableAdapter = new FilterTableAdapter(getBaseContext(), R.id.text, R.id.text, list, selected);
		listView.setAdapter(tableAdapter);
		
		shouldShowSplash = true;
		if (firstStart) {
			bringUpInfoBox();
			// Clearing the flag right after showing the box means it appears only once; commit
			// writes synchronously.
			SharedPreferences.Editor editor = prefs.edit();			
			editor.putBoolean(ScheduleListView.FIRST_START + getString(R.string.project_name), false);
			editor.commit();
		}
 
    }

    /**
     * Explains how to pick categories; the button's listener is empty, so tapping it only closes
     * the dialog.
     */
    private void bringUpInfoBox() {
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.choose_category_title));
		alert.setMessage(getString(R.string.choose_category_info));

		alert.setPositiveButton("Ok, välj kategori", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}});

		alert.show();

    }

    @Override
    public void onPause() {
    	super.onPause();
    	Global appState = ((Global)getApplicationContext());
    	// The stored time lets onResume measure how long the app was away.
    	appState.setLatestPause(System.currentTimeMillis());
    	
    	/* Tint the star drawable back to its normal colour */
    	Drawable draw = appState.getStar();
    	
    	int color = getResources().getColor(R.color.starNormal);
   		// SRC_ATOP paints starNormal over the star's opaque pixels, resetting the shared drawable
   		// held by Global.
   		draw.setColorFilter(color, PorterDuff.Mode.SRC_ATOP );
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	Global appState = ((Global)getApplicationContext());

    	// Runs only when the time since the last recorded pause exceeds the splash time; e.g.
    	// paused at 10000 ms, resumed at 70000 ms with a splash time of 30000 ms gives 60000 >
    	// 30000, so it runs.
    	if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
	        // The config decides between showing SplashScreen and refreshing quietly on a
	        // BackgroundThread.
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
    	
    	/* Tint the star drawables */
    	Drawable draw = appState.getStar();
    	int color = getResources().getColor(R.color.tabImageNormal);
   		// A LightingColorFilter with a zero multiplier drops the drawable's own colours and adds
   		// the given one, so each star becomes a solid tint while its alpha is kept.
   		draw.setColorFilter(new LightingColorFilter( 0x000000, color ));
   		
   		draw = appState.getStarSelected();

    	color = getResources().getColor(R.color.starSelected);
   		draw.setColorFilter(new LightingColorFilter( 0x000000, color ));
   		
   		draw = appState.getStarExtra();
    	color = getResources().getColor(R.color.starNormal);
   		draw.setColorFilter(new LightingColorFilter( 0x000000, color ));


    }
    
	public void selectAllOnClick(View v) {
		tableAdapter.selectAll();
	}
	public void deselectAllOnClick(View v) {
		tableAdapter.deselectAll();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same check as the dismiss button, so it cannot leave the screen
		// with an empty selection; dissmissOnClick never reads its View argument.
		dissmissOnClick(new View(getBaseContext()));
	}

	public void dissmissOnClick(View v) {
		// An empty selection shows an alert and leaves the screen open.
		if (tableAdapter.getSelectedValues().size() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.choose_category_title));
			alert.setMessage(getString(R.string.choose_category_info_choose_at_least_one));

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}});

			alert.show();
			
		} else {
			Intent in = new Intent();
			// The adapter's live set goes into the result; HashSet is Serializable, so it can
			// travel as an extra.
			in.putExtra("selected", tableAdapter.getSelectedValues());
			setResult(FILTER_RESULT, in);
			finish();
			
		}
	}

}
