package com.aldadex.kardvask.localWebViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;

/**
 * Shows an HTML file from the storage folder, named by the "url" extra, with the "title" extra as
 * header.
 */
public class LocalWebViewer extends Activity {
	private TextView titleText;
	private WebView webView;
	public static final String URL = "url";
	public static final String TITLE = "title";
	private Global appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_web_viewer);
		appState = ((Global)getApplicationContext());
		titleText = (TextView)findViewById (R.id.web_viewer_title_text);
		webView = (WebView)findViewById (R.id.web_viewer_web_view);
		
		String filename = "";
		String title = "";
		
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle != null && receiveBundle.containsKey(URL)){
			 filename = receiveBundle.getString(URL);
		}
		if (receiveBundle != null && receiveBundle.containsKey(TITLE)){
			 title = receiveBundle.getString(TITLE);
		}
		titleText.setText(title);
		// Only the last path segment is kept, so the file is always looked up directly in the
		// storage folder, where downloads and unpacked zips put it, and never in a subdirectory.
		if (filename.contains("/")) {
			filename = filename.substring(filename.lastIndexOf("/") + 1);
		}
		String dir = appState.getStoragePath();
		File f = new File(dir, filename);

		// When the file does not exist, the web view stays blank.
		if (f.exists()) {
			webView.loadUrl("file://"+f.getAbsolutePath());
		}

			
	}
	
	
	public void onPause() {
		super.onPause();
		Global appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	public void onResume() {
		super.onResume();
		Global appState = ((Global)getApplicationContext());
		// The pause time stamped in onPause is read here; after a longer absence than the splash
		// time, data reloads through the splash screen or a background thread.
		if (System.currentTimeMillis() - appState.getLatestPause() >  appState.getSplashTime()) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}

}
