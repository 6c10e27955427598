/*
 * Shows a list of authors with two tab-style sort buttons and a search button, on top of the list
 * and adapter handled by AuthorTableView. Tapping either sort tab, or the layout around it,
 * recolours the tabs through sortOnClick and re-sorts through sortListWithKey. The tab 1 path uses
 * the LAST key and the tab 2 path uses the FIRST key. onCreate starts in the tab 2 state. A star
 * tap adds or removes an author in the global favorites, and a row tap opens AuthorMain for that
 * author.
 */
package com.aldadex.kardvask.authorView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.AuthorSort;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.NameObject;

public class AuthorListView extends AuthorTableView {
	private ImageView sortButton1;
	private ImageView sortButton2;
	/**
	 * Tab colours are read once in onCreate from resources; sortOnClick applies the Selected set
	 * to the active tab and the Normal set to the others.
	 */
	private int colorImageSelected, colorImageNormal, colorButtonSelected, colorButtonNormal, colorTextSelected, colorTextNormal;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private LinearLayout l1;
	private LinearLayout l2;
	private ImageButton searchButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);
		
		sortButton1 = (ImageView)findViewById(R.id.sortButton1);
		sortButton2 = (ImageView)findViewById(R.id.sortButton2);
		sortButton1Text = (TextView)findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView)findViewById(R.id.sortButton2_text);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		
		l1 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_2);
		
		Global appState = (Global)getApplicationContext();
		
		// Searches from this view look up authors.
		appState.setSearchType(ListType.AUTHORS);

		// Set tab icons.
		sortButton1.setImageDrawable(appState
				.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton2.setImageDrawable(appState
				.setDrawableTabBarResource(R.drawable.abstract_icon));
		
		// Set nav bar icons.
		int color1 = Color.WHITE;
		// A multiply of 0 with an add of white sets every pixel's colour to white while keeping
		// its alpha, so the magnifier shows as a white silhouette.
		LightingColorFilter lc = new LightingColorFilter (0, color1);
		Drawable draw1 = appState
				.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw1.setColorFilter(lc);
		searchButton.setImageDrawable(draw1);
		
		// If listType is authors in favorites or inner authors, hide the
		// search button.
		if ((listType == ListType.AUTHORS_FAVORITES)
				|| (listType == ListType.AUTHORS_INNER)) {
			// INVISIBLE keeps the button's space in the layout, so the surrounding views do not
			// shift.
			searchButton.setVisibility(View.INVISIBLE);
		}
		
		// Both the layout and the icon inside it get a listener, so a tap on either one selects
		// the same tab.
		l1.setOnClickListener(new View.OnClickListener() 
		
		{
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});

		l2.setOnClickListener(new View.OnClickListener()
		
		{
			public void onClick(View v) {
				sortButton2OnClick(v);
			}	
		});
		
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
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchButtonOnClick(v);

			}
		});
		
		//Hide searchbutton if searching
		if (isSearching == true) {
			searchButton.setVisibility(View.INVISIBLE);
		}
		
		// Sort list
		sortButton2OnClick(l1);

	}
	
	public void onResume() {
		super.onResume();
		// Redraws the rows on every return to the screen, so list data changed while away is
		// shown.
		adapter.notifyDataSetChanged();
	}
	
	private void sortButton1OnClick(View v) {
		ImageView selectedButton = sortButton1;
		ImageView[] notSelected = { sortButton2 };
		TextView selectedText = sortButton1Text;
		TextView[] notSelectedText = { sortButton2Text };
		LinearLayout selectedLayout = l1;
		LinearLayout[] notSelectedLayout = { l2 };

		sortOnClick(selectedButton, notSelected, selectedText, notSelectedText, selectedLayout, notSelectedLayout);
		sortListWithKey(AuthorSort.LAST, v);
	}
	
	private void sortButton2OnClick(View v) {
		ImageView selectedButton = sortButton2;
		ImageView[] notSelected = { sortButton1 };
		TextView selectedText = sortButton2Text;
		TextView[] notSelectedText = { sortButton1Text };
		LinearLayout selectedLayout = l2;
		LinearLayout[] notSelectedLayout = { l1 };

		sortOnClick(selectedButton, notSelected, selectedText, notSelectedText, selectedLayout, notSelectedLayout);
		sortListWithKey(AuthorSort.FIRST, v);

	}

	/**
	 * The three notSelected arrays are parallel: index i of each must belong to the same tab, and
	 * all three must be the same length because the loop indexes them by notSelected.length.
	 */
	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText,
			LinearLayout selectedLayout, LinearLayout[] notSelectedLayout) {

		// Update selected
		Drawable draw = selectedButton.getDrawable();
		// SRC_ATOP paints the tint only where the icon already has pixels, so the icon keeps its
		// shape.
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		selectedText.setTextColor(colorTextSelected);
		selectedText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
		selectedLayout.setBackgroundColor(colorButtonSelected);

		// Update not selected
		LightingColorFilter lc = new LightingColorFilter (0, colorImageNormal);
		// Uses the same multiply-0 filter as the nav icon, so each unselected icon becomes a flat
		// colorImageNormal silhouette.
		for (int i = 0; i < notSelected.length; i++) {
			Drawable d = notSelected[i].getDrawable();
			d.setColorFilter(lc);
			notSelectedText[i].setTextColor(colorTextNormal);
			notSelectedText[i].setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			notSelectedLayout[i].setBackgroundColor(colorButtonNormal);

		}

	}
	
	private void searchButtonOnClick(View v) {
		onSearchRequested();
	
	}

	/**
	 * The view's plain tag holds the row index into nameList, and the tag under R.string.selected
	 * holds 1 when starred and 0 otherwise; both must be Integers. The global favorites change
	 * first, then the flag and the star image flip, e.g. a flag of 0 becomes 1 and the star is
	 * drawn with getStarSelected.
	 */
	public void favoriteOnClick(View v) {
		Global appState = (Global)getApplicationContext();
		appState.addOrDeleteNameObjectToAuthorFavorites(nameList.get((Integer)v.getTag()));
		Object tag = v.getTag(R.string.selected);
		if((Integer)tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
		}
	}

	public void cellOnClick(View v) {
		Intent intent = new Intent(this, AuthorMain.class);
			
		// The row view's id serves as its index into nameList.
		NameObject no = nameList.get(v.getId());
		
		intent.putExtra("no", no);
		// The opened screen is given the oral presentations list type for this author.
		intent.putExtra("listType", ListType.ORAL_PRESENTATIONS);
		startActivity(intent);
	}
	
	public void sortButtonOnClick(View v) {
		// Toggles the sort: when currentSort is FIRST it moves to the tab 1 state with the LAST
		// key, and any other value moves to the tab 2 state with the FIRST key.
		if (currentSort == AuthorSort.FIRST) {
    		sortButton.setText(getString(R.string.first_name));
    		sortButton1OnClick(v);
    	} else {  
    		sortButton.setText(getString(R.string.last_name));
    		sortButton2OnClick(v);
    	}
	 }

}
