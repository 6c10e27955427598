package com.aldadex.kardvask.scheduleView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.TableView.TableView;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.oralPresentation.OralMain;
import com.aldadex.kardvask.scheduleView.filterView.FilterListView;
import com.aldadex.kardvask.threads.UploadUnconferenceThread;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.Days;

/**
 * The schedule, one conference day at a time, sorted by time. With listType SCHEDULE_FAVORITES it
 * shows the favourites (My program), and started by a search it shows the matches of every day.
 */
public class ScheduleListView
	extends TableView
{
	// Key and preferences file of the question about reminders, asked on the first favourite.
	public static final String FIRST_SCHEDULE_FAVORITE = "first_schedule_favorite";
	// Joined with the project name, the key of the flag that opens the filter on the first start.
	public static final String FIRST_START = "first_start";

	private Global appState;

	private ImageButton searchButton;
	private ImageButton scheduleOverviewButton;
	private ImageButton schedulePdfOverviewButton;
	private Button categoryButton;
	private ImageView previousDayButton;
	private ImageView nextDayButton;
	private TextView dayTextView;

	private int days;
	private File overviewFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = (Global)getApplicationContext();

		searchButton = (ImageButton)findViewById(R.id.searchButton);
		scheduleOverviewButton = (ImageButton)findViewById(R.id.scheduleOverviewButton);
		schedulePdfOverviewButton = (ImageButton)findViewById(R.id.schedulePdfOverviewButton);
		categoryButton = (Button)findViewById(R.id.categoryButton);
		previousDayButton = (ImageView)findViewById(R.id.graphical_schedule_previous_day);
		nextDayButton = (ImageView)findViewById(R.id.graphical_schedule_next_day);
		dayTextView = (TextView)findViewById(R.id.graphical_schedule_title_text);

		// Nav bar icons drawn white, keeping their alpha.
		LightingColorFilter lc = new LightingColorFilter(0, Color.WHITE);

		Drawable draw = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lc);
		searchButton.setImageDrawable(draw);

		draw = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
		draw.setColorFilter(lc);
		scheduleOverviewButton.setImageDrawable(draw);

		draw = appState.setDrawableNavBarResource(R.drawable.ic_doc);
		draw.setColorFilter(lc);
		schedulePdfOverviewButton.setImageDrawable(draw);

		// Makes the system search started from this screen look in the schedule.
		appState.setSearchType(ListType.SCHEDULE);

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested(); }});

		categoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterButtonOnClick(); }});

		scheduleOverviewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scheduleOverviewButtonOnClick(); }});

		schedulePdfOverviewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				schedulePdfOverviewButtonOnClick(); }});

		if (!appState.getCL().isUseFilter() || listType == ListType.SCHEDULE_FAVORITES)
			categoryButton.setVisibility(View.GONE);

		if (!appState.getCL().isUseGraphicalSchedule())
			scheduleOverviewButton.setVisibility(View.GONE);

		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		if (!appState.getCL().isUseProgramme() || !overviewFile.exists())
			schedulePdfOverviewButton.setVisibility(View.GONE);

		if (listType == ListType.SCHEDULE_FAVORITES)
			searchButton.setVisibility(View.INVISIBLE);

		// Days from StartDate to EndDate, both included.
		days = Days.daysBetween(appState.getCL().getStartDateDate(), appState.getCL().getEndDateDate()).getDays() + 1;

		// Search results hold every day, so there is no day to switch, filter or draw.
		if (isSearching) {
			searchButton.setVisibility(View.INVISIBLE);
			categoryButton.setVisibility(View.GONE);
			scheduleOverviewButton.setVisibility(View.GONE);
			previousDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.INVISIBLE);
		}
		else
			updateDay();

		// The first sort creates the adapter, which onResume needs.
		sortListWithKey(Sort.TIME, null);

		// The filter opens by itself on the first start for this project name, as in the abstracts.
		if (listType == ListType.SCHEDULE && !isSearching) {
			String firstStartKey = FIRST_START + getString(R.string.project_name);
			SharedPreferences sharedPreferences = appState.getSharedPreferences();
			boolean isFirst = sharedPreferences.getBoolean(firstStartKey, true);

			if (isFirst && appState.getCL().isUseFilter()) {
				filterButtonOnClick();
				SharedPreferences.Editor e = sharedPreferences.edit();
				e.putBoolean(firstStartKey, false);
				e.commit();
			}
		}
	}

	/**
	 * Shows the day's name and date, and hides the arrow at the first and at the last day.
	 */
	private void updateDay() {
		dayTextView.setText(appState.getCL().getStartDateDate().plusDays(currentDay).toString("EEEE d MMMM", Locale.getDefault()));
		previousDayButton.setVisibility(currentDay == 0 ? View.INVISIBLE : View.VISIBLE);
		nextDayButton.setVisibility(currentDay >= days - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	private void changeDay(int day) {
		currentDay = day;
		changedDataForSchedule(day);
		sortListWithKey(currentSort, null);
		updateDay();
	}

	public void previousDayOnClick(View v) {
		changeDay(currentDay - 1);
	}

	public void nextDayOnClick(View v) {
		changeDay(currentDay + 1);
	}

	public void filterButtonOnClick() {
		Intent i = new Intent(ScheduleListView.this, FilterListView.class);

		i.putExtra("list", filterCategories);
		i.putExtra("selected", filtersSelected);

		startActivityForResult(i, 1);
	}

	private void scheduleOverviewButtonOnClick() {
		Intent i = new Intent(ScheduleListView.this, GraphicalSchedule.class);
		i.putExtra("listType", listType);
		i.putExtra(GraphicalSchedule.CURRENT_DAY, currentDay);
		startActivityForResult(i, GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT);
		// The same flip as GraphicalSchedule makes on its way back.
		overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
	}

	private void schedulePdfOverviewButtonOnClick() {
		// Returning from the PDF viewer should not bring up the splash.
		shouldShowSplash = false;
		appState.openPDF(overviewFile, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result codes are checked, as in the abstracts list.
		if (resultCode == FilterListView.FILTER_RESULT) {
			HashSet<String> selected = (HashSet<String>)data.getExtras().get("selected");

			appState.writeSelectedCategories(selected);

			setSelectedCategories(selected);
		}
		else if (resultCode == GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT) {
			// The list follows the day last shown in the graphical schedule.
			changeDay(data.getIntExtra(GraphicalSchedule.CURRENT_DAY, currentDay));
		}
	}

	public void cellOnClick(View v) {
		// The row index comes from the view id, set by the adapter.
		PdfObject pdf = pdfList.get(v.getId());

		// In case it's a new notification that should be removed from schedule.
		appState.removeUpdatedFromSchedule(pdf.getId());

		// A BLOCK session lists its talks; "Annat" (breaks, lunch) has nothing to open.
		if (pdf.getType().equals("BLOCK")) {
			Intent i = new Intent(ScheduleListView.this, OralMain.class);
			i.putExtra("pdf", pdf);
			startActivity(i);
		}
		else if (!pdf.getType().equals("Annat")) {
			Intent i = new Intent(ScheduleListView.this, AbstractAbstractView.class);
			i.putExtra("pdf", pdf);
			startActivity(i);
		}
	}

	public void favoritesOnClick(View star) {
		appState.checkIfFirstTimeFavourising(this);

		PdfObject pdf = pdfList.get((Integer)star.getTag());
		appState.addOrDeletePdfToFavorites(pdf);

		// The selected tag holds 0 or 1 and is set by the adapter.
		Object tag = star.getTag(R.string.selected);
		RelativeLayout relLay = (RelativeLayout)star.getParent();
		TextView t = (TextView)relLay.findViewById(R.id.abstract_cell_star_text);
		HashMap<String,Integer> attenders = appState.getUnconferenceMap();
		boolean increaseCount;

		if ((Integer)tag == 0) {

			increaseCount = true;
			star.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(appState.getStarSelected());
			t.setTextColor(getResources().getColor(R.color.starCounterSelected));

			UploadUnconferenceThread uut = new UploadUnconferenceThread(""+pdf.getId(),appState,true);
			uut.start();
			if (attenders.containsKey(""+pdf.getId()))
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
			if (attenders.containsKey(""+pdf.getId()))
				attenders.put(""+pdf.getId(), attenders.get(""+pdf.getId())-1);
		}

		if (pdf.getUseCount()) {
			String starText = t.getText().toString();
			int starInt = 0;
			// Unparseable counter text counts as 0, and the shown count never goes below 0.
			try {starInt = Integer.parseInt(starText);} catch (Exception e) { }

			if (increaseCount)
				starInt++;
			else
				if (starInt > 0)
					starInt--;

			t.setText("" + starInt);

			Animation a = AnimationUtils.loadAnimation(this, R.anim.scale);
			a.reset();
			t.clearAnimation();
			t.startAnimation(a);
		}
	}

	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer)v.getTag());
		Intent i = new Intent(ScheduleListView.this, MapMain.class);
		MapObject mapObject = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId()));
		i.putExtra("map_object", mapObject);
		i.putExtra("room", pdf.getRoomId());
		startActivity(i);
	}
}
