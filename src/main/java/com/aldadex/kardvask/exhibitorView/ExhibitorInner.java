/*
 * Shows one exhibitor's detail screen from an ExhibitorObject passed in the launching Intent,
 * hiding each section whose data is empty or whose caller flag asks for it. onCreate fills the
 * title, slogan, room, HTML description, favorite star, map button, one row per contact and the
 * logo. Each contact row carries its long string as a tag, and contactOnClick routes that string
 * to mail, the dialer or the browser. Every outward action clears shouldShowSplash, and onResume
 * reads it once and then sets it back to true. onPause stores the pause time in Global, and
 * onResume compares against it to decide whether to show the splash screen or start a
 * BackgroundThread.
 */
package com.aldadex.kardvask.exhibitorView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.contactAdapter.ExhibitorContactAdapter;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.IOException;
import java.io.InputStream;

public class ExhibitorInner extends Activity {

	/**
	 * Exhibitor read from the "exh" extra; every click handler and the click-counter keys depend
	 * on it.
	 */
	private ExhibitorObject exh;

	private Global appState;
	private Button seeMapButton;
	private Button starButton;
	private ListView listView;

	// adapter for contact-array
	protected ExhibitorContactAdapter adapter;
	private boolean shouldShowSplash;
	/**
	 * From the "fromAbout" extra; when true it hides the room label, the place text, the map
	 * button and the star.
	 */
	private boolean fromAbout;
	/**
	 * When true it hides both the slogan and the logo, whatever data they hold.
	 */
	private boolean fromAboutHideImageAndSlogan;

