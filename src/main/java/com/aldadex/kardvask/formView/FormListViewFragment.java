/*
 * Fragment form of the survey screen, bound to one PdfObject passed in the "pdf" argument.
 * onCreateView binds a FormTableAdapter over Global's "form_event.plist" form and labels the send
 * button from a preference keyed by the pdf id. Sending mirrors the activity: a sent state can be
 * reset through a dialog, otherwise answers are validated, tagged with the pdf id, written to a
 * per-pdf plist and posted on a background thread. Only a 200 response changes anything visible;
 * failures are only printed.
 */
package com.aldadex.kardvask.formView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectPersonal;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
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

public class FormListViewFragment extends Fragment {

	/**
	 * Base of the per-pdf sent-state key; the pdf id is appended with no separator, e.g. id 7
	 * gives "form_uploaded7".
	 */
	private final String FORM_UPLOADED_ID = "form_uploaded";
	
	private Global appState;
	private FormTableAdapter tableAdapter;
	private Button uploadButton;
	private boolean shouldShowSplash;
	/**
	 * The pdf this form answers; its id keys the sent state, the local file, the upload name and
	 * each answer's form id.
	 */
	private PdfObject pdf;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.form_list_view_fragment, container, false);

		appState = ((Global) this.getActivity().getApplicationContext());
		
		// Requires arguments containing a "pdf" entry; getArguments is used without a null check.
		pdf = (PdfObject) this.getArguments().get("pdf");

		TextView t = (TextView) view.findViewById(R.id.titleTextView);
		t.setText(R.string.survey);

		SharedPreferences preferences = this.getActivity().getPreferences(Activity.MODE_PRIVATE);
		boolean formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + pdf.getId(), false);

		uploadButton = (Button) view.findViewById(R.id.form_send_button);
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

		Global appState = (Global) this.getActivity().getApplicationContext();

		ListView listView = (ListView) view.findViewById(R.id.list);
		
		// Unlike the activity, the adapter gets the pdf and a null form name.
		tableAdapter =  new FormTableAdapter(this.getActivity().getBaseContext(), 
				R.id.text, 
				R.id.text,
				appState.getFormList("form_event.plist"), 
				pdf,
				null);
		
		listView.setAdapter(tableAdapter);

		shouldShowSplash = true;

		return view;
	}

	public void sendFormOnClick(View v) {
		final SharedPreferences preferences = this.getActivity().getPreferences(Activity.MODE_PRIVATE);

		// The sent state lives in the host activity's private preferences, so it survives while
		// that activity's preferences do.
		boolean formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + pdf.getId() , false);

		if (formUploaded) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

			alert.setTitle(getString(R.string.survey_sent_in));
			alert.setMessage(getString(R.string.choose_send_new));

			alert.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clears the flag so the recursive call goes on to validation and upload.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(FORM_UPLOADED_ID + pdf.getId(), false);
					editor.commit();
					uploadButton.setText(getString(R.string.send_in));
					sendFormOnClick(new View(getActivity().getBaseContext()));
				}
			});

			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.show();
		}
		else {
			// Invalid input stops here after isFormValid has shown its toast.
			if (isFormValid()) {
				// kept for the upload thread, which may end after this fragment has left its activity
				final Activity activity = this.getActivity();

				Thread thread = new Thread() {

					@SuppressWarnings("deprecation")
					@Override
					public void run() {

						HttpClient httpclient = null;
						try {

							ArrayList<FormSectionObject> formList = tableAdapter.getFormAnswers();
							
							// Tag every answer with the id of the pdf this form belongs to
							Iterator<FormSectionObject> iterator = formList.iterator();
							while (iterator.hasNext()) {
								// Every answer in every section gets the pdf id as a string, e.g.
								// "7", before the plist is written.
								for (FormObject fo : iterator.next().getForms()) {
									fo.setFormId(new StringBuilder(String.valueOf(pdf.getId())).toString());
								}
							}
							
							// One file per pdf, e.g. "form_upload7.plist", overwritten on each
							// send for that pdf.
							File file = new File(appState.getStoragePath(), "form_upload" + pdf.getId() + ".plist");

							// Create a plist report
							FormPlistCreater fpc = new FormPlistCreater(file, formList);
							fpc.createAndWritePlistToDisk();

							httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

							// This url depends on the project name
							HttpPost httppost = new HttpPost(Constant.baseUrlServers() + appState.getProjectName() + "/upload_form.php");

							MultipartEntity mpEntity = new MultipartEntity();
							FileBody cbFile = new FileBody(file);
							// Adds the pdf id to the upload name, e.g. click counter id 42 and pdf
							// 7 give "android_formReply_42_7.plist".
							StringBody filenamePart = new StringBody("android_formReply_" + appState.getClickCounter().getId() + "_" + pdf.getId() + ".plist");
							mpEntity.addPart("report", cbFile);
							mpEntity.addPart("filename", filenamePart);

							httppost.setEntity(mpEntity);
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity resEntity = response.getEntity();								

							// Only HTTP 200 persists the flag and updates the button; other
							// statuses give no feedback.
							if (response.getStatusLine() != null){
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean(FORM_UPLOADED_ID + pdf.getId(), true);
									editor.commit();
									activity.runOnUiThread(new Runnable() {				
										public void run() {
											uploadButton.setText(activity.getString(R.string.sent_in));
											Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.thanks_for_your_answer), Toast.LENGTH_LONG).show();
										}
									});
								}
							}

							if(resEntity != null) {
								resEntity.consumeContent();
							}

						} 
						catch(UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
						catch(ClientProtocolException e) {
							e.printStackTrace();
						}
						catch(IOException e) {
							e.printStackTrace();
						}
						finally {
							if (httpclient != null) {
								httpclient.getConnectionManager().shutdown();
							}
						}
					}
				};

				thread.start();

			}
		}
	}
	
	/**
	 * Like the activity's check, but any other field type that is required with an empty answer
	 * also fails. The first failing field shows a toast and stops the scan.
	 */
	private boolean isFormValid() {
		ArrayList<FormSectionObject> formSections = tableAdapter.getFormAnswers();
		for (FormSectionObject fso : formSections) {
			for (FormObject fo : fso.getForms()) {
				if (fo.getType().equals("UITextFieldEmail")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;

					if (fop.isRequired() && !checkEmailValid(fop.getAnswer())) {
						Toast.makeText(getActivity().getApplicationContext(), "V\u00e4nligen fyll i giltlig " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				else if (fo.getType().equals("UITextFieldSimple")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;

					if (fop.isRequired() && fop.getAnswer().equals("")) {
						Toast.makeText(getActivity().getApplicationContext(), "V\u00e4nligen fyll i " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return false;
					}
				}
				else if (fo.isRequired() && fo.getAnswer().equals("")) {
					Toast.makeText(getActivity().getApplicationContext(), "V\u00e4nligen fyll i: " + fo.getTitle(), Toast.LENGTH_LONG).show();
					return false;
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
