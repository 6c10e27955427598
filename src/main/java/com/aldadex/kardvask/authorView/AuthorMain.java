/*
 * Shows one author's details in a list header and, below it, the abstracts whose name lists
 * contain that author, sorted by title. onCreate reads the author from the intent extras, fills or
 * hides each header row, filters the global abstract list by author id, and hands the result to
 * sortList, which creates the adapter. The cell click handlers use an index taken from the clicked
 * view to look up entries in pdfList, so that list must keep the order the adapter shows. onPause
 * and onResume share a timestamp in Global to decide when to re-run the splash screen or the
 * background refresh.
 */
package com.aldadex.kardvask.authorView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.TitleComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.TableView.TableAdapterAuthorInner;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.oralPresentation.OralMain;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

// The activity that displays author information when an author has been
// selected in the array-list-view.
public class AuthorMain extends Activity {

	private ListView listView;
	/**
	 * Author being shown, taken from the "no" extra; isAuthorEqual also matches against this
	 * field.
	 */
	private NameObject no;
	private Global appState;
	/**
	 * Created by the first sortList call; onResume calls it without a null check, so onCreate must
	 * have run first.
	 */
	private TableAdapterAuthorInner adapter;
	/**
	 * Abstracts of this author, sorted in place by sortList and shared with the adapter; the click
	 * handlers index it by cell position.
	 */
	private ArrayList<PdfObject> pdfList;

