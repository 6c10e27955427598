/*
 * Drives the exhibitor list screen on top of ExhibitorTableView. onCreate tints the tab and search
 * icons and wires each tab icon and its surrounding layout to one shared handler. It then selects
 * the title tab, so the list always opens sorted by title. Each tab handler restyles all tabs
 * through sortOnClick before calling the inherited sortListWithKey. Row handlers find their
 * exhibitor by the row's Integer tag, or by the view id in cellOnClick, and then open the detail,
 * map or author screen, toggle a favorite, or edit a quiz answer.
 */
package com.aldadex.kardvask.exhibitorView;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.authorView.AuthorMain;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.exhibitorTableView.ExhibitorTableView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.quizwalk.QuizAnswer;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

/**
 * Exhibitor list with title and room sort tabs, search, and per-row actions. exhibitorList, listType,
 * isSearching and shouldShowSplash are inherited from ExhibitorTableView.
 */
public class ExhibitorListView extends ExhibitorTableView {

	// Elements from XML
	private ImageView sortButton1;
	private ImageView sortButton2;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private LinearLayout l1;
	private LinearLayout l2;
	private ImageButton searchButton;
	private Global appState;
	/**
	 * These six tab colors are read once in onCreate and reused on every tab switch.
	 */
	private int colorImageSelected;
	private int colorImageNormal;
	private int colorButtonSelected;
	private int colorButtonNormal;
	private int colorTextSelected;
	private int colorTextNormal;
	/**
	 * The latest quiz dialog and its text field; the save and cancel listeners read these fields
	 * rather than local copies.
	 */
	private AlertDialog dialog;
	private EditText dialogText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get instance of the global tools-class
		appState = ((Global) getApplicationContext());
		appState.loadFavoriteStarsAndDisclosure();

		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);

		// Store reference to all buttons, so we can easily switch their states
		sortButton1 = (ImageView) findViewById(R.id.sortButton1);
		sortButton2 = (ImageView) findViewById(R.id.sortButton2);
		sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);
		l1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		appState.setSearchType(ListType.EXHIBITORS);

		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.az_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));

		int color1 = Color.WHITE;
		// A multiply of 0 with an add of white turns the magnifier icon white while keeping its
		// alpha.
		LightingColorFilter lc = new LightingColorFilter(Color.TRANSPARENT, color1);

		Drawable draw1 = appState.setDrawableNavBarResource( R.drawable.magnifier_icon );
		draw1.setColorFilter(lc);
		searchButton.setImageDrawable(draw1);

		ImageButton fakeSearch = (ImageButton) findViewById(R.id.searchButton_fake);
		// The fake button shares the same Drawable object, so both buttons carry the white filter.
		fakeSearch.setImageDrawable( draw1 );

		// INVISIBLE rather than GONE keeps the button's space in the layout for the favorites
		// list.
		if(listType == ListType.EXHIBITORS_FAVORITES)
		{
			searchButton.setVisibility(View.INVISIBLE);
		}

		// - ONCLICK LISTENERS --
		sortButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortButton1OnClick(v);

			}
		});

		sortButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});

		// The layouts around the icons call the same handlers, so a tap anywhere in a tab sorts
		// the list.
		l1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortButton1OnClick(v);

			}
		});

		l2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchButtonOnClick(v);
			}
		});

		// While showing search results, the search button is hidden but keeps its space.
		if(isSearching)
		{
			searchButton.setVisibility(View.INVISIBLE);
		}

		// Clicking the first sort button causes sorting A->Z
		sortButton1OnClick(sortButton1);
	}

	public void onPause() {
		super.onPause();

		appState.setLatestPause(System.currentTimeMillis());
	}

	public void onResume() {
		super.onResume();

		// Uses the same rule as the detail screen: the splash or background refresh runs only when
		// the pause lasted longer than the splash time and shouldShowSplash is set.
		if ((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime())
				&& shouldShowSplash) {
			if(appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(),appState);
				t.start();
			}
		}
	}

	/*
	 ** Custom OnClick-methods
	 */

	// When pushing a sort button, we want to sort the list and set the buttons
	private void sortButton1OnClick(View v) {
		// Styling comes first, then sorting, so the tab highlight changes even before the list is
		// re-sorted.
		sortOnClick(sortButton1, new ImageView[]{sortButton2}, sortButton1Text, new TextView[]{sortButton2Text}, l1, new LinearLayout[]{l2});
		sortListWithKey(Sort.TITLE, v);
	}

	private void sortButton2OnClick(View v) {
		sortOnClick(sortButton2, new ImageView[]{sortButton1}, sortButton2Text, new TextView[]{sortButton1Text}, l2, new LinearLayout[]{l1});
		sortListWithKey(Sort.ROOM, v);
	}

	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText, LinearLayout selectedLayout, LinearLayout[] notSelectedLayout)
	{
		Drawable draw = selectedButton.getDrawable();
		// SRC_ATOP paints the icon's opaque pixels in the selected color, while unselected icons
		// get a lighting filter in the normal color.
		draw.setColorFilter(colorImageSelected,PorterDuff.Mode.SRC_ATOP);

		selectedText.setTextColor(colorTextSelected);
		selectedText.setShadowLayer(0, 0, 0, Color.WHITE);

		selectedLayout.setBackgroundColor(colorButtonSelected);

		LightingColorFilter lc = new LightingColorFilter(Color.TRANSPARENT, colorImageNormal);

		// The three arrays are parallel: index i styles the icon, text and layout of the same tab,
		// so they must have equal lengths.
		for ( int i = 0;i < notSelected.length;i++)
		{
			notSelected[i].getDrawable().setColorFilter(lc);
			notSelectedText[i].setTextColor(colorTextNormal);
			notSelectedText[i].setShadowLayer(0,0, 0, Color.WHITE);
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
		}
	}

	private void sortButton3OnClick(View v) {

		int color1 = this.getResources().getColor(R.color.tabImageSelected);
		LightingColorFilter lc = new LightingColorFilter(Color.TRANSPARENT,
				color1);
		sortListWithKey(Sort.CATEGORY, v);
	}

	private void searchButtonOnClick(View v) {
		// Opens the system search dialog for this activity.
		this.onSearchRequested();
	}

	// Opens the author view for the tapped list item
	public void authorOnClick(View v) {
		Intent intent = new Intent(this, AuthorMain.class);
		// Row views carry their exhibitorList index as an Integer tag. A missing tag would fail on
		// unboxing.
		intent.putExtra("pdf", exhibitorList.get((Integer) v.getTag()));
		startActivity(intent);
	}

	public void seeMapOnClick(View v) {
		// Resolves the map through the exhibitor's room id instead of the exhibitor object, then
		// passes both extras to MapMain.
		ExhibitorObject eo = exhibitorList.get((Integer) v.getTag());
		Intent intent = new Intent(this, MapMain.class);
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(eo.getRoomId()));

		intent.putExtra("map_object", mo);
		intent.putExtra("exhibitor", eo);

		startActivity(intent);
	}

	public void quizWalkOnClick(View v) {
		System.out.println("quizWalkOnClick()");
		final ExhibitorObject eo = exhibitorList.get((Integer) v.getTag());
		showQuizModal(eo);
	}

	public void favoritesOnClick(View v) {
		// Global toggles the stored favorite, and the R.string.selected tag flips between 0 and 1
		// to keep the star drawable in step.
		appState.addOrDeleteExhibitorToExhibitorFavorites(exhibitorList.get((Integer) v.getTag()));

		Object tag = v.getTag(R.string.selected);

		if ((Integer) tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
	}

	public void cellOnClick(View v) {

		// Unlike the other row handlers, the index here comes from the view id rather than the
		// tag.
		ExhibitorObject eo = exhibitorList.get(v.getId());

		// The exhibitor's updated mark is cleared on any tap, even when no detail screen opens.
		appState.removeUpdatedFromExhibitors(eo.getId());

		// Only exhibitors with a non-empty logo open the detail screen, which is also when the
		// click is counted under "exh_" plus the title, with type 0.
		if (!eo.getLogo().equals("")) {
			Intent intent = new Intent(this, ExhibitorInner.class);
			intent.putExtra("exh", eo);
			intent.putExtra("fromAbout", false);
			startActivity(intent);
			appState.getClickCounter().incExhibitorClicks("exh_" + eo.getTitle(), 0);
		}
	}

	private void showQuizModal(final ExhibitorObject eo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = getLayoutInflater().inflate(R.layout.dialog_quiz, null);
		// Sets a minimum width of 400 pixels on the dialog content.
		view.setMinimumWidth(400);

		Button saveButton = (Button) view.findViewById(R.id.dialog_quiz_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved answer carries the exhibitor's id and title with the typed text, and
				// is then handed to Global.
				QuizAnswer qa = new QuizAnswer();
				qa.setAnswer(dialogText.getText().toString());
				qa.setId(eo.getId());
				qa.setTitle(eo.getTitle());

				appState.addQuizWalkAnswer(qa);
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) view
				.findViewById(R.id.dialog_quiz_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		TextView text = (TextView) view.findViewById(R.id.dialog_quiz_title);
		text.setText(getString(R.string.quiz_walk));

		TextView text1 = (TextView) view.findViewById(R.id.dialog_quiz_title_under);
		text1.setText(eo.getTitle());

		dialogText = (EditText) view
				.findViewById(R.id.dialog_quiz_edit_text);

		// An earlier answer for this exhibitor is loaded into the field, so reopening the dialog
		// edits it rather than starting empty.
		QuizAnswer qa = appState.getQuizWalkAnswer(eo.getId());
		if (qa != null) {
			dialogText.setText(qa.getAnswer());
		}

		dialog = builder.create();
		// Passing zero spacing makes the inflated view fill the dialog without extra padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
}
