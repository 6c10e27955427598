/*
 * Activity showing one map image in the zoomable view. The map comes from an intent extra, or a
 * default map when there is none. The activity fills an exhibitor strip for the selected room,
 * toggles favourites and pins, and searches rooms through MapSearchListView, which returns a room
 * id. On the first resume it selects a room named by an intent extra unless search already chose
 * one. After a long enough pause, resuming starts either the splash screen or a background thread.
 */
package com.aldadex.kardvask.mapView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorInner;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapMain extends Activity {
	private ImageViewTouch mImage;
	private ImageButton magnifierButton;
	private boolean fromSearchList = false;
	private boolean roomFromIntentShown = false;
	private Global appState;
	private LinearLayout exhLayout;
	private ImageView logo;
	private TextView title;
	private TextView room;
	/**
	 * Map being shown; it is also handed to the search list.
	 */
	private MapObject mo;
	private Button starButton;
	private ImageButton pinButton;
	private ImageView disclosure;
	private TextView titleTextView;
	
	public static final String MAP_OBJECT = "map_object";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_main2);

		appState = ((Global) getApplicationContext());
		mImage = (ImageViewTouch) findViewById(R.id.image);
		mImage.setShowPins(false);
		Bundle receiveBundle = this.getIntent().getExtras();
		// Without an extra, a default map is used: file "/map.png", empty id, title "Karta".
		if (receiveBundle != null &&  receiveBundle.get(MAP_OBJECT) != null) {
			mo = (MapObject) receiveBundle.get(MAP_OBJECT);
		} else {
			mo = new MapObject();
			mo.setFile("/map.png");
			mo.setId("");
			mo.setTitle("Karta");
		}
		mImage.setMapList(mo);
		
		// Every slash is removed before lookup, so "/map.png" becomes "map.png".
		System.out.println("Mapname: " + mo.getFile().replace("/", ""));
		Bitmap map = appState.getMap(mo.getFile().replace(
				"/", ""));
		mImage.setImageBitmap(map);

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		exhLayout = (LinearLayout) findViewById(R.id.exhibitor_linear_layout);
		logo = (ImageView) findViewById(R.id.exhibitor_logo);
		title = (TextView) findViewById(R.id.exhibitor_title);
		room = (TextView) findViewById(R.id.exhibitor_room);
		starButton = (Button) findViewById(R.id.exhibitor_star);
		disclosure = (ImageView) findViewById(R.id.disclosure);
		disclosure.setVisibility(View.INVISIBLE);
		// The image view gets the strip's views; onResume and the click handlers here read the
		// room it stores in selectedMO.
		mImage.setExhibitorViewSpecific(logo, title, room, starButton,
				disclosure);
		logo.setVisibility(View.GONE);
		titleTextView.setText(mo.getTitle());
		title.setText("Tryck på knapparna för att se mer information");

		int discColor = getResources().getColor(R.color.disclosure);
		// A multiplier of 0 plus an added colour turns the disclosure icon solid in that colour;
		// it is scaled to 30 by 30 first.
		LightingColorFilter lcDisc = new LightingColorFilter(0, discColor);
		disclosure.setImageBitmap(appState.bitmapWithKeptRatio(
				R.drawable.disclosure_indicator, 30, 30));
		disclosure.getDrawable().setColorFilter(lcDisc);

		pinButton = (ImageButton) findViewById(R.id.pinButton);
		magnifierButton = (ImageButton) findViewById(R.id.searchButton);

		ImageButton pinButtonFake = (ImageButton) findViewById(R.id.pinButtonFake);
		ImageButton magnifierButtonFake = (ImageButton) findViewById(R.id.searchButtonFake);

		// With multiplier 0 the icons turn solid white.
		int color = Color.WHITE;
		LightingColorFilter lc = new LightingColorFilter(0, color);
		Drawable draw1 = appState
				.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw1.setColorFilter(lc);
		magnifierButton.setImageDrawable(draw1);

		Drawable draw2 = appState.setDrawableNavBarResource(R.drawable.pin_button);
		draw2.setColorFilter(lc);
		pinButton.setImageDrawable(draw2);

		// The fake buttons share the same Drawable instances as the real ones, so they carry the
		// same white filter.
		magnifierButtonFake.setImageDrawable(draw1);
		pinButtonFake.setImageDrawable(draw2);

		// A map with no rooms hides the exhibitor strip and both pairs of search and pin buttons.
		if (appState.getMapRoomList(mo.getId()).isEmpty()) {
			exhLayout.setVisibility(View.GONE);
			pinButton.setVisibility(View.GONE);
			magnifierButton.setVisibility(View.GONE);
			magnifierButtonFake.setVisibility(View.GONE);
			pinButtonFake.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the file from the storage folder when it exists, otherwise the raw resource with the
	 * given id. The stream is closed in finally even when decoding throws.
	 */
	public Object createImage(String filename, int id) throws IOException {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;

		InputStream is;
		File f = new File(appState.getStoragePath(), filename);
		if (f.exists()) {
			is = new FileInputStream(f);
		} else {
			is = appState.getResources().openRawResource(id);
		}
		try {
			return BitmapFactory.decodeStream(is, null, ops);
		} finally {
			is.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		appState = ((Global) getApplicationContext());

		// latestPause is written by onPause. Resuming after more than the splash time shows the
		// splash screen, or starts a background thread when splash is off.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime()) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),
						appState);
				t.start();
			}
		}
		// Favourites can change elsewhere, so the star is redrawn on each resume. Its tag of 1 or
		// 0 mirrors that state for favoriteExhibitorOnClick.
		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
			if (eo != null) {
				if (appState.exhibitorIsInFavorites(eo)) {
					starButton
							.setBackgroundDrawable(appState.getStarSelected());
					starButton.setTag(R.string.selected, 1);
				} else {
					starButton
							.setBackgroundDrawable(appState.getStar());
					starButton.setTag(R.string.selected, 0);
				}
			}
		}
		
		
		// onActivityResult runs before onResume, so a room picked in search is not overridden by
		// the intent's "exhibitor" or "room" extra. Once set, fromSearchList stays true for this
		// activity. The extra is shown on the first resume only, so a room the user picks later
		// stays selected on return.
		if (!fromSearchList && !roomFromIntentShown) {
			roomFromIntentShown = true;
			Bundle receiveBundle = this.getIntent().getExtras();
			// An "exhibitor" extra takes precedence over a "room" extra.
			if (receiveBundle != null && receiveBundle.containsKey("exhibitor")) {
				ExhibitorObject eo = (ExhibitorObject) receiveBundle.get("exhibitor");
				MapRoomObject mro = appState.getMapRoomObjectFromExhibitor(eo);
				mImage.setSelectedRoomWithZoom(mro);
			} else if (receiveBundle != null && receiveBundle.containsKey("room")) {
				String roomId = receiveBundle.getString("room");
				MapRoomObject mro = appState.getMapRoomObjectFromId(roomId);
				mImage.setSelectedRoomWithZoom(mro);
			}
		}
	}

	public void exhibitorOnClick(View v) {
		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState
					.getExhibitorFromRoom(mImage.selectedMO);
			// Details open only for an exhibitor with a non-empty logo; each opening also counts a
			// click under "exh_" plus the title.
			if (eo != null && eo.getLogo().length() != 0) {
				Intent intent = new Intent(this, ExhibitorInner.class);
				intent.putExtra("exh", eo);
				intent.putExtra("fromAbout", false);
				intent.putExtra("fromMap", true);
				startActivity(intent);
				appState.getClickCounter().incExhibitorClicks(
						"exh_" + eo.getTitle(), 0);
			}
		}
	}

	public void favoriteExhibitorOnClick(View v) {
		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState
					.getExhibitorFromRoom(mImage.selectedMO);
			if (eo != null) {
				appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
			}
			// The tag must already hold an Integer 0 or 1, as set in onResume; the star then flips
			// to match the toggled favourite.
			Object tag = v.getTag(R.string.selected);
			if (((Integer) tag) == 0) {
				v.setTag(R.string.selected, 1);

				v.setBackgroundDrawable(appState.getStarSelected());
			} else {
				v.setTag(R.string.selected, 0);
				v.setBackgroundDrawable(appState.getStar());
			}
		}
	}

	public void pinButtonOnClick(View v) {
		mImage.hideOrShowPins();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MapSearchListView presets RESULT_OK (-1), so leaving it without a choice is skipped
		// here. A cell click returns 1 with the room "id"; setting fromSearchList keeps onResume
		// from replacing that room.
		if (resultCode >= 0) {
			String id = (String) data.getExtras().get("id");
			fromSearchList = true;
			mImage.setSelectedRoomFromId(id);
		}
	}

	public void magnifierButtonOnClick(View v) {
		Intent intent = new Intent(this, MapSearchListView.class);
		intent.putExtra(MAP_OBJECT, mo);
		// Request code 1; the current map object goes along as MAP_OBJECT.
		startActivityForResult(intent, 1);
	}
}
