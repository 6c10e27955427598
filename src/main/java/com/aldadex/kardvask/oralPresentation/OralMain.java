/*
 * Shows one entry, the PdfObject passed as extra "pdf", as a list header. Below it are the other
 * non-BLOCK entries with the same scheme detail and room whose time range lies inside the header
 * entry's range, sorted by TimeComparator. onCreate fills the header, hiding each section whose
 * field is empty, then filters appState's abstract list and creates the adapter through sortList.
 * The public handlers find their row in pdfList by the view's tag, or in cellOnClick by its id.
 * onPause and onResume measure the time spent away to decide whether to relaunch the splash screen
 * or a background refresh.
 */
package com.aldadex.kardvask.oralPresentation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.Comparators.TimeComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.TableView.TableAdapterAuthorInner;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.noteView.NoteView;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OralMain extends Activity {

	private Global appState;
	private ListView listView;
	private ArrayList<PdfObject> pdfList;
	private TableAdapterAuthorInner adapter;
	private Button notesButton;
	private Button favoriteButton;
	/**
	 * The entry this screen is about, set in onCreate; the filter, notes and email actions all
	 * read it.
	 */
	private PdfObject pdf;

	/**
	 * Starts false, so the first onResume after onCreate skips the splash; emailOnClick also sets
	 * it false so that returning from the chooser skips it too.
	 */
	private boolean shouldShowSplash;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.author_author_list);

		appState = ((Global)this.getApplicationContext());
		// The launching intent must carry a PdfObject under "pdf", since everything below reads
		// it.
		pdf = (PdfObject) getIntent().getExtras().get("pdf");

		LayoutInflater li = getLayoutInflater();
		// listView is still null at this point, so the header is inflated without a parent and
		// stays detached until addHeaderView.
		ViewGroup header = (ViewGroup)li.inflate(R.layout.author_author_header, listView, false);

		if (pdf.getAuthorsAndCoAuthors().length() == 0) {
			header.findViewById(R.id.abstract_layout_author).setVisibility(View.GONE);
		}
		else {
			TextView authorTV = (TextView) header.findViewById(R.id.abstract_author);	
			authorTV.setText(pdf.getAuthorsAndCoAuthors());
		}



		TextView infoTV = (TextView) header.findViewById(R.id.abstract_info);

		String infoStr = "";

		// The info section is hidden only when both session info and eInfo are empty; when both
		// exist they are joined by a blank line.
		if (pdf.getSessionInfo().equals("") && pdf.geteInfo().equals(""))
			header.findViewById(R.id.abstract_layout_info).setVisibility(View.GONE);
		else 
			infoStr = pdf.getSessionInfo();

		if(infoStr.length() != 0 && pdf.geteInfo().length() != 0)
			infoStr += "\n\n";

		// Drops the first newline of eInfo and renders it as HTML; appending the result to a
		// String keeps only its plain text, not its styling.
		infoStr += Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));

		infoTV.setText(infoStr);


		if (pdf.getInstitution().equals(""))
			header.findViewById(R.id.abstract_layout_institution).setVisibility(View.GONE);
		else {
			TextView insitutionTV = (TextView) header.findViewById(R.id.abstract_institution);
			insitutionTV.setText(pdf.getInstitution());
		}

		if (pdf.getModerator().equals(""))
			header.findViewById(R.id.abstract_layout_moderator).setVisibility(View.GONE);
		else {
			TextView moderatorTV = (TextView) header.findViewById(R.id.abstract_moderator);
			moderatorTV.setText(pdf.getModeratorFirstLastCity());
		}

		if (pdf.getCategories().size() == 0)
			header.findViewById(R.id.abstract_layout_category).setVisibility(View.GONE);
		else {
			TextView categoryTV = (TextView) header.findViewById(R.id.abstract_category);
			categoryTV.setText(pdf.getCategoriesLongText());
		}

		if (pdf.getTime().length() == 0)
			header.findViewById(R.id.abstract_layout_time).setVisibility(View.GONE);
		else {
			TextView timeTV = (TextView) header.findViewById(R.id.abstract_time);
			timeTV.setText(pdf.getDayAndTime(getBaseContext()));
		}

		if (pdf.getRoom().length() == 0)
			header.findViewById(R.id.abstract_layout_room).setVisibility(View.GONE);
		else {	
			TextView abstractRoomTV = (TextView)header.findViewById(R.id.abstract_room);
			abstractRoomTV.setText(pdf.getRoom());
		}

		header.findViewById(R.id.abstract_layout_abstract_icon).setVisibility(View.GONE);

		TextView titleTV =(TextView)findViewById(R.id.titleTextView);
		titleTV.setText(pdf.getTitle());

		// The header comes from the author layout, so its author field holds the title padded with
		// spaces, and its author institution and email rows are hidden.
		TextView authorTV = (TextView)header.findViewById(R.id.author_author);
		authorTV.setText(" " + pdf.getTitle() + " ");

		header.findViewById(R.id.author_layout_institution).setVisibility(View.GONE);
		header.findViewById(R.id.author_layout_email).setVisibility(View.GONE);


		listView = (ListView)findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);

		Button emailButton = (Button)findViewById(R.id.author_author_list_email_button);

		if(pdf.getEmail().length() > 0)
			emailButton.setVisibility(View.VISIBLE);
		else 
			emailButton.setVisibility(View.GONE);

		notesButton = (Button)findViewById(R.id.notesButton);
		notesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notesButtonOnClick(v);
			}
		});

		appState = ((Global)getApplicationContext());
		ArrayList<PdfObject> tempList = appState.getAbstractList();
		pdfList = new ArrayList<PdfObject>();
		// An entry is kept only if it is not a BLOCK and its day, room and time fit inside the
		// shown entry's; the shown entry passes this test against itself.
		for(PdfObject pdfIn : tempList) {
			if(!pdfIn.getType().equals("BLOCK"))
				if(isTimeRoomDayEqual(pdfIn))
					pdfList.add(pdfIn);
		}
		// The header is added before sortList calls setAdapter, because platforms before API 19
		// reject addHeaderView after an adapter is set.
		listView.addHeaderView(header,null,false);

		sortList(listView);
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
		Global appState = ((Global)getApplicationContext());
		// Example: with a splash time of 60000 and a pause 90000 ms ago, 90000 > 60000, so the
		// splash starts, or BackgroundThread if the splash is turned off.
		if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && this.shouldShowSplash) {
			if(appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("","");
				startActivity(intent); 
			}
			else {
				BackgroundThread thread = new BackgroundThread(this.getBaseContext(),appState);
				thread.start();
			}
		}

		this.shouldShowSplash = true;
		// adapter is non-null here because onCreate always calls sortList first.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns false if the scheme detail or room differs; otherwise true only if pdfIn's time
	 * range lies within pdf's.
	 */
	private boolean isTimeRoomDayEqual(PdfObject pdfIn) {
		boolean result = true;

		if( pdf.getSchemeDetail() != pdfIn.getSchemeDetail() ||
				!pdf.getRoom().equals(pdfIn.getRoom())) {
			result = false;
		}
		else {
			// Times must have the form "start-end" with numeric parts: without a "-" the index
			// access throws, and a non-numeric part throws NumberFormatException.
			String[] splitted1 = pdf.getTime().split("-");
			String[] splitted2 = pdfIn.getTime().split("-");
			double start1 = Double.parseDouble(splitted1[0]);
			double end1 = Double.parseDouble(splitted1[1]);
			double start2 = Double.parseDouble(splitted2[0]);
			double end2 = Double.parseDouble(splitted2[1]);

			// Example: with pdf at 9.00-10.30, an entry at 9.30-10.00 is kept, since 9.30 >= 9.00
			// and 10.00 <= 10.30; one at 8.45-9.15 is dropped.
			if(!(start2 >= start1 && end2 <= end1))
				result = false;
		}
		return result;
	}

	/**
	 * Sorts pdfList in place, creates the adapter on the first call, then passes it the list and
	 * refreshes it; the View argument is not used.
	 */
	protected void sortList(View v) {
		Collections.sort(pdfList, new TimeComparator());

		if(adapter == null) { 
			adapter = new TableAdapterAuthorInner(this,R.layout.custom_row_view,R.id.title,pdfList);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();	
	}


	private void notesButtonOnClick(View v) {
		Intent i= new Intent(this, NoteView.class);
		i.putExtra("pdf", pdf);
		i.putExtra("type", "author");
		i.putExtra("from", false);
		startActivity(i);
	}

	/**
	 * The star's default tag holds the row index; the tag under R.string.selected holds 0 for
	 * unselected and 1 for selected.
	 */
	public void favoritesOnClick(View star) {
		appState.checkIfFirstTimeFavourising(this);

		PdfObject pdf = pdfList.get((Integer)star.getTag());

		Global appState = ((Global)getApplicationContext());
		appState.addOrDeletePdfToFavorites(pdf);

		Object tag = star.getTag(R.string.selected);
		RelativeLayout relLay = (RelativeLayout)star.getParent();
		TextView t = (TextView)relLay.findViewById(R.id.abstract_cell_star_text);
		// This map holds attender counts keyed by the id as a string and is changed in place; the
		// upload thread is started with true when adding and false when removing.
		HashMap<String,Integer> attenders = appState.getUnconferenceMap();
		boolean increaseCount;

		if((Integer)tag == 0) {

			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			t.setTextColor(getResources().getColor(R.color.starCounterSelected));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(""+pdf.getId(),appState,true);
			uut.start();
			if(attenders.containsKey(""+pdf.getId()))
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId())+1);
			else
				attenders.put(""+pdf.getId(), 1);

		}
		else { 
			increaseCount = false;
			star.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(appState.getStar());
			t.setTextColor(getResources().getColor(R.color.starCounterNormal));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(""+pdf.getId(),appState,false);
			uut.start(); 
			// A decrement happens only for an existing key, so a removal never creates an entry.
			if(attenders.containsKey(""+pdf.getId()))
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId())-1);
		}

		// The shown counter changes only for entries that use counting, and unparsable text counts
		// as 0. Example: "3" becomes "4" when selected and "2" when deselected, while "0" stays
		// "0" when deselected.
		if(pdf.getUseCount()) {
			String starText = t.getText().toString();
			int starInt = 0;
			try {starInt = Integer.parseInt(starText);} catch (Exception e) { }

			if(increaseCount)
				starInt++;
			else 
				if(starInt > 0)
					starInt--;

			starText = "" + starInt;
			t.setText(starText);

			Animation a = AnimationUtils.loadAnimation(this, R.anim.scale);
			a.reset();
			t.clearAnimation();
			t.startAnimation(a);
		}
	}

	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer)v.getTag()); 
		Intent intent = new Intent(this, MapMain.class);
		// Resolves the room id to its map room object and then to the map object; the intent
		// carries both the map object and the room id.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		System.out.println("seeMapOnClick() - OralMain. MO: "+mo + ", roomId: "+pdf.getRoomId());
		startActivity(intent);
	}


	public void cellOnClick(View v) {		
		Intent intent = new Intent(this, AbstractAbstractView.class);
		// The row is chosen by the view's id, not by its tag.
		PdfObject cellPdf = pdfList.get(v.getId());
		intent.putExtra("pdf", cellPdf);
		startActivity(intent);
	}

	public void emailOnClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto",pdf.getEmail(), null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
		String text = appState.getCL().getDefaultEmailText()+"\n\n" + getString(R.string.sent_through);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {  
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			// Set only when the chooser actually started, so the next onResume skips the splash.
			this.shouldShowSplash = false;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
	}
}
