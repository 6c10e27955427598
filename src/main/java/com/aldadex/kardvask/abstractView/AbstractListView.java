/*
 * Shows a list of abstracts (PdfObject rows from the inherited pdfList) under a bar of four
 * tab-like buttons that re-sort the list by author, title, category or room. onCreate loads tab
 * colours and views from the shared Global application object, hides tabs according to its
 * configuration, then selects the author tab. When filtering is enabled the category tab opens
 * FilterListView instead, and onActivityResult stores the returned selection in Global and applies
 * it to the list. Row callbacks read a row index from the tapped view and open the author, map or
 * abstract screen for that PdfObject.
 */
package com.aldadex.kardvask.abstractView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.TableView.TableView;
import com.aldadex.kardvask.authorView.AuthorMain;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.scheduleView.filterView.FilterListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;

public class AbstractListView 
	extends TableView
{
    
	/**
	 * Tab colours are read once in onCreate and reused by sortOnClick on every tab change.
	 */
	private int colorImageSelected;
	private int colorImageNormal;
	private int colorButtonSelected;
	private int colorButtonNormal;
	private int colorTextSelected;
	private int colorTextNormal;
	/**
	 * Each layout wraps one tab's icon and label; clicking it runs the same handler as the icon.
	 */
	private LinearLayout l1,l2,l3,l4;
	
	private Global appState;
	
	private ImageButton searchButton;
	
	private ImageView sortButton1;
	private ImageView sortButton2;
	private ImageView sortButton3;
	private ImageView sortButton4;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private TextView sortButton3Text;
	private TextView sortButton4Text;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
				
		// The cast works only if Global is the app's Application class.
		appState = (Global)getApplicationContext();
		
		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);
		
		sortButton1 = (ImageView)findViewById(R.id.sortButton1);
		sortButton2 = (ImageView)findViewById(R.id.sortButton2);
		sortButton3 = (ImageView)findViewById(R.id.sortButton3);
		sortButton4 = (ImageView)findViewById(R.id.sortButton4);
		sortButton1Text = (TextView)findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView)findViewById(R.id.sortButton2_text);
		sortButton3Text = (TextView)findViewById(R.id.sortButton3_text);
		sortButton4Text = (TextView)findViewById(R.id.sortButton4_text);
		l1 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_1);
		l2 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_2);
		l3 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_3);
		l4 = (LinearLayout)findViewById(R.id.linear_layout_sort_button_4);
		searchButton = (ImageButton)findViewById(R.id.searchButton);
		
		// A multiply of 0 plus an add of white turns every opaque pixel of the magnifier white,
		// keeping its alpha.
		LightingColorFilter lc = new LightingColorFilter(0, Color.WHITE);
		Drawable draw1 = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw1.setColorFilter(lc);
		searchButton.setImageDrawable(draw1);
		
		appState.setSearchType(ListType.ABSTRACTS);
		
		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.az_icon));
		sortButton3.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.category_icon));
		sortButton4.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));
		
		// In the favourites list search is unavailable, and the category tab, which would open the
		// filter screen, is also hidden when filtering is on.
		if (listType == ListType.ABSTRACTS_FAVORITES) {
			searchButton.setVisibility(View.INVISIBLE);			
			if (appState.getCL().isUseFilter()) l3.setVisibility(LinearLayout.GONE);
		}
		
		if (!appState.getCL().isUseCategoryButton()) l3.setVisibility(LinearLayout.GONE);
		
		sortButton1.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v); }});
		
		sortButton2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v); }});
		
		sortButton3.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v); }});
		
		sortButton4.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v); }});
				
		l1.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v); }});
		
		l2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v); }});
		
		l3.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v); }});
		
		l4.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v); }});
		
		// The room tab is always hidden, even though its listeners are set above.
		l4.setVisibility(LinearLayout.GONE);
		
		searchButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) { 
				searchButtonOnClick(v); }});
		
		
		// While showing search results the search button and the filter tab are hidden, so a
		// search cannot be nested or re-filtered.
		if (isSearching) {
			
			searchButton.setVisibility(View.INVISIBLE);
			
			if (appState.getCL().isUseFilter()) l3.setVisibility(LinearLayout.GONE);
			
		}
		
		
		// Just click the first button..
		sortButton1OnClick(sortButton1);
		
		// Set first start property to false for filter button
		String firstStartKey = ScheduleListView.FIRST_START + getString(R.string.project_name);
		// The key joins a shared prefix with the project name, so the first-start flag is kept per
		// project.
		SharedPreferences sharedPreferences = appState.getSharedPreferences();		
		boolean isFirst = sharedPreferences.getBoolean(firstStartKey, true);
		
		// The filter screen opens automatically only on the first start with filtering enabled;
		// the flag is then committed as false so it never reopens by itself.
		if (isFirst && appState.getCL().isUseFilter()) {
			filterButtonOnClick();			
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putBoolean(firstStartKey, false);
			e.commit();
		}
	}
    
    
    /**
     * Sends all filter categories and the current selection; the reply arrives in
     * onActivityResult, which checks only the result code, not request code 1.
     */
    public void filterButtonOnClick() {
		Intent i = new Intent(AbstractListView.this, FilterListView.class);
		
		i.putExtra("list", filterCategories);
		i.putExtra("selected", filtersSelected);
		
		startActivityForResult(i, 1);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Redraws the rows from the adapter's current data when returning from the screens
    	// launched here.
    	adapter.notifyDataSetChanged();
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        
        // FILTER_RESULT is the result code that carries a new selection. Any other result, such as a cancel,
        // leaves the current filter unchanged.
        if (resultCode == FilterListView.FILTER_RESULT) {
        	// Write selected categories
        	
        	HashSet<String> selected = (HashSet<String>)data.getExtras().get("selected");
        	
        	// The selection is saved in Global first, then applied to the visible list.
        	appState.writeSelectedCategories(selected);
        	
        	setSelectedCategories(selected);
        }
        
    }
        
    /**
     * Highlights the author tab, dims the other three, then sorts by author scheme.
     */
    private void sortButton1OnClick(View v) {
    	sortOnClick(sortButton1, new ImageView[]{ sortButton2, sortButton3, sortButton4 }, sortButton1Text, new TextView[]{ sortButton2Text, sortButton3Text, sortButton4Text }, l1, new LinearLayout[]{ l2, l3, l4 });    	
    	sortListWithKey(Sort.AUTHOR_SCHEME, v);
    }
    
    private void sortButton2OnClick(View v) {
    	sortOnClick(sortButton2, new ImageView[]{ sortButton1, sortButton3, sortButton4 }, sortButton2Text, new TextView[]{ sortButton1Text, sortButton3Text, sortButton4Text }, l2, new LinearLayout[]{ l1, l3, l4 });    	
    	sortListWithKey(Sort.TITLE, v);
    }
    
    private void sortButton3OnClick(View v) {
    	// With filtering on this tab opens the filter screen and leaves the highlight and sort
    	// order unchanged.
    	if (appState.getCL().isUseFilter()) filterButtonOnClick(v);
    	else {
	    	sortOnClick(sortButton3, new ImageView[]{ sortButton1, sortButton2, sortButton4 }, sortButton3Text, new TextView[]{ sortButton1Text, sortButton2Text, sortButton4Text }, l3, new LinearLayout[]{ l1, l2, l4 });
	    	sortListWithKey(Sort.CATEGORY, v);
    	}
    }
    
    private void sortButton4OnClick(View v) {
    	sortOnClick(sortButton4, new ImageView[]{ sortButton1, sortButton2, sortButton3 }, sortButton4Text, new TextView[]{ sortButton1Text, sortButton2Text, sortButton3Text }, l4, new LinearLayout[]{ l1, l2, l3 });    	
    	sortListWithKey(Sort.ROOM, v);
    }
    
    /**
     * The three notSelected arrays are parallel and indexed by notSelected.length, so they must
     * have equal length. The chosen icon is tinted with SRC_ATOP, which keeps its shape and alpha
     * but replaces its colour. The others get LightingColorFilter(0, colorImageNormal): each
     * channel is multiplied by 0 and then colorImageNormal is added, so a pixel of any colour
     * becomes exactly colorImageNormal while its alpha stays.
     */
    private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText, LinearLayout selectedLayout, LinearLayout[] notSelectedLayout) {
    	
    	Drawable draw = selectedButton.getDrawable();
    	draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
    	selectedText.setTextColor(colorTextSelected);
    	selectedText.setShadowLayer(0, 0, 0, Color.WHITE);
    	selectedLayout.setBackgroundColor(colorButtonSelected);
    	
    	LightingColorFilter lc = new LightingColorFilter(0, colorImageNormal);
    	for (int i=0;i<notSelected.length;i++) {
	    	notSelected[i].getDrawable().setColorFilter(lc);
	    	notSelectedText[i].setTextColor(colorTextNormal);
	    	notSelectedText[i].setShadowLayer(0, 0, 0, Color.WHITE);
	    	notSelectedLayout[i].setBackgroundColor(colorButtonNormal);
    	}
    }
    
    private void searchButtonOnClick(View v) {
    	// Starts the platform search; the search type was set to ABSTRACTS in onCreate.
    	onSearchRequested();
    }
    
    public void authorOnClick(View sender) {		
		
		Intent i = new Intent(AbstractListView.this, AuthorMain.class);
		// The view's tag holds the row index into pdfList; that PdfObject is passed to AuthorMain
		// as "pdf".
		i.putExtra("pdf", pdfList.get(((Integer)sender.getTag()).intValue()));
		startActivity(i);					
	}
    
    public void seeMapOnClick(View v) {
    	PdfObject pdf = pdfList.get((Integer)v.getTag());
    	Intent i = new Intent(AbstractListView.this, MapMain.class);
    	// The room id is first turned into a map room object and then into the MapObject holding
    	// that room; both the map and the raw room id are sent so the map screen can find the
    	// room.
    	MapObject mapObject = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
    	i.putExtra("map_object", mapObject);
		i.putExtra("room", pdf.getRoomId());
    	startActivity(i);
    }
    
    public void favoritesOnClick(View v) {
    	
    	appState.addOrDeletePdfToFavorites(pdfList.get((Integer)v.getTag()));    	
    	
    	// The view's selected tag must hold 0 (not a favourite) or 1 (favourite); it and the star
    	// image are flipped after the favourite list in Global is updated.
    	Object o = v.getTag(R.string.selected);
    	
    	if ( (Integer)o == 0) {
    		
    		v.setTag(R.string.selected, 1);
    		v.setBackgroundDrawable(appState.getStarSelected());
    		
    	}
    	else {
    		
    		v.setTag(R.string.selected, 0);
    		v.setBackgroundDrawable(appState.getStar());
    		
    	}
    	
    }
    
    private boolean writeSelectedCategories(HashSet<String> selected) {
    	
		try {
	    	
			String fileName = "selectedCategories.txt";	
			FileOutputStream fos = null;
			ObjectOutputStream o = null;
						
			try {		
				fos = appState.getFileOutputStream(fileName);
				o = new ObjectOutputStream(fos);
			} catch (IOException e1) {			
				e1.printStackTrace();
				return true;
			} 
			
			try {
				o.writeObject(selected);
				o.flush();
				o.close();
				
				return true;
			} catch (IOException e) {			
				e.printStackTrace();
				return true;
			}

		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return false;
    }
        
    
    public void filterButtonOnClick(View v) {
		Intent i = new Intent(AbstractListView.this, FilterListView.class);
		
		i.putExtra("list", filterCategories);
		i.putExtra("selected", filtersSelected);
		
		startActivityForResult(i, 1);		
    }
    
    public void cellOnClick(View v) { 
    	Intent i = new Intent(AbstractListView.this, AbstractAbstractView.class);
    	// Unlike the other row callbacks, this one takes the row index from the view id, not its
    	// tag.
    	PdfObject pdf = pdfList.get(v.getId());
    	
    	// In case it's a new notification that should be removed from schedule.
    	appState.removeUpdatedFromSchedule(pdf.getId());
    	
		// The PdfObject is passed whole as the "pdf" extra to AbstractAbstractView.
		i.putExtra("pdf", pdf);
		startActivity(i); 
	}
    
	
}
