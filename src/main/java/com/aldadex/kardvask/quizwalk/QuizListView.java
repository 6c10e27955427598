/*
 * Shows the quiz walk answers kept in Global as a list, lets the user edit an answer in a dialog,
 * and uploads all answers as a form plist. onCreate hands the Global answer list to a
 * QuizTableAdapter; the dialog's save button and the adapter both write edits into those same
 * QuizAnswer objects and pass them to addQuizWalkAnswer. sendQuizOnClick turns the answers into
 * form objects through getFormList and checks them with isFormValid. It then writes and posts the
 * plist on a worker thread. A successful upload is recorded under form_uploaded_quiz_walk in this
 * activity's preferences, and that flag sets the upload button's label.
 */
package com.aldadex.kardvask.quizwalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.FormPlistCreater;
import com.aldadex.kardvask.formView.FormSectionObject;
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

public class QuizListView extends Activity{
	private Global appState;
	private QuizTableAdapter adapter;
	/**
	 * This is the same list instance the adapter shows. Row view ids equal indexes into it, which
	 * is how cellOnClick finds an answer.
	 */
	private ArrayList<QuizAnswer> quizAnswersList;
 	private Button uploadButton;
	/**
	 * Only the most recently opened dialog is held here. The save listener reads these fields, so
	 * each showQuizModal overwrites both before showing.
	 */
	private EditText dialogText;
	private AlertDialog dialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quiz_list_view);
		appState = (Global)getApplicationContext();
		Bundle receiveBundle = getIntent().getExtras();
		TextView titleView = (TextView)findViewById(R.id.titleTextView);
		if (receiveBundle != null && receiveBundle.containsKey("title")) {
			titleView.setText(receiveBundle.getString("title"));
		} else {
			titleView.setText(R.string.quiz_walk);
		}
		
		uploadButton = (Button)findViewById(R.id.quiz_list_upload_button);
		// getPreferences is scoped to this activity. The same key is read and written in
		// sendQuizOnClick, which keeps the label and the upload state in step.
		boolean formUploaded = this.getPreferences(Context.MODE_PRIVATE).getBoolean("form_uploaded_quiz_walk", false);
		if(formUploaded){
			uploadButton.setText(getString(R.string.sent_in));
		}else{
			uploadButton.setText(getString(R.string.send_in));
		}
		
		quizAnswersList = appState.getQuizWalkAnswers();
		// Because the adapter shares the list, notifyDataSetChanged is enough to show edits
		// without rebuilding the adapter.
		adapter = new QuizTableAdapter(getBaseContext(), R.id.text, quizAnswersList);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		// FOCUS_AFTER_DESCENDANTS lets the EditTexts in the personal rows take focus ahead of the
		// list itself.
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
	}
	
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		// The pause time is compared in onResume to decide whether to show the splash screen
		// again.
		appState.setLatestPause(System.currentTimeMillis());
	}

	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Example: a pause 90000 ms ago against a splash time of 60000 passes. The app then shows
		// SplashScreen or runs a BackgroundThread, depending on the config's isUseSplash.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {

			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		
		// Rows are refreshed on every resume because answers may have changed through Global while
		// the activity was hidden.
		adapter.notifyDataSetChanged();
	}
	
	public void cellOnClick(View v) {
		// The adapter sets each row's id to its position, so v must be a row view for this index
		// to be right.
		final QuizAnswer qa = quizAnswersList.get(v.getId());
		showQuizModal(qa);
	}
	 
	private void showQuizModal(final QuizAnswer qa) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_quiz, null);
		view.setMinimumWidth(400);
		Button saveButton = (Button) view.findViewById(R.id.dialog_quiz_save);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edited text goes into the shared QuizAnswer before the refresh, so the row
				// shows the new answer at once.
				qa.setAnswer(dialogText.getText().toString());
				appState.addQuizWalkAnswer(qa);
				dialog.dismiss();
				adapter.notifyDataSetChanged();
			}
		});
		
		Button cancelButton = (Button)view.findViewById(R.id.dialog_quiz_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView text = (TextView)view.findViewById(R.id.dialog_quiz_title);
		text.setText(getString(R.string.quiz_walk));
		
		TextView text1 = (TextView)view.findViewById(R.id.dialog_quiz_title_under);
		text1.setText(qa.getTitle());
		
		dialogText = (EditText)view.findViewById(R.id.dialog_quiz_edit_text);
		// The field is prefilled with the current answer, so saving without edits keeps it
		// unchanged.
		dialogText.setText(qa.getAnswer());
		
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	 
	
	/**
	 * When the flag is already set, the user is asked to confirm a new send. Otherwise the form is
	 * validated and uploaded on a worker thread.
	 */
	public void sendQuizOnClick(View v){
		final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
		boolean formUploaded = preferences.getBoolean("form_uploaded_quiz_walk", false);
		if(formUploaded){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.sent_in));
			alert.setMessage(getString(R.string.choose_send_new));
	
			alert.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editor editor = preferences.edit();
				editor.putBoolean("form_uploaded_quiz_walk", false);
				editor.commit();
				uploadButton.setText(getString(R.string.send_in));
				// After the flag is cleared, this recursive call takes the validation and upload
				// path. Its View argument is never read.
				sendQuizOnClick(new View(getBaseContext()));
			}
			});
			
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			  }
			});
	
			alert.show();
		}else{
			// isFormValid shows its own toast on failure, so nothing else happens here when it
			// returns false.
			if(isFormValid()){
				// The form list is built on the UI thread before the worker starts. The worker
				// only reads arr.
				final ArrayList<FormSectionObject> arr = getFormList();
				
				Thread thread = new Thread(){
					public void run(){
						HttpClient httpclient = null;
						try {
							
							// The plist is written to the storage path first, and that same file
							// is then sent as the "report" part.
							File file = new File(appState.getStoragePath(),"form_upload.plist");
							FormPlistCreater fpc = new FormPlistCreater(file, arr);
							fpc.createAndWritePlistToDisk();
	
					    	httpclient = new DefaultHttpClient();
					        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					        HttpPost httppost = new HttpPost(Constant.baseUrlServers()+appState.getProjectName()+"/upload_form.php");
	
					        MultipartEntity mpEntity = new MultipartEntity();
							FileBody cbFile = new FileBody(file);
							// The server-side file name is built from the click counter's id, with
							// a fixed suffix for this quiz.
							StringBody filenamePart = new StringBody("android_formReply_"+appState.getClickCounter().getId()+"_quiz_walk.plist");
							mpEntity.addPart("report", cbFile);
							mpEntity.addPart("filename", filenamePart);
	
							httppost.setEntity(mpEntity);
						    HttpResponse response = httpclient.execute(httppost);
						    HttpEntity resEntity = response.getEntity();
	
						    if (response.getStatusLine() != null) {
						    	// Only HTTP 200 sets the flag. Any other status shows an error
						    	// toast and leaves the flag false, so the user can send again.
						    	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						    		Editor editor = preferences.edit();
									editor.putBoolean("form_uploaded_quiz_walk", true);
									editor.commit();
									// This code runs on the worker thread, so button and toast
									// updates are posted to the UI thread.
									runOnUiThread(new Runnable() {
						                public void run() {
											uploadButton.setText(getString(R.string.sent_in));
						                	Toast.makeText(getApplicationContext(), getString(R.string.thanks_for_your_answer), Toast.LENGTH_LONG).show();
						                }
									});
					        	}else{
					        		runOnUiThread(new Runnable() {
						                public void run() {
						                	Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
						                }
									});
					        	}
			                }
	
						    if (resEntity != null) {
						    	// Consuming the body releases the response content before the
						    	// connection manager is shut down.
						    	resEntity.consumeContent();
						    }

						} catch (UnsupportedEncodingException e) {
							// Every failure type gives the same toast on the UI thread, and the
							// flag stays false.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
				                public void run() {
				                	Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
				                }
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
				                public void run() {
				                	Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
				                }
							});
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
				                public void run() {
				                	Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
				                }
							});
						} finally {
							// Shutting down in finally frees the connection on success and on any
							// caught or uncaught failure.
							if (httpclient != null)
								httpclient.getConnectionManager().shutdown();
						}
				
					}
				};
				thread.start();
			}
		}
		
	}

	/**
	 * Builds one untitled section with one FormObjectPersonal per answer, in list order. Example:
	 * three answers give form ids form0, form1 and form2. The answer with EMAIL_ID becomes an
	 * email field and all others become simple text fields.
	 */
	private ArrayList<FormSectionObject> getFormList(){
		FormSectionObject fso = new FormSectionObject();
    	fso.setTitle("");
    	for(int i = 0; i < quizAnswersList.size();i++){
    		QuizAnswer qa = quizAnswersList.get(i);
    		FormObject fo = new FormObjectPersonal();
    		fo.setTitle(qa.getTitle());
    		fo.setAnswer(qa.getAnswer());
    		if(qa.getId().equals(QuizAnswer.EMAIL_ID)){
        		fo.setType("UITextFieldEmail");
    		}else{
            	fo.setType("UITextFieldSimple");
    		}
    		fo.setFormId("form"+i);
    		fo.setQuestionId(qa.getId());
    		fo.setRequired(qa.isRequired());
    		fso.addFormObject(fo);
    	}
    	ArrayList<FormSectionObject> arr = new ArrayList<FormSectionObject>();
    	arr.add(fso);
    	return arr;
	}
	
	/**
	 * Stops at the first required field that fails, shows a toast naming its title, and returns
	 * false. Fields that are not required are never checked. The casts hold because getFormList
	 * builds only FormObjectPersonal.
	 */
	private boolean isFormValid(){
		ArrayList<FormSectionObject> formSections = getFormList();
		for(FormSectionObject fso: formSections){
			for(FormObject fo: fso.getForms()){
				if(fo.getType().equals("UITextFieldEmail")){
					FormObjectPersonal fop = (FormObjectPersonal)fo;
					if(fop.isRequired() && !checkEmailValid(fop.getAnswer())){
						Toast.makeText(getApplicationContext(), "Vänligen fyll i giltlig " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				
				if(fo.getType().equals("UITextFieldSimple")){
					FormObjectPersonal fop = (FormObjectPersonal)fo;
					// Only an exactly empty answer fails, so an answer of spaces passes.
					if(fop.isRequired() && fop.getAnswer().equals("")){
						Toast.makeText(getApplicationContext(), "Vänligen fyll i " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				
			}
		}
		return true;
	}
	
	private boolean checkEmailValid(String email){
		String EMAIL_PATTERN ="^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();	
	}
	
}
