/*
 * Shows one survey form as a list and uploads its answers. onCreate reads the intent extras (start
 * flag, title, form name), derives the sent-state preference key from the form name, labels the
 * send button and binds a FormTableAdapter to the form held by Global. Pressing send either offers
 * to reset an earlier sent state, or validates the answers, writes them to a plist with
 * FormPlistCreater and posts that file on a background thread, recording success in this
 * activity's private preferences. onPause and onResume share a pause timestamp in Global that
 * decides whether returning shows the splash screen or starts a BackgroundThread.
 */
package com.aldadex.kardvask.formView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectPersonal;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class FormListView extends ListActivity {

	private Global appState;
	private FormTableAdapter tableAdapter;
	private Button uploadButton; 
	/**
	 * True only when the intent carries FORM_FROM_START as true; a successful validation then also
	 * jumps straight to ConferenceHomeActivity.
	 */
	private boolean fromStart;
	/**
	 * Gates the splash check in onResume; this class sets it to true in both onCreate and
	 * onResume.
	 */
	private boolean shouldShowSplash;
	/**
	 * Form name from the intent, or null when absent; it selects the form in Global and suffixes
	 * the sent-state preference key.
	 */
	private String filename;
	
	/**
	 * Intent extra keys read in onCreate; FORM_UPLOADED_ID is also the base of the sent-state
	 * preference key.
	 */
	public static final String FORM_FROM_START = "form_from_start";
	public static final String FORM_TITLE = "form_title";
	public static final String FORM_NAME = "form_name";
	public static final String FORM_UPLOADED_ID = "form_uploaded";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.form_list_view);
		
		appState = ((Global) getApplicationContext());
		Bundle receiveBundle = getIntent().getExtras();
		
		if(receiveBundle != null) {
			if (receiveBundle.containsKey(FORM_FROM_START)) {
				fromStart = receiveBundle.getBoolean(FORM_FROM_START);
			}
		}
		
		TextView t = (TextView) findViewById(R.id.titleTextView);
		if (receiveBundle != null && receiveBundle.containsKey(FORM_TITLE)) {
			t.setText(receiveBundle.getString(FORM_TITLE));
		}
		else {
			t.setText(R.string.survey);
		}
		
		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME)) {
			filename = receiveBundle.getString(FORM_NAME);
		}
		
		// The sent-state key is per form: with no name it is "form_uploaded", with name "a.plist"
		// it is "form_uploaded_a.plist". The same rule is repeated in sendFormOnClick and in the
		// upload thread.
		SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
		boolean formUploaded;
		if (filename == null) {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		}
		else {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + filename, false);
		}
		
		uploadButton = (Button) findViewById(R.id.form_send_button);
		if (formUploaded) {
			uploadButton.setText(getString(R.string.sent_in));
		}
		else {
			uploadButton.setText(getString(R.string.send_in));
		}
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendFormOnClick(view);
			}
		});
		
		Global appState = (Global) getApplicationContext();
		
		// The adapter holds the rows and collects the answers that validation and upload later
		// read through getFormAnswers.
		tableAdapter =  new FormTableAdapter(getBaseContext(), 
											 R.id.text, 
											 R.id.text,
											 appState.getFormList(filename), 
											 null,
											 filename);
		setListAdapter(tableAdapter);
		
	    shouldShowSplash = true;
	}
	
	@Override
    public void onPause() {
        super.onPause();
        Global appState = (Global) getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Splash logic runs only if the app stayed paused longer than the splash time: e.g. with a
    	// splash time of 30000 ms, resuming 45000 ms after the last onPause passes the check,
    	// while 10000 ms does not.
    	if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash){
    		if (appState.getCL().isUseSplash()) {
    			Intent intent = new Intent(this, SplashScreen.class);
	    		intent.putExtra("","");
	    		startActivity(intent);
    		}
    		else {
    			BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
    			t.start();
    		}
    	}
    	shouldShowSplash = true;
    }
	
	public void sendFormOnClick(View v) {
		
		// Hides the soft keyboard, if any view has focus, before the dialog or toasts below
		// appear.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		
		final SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
		boolean formUploaded;
		if (filename == null) {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		}
		else {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + filename, false);
		}
		
		// Already sent: ask before sending again; Cancel leaves both the flag and the button
		// unchanged.
		if (formUploaded) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
				 
			alert.setTitle(getString(R.string.survey_sent_in));
			alert.setMessage(getString(R.string.choose_send_new));
			
			alert.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  // Clears the sent flag first, so the recursive call below takes the
				  // validate-and-upload branch instead of showing this dialog again.
				  SharedPreferences.Editor editor = preferences.edit();
				  if (filename == null) {
					  editor.putBoolean(FORM_UPLOADED_ID, false);
				  }
				  else {
					  editor.putBoolean(FORM_UPLOADED_ID + "_" + filename, false);
				  }
				  editor.commit();
				  uploadButton.setText(getString(R.string.send_in));
				  // The View argument is unused by sendFormOnClick, so any fresh View serves.
				  sendFormOnClick(new View(getBaseContext()));
			  }
			});

			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			  }
			});

			alert.show();
		}
		else {
			// Nothing is sent if validation fails; isFormValid shows its own toast naming the
			// field.
			if (isFormValid()) {
				
				Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG).show();
					
				// The network work runs off the UI thread; every UI change inside it is posted
				// back with runOnUiThread.
				Thread thread = new Thread() {
					
					@Override
					public void run() {
						
						HttpClient httpclient = null;
						try {
							
							ArrayList<FormSectionObject> formList = tableAdapter.getFormAnswers();
							
							// A fixed file name in the storage path, so each send overwrites the
							// previous report file.
							File file = new File(appState.getStoragePath(), "form_upload.plist");
							
							// Create a plist report
							FormPlistCreater fpc = new FormPlistCreater(file, formList);
							fpc.createAndWritePlistToDisk();
							
							System.out.println("FilePath: " + file.getAbsolutePath() + ", exists: " + file.exists());
							
							httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
							
							// This url depends on the project name
							HttpPost httppost = new HttpPost(Constant.baseUrlServers() + appState.getProjectName() + "/upload_form.php");
							
							MultipartEntity mpEntity = new MultipartEntity();
							FileBody cbFile = new FileBody(file);
							// The server-side name includes the click counter id, e.g. id 42 gives
							// "android_formReply_42.plist".
							StringBody filenamePart = new StringBody("android_formReply_" + appState.getClickCounter().getId() + ".plist");
							mpEntity.addPart("report", cbFile);
							mpEntity.addPart("filename", filenamePart);
							
							httppost.setEntity(mpEntity);
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity resEntity = response.getEntity();								
							
							// Only HTTP 200 marks the form as sent and switches the button to the
							// sent label; any other status shows the error toast. A null status
							// line shows nothing.
							if (response.getStatusLine() != null) {
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									SharedPreferences.Editor editor = preferences.edit();
									if (filename == null) {
										editor.putBoolean(FORM_UPLOADED_ID, true);
									}
									else {
										editor.putBoolean(FORM_UPLOADED_ID + "_" + filename, true);
									}
								    editor.commit();
									runOnUiThread(new Runnable() {
										public void run() {
											uploadButton.setText(getString(R.string.sent_in));
											Toast.makeText(getApplicationContext(), getString(R.string.thanks_for_your_answer), Toast.LENGTH_LONG).show();
										}
									});
								}
								else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
										}
									});
								}
							}
							
							// Consuming the response body releases the connection before the
							// client is shut down in finally.
							if (resEntity != null) {
								resEntity.consumeContent();
							}
							
						} 
						catch(UnsupportedEncodingException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						} 
						catch(ClientProtocolException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						}
						catch(IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						}
						finally {
							// Runs on success and failure alike; the client is null only if an
							// exception came before it was created.
							if (httpclient != null) {
								httpclient.getConnectionManager().shutdown();
							}
						}
					}
				};
				
				thread.start();
				
				// This runs right after the thread starts, without waiting for the upload: it sets
				// the unsuffixed flag in Global's preferences, refreshes the pause timestamp the
				// splash check compares against, opens the home screen and finishes this activity.
				if (fromStart) {
					final SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
					edit.putBoolean(FORM_UPLOADED_ID, true);
					edit.commit();
					
					Intent intent = new Intent(this, ConferenceHomeActivity.class);
					appState.setLatestPause(System.currentTimeMillis());
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Checks only "UITextFieldEmail" and "UITextFieldSimple" fields that are required; every other
	 * type passes. The first failing field shows a toast with its title and stops the scan.
	 */
	private boolean isFormValid() {
		ArrayList<FormSectionObject> formSections = tableAdapter.getFormAnswers();
		for (FormSectionObject fso : formSections) {
			for (FormObject fo : fso.getForms()) {
				if (fo.getType().equals("UITextFieldEmail")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					
					if (fop.isRequired() && !checkEmailValid(fop.getAnswer())) {
						Toast.makeText(getApplicationContext(), "V\u00e4nligen fyll i giltlig " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				if (fo.getType().equals("UITextFieldSimple")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					
					if (fop.isRequired() && fop.getAnswer().equals("")) {
						Toast.makeText(getApplicationContext(), "V\u00e4nligen fyll i " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	private boolean checkEmailValid(String email) {	
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
