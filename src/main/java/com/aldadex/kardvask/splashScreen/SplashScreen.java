/*
 * Shows a splash image chosen from splash.plist and finishes after a timeout or a tap. The plist
 * is read from storage first, then from the bundled raw resource, and a bare default entry is used
 * if neither exists. The entry's clickable areas become views, and loading dots animate meanwhile.
 * The _active flag is shared by the UI thread, the timer thread and the dots task: clearing it
 * stops both loops. A projectName extra marks a first launch, which waits longer, hides continue
 * areas and opens ConferenceHomeActivity when done. View counts go to a click counter, which is
 * created and saved if none is stored.
 */
package com.aldadex.kardvask.splashScreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.plist.PListHandler;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SplashScreen extends Activity 
{
	/**
	 * Milliseconds the timer waits before leaving on its own; it is set in onCreate.
	 */
	protected int _splashTime;
	/**
	 * Cleared by a pause, a tap or proceeding, and read from the timer thread and the dots task.
	 */
	private boolean _active = true;
	/**
	 * Set to true in onCreate and never cleared here; it gates the timer's automatic exit and the
	 * first-launch jump.
	 */
	private boolean	proceed;
	/**
	 * Set once a link opens the browser, so the pause that follows finishes this screen.
	 */
	private boolean fromBrowser;
	private boolean first;
	private Global	appState;
	private String dots = "";
	private TextView	loadingTV;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.splash_screen);
		
		// Get appState, create storage directory and initiate variables and booleans
		appState		= (Global) getApplicationContext();
		// mkdirs creates any missing parent directories and does nothing if they already exist.
		new File (appState.getStoragePath()).mkdirs();

		proceed			= true;

		//Find out from where the splash appears first launch or not
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle != null && receiveBundle.containsKey("projectName"))
		{
			first			= true;
			_splashTime		= 5000;
		}
		else
		{
			first			= false;
			_splashTime		= 3000;
		}

		// Tell the global that a background is already running, before it starts, so its own end
		// is the last word
		appState.setBackgroundThreadRunning(true);
		// Start background thread
		BackgroundThread bt	= new BackgroundThread(getBaseContext(), appState);
		bt.start();
	
		// Get plist file
		File f		= new File (appState.getStoragePath(), "splash.plist");

		// Start pListHandler 
        PListHandler	pHandler	= null;
        InputStream		is			= null;
        
		// A copy in storage takes precedence over the raw resource.
		if (f.exists())
		{
			pHandler = new PListHandler(f, appState);
		}
		else
		{	// Search raw list for splash.plist
        	int id = appState.getResourceIDFromRaw("splash.plist");
			// An id of zero means there is no raw resource of that name, so is stays null, which
			// the branch below tests.
			if(id != 0)
			{
				is = this.getResources().openRawResource(id);
				pHandler = new PListHandler(is, appState);
			}
		}
		
        SplashEntry se; //THIS IS THE SELECTED SPLASHENTRY
        
		// If no splashConfig then create a splashEntry ElSE get splash
		if (!f.exists() && is == null){

			// This bare entry has no sponsor, ratio or clicks, so its sponsor is null and the
			// counter later receives "null_".
			se = new SplashEntry(appState);
			se.setFilename("splash_iphone.png");
		}
		else
		{
			se = pHandler.parseSplashConfigList().getSplash();
		}
		
		// Get relative layout of complete layout, set up the splash image
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.RelativeLayoutBackground);
		
		Bitmap bm = appState.getSplashFromString(se.getFilename(), this);
		Drawable d = new BitmapDrawable(this.getResources(),bm);
		rl.setBackgroundDrawable(d);
	
		int xPixels 		= 0;
        int yPixels 		= 0;

        // Get information from device
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The status bar is taken as 25dp, converted to pixels and rounded up, so a density of 2.0
		// gives 50px.
		int statusBarHeight = (int) Math.ceil(25 
										      * appState.getResources().getDisplayMetrics().density);
		xPixels = dm.widthPixels;
        yPixels = dm.heightPixels - statusBarHeight;
        // Default top of the loading text is 80% of the usable height, unless a spinner area
        // overrides it.
        int spinner = (int) (0.8 * yPixels);
        
        //CREATE Buttons
        boolean oneExists = false;
        ArrayList<SplashClick> splashClicks = se.getSplashClicks();
        // Click area i goes into container i, so the layout holds at most ten areas.
        final int[]	lls	= { R.id.LinearLayout01,
        						R.id.LinearLayout02,
        						R.id.LinearLayout03,
        						R.id.LinearLayout04,
        						R.id.LinearLayout05,
        						R.id.LinearLayout06,
        						R.id.LinearLayout07,
        						R.id.LinearLayout08,
        						R.id.LinearLayout09,
        						R.id.LinearLayout10	};
        
        for (int i=0; i<splashClicks.size();i++)
        {
        	final SplashClick scl = splashClicks.get(i);
        	
			boolean add = true;        	
        	// Positions are fractions of the screen. For example, x 0.5 on a 1080px width gives a
        	// left margin of 550 (540 plus a 10px shift), and y is shifted 10px up.
        	int x = (int) (scl.getX() * xPixels) + 10;
        	int y = (int) (scl.getY() * yPixels) - 10;
        	int width = (int) (scl.getWidth() * xPixels);
        	int height = (int) (scl.getHeight() * yPixels);
        	LinearLayout ll	= (LinearLayout) findViewById(lls[i]);
        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutParams.setMargins(x, y, 0, 0);
	        ll.setLayoutParams(layoutParams); 

	        TextView ib = new TextView(getBaseContext());
	        ib.setMinimumWidth(width);
	        ib.setMinimumHeight(height);
        	if (scl.getType().equals("continue"))
        	{
        		oneExists = true;
        		ib.setText("Fortsätt >>");
        		ib.setTextColor(appState.getResources().getColor(R.color.splashText));
        		ib.setTypeface(ib.getTypeface(), Typeface.BOLD);
        		
                ib.setOnClickListener( new Button.OnClickListener() 
                {
                public void onClick(View v) {proceedButtonOnClick(v);}});
                // On first launch the continue view is built but not attached, and the fallback
                // button below is skipped too.
                if (first)
                {
                	add = false;
                }
        	}
        	else if (scl.getType().equals("sponsor"))
        	{
				ib.setBackgroundColor(getResources().getColor(R.color.transparent));
				ib.setOnClickListener( new Button.OnClickListener() 
	                {
	                public void onClick(View v) {openBrowser(scl.getLink());}});
        	}
        	else if (scl.getType().equals("spinner"))
        	{
        		// A spinner area only moves the loading text to its y; its empty view is still
        		// added.
        		spinner = y; 
        		
        	}
        	else
        	{
				// Any other type, like sponsor, becomes a transparent area that opens its link.
				ib.setBackgroundColor(getResources().getColor(R.color.transparent));
				ib.setOnClickListener( new Button.OnClickListener() 
                {
                public void onClick(View v) {openBrowser(scl.getLink());}});
        	}
			
			if (add)
			{
				ll.addView(ib);
			}
        	
        }
        
        // Create a proceedbutton if no button exists
        if (!oneExists && !first)
        {
        	// The fallback button fills the bottom-right corner from 55% across and 85% down. On
        	// 1000x800 usable pixels it starts at (550, 680) with a minimum size of 450x120, and
        	// it reuses the tenth container.
        	int x = (int) (0.55 * xPixels);
        	int y = (int) (0.85 * yPixels);
        	int width = xPixels - x;
        	int height = yPixels - y;
        	LinearLayout ll	= (LinearLayout) findViewById(R.id.LinearLayout10);
        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutParams.setMargins(x, y, 0, 0);
	        ll.setLayoutParams(layoutParams); 
	        Button ib = new Button(getBaseContext());
	        ib.setBackgroundResource(0);
	        ib.setText("Fortsätt >>");
	        
			ib.setTextAppearance(getBaseContext(),R.style.home_medium_text_style);
			ib.setTextColor(appState.getResources().getColor(R.color.splashText));
			
			ib.setOnClickListener( new Button.OnClickListener() 
            {
            public void onClick(View v) {proceedButtonOnClick(v);}});
			
			ib.setMinimumWidth(width);
			ib.setMinimumHeight(height);
			ll.addView(ib);
        }
        
        TextView tv	= (TextView) findViewById(R.id.loadingTextView);
		tv.setTextAppearance(getBaseContext(),R.style.home_medium_text_style);
        
        loadingTV	= (TextView) findViewById(R.id.dots);
        loadingTV.setTextAppearance(getBaseContext(),R.style.home_medium_text_style);
        tv.setTextColor(appState.getResources().getColor(R.color.splashSpinner));
        loadingTV.setTextColor(appState.getResources().getColor(R.color.splashSpinner));
        
        LinearLayout lld = (LinearLayout) findViewById(R.id.linearLayoutText);
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The horizontal margin is zero; horizontal centering comes from the rule below.
    	layoutParams.setMargins(0*xPixels, spinner, 0, 0);
    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	lld.setLayoutParams(layoutParams); 
        
        // Start task that updates dots
		new LoadingDotsTask().execute();
	
        // Declare timer
        Thread splashTread = new Thread() 
        {
        	@Override
        	public void run() 
			{    
				// Counts whole seconds only while active and checks the limit before each sleep,
				// so 5000ms ends after five sleeps. A pause ends the loop on its next check.
				int waited = 0;
				try
				{
					while(_active ) 
					{
						if (waited >= _splashTime)
						{
							break;
						}
						
						sleep(1000); 
						
						if (_active) 
						{
							waited += 1000;
						}
					}
				}
				catch(InterruptedException e) 
				{
					
				} 
				finally 
				{
					// Only a still-active screen leaves on timeout; after a pause, leaving is up
					// to onResume or a tap.
					if (_active && proceed == true)
					{
						proceedWithoutClick();
					}
				}
			}
        };
        splashTread.start();
        
		// Try extract clickCounter from global
		if (appState.getClickCounter() == null)
		{
			// If clickCounter doesn't exist
			FileInputStream input	= null;
			String ccName			= "clickCounter.txt";
			
			// Check if clickCounter.txt exist
			try
			{
				// The file is opened only to test that it exists; a missing file leaves input
				// null.
				input = appState.getFileInputStream(ccName);
				input.close();
			}
			catch(FileNotFoundException e)
			{
				input	= null;
			}
			catch(IOException e)
			{
				// the file is there, only closing it failed
			}
	        
			if (input == null) // If input doesn't exist set clickCounter
			{
		        try
		        {
		        	// Make new input file and write a new clickcounter
		        	ClickCounter cc			= new ClickCounter(getApplicationContext());
		        	// The new counter is serialized to clickCounter.txt first and placed in the
		        	// global only afterwards, so a write failure leaves the global without it.
		        	FileOutputStream fos	= appState.getFileOutputStream(ccName);
			    	ObjectOutputStream out	= new ObjectOutputStream(fos);
			    	out.writeObject(cc); 
			    	out.flush();
			        out.close();
			        
			        appState.setClickCounter(cc);
		        }
		        catch(IOException ioe)
		        {
		        	ioe.printStackTrace();
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
			}
		}
		
		ClickCounter clickCounter	= appState.getClickCounter();
		
		// Add view counts to clickCounter
		clickCounter.incBecameActive();
		// Views are keyed by sponsor plus an underscore, so sponsor x counts under x_.
		clickCounter.incSplashView(se.getSponsor() + "_");
		clickCounter.writeToDisk(appState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A pause stopped the timer, and a first-launch splash has no continue text, so coming
		// back goes on to the home screen
		if (first && !_active)
		{
			proceedWithoutClick();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Records the pause time before clearing _active, which stops the timer counting and ends
		// the dots loop.
		appState = (Global)getApplicationContext(); // Get latest appState from Global before pause
		appState.setLatestPause(System.currentTimeMillis()); // Tell the app that it has been paused

		this._active	= false;
		// The pause caused by the browser opening finishes this screen, so returning does not show
		// the splash again.
		if (fromBrowser)
		{
			proceedWithoutClick();
		}
	}
	
	/**
	 * Runs on a continue tap: it counts a skipped intro and finishes, opening the home screen
	 * first on a first launch.
	 */
	public void proceedButtonOnClick(View v)
    {
		_active		= false;
		if (first 	&& proceed)
    	{
    		Intent intent= new Intent(this, ConferenceHomeActivity.class);
            startActivity(intent);
    	}
		appState = (Global)getApplicationContext(); // Get latest appState from Global before using
		appState.setLatestPause(System.currentTimeMillis());
		ClickCounter clickCounter	= appState.getClickCounter();
		clickCounter.incSkippedIntro();
		this.clearImage();
    	finish();
    }
    /**
     * Only clears _active, which stops the timer and the dots.
     */
    public void linkButtonOnClick(View v,String link)
    {
		_active		= false;
    }
	
	/**
	 * Called by the timer thread, onResume and the browser return; like a tap it finishes the
	 * screen, but it counts no skip.
	 */
	public void proceedWithoutClick(){
    	_active		= false;
    	if (first)
    	{
    		Intent intent= new Intent(this, ConferenceHomeActivity.class);
            startActivity(intent);
    	}
		appState = (Global)getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
		this.clearImage();
    	finish();
    }
	
	public void openBrowser(String url)
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			url = "http://" + url;
		}
		
		intent.setData(Uri.parse(url));
		startActivity(intent);
		fromBrowser = true;
		
    }
	
	private void clearImage(){
	}
	
	
	
/**
 * Ticks every 500ms while _active holds and publishes progress so the dots are updated on the UI
 * thread.
 */
private class LoadingDotsTask extends AsyncTask<Object, String, String>
    {
    	
    	@Override
    	protected void onPostExecute(String result)
    	{
    		
    	}
    	

    	@Override
    	protected String  doInBackground(Object... params)
    	{

			// Ends once _active clears, returning to an onPostExecute that does nothing.
			while (_active)
			{
				try 
				{
					Thread.sleep(500);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				publishProgress("");
			}
			
    		return "";
    	}
    	
    	@Override
    	protected void onProgressUpdate(String... values) 
    	{

        	// Length 3 falls to the default and resets, so the text cycles ., .., ..., then empty.
        	switch (dots.length())
        	{
        	case 0:dots = ".";  break;
        	case 1:dots = ".."; break;
        	case 2:dots = "..."; break;
        	default:dots = "";
        	}  	
    		loadingTV.setText(dots);
    		
    	}      


    }
}
