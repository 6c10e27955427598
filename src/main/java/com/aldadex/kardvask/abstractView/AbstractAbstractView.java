/*
 * Shows the detail screen for one session or abstract, passed in the launching intent's extras
 * under "pdf", filling each info row from it and hiding rows whose value is empty. The body is
 * either a form fragment or a web view of the abstract page, preferring a local file over the
 * server URL. A tab bar lets the user open notes or toggle the item as a favourite, and onResume
 * recolours both buttons from the shared Global state. A nested AsyncTask downloads the
 * presentation PDF into the storage path, and updatePresentationButtons re-derives the download
 * and view buttons from whether that file exists.
 */
package com.aldadex.kardvask.abstractView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.FormListViewFragment;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.noteView.NoteView;
import com.aldadex.kardvask.objects.Note;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.presentationAndNote.PresentationAndNote;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.DownloadThread;
import com.aldadex.kardvask.threads.UploadUnconferenceThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class AbstractAbstractView extends FragmentActivity implements OnTouchListener{
	
	private WebView webView;
	private LinearLayout formLayout;
	private PdfObject pdf;
	private Global appState;
	private Button downloadPdfButton, viewPdfButton;
	private ProgressBar progressBar;
	/**
	 * Holds the most recent download task so that a second tap on the download button can find and
	 * cancel it while it is still running.
	 */
	private DownloadFile download;
	private ScrollView scrollView;
	
	// Tab bar buttons
	private ImageView favoriteButton, notesButton;
	private TextView favoriteButtonText, notesButtonText;
	
	/**
	 * Starts false, so the first onResume after onCreate never shows the splash; onResume sets it
	 * to true and viewPDF clears it so returning from the PDF viewer does not count as a long
	 * absence.
	 */
	private boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.abstracts_abstract);
		
		// The activity requires a "pdf" extra; every later step reads from this object.
		pdf = (PdfObject) this.getIntent().getExtras().get("pdf");
		
		downloadPdfButton = (Button) findViewById(R.id.abstract_download_presentation_button);
		viewPdfButton = (Button) findViewById(R.id.abstract_view_presentation_button);
		progressBar = ((ProgressBar) findViewById(R.id.abstract_progress_bar));
		progressBar.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		((TextView) findViewById(R.id.titleTextView)).setText(this.getResources()
				.getString(R.string.session));
		
		((TextView) findViewById(R.id.abstract_title)).setText(pdf.getTitle());
		
		// Authors
		if (pdf.getAuthorsAndCoAuthors().length() == 0) {
			findViewById(R.id.abstract_layout_author).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.abstract_author)).setText(pdf.getAuthorsAndCoAuthors());
		}

		// SessionInfo and eInfo
		TextView info = ((TextView) findViewById(R.id.abstract_info));
		// Plain concatenation below turns the Spanned from Html.fromHtml into its string form, so
		// the row shows the eInfo text without HTML styling.
		String text = "";
		if (pdf.getSessionInfo().equals("") && pdf.geteInfo().equals("")) { //Hide non existing information
			findViewById(R.id.abstract_layout_info).setVisibility(View.GONE);			
		} else {
			text = pdf.getSessionInfo();
		}
		// The blank line is added only when both parts are present, e.g. session info "Hall A" and
		// eInfo "\n<b>Chair</b>" give "Hall A\n\nChair", with the first newline removed and the
		// tags dropped.
		if (!(text.length() == 0) && !(pdf.geteInfo().length() == 0)) {
			text += "\n\n";
		}
		text += Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));
		
		info.setText(text);
		
		//Institution
		if (pdf.getInstitution().equals("")) {
			findViewById(R.id.abstract_layout_institution).setVisibility(View.GONE);			
		} else {
			((TextView) findViewById(R.id.abstract_institution)).setText(pdf.getInstitution());
		}

		// Moderator
		if (pdf.getModerator().equals("")) {
			findViewById(R.id.abstract_layout_moderator).setVisibility(View.GONE);			
		} else {
			TextView moderatorLabel = ((TextView) findViewById(R.id.abstract_layout_moderator_label));
			// The label is singular only for exactly one moderator; two or more use the plural
			// string.
			if (pdf.getModeratorsArray().size() == 1) {
				moderatorLabel.setText(getString(R.string.moderator));
			} else {
				moderatorLabel.setText(getString(R.string.moderators));
			}

			((TextView) findViewById(R.id.abstract_moderator)).setText(pdf.getModeratorFirstLastCity());
		}
		
		// Categories
		if(pdf.getCategories().size() == 0)
		{
			findViewById(R.id.abstract_layout_category).setVisibility(View.GONE);
		}
		else
		{
			((TextView) findViewById(R.id.abstract_category)).setText(pdf.getCategoriesLongText());
		}
		
		// Time
		if (pdf.getTime().length() == 0) {
			findViewById(R.id.abstract_layout_time).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.abstract_time)).setText(pdf.getDayAndTime(this.getBaseContext()));
		}
		
		// Room
		if (pdf.getRoomId().length() == 0) {
			findViewById(R.id.abstract_layout_room).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.abstract_room)).setText(pdf.getRoom());
		}
		
		findViewById(R.id.abstract_layout_abstract_icon).setVisibility(View.GONE);
		
		appState = (Global) this.getApplicationContext();
		
		webView = (WebView) findViewById(R.id.webview);
		formLayout = (LinearLayout) findViewById(R.id.formcontent);
		
		// Runs after appState is set, because getPresentation builds the file path from appState's
		// storage path.
		updatePresentationButtons();
		
		if (appState.getCL().isUseFormInsteadOfAbstract()) {
			webView.setVisibility(View.GONE);
			Fragment frag = new FormListViewFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pdf", pdf);
			frag.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.formcontent, frag);
			ft.commit();
			// Forces the add to run now rather than later on the main thread, so the fragment's
			// views exist before the survey button is shown.
			this.getSupportFragmentManager().executePendingTransactions();
			findViewById(R.id.survey_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.survey_button).setVisibility(View.INVISIBLE);
			formLayout.setVisibility(View.GONE);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);

			String abstractName = pdf.getAbstractUrl();
			// A value without a slash is treated as having no abstract page, and the web view is
			// hidden.
			if (abstractName.contains("/")) {
				String dir = appState.getStoragePath();

				(new DownloadThread(abstractName, this.getApplicationContext())).start();
				// Keeps only the last path segment, e.g. "/abstracts/a12.html" becomes "a12.html",
				// which is the file name looked up in the storage directory.
				abstractName = abstractName.substring(abstractName.lastIndexOf("/") + 1);

				// Use the local copy if it exists, otherwise load from the server
				File f = new File(dir, abstractName);
				if (f.exists()) {
					webView.loadUrl("file://" + f.getAbsolutePath());
				} else {
					// The remote URL joins the server base, the project name and the full abstract
					// path, not just the file name.
					webView.loadUrl(Constant.baseUrlServers() + appState.getProjectName() + pdf.getAbstractUrl());
				}
			} else {
				webView.setVisibility(View.GONE);
			}
		}
		
		// Tab bar buttons
		notesButton = (ImageView)findViewById(R.id.notesButton);
		notesButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.notes_icon));
		
		notesButtonText = (TextView)findViewById(R.id.notesButton_text);
		
		notesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				notesButtonOnClick(v);				
			}
		});
		
		favoriteButton = (ImageView)findViewById(R.id.addToEventButton);
		favoriteButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.star_extra));
		
		favoriteButtonText = (TextView)findViewById(R.id.addToEventButton_text);
		favoriteButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				favoritesButtonOnClick(v);
				
			}
		});
		
		// Returns the scroll view to the top after the rows and body have been filled.
		scrollView.smoothScrollTo(0, 0);
	}

	public void onPause(){
		super.onPause();
		// Records when the screen was left; onResume compares the current time with this to decide
		// whether to show the splash.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		final Global appState = (Global) this.getApplicationContext();
		// The splash or background refresh runs only if the app was away longer than the splash
		// time and the pause was not caused by opening the PDF viewer.
		if (((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) && shouldShowSplash) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
				t.start();
			}
		}
		shouldShowSplash = true;
		
		int color;
		Drawable draw;
		// A note saved for this item with type "abstract" decides the notes button's selected
		// state and tint; its label is the same in both branches.
		Note note = appState.getNoteFromNoteListWithPdf(pdf, "abstract");
		if( note != null )
		{
			notesButton.setSelected(true);
			color = getResources().getColor(R.color.tabImageStarSelected);
			draw = notesButton.getDrawable();
			draw.setColorFilter(color, Mode.SRC_ATOP);
			
	    	notesButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
	    	notesButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

			notesButtonText.setText(R.string.make_note);
		}
		else
		{
			notesButton.setSelected(false);
			color = getResources().getColor(R.color.tabImageStarUnselected);
			draw = notesButton.getDrawable();
			draw.setColorFilter(color, Mode.SRC_ATOP);
	    	notesButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

			notesButtonText.setText(R.string.make_note);
			notesButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
		}
		
    	// The favourite button gets the same drawable in both branches, tinted selected or
    	// unselected; its text switches between removing and adding.
    	if(appState.pdfIsInFavorites(pdf)){
    		favoriteButton.setSelected(true);
    		favoriteButton.setImageDrawable(appState.getStarExtra());
			draw = favoriteButton.getDrawable();
			color = getResources().getColor(R.color.tabImageStarSelected);
			draw.setColorFilter(color, Mode.SRC_ATOP);
	    	favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

			favoriteButtonText.setText(R.string.remove_from_my_Event);
	    	favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
    	}
    	else{
    		favoriteButton.setSelected(false);
    		favoriteButton.setImageDrawable(appState.getStarExtra());
			draw = favoriteButton.getDrawable();
			color = getResources().getColor(R.color.tabImageStarUnselected);
			draw.setColorFilter(color, Mode.SRC_ATOP);
	    	favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

			favoriteButtonText.setText(R.string.add_to_my_event);
	    	favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
    	}
	}
	
	/**
	 * 
	 * Events for the tab bar buttons.
	 */
	
	private void notesButtonOnClick(View v) {

		Uri uri;
		// Computed before the screen-size check; the file counts only if it is an actual file on
		// disk.
		File presFile = getPresentation();

		// On large screens a downloaded presentation is opened together with the note.
		if(!(presFile == null) && presFile.isFile() && appState.isLargeScreen)
		{
			// The intent data is the file's absolute path, passed along with the same extras the
			// plain note view gets.
			uri = Uri.parse(presFile.getAbsolutePath());
	     	Intent intent = new Intent( this, PresentationAndNote.class );
	     	intent.setAction(Intent.ACTION_VIEW);
	     	intent.setData(uri);
			intent.putExtra( "pdf", pdf );
			intent.putExtra( "type", "abstract" );
			intent.putExtra( "from", false );
			startActivity( intent );
		}
		else
		{
			Intent intent = new Intent( this, NoteView.class );
			intent.putExtra( "pdf", pdf );
			intent.putExtra( "type", "abstract" );
			intent.putExtra( "from", false );
			startActivity( intent );
		}
		}
	
	private void updatePresentationButtons() {
		// With no PDF URL the download button is hidden, but the file check below still runs and
		// sets the view button.
		if (pdf.getPdfUrl().length() == 0) {
			downloadPdfButton.setVisibility(View.GONE);
		}else{
			downloadPdfButton.setVisibility(View.VISIBLE);
		}
		
		File file = getPresentation();
		// A downloaded file shows the view button and turns the download button into a delete
		// button; downloadPDF uses the same existence test to choose between deleting and
		// downloading.
		if (file.exists() && file.isFile()) {
			viewPdfButton.setVisibility(View.VISIBLE);
			downloadPdfButton.setText(getString(R.string.abstract_delete_pdf));
		} else {
			downloadPdfButton.setText(getString(R.string.abstract_pdf));
			viewPdfButton.setVisibility(View.GONE);
		}
	}

	private File getPresentation() {
     	// The file name is the last segment of the PDF URL, the same name downloadPDF passes to
     	// the download task, so both refer to one file.
     	return new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/")+1));
	}
	
	private void favoritesButtonOnClick(View v)
	{
		this.appState.checkIfFirstTimeFavourising(this);
		
		UploadUnconferenceThread uut;
    	int color;
    	Drawable draw;
    	
    	HashMap<String, Integer> attenders = appState.getUnconferenceMap();
    	// The button's selected state, set by onResume from the favourites list, decides whether
    	// this click removes or adds the item.
    	if(favoriteButton.isSelected())
    	{
    		// Deselect button
    		favoriteButton.setSelected(false);
    		favoriteButton.setImageDrawable(appState.getStarExtra());
    		draw = favoriteButton.getDrawable();
    		color = getResources().getColor(R.color.tabImageStarUnselected);
    		draw.setColorFilter(color, Mode.SRC_ATOP);
    		
    		// Reset button text
	    	favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

	    	favoriteButtonText.setText(R.string.add_to_my_event);
	    	favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
    		
	    	// Delete favorite with upload thread.
			uut = new UploadUnconferenceThread(String.valueOf(pdf.getId()), appState, false);
			uut.start();
			// The local attendee count is lowered only if an entry exists; it is adjusted straight
			// away, alongside the upload thread.
			if (attenders.containsKey("" + pdf.getId())) {
				attenders.put("" + pdf.getId(), attenders.get("" +pdf.getId()) - 1);
			}
    	}
    	else
    	{
    		// Select button
    		favoriteButton.setSelected(true);
    		favoriteButton.setImageDrawable(appState.getStarExtra());
    		draw = favoriteButton.getDrawable();
    		color = getResources().getColor(R.color.tabImageStarSelected);
    		draw.setColorFilter(color, Mode.SRC_ATOP);
			
    		// Set button text
	    	favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);

			favoriteButtonText.setText(R.string.remove_from_my_Event);
	    	favoriteButtonText.setTextColor(getResources().getColor(R.color.tabTextNormal));
	    	
	    	// Add favorite with upload thread.
			uut = new UploadUnconferenceThread(String.valueOf(pdf.getId()), appState, true);
			uut.start();
			// An existing count goes up by one; an item with no entry starts at 1.
			if (attenders.containsKey("" + pdf.getId())) {
				attenders.put("" + pdf.getId(), attenders.get("" +pdf.getId()) + 1);
			} else {
				attenders.put("" + pdf.getId(),1);
			}
    	}
    	
    	Global appState = (Global) this.getApplicationContext();
		// Called once for every click, after the button and counts have been changed in either
		// direction.
		appState.addOrDeletePdfToFavorites(pdf);
	}

	
	public void scrollToSurveyOnClick(View v) {
		// Posting the scroll defers it until the scroll view's current layout pass has run, so
		// scrolling to the bottom reaches the survey form.
		scrollView.post(new Runnable() {
	        @Override
	        public void run() {
	            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	        }
	    });
	}
	
	/**
	 * Open the presentation PDF in another view.
	 * 
	 * @param v view
	 */
	public void viewPDF(View v) {
		// Cleared before leaving so the onResume that follows the PDF viewer skips the splash
		// check.
		shouldShowSplash = false;
		File pdfFile = getPresentation();
		appState.openPDF(pdfFile, this);
	}
	
	/**
	 * Start downloading the presentation, or cancel a running download,
	 * or delete an already downloaded presentation.
	 * 
	 * @param v view.
	 */
	public void downloadPDF(View v) {
		File pdfFile = getPresentation();
		
		// Three cases: a running download is cancelled and its partial file removed; an existing
		// file is deleted; otherwise a new download starts.
		if (download != null && download.getStatus() == AsyncTask.Status.RUNNING) {
			download.cancel(true);
			pdfFile.delete();
			return;
		} else if (pdfFile.exists()) {
			pdfFile.delete();
			downloadPdfButton.setText(getString(R.string.abstract_pdf));
			Toast.makeText(this, R.string.abstract_pdf_deleted, Toast.LENGTH_SHORT).show();
			updatePresentationButtons();
			return;
		} else {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// The download URL joins the server base, the project_name string resource and the PDF
			// path.
			String path = Constant.baseUrlServers()+this.getString(R.string.project_name)+pdf.getPdfUrl();
			downloadPdfButton.setText(getString(R.string.cancel));
			download = new DownloadFile();
			// The second argument is the file name the task writes to and returns on success.
			download.execute(path,path.substring(path.lastIndexOf("/")+1));			
		}		
	}

    // The definition of our task class
    private class DownloadFile extends AsyncTask<String, Integer, String> {  
        /**
         * Content length reported by the server; each progress value is derived from it.
         */
        private long expectedSize;

		public DownloadFile() {}
    	
        @Override  
        protected String doInBackground(String... sUrl){
            try {
                HttpClient client = new DefaultHttpClient();  
                HttpGet request = new HttpGet( sUrl[0] );
                request.setHeader(HTTP.USER_AGENT, "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

                try {
					HttpResponse response = client.execute( request  );
					StatusLine status = response.getStatusLine();
					if(status.getStatusCode()==HttpStatus.SC_OK){

						InputStream in = response.getEntity().getContent();

						// The entity's reported length, used below as the divisor for the
						// percentage.
						expectedSize = response.getEntity().getContentLength();
						OutputStream output = appState.getFileOutputStream(sUrl[1]);

				        byte data[] = new byte[1024];
				    
				        int count;
				        long downloadSize = 0;
				        // Checking isCancelled on each 1024-byte chunk lets the cancel in
				        // downloadPDF stop the loop between reads.
				        while ((count = in.read(data)) != -1 && !isCancelled()) {
				            downloadSize += count;
				            // The product is taken in long arithmetic before the cast, e.g. 524288
				            // of 2097152 bytes gives 25, and large files do not overflow.
				            publishProgress((int) (downloadSize*100/expectedSize));
				            output.write(data, 0, count);
						}
						output.close();
						in.close();
						// Returning the file name marks success; every failure path below returns
						// null after publishing the sentinel.
						return sUrl[1];
					}
					// Reached when the status is anything but 200; the sentinel makes
					// onProgressUpdate show the failure toast.
					publishProgress(-1337);
				} catch (IOException e) {
					publishProgress(-1337);
				} catch (ArrayIndexOutOfBoundsException f) {
					publishProgress(-1337);
				}
            } catch (Exception e) {
            	publishProgress(-1337);
            }
            return null;
        }
        
        @Override
        protected void onPreExecute() {
        	progressBar.setProgress(0);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPreExecute();
            // Hides the bar whether the download worked or not, before the buttons are re-derived
            // from the file on disk.
            progressBar.setVisibility(ProgressBar.GONE);
            // A failed download returns null and has shown its own toast; what it wrote is removed.
            if (result == null)
            	getPresentation().delete();
            // Called after any cleanup, so after a failure the buttons fall back to the download
            // state.
            updatePresentationButtons();
            if (result != null)
       			Toast.makeText(getApplicationContext(), R.string.abstract_pdf_downloaded, Toast.LENGTH_SHORT).show();
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress){
            super.onProgressUpdate(progress);
            // -1337 marks a failed download
            if (progress[0] == -1337) {
            	Toast.makeText(getApplicationContext(), "Kunde inte ladda ner pdf, har du tillgång till internet?", Toast.LENGTH_SHORT).show();
            	progressBar.setVisibility(ProgressBar.GONE);
            } else {
            	progressBar.setProgress(progress[0]);            	
            }
        }
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    // Each move event nudges the scroll view by one pixel; returning false leaves the event
	    // unconsumed so other handlers still get it.
	    if(event.getAction() == MotionEvent.ACTION_MOVE) {
	    	scrollView.scrollBy(0, 1);
	    }
		return false;
	}
}
