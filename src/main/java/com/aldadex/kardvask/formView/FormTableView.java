/*
 * Base screen for form lists. onCreate looks up the title, section header and list views, and
 * onPause stores the pause time in the shared Global application object. onResume compares the
 * time away against the splash interval and then starts either the splash screen or a
 * BackgroundThread. The protected listView, adapter and shouldShowSplash fields are open to
 * subclasses. Because onResume calls notifyDataSetChanged on adapter, adapter must be assigned
 * before the activity first resumes.
 */
package com.aldadex.kardvask.formView;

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

public class FormTableView extends Activity {
    protected ListView listView;
    protected FormTableAdapter adapter;
    private TextView sectionHeader;
    protected boolean shouldShowSplash;
    private TextView titleTextView;
    private boolean FLAG_THUMB_PLUS = true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume sets this back to true after every check, so clearing it suppresses the splash
        // for one resume only.
        this.shouldShowSplash = true;
        
        //init views
        this.titleTextView = (TextView) findViewById(R.id.titleTextView);
        
        this.sectionHeader = (TextView)this.findViewById(R.id.section_header);
        // Prefixes a single space to whatever header text the layout supplies, so "Forms" becomes
        // " Forms".
        this.sectionHeader.setText(" " + this.sectionHeader.getText());

        this.listView = (ListView)this.findViewById(R.id.listView);
        // A transparent cache colour hint stops the list from painting a solid colour behind its
        // rows while scrolling.
        this.listView.setCacheColorHint(Color.TRANSPARENT);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Global appState = (Global) this.getApplicationContext();
        // Milliseconds since the epoch; onResume subtracts this value to measure how long the app
        // was away.
        appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume() {
        super.onResume();

        this.adapter.notifyDataSetChanged();
        Global appState = (Global) this.getApplicationContext();
        // Example: with a splash time of 60000 ms, a pause at 1000000 and a resume at 1070000
        // gives 70000 > 60000, so one of the two branches runs. A resume 30000 ms after the pause
        // does nothing.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && this.shouldShowSplash) {
            if (appState.getCL().isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra( "", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
                t.start();
            }
        }
        
        this.shouldShowSplash = true;
    }

	protected void jiggleWidth() {
		 // Alternately shrink and grow the list width by one pixel to force a relayout
		 if (this.listView.getWidth() > 0) {
			 int newWidth;
			 if (FLAG_THUMB_PLUS)
				 newWidth = this.listView.getWidth() - 1;
				else
					newWidth = this.listView.getWidth() + 1;
			 
			 ViewGroup.LayoutParams params = this.listView.getLayoutParams();
			 params.width = newWidth;
			 this.listView.setLayoutParams(params);
			 // Flipping the flag makes successive calls alternate, for example 300 to 299 and then
			 // back to 300.
			 FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		   }
	}
}