	private Button notesButton;
	private Button favoriteButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.author_author_list);

		appState = ((Global) getApplicationContext());

		// get intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Requires the launching intent to carry a NameObject under "no"; with no extras at all,
		// getExtras returns null and this line throws.
		no = (NameObject) extras.get("no");


		// Set the header layout.
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.author_author_header, listView, false);

		// Author (in cell).
		TextView tv = (TextView) header.findViewById(R.id.author_author);
		tv.setText(" " + no.getLastFirstName() + " ");

		// Photo.
		ImageView photo = (ImageView) header.findViewById(R.id.author_photo);
		// An empty photo string hides the image view; otherwise Global turns the string into a
		// bitmap.
		if (no.getPhoto().length() == 0) {
			photo.setVisibility(View.GONE);
		} else {
			photo.setImageBitmap(appState.getBitmapFromString(no.getPhoto()));
		}

		// Institution.
		if (no.getInstitution().length() == 0) {
			// Each optional field hides its whole row layout when empty, so no bare label is left
			// on screen.
			LinearLayout ll = (LinearLayout) header.findViewById(R.id.author_layout_institution);
			ll.setVisibility(View.GONE);
		} else {
			tv = (TextView) header.findViewById(R.id.author_institution);
			tv.setText(no.getInstitution());
		}

		// Email.
		if (no.getEmail().length() == 0) {
			LinearLayout ll = (LinearLayout) header.findViewById(R.id.author_layout_email);
			ll.setVisibility(View.GONE);
		} else {
			tv = (TextView)header.findViewById(R.id.author_email);
			tv.setText(no.getEmail());
		}

		// EInfo
		if (no.geteInfo().length() == 0) {
			LinearLayout ll = (LinearLayout) header.findViewById(R.id.author_layout_e_info);
			ll.setVisibility(View.GONE);
		} else {
			tv = (TextView)header.findViewById(R.id.author_e_info);
			// Line breaks are turned into <br/> before HTML parsing, because HTML rendering would
			// otherwise collapse them into spaces.
			tv.setText(Html.fromHtml(no.geteInfo().replace("\n", "<br/>")));
		}

		// Hide the extra info full width layout.
		LinearLayout extraInfoLayout = (LinearLayout) header.findViewById(R.id.extra_info_layout);
		extraInfoLayout.setVisibility(View.GONE);

		// Loads the favorites and disclosures.
		appState.loadFavoriteStarsAndDisclosure();

		// Get the ListView.
		listView = (ListView)findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);

		// Set the event listeners.
		notesButton = (Button)findViewById(R.id.notesButton);
		notesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				notesButtonOnClick(v);
			}
		});

		favoriteButton = (Button)findViewById(R.id.addToEventButton);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				favoritesButtonOnClick(v);
			}
		});

		// Sets the buttons favorite-state (AddToEvent/RemoveFromEvent).
		Global app = ((Global) getApplicationContext());
		// The button's selected flag starts out matching whether the author is already a favorite;
		// favoritesButtonOnClick later toggles from this flag.
		if (app.authorIsInAuthorList(no)) {
			favoriteButton.setSelected(true);
			favoriteButton.setCompoundDrawables(null, app.getStarSelected(), null, null);
			favoriteButton.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButton.setText(R.string.remove_from_my_Event);
		} else {
			favoriteButton.setSelected(false);
			favoriteButton.setCompoundDrawables(null, app.getStar(), null, null);
			favoriteButton.setShadowLayer(1, 1, 2, Color.WHITE);
			favoriteButton.setText(R.string.add_to_my_event);
		}

		// Set the abstract list.
		ArrayList<PdfObject> tempList = app.getAbstractList();
		this.pdfList = new ArrayList<PdfObject>();

		// Keeps only the abstracts that list this author, comparing ids through isAuthorEqual.
		for (PdfObject pdfIn : tempList) {

			if (isAuthorEqual(no, pdfIn)) {

				pdfList.add(pdfIn);
			}
		}

		// Add the header.
		listView.addHeaderView(header, null, false);

		// Hide the send email button.
		Button send = (Button) findViewById(R.id.author_author_list_email_button);
		send.setVisibility(View.GONE);

		// Sort.
		this.sortList(listView);
	}

	/**
	 * Returns true as soon as any name on the abstract has the same id as the activity's author in
	 * the field no; an abstract with no names yields false.
	 */
	private boolean isAuthorEqual(NameObject author, PdfObject pdf) {

		ArrayList<NameObject> nameObjects = pdf.getNameObjects();

		for (NameObject nameObject : nameObjects) {

			if (nameObject.getId() == no.getId()) {

				return true;
			}
		}
		return false;
	}

	public void onPause() {
		super.onPause();
		Global appState = ((Global) getApplicationContext());
		// Stores the pause time so that onResume can measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());  
	}	

	public void onResume() {
		super.onResume();
		Global appState = ((Global) getApplicationContext());

		// Example: with a splash time of 60000 ms, resuming 61000 ms after the last pause either
		// relaunches the splash screen or starts a BackgroundThread, depending on the config flag;
		// a shorter absence does neither.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {

			if (appState.getCL().isUseSplash()) {
				// Launch Splash Activity
				Intent mainIntent = new Intent(this,SplashScreen.class);
				mainIntent.putExtra( "","");
				startActivity( mainIntent);   
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
		// Redraws the cells so that favorite stars changed on other screens show their current
		// state.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sorting the list - by title.
	 * @param v
	 */
	protected void sortList(View v) {
		Comparator comp = new TitleComparator();

		Collections.sort(pdfList, comp);

		// The adapter is built only on the first call; later calls hand the existing adapter the
		// re-sorted list.
		if (adapter == null) {

			adapter = new TableAdapterAuthorInner(this, R.layout.custom_row_view, R.id.title, pdfList);
			listView.setAdapter(adapter);
		}

		adapter.setData(pdfList);		
		adapter.notifyDataSetChanged();
	}

	private void notesButtonOnClick(View v) {
	}

	public void favoritesOnClick(View v) {

		appState.checkIfFirstTimeFavourising(this);

		// The star's plain tag holds the cell's row index into pdfList, and its R.string.selected
		// tag holds 0 or 1, as set when the cell was drawn.
		int pos = (Integer) v.getTag();
		PdfObject pdf = pdfList.get(pos);

		Global appState = ((Global) getApplicationContext());
		appState.addOrDeletePdfToFavorites(pdf);

		Object sel = v.getTag(R.string.selected);
		RelativeLayout relLay = (RelativeLayout) v.getParent();
		TextView starText = (TextView) relLay.findViewById(R.id.abstract_cell_star_text);

		HashMap<String, Integer> attenders = appState.getUnconferenceMap();

		boolean increaseCount = false;	

		// Selecting marks the star, uploads the vote on a background thread and raises the local
		// attender count for this abstract id, starting it at 1 if there is no entry.
		if ((Integer) sel == 0) {

			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));

			UploadUnconferenceThread uut = new UploadUnconferenceThread( "" + pdf.getId(), appState, true);
			uut.start();

			if (attenders.containsKey("" + pdf.getId())) { 

				attenders.put("" + pdf.getId(), attenders.get("" + pdf.getId()) + 1);
				increaseCount = true;
			} else {

				attenders.put("" + pdf.getId(), 1);
				increaseCount = true;
			}
		} else {

			// Deselecting mirrors the steps above with the upload flag false; the local count is
			// lowered only if an entry already exists.
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));

			UploadUnconferenceThread uut = new UploadUnconferenceThread( "" + pdf.getId(), appState, false);
			uut.start();	

			if (attenders.containsKey("" + pdf.getId())) {

				attenders.put("" + pdf.getId(), attenders.get("" + pdf.getId()) - 1);
			}
		}

		// Only abstracts with counting enabled show a number; it is read back from the label, and
		// 0 is used if parsing fails.
		if (pdf.getUseCount()) {

			int num = 0;

			try {

				num = Integer.parseInt(starText.getText().toString());
			} catch (Exception e) {}

			if (increaseCount) {

				num++;
			} else {
				// The shown count never goes below zero: on deselect "0" stays "0", while on
				// select "4" becomes "5".
				if (num > 0) {

					num--;
				}			
			}

			starText.setText("" + num);

			// Animation.
			Animation an = AnimationUtils.loadAnimation(this, R.anim.scale);
			// Resetting the animation and clearing the old one first lets the scale effect restart
			// on quick repeated taps.
			an.reset();
			starText.clearAnimation();
			starText.startAnimation(an);
		}
	}

	public void seeMapOnClick(View v) {
		int pos = (Integer)v.getTag();
		PdfObject pdf = pdfList.get(pos);

		Intent intent = new Intent(this, MapMain.class);

		// Resolves the abstract's room id to a map room and then to a map object; MapMain gets
		// both the object and the raw room id.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());

		System.out.println("seeMapOnClick() - AuthorMain. MO: " + mo
				+ ", roomId: " + pdf.getRoomId());

		startActivity(intent);
	}

	private void favoritesButtonOnClick(View v) {

		Global app = ((Global) getApplicationContext());

		// Toggles the look from the button's own selected flag and then asks Global to add or
		// remove the author, so the flag and the favorites list flip together.
		if (favoriteButton.isSelected()) {
			favoriteButton.setSelected(false);
			favoriteButton.setCompoundDrawables(null, app.getStar(), null, null);
			favoriteButton.setShadowLayer(1, 1, 2, Color.WHITE);
			favoriteButton.setText(R.string.add_to_my_event);
		} else {
			favoriteButton.setSelected(true);
			favoriteButton.setCompoundDrawables(null, app.getStarSelected(), null, null);
			favoriteButton.setShadowLayer(0, 0, 0, Color.WHITE);
			favoriteButton.setText(R.string.remove_from_my_Event);
		}

		app.addOrDeleteNameObjectToAuthorFavorites(no);
	}

	/**
	 * Starts the correct view depending on the pdf.
	 * @param v
	 */
	public void cellOnClick(View v) {

		// The clicked cell's view id is used as its index into pdfList.
		PdfObject pdf = pdfList.get(v.getId());

		// Check if this is a free paper at an oral session.
		if (pdf.getTitle().toLowerCase().contains("fria f\u00f6redrag")) {

			// Titles containing the oral-session phrase, in any letter case, open OralMain; all
			// others open the abstract view. Both get the PdfObject under "pdf".
			Intent intent = new Intent(this, OralMain.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		} else {

			Intent intent = new Intent(this, AbstractAbstractView.class);
			intent.putExtra("pdf", pdf);
			startActivity(intent);
		}
	}

}