	/**
	 * Keeps its default false unless the "fromMap" extra is present.
	 */
	private boolean fromMap;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibitor_inner);

		appState = ((Global) getApplicationContext());

		// Starts true. Actions that leave the app (browser, mail, dialer, a link in the description)
		// set it false so that onResume skips the splash on the next return.
		shouldShowSplash = true;

		// extras are passed via Bundle
		Bundle receiveBundle = this.getIntent().getExtras();

		// The extras bundle must exist and hold "exh"; getBoolean yields false for the flags when
		// their keys are absent.
		exh = (ExhibitorObject) receiveBundle.get("exh");
		fromAbout = receiveBundle.getBoolean("fromAbout");
		fromAboutHideImageAndSlogan = receiveBundle
				.getBoolean("fromAboutHideImageAndSlogan");
		if (receiveBundle.containsKey("fromMap")) {
			fromMap = receiveBundle.getBoolean("fromMap");
		}

		// Set textfield title
		TextView t = (TextView) findViewById(R.id.titleText2);
		if (exh.getTitle().length() != 0) {
			t.setText(exh.getTitle());
			t.setVisibility(View.VISIBLE);
		} else {
			t.setVisibility(View.GONE);
		}

		// Set textfield slogan
		t = (TextView) findViewById(R.id.company_slogan);
		if (exh.getSlogan().length() != 0 && !fromAboutHideImageAndSlogan) {
			t.setText(exh.getSlogan());
			t.setVisibility(View.VISIBLE);
		} else {
			t.setVisibility(View.GONE);
		}

		// Set textfield place
		t = (TextView) findViewById(R.id.company_place);
		LinearLayout roomLayout = (LinearLayout) findViewById(R.id.info_layout_institution);

		// Visibility is decided by the room id, but the text shown is the room name.
		if (exh.getRoomId().length() != 0) {
			t.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.VISIBLE);
			t.setText(exh.getRoom());
		} else {
			roomLayout.setVisibility(View.GONE);
			t.setVisibility(View.GONE);
		}

		// Set textfield info
		TextView t1 = (TextView) findViewById(R.id.company_description);
		// Plain newlines would collapse as whitespace in HTML, so they become <br/>;
		// LinkMovementMethod then makes links in the text tappable.
		t1.setText(Html.fromHtml(exh.getE_info().replace("\n", "<br/>")));
		t1.setMovementMethod(LinkMovementMethod.getInstance());
		t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// a link in the text was clicked, don't show splash on return
				if (tv.getSelectionStart() != -1 || tv.getSelectionEnd() != -1) {
					shouldShowSplash = false;
				}

			}
		});

		// see if map-button should be visible
		seeMapButton = (Button) findViewById(R.id.see_map_button);

		// see if star is selected
		starButton = (Button) findViewById(R.id.star_button);
		// The R.string.selected tag mirrors the star state, 1 for favorite and 0 otherwise;
		// starButtonOnClick flips it together with the drawable.
		if (appState.exhibitorIsInFavorites(exh)) {
			starButton.setBackgroundDrawable(appState.getStarSelected());
			starButton.setTag(R.string.selected, 1);
		} else {
			starButton.setBackgroundDrawable(appState.getStar());
			starButton.setTag(R.string.selected, 0);
		}

		// if coming from about-view, don't show button
		if (fromAbout) {
			TextView t2 = (TextView) findViewById(R.id.TextView04);
			t2.setVisibility(View.GONE);
			t = (TextView) findViewById(R.id.company_place);
			t.setVisibility(View.GONE);
			seeMapButton.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
		}
		// if coming from map-view, don't show button
		else if (fromMap) {
			seeMapButton.setVisibility(View.GONE);
		}

		// This runs after the fromAbout and fromMap branches, so an exhibitor with no map room
		// never shows the map button, whatever the flags.
		if (appState.getMapRoomObjectFromExhibitor(exh) == null) {
			seeMapButton.setVisibility(View.GONE);
		}

		seeMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seeMapButtonOnClick(v);
			}
		});

		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starButtonOnClick(v);
			}
		});

		// we create rows for each contact
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout list = (LinearLayout) findViewById(R.id.linearContactLayout);

		// Each contact row shows the short string and stores the long string as the tag that
		// contactOnClick later reads.
		for (int i = 0; i < exh.getContact_array().size(); i++) {
			View vi = inflater.inflate(R.layout.contact_cell, null);
			TextView t2 = (TextView) vi.findViewById(R.id.text);

			t2.setText(exh.getContact_array().get(i).getShortStr());
			vi.setTag(exh.getContact_array().get(i).getLongStr());

			int color1 = this.getResources().getColor(R.color.disclosure);
			// A multiply of 0 zeroes the arrow's RGB and the add then sets it to the disclosure
			// color, so the arrow is tinted solid in that color while its alpha is kept.
			LightingColorFilter lc = new LightingColorFilter(
					Color.TRANSPARENT, color1);

			ImageView arrow = (ImageView) vi.findViewById(R.id.disclosure_arrow);
			arrow.setImageBitmap(appState.bitmapWithKeptRatio(
					R.drawable.disclosure_indicator, 30, 30));
			arrow.getDrawable().setColorFilter(lc);

			// Only the final row drops its delimiter; with 3 contacts, only index 2 hides it.
			if (i == exh.getContact_array().size() - 1) {
				// If this is last element, remove delimiter
				LinearLayout ll = (LinearLayout) vi
						.findViewById(R.id.delimiter);
				ll.setVisibility(View.GONE);
			}

			// Add onClick-method
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contactOnClick(v);
				}
			});

			// Add row to the layout
			list.addView(vi);
		}


		ImageView iv = (ImageView) findViewById(R.id.company_logo);
		String fileToShow = exh.getLogo();

		// Set imageicon
		if ( ! (fileToShow.length() == 0 || fromAboutHideImageAndSlogan))
		{
			// A logo starting with "/" is loaded as a bitmap through Global; any other value is
			// looked up as a resource name.
			if(fileToShow.startsWith("/")) {
				iv.setVisibility(View.VISIBLE);
				Bitmap bm = appState.getExhibitorInnerBitmapFromExhibitor(exh);
				iv.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bm,0.8f, 0.35f));
			}
			else {
				iv.setVisibility(View.VISIBLE);

				int color1 = this.getResources().getColor(R.color.defaultIcon);
				LightingColorFilter lc = new LightingColorFilter(Color.TRANSPARENT,color1);

				int ID = appState.getResourceIDFromFile( fileToShow );
				// A resource ID of 0 means no match, so the generic info icon is shown and tinted
				// instead.
				if ( ID == 0 )
				{
					ID = R.drawable.info_icon;
				}

				BitmapFactory.Options ops = new BitmapFactory.Options();
				// Lets the decoder use pixel memory that the system may reclaim.
				ops.inPurgeable = true;

				InputStream is = this.getResources().openRawResource(ID);
				Bitmap bm = BitmapFactory.decodeStream(is,null,ops);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				iv.setImageBitmap( appState.bitmapWithKeptRatioAndSizeOfScreen(bm,0.8f, 0.35f) );
				iv.getDrawable().setColorFilter(lc);
			}
		}
		else
		{
			iv.setVisibility(View.GONE);
		}
	}

	public void contactOnClick(View v) {
		String contact = (String) v.getTag();
		if (contact.contains("@")) {
			sendMail(contact);
		} else if (contact.contains("tel:")) {
			makeCall(contact);
		} else {
			openBrowser(contact);
		}
	}

	public void onPause()
	{
		super.onPause();

		// Records when this screen paused; onResume measures elapsed time against this value.
		appState.setLatestPause( System.currentTimeMillis() );
	}

	public void onResume()
	{
		super.onResume();

		Global appState = ((Global) getApplicationContext());
		// Example: with a splash time of 60000 ms and a 90-second pause, 90000 > 60000, so the
		// splash runs unless an outward action cleared the flag.
		if ((System.currentTimeMillis() - appState.getLatestPause() >  appState.getSplashTime()) && this.shouldShowSplash )
		{
			// The configuration chooses between showing the SplashScreen activity and only
			// starting the background thread.
			if(appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}

		// Resetting here means a cleared flag skips the splash for just the single return that
		// follows.
		shouldShowSplash = true;
	}

	public void seeMapButtonOnClick(View v) {
		Intent intent = new Intent(this, MapMain.class);
		// The exhibitor's map room is resolved to its map object, and both are passed to MapMain;
		// onCreate hides this button when no room exists.
		intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromExhibitor(exh)));
		intent.putExtra("exhibitor", exh);
		startActivity(intent);
	}

	public void starButtonOnClick(View v) {
		// Global toggles the stored favorite, while the view tag separately tracks which star
		// drawable is showing.
		appState.addOrDeleteExhibitorToExhibitorFavorites(exh);

		Object tag = v.getTag(R.string.selected);

		if ((Integer) tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
	}

	public void openBrowser(String url) {
		shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String page;

		if (url.startsWith("http://") || url.startsWith("https://")) {
			page = url;
		} else {
			page = "http://" + url;
		}

		intent.setData(Uri.parse(page));
		startActivity(intent);

		// Counted under "exh_web_" plus the title, with type 1.
		appState.getClickCounter().incExhibitorClicks("exh_web_" + exh.getTitle(), 1);
	}

	public void sendMail(String mail) {
		shouldShowSplash = false;
		// Uri.fromParts keeps the address as the opaque mailto part. If no mail app handles the
		// chooser, a toast is shown instead.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				mail, null));
		i.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
		i.putExtra(Intent.EXTRA_TEXT, "\n\n"
				+ "\nSkickat via AldaDex's kongressapplikation");

		try {
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
					"Det finns ingen email-klient installerad.",
					Toast.LENGTH_SHORT).show();
		}

		// Counted under "exh_mail_" plus the title, with type 2.
		appState.getClickCounter().incExhibitorClicks("exh_mail_" + exh.getTitle(), 2);
	}

	/**
	 * This View overload uses the exhibitor's homepage with the same scheme rule and records no
	 * click.
	 */
	public void openBrowser(View v) {
		shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String page;

		if(exh.getHomepage().startsWith("http://") || exh.getHomepage().startsWith("https://")){
			page = exh.getHomepage();
		} else {
			page = "http://"+exh.getHomepage();
		}

		intent.setData(Uri.parse(page));
		startActivity(intent);
	}

	public void sendMail(View v) {
		shouldShowSplash = false;
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				exh.getEmail(), null));
		i.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
		i.putExtra(Intent.EXTRA_SUBJECT, "Dear " + exh.getTitle());
		i.putExtra(Intent.EXTRA_TEXT, "\n\n" + "\nSent from Conference");

		try {
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
					"Det finns ingen email-klient installerad.",
					Toast.LENGTH_SHORT).show();
		}

		appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 2);
	}

	public void makeCall(String tel) {
		shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The string is parsed unchanged, so it must already carry the "tel:" scheme, which
		// contactOnClick checks for. ACTION_DIAL opens the dialer without placing the call.
		intent.setData(Uri.parse(tel));
		startActivity(intent);
	}
}
