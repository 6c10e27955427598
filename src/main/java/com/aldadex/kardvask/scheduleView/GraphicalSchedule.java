/*
 * Shows one conference day as a scrollable grid, with a row for each room and each event placed
 * horizontally by its start time and duration. calculateStartEndTimesAndFilter rebuilds per-day
 * event lists and hour ranges from the shared Global state. fillEvents then lays out rows, room
 * labels, hour labels, the title and the day arrows for currentDay. onSizeChanged redraws the hour
 * grid lines once the schedule's size is known, and onScrollChanged keeps the room column and hour
 * header aligned with the scrolled grid. Favorites, filter choices and the selected day travel to
 * and from other screens through Global, intents and activity results.
 */
package com.aldadex.kardvask.scheduleView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.kardvask.Comparators.RoomComparator;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractAbstractView;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.linearLayout.MyLinearLayout;
import com.aldadex.kardvask.linearLayout.MyLinearLayoutOnSizeChangedListener;
import com.aldadex.kardvask.objects.LongShortCombo;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.oralPresentation.OralMain;
import com.aldadex.kardvask.scheduleView.filterView.FilterListView;
import com.aldadex.kardvask.scrollView.OnScrollListener;
import com.aldadex.kardvask.scrollView.TwoDScrollView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.Days;

public class GraphicalSchedule extends Activity implements
		OnScrollListener,
		MyLinearLayoutOnSizeChangedListener,
		View.OnTouchListener,
		Filterable {

	/**
	 * Set to true in every onResume and cleared only before opening the programme PDF, so
	 * returning from the PDF viewer does not trigger the splash check.
	 */
	protected boolean shouldShowSplash;
	public static final String CURRENT_DAY = "currentDay";

	private static final String X_OFFSET = "xOffset";
	private static final String Y_OFFSET = "yOffset";
	private ArrayList<Integer> startHours;
	private ArrayList<Integer> endHours;
	/**
	 * One list of events per day index, rebuilt by calculateStartEndTimesAndFilter; startHours and
	 * endHours hold that day's first and last shown hour at the same index.
	 */
	private ArrayList<ArrayList<PdfObject>> schemeList;
	private MyLinearLayout scheduleLayout;
	private RelativeLayout roomLayout;
	private LinearLayout roomLayoutHead;
	private ImageView nextDayButton, prevDayButton;
	private RelativeLayout scheduleHeadLayout;
	private LinearLayout timeLayout;
	private TextView titleTextView;
	private RelativeLayout scheduleLinesLayout;
	protected ArrayList<String> filterCategories;
	protected HashSet<String> filtersSelected;
	private LinearLayout timeLayoutHead;
	private Drawable starSelected, starUnselected;
	private TwoDScrollView twoDScrollView;
	private Global appState;
	private int currentDay;
	private FrameLayout nothingToShowLayout;
	private LightingColorFilter lc;
	private int days;
	//OTHER
	private int eventHeight = 100;
	/**
	 * Layout units per minute: one hour is 60*2.5 = 150 units before getDip converts it, which
	 * every width, margin and line offset below relies on.
	 */
	private double eventZoom = 2.5;
	private int starOffset = 10;
	private int starSize = 20;
	private int barHeight = 50;
	private int timeHeight = 30;
	private int timeOffset = 20;
	private int roomWidth = 50;
	private int hourLineWidth = 4;
	//Keep track of scrolling, both X and Y
	private int xOffset = 0;
	private int yOffset = 0;
	private ImageButton searchButton;
	private ImageButton graphicalScheduleButton;
	private ImageButton pdfOverviewButton;
	private PdfObject pdfClicked;
	private Button categoryButton;
	protected ListType listType;
	private File overviewFile;
	private boolean useScrollToCorrectTime = false;
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graphical_schedule);

		Bundle receiveBundle = getIntent().getExtras();
		listType = (ListType) receiveBundle.get("listType");

		appState = (Global) getApplicationContext();

		scheduleLayout = (MyLinearLayout) findViewById(R.id.graphical_schedule_schedule_layout);
		scheduleHeadLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_head_layout);
		scheduleLinesLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_lines);
		nothingToShowLayout = (FrameLayout) findViewById(R.id.graphical_schedule_nothing_to_show);
		twoDScrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
		roomLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_room_layout);
		timeLayout = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout);
		roomLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_room_layout_head);
		timeLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout_head);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);
		pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);
		categoryButton = (Button) findViewById(R.id.categoryButton);
		nextDayButton = (ImageView) findViewById(R.id.graphical_schedule_next_day);
		prevDayButton = (ImageView) findViewById(R.id.graphical_schedule_previous_day);

		// Multiplying by 0 and adding white turns every pixel's colour white, so the nav bar icons
		// draw white in their rest state; onTouch swaps back to this filter on release.
		lc = new LightingColorFilter(0, Color.WHITE);

		Drawable draw = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw.setColorFilter(lc);
		searchButton.setImageDrawable(draw);

		draw = appState.setDrawableNavBarResource(R.drawable.ic_list);
		draw.setColorFilter(lc);
		graphicalScheduleButton.setImageDrawable(draw);

		draw = appState.setDrawableNavBarResource(R.drawable.ic_doc);
		draw.setColorFilter(lc);
		pdfOverviewButton.setImageDrawable(draw);

		this.searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchButtonOnClick(v);
			}
		});

		this.graphicalScheduleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				graphicalScheduleButtonOnClick(v);
			}
		});

		this.pdfOverviewButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pdfOverviewButtonOnClick(v);
			}
		});

		this.categoryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				filterButtonOnClick();
			}
		});
		this.searchButton.setOnTouchListener(this);
		this.graphicalScheduleButton.setOnTouchListener(this);
		this.pdfOverviewButton.setOnTouchListener(this);

		// The config flags can hide buttons, and the list type can then hide more, so the
		// favorites and breakout checks below win over these.
		if(!appState.getCL().isUseGraphicalSchedule()){
			graphicalScheduleButton.setVisibility(ImageButton.GONE);
		}
		if(!appState.getCL().isUseFilter()){
			categoryButton.setVisibility(Button.GONE);
		}

		// The PDF button is shown only when the feature is on and the file is already in storage;
		// INVISIBLE, unlike GONE, keeps its space in the bar.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		if(appState.getCL().isUseProgramme() && overviewFile.exists()){
			pdfOverviewButton.setVisibility(ImageButton.VISIBLE);
		} else {
			pdfOverviewButton.setVisibility(ImageButton.INVISIBLE);
		}

		if(listType == ListType.SCHEDULE_FAVORITES){
			categoryButton.setVisibility(Button.GONE);
			searchButton.setVisibility(ImageButton.GONE);
			pdfOverviewButton.setVisibility(ImageButton.GONE);
		}
		
		if(listType == ListType.BREAKOUT_SESSIONS){
			nextDayButton.setVisibility(View.GONE);
			prevDayButton.setVisibility(View.GONE);
			searchButton.setVisibility(ImageButton.GONE);
		}

		titleTextView = (TextView) findViewById(R.id.graphical_schedule_title_text);
		twoDScrollView.setOnScrollListener(this);
		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();
		days = Days.daysBetween(appState.getCL().getStartDateDate(), appState.getCL().getEndDateDate()).getDays();
		scheduleLayout.setOnSizeChangedListener(this);

		appState = (Global) getApplicationContext();
		starUnselected = appState.getStar().getConstantState().newDrawable(getResources());
		starSelected = appState.getStarSelected().getConstantState().newDrawable(getResources());
		days = getNbrOfDays();

		// The day passed by the caller is used first; a saved state from recreation replaces it.
		if(receiveBundle != null)
			currentDay = receiveBundle.getInt(CURRENT_DAY);
		if (savedInstanceState != null) {
			currentDay = savedInstanceState.getInt(CURRENT_DAY);
		}

		fillEvents(currentDay);

		// -10 never matches a day index reached from 0, so a start date that fails to parse skips
		// the scroll below.
		int actualDay=-10;
		try {
			Date simpleDate= new SimpleDateFormat("yyyy-MM-dd").parse(appState.getCL().getStartDate());
			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();
			// Whole days since the start date, truncated by integer division; for example 1.9 days
			// gives 1.
			actualDay = (int) ((date.getTime() - simpleDate.getTime()) / (1000*60*60*24));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The auto-scroll to the current hour runs only on a first launch, on the day matching
		// today, and only while useScrollToCorrectTime is set.
		if(savedInstanceState == null && actualDay == currentDay && useScrollToCorrectTime){
			scrollToCorrectTime(currentDay);
		}
	}

	/**
	 * Clears and rebuilds all three layouts for the given day; day must be below schemeList's
	 * size, which calculateStartEndTimesAndFilter pads to at least days.
	 */
	private void fillEvents(int day){
		scheduleLayout.removeAllViews();
		roomLayout.removeAllViews();
		timeLayout.removeAllViews();

		// Recomputing here picks up favorites or filter changes made since the last build.
		calculateStartEndTimesAndFilter();

		ArrayList<PdfObject> list = schemeList.get(day);
		// A new row starts whenever an event's room differs from the previous one, so rows rely on
		// the sort keeping events of one room adjacent; a room that reappears later would get a
		// second row.
		Collections.sort(list, new RoomComparator());
		String lastRoom = "k29acas9490a";
		RelativeLayout roomLayoutInner = null;
		int count = 0;
		for(PdfObject pdf: list){
			if(!lastRoom.equals(pdf.getRoom())){
				roomLayoutInner = newRoomLayout();
				scheduleLayout.addView(roomLayoutInner);
				// count is the row index, which sets the label's vertical position; after the loop
				// it also tells whether anything was shown.
				fillRooms(pdf.getRoom(), count);
				count++;
				lastRoom = pdf.getRoom();
			}
			View view = getLayoutInflater().inflate(R.layout.graphical_schedule_event, null);
			TextView title = (TextView) view.findViewById(R.id.graphical_schedule_event_title);
			TextView author = (TextView) view.findViewById(R.id.graphical_schedule_event_author);

			// Only projects whose name contains "sof" or "test" tint each event box with its
			// category colour at partial alpha.
			if(appState.getProjectName().contains("sof") || appState.getProjectName().contains("test")){
				View backgroundW = view.findViewById(R.id.graphical_schedule_event_box);
				backgroundW.getBackground().setColorFilter(appState.getCL().getCategoryColor(pdf.getCategoriesLongTextWithSelected(filtersSelected)), PorterDuff.Mode.SRC_ATOP);
				backgroundW.getBackground().setAlpha(160);
			}

			title.setText(pdf.getTitle());
			author.setText(pdf.getPeopleToShowInCell());
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rlp.height = getDip(eventHeight);
			// Width is the duration scaled by eventZoom plus room for the star, for example 60
			// minutes gives 60*2.5+10 = 160 before getDip.
			rlp.width = getDip((int)(pdf.getDuration()*eventZoom + starOffset));
			int startOffset = pdf.getStartOffset(eventZoom);
			// The margin shifts the event by the day's first hour (startHours*150) and back by the
			// star offset; if startOffset equals startHours*150, the margin is 20-10 = 10 before
			// getDip. Events in this list all carry schemeDetail equal to day, so it indexes the
			// same hour range.
			rlp.leftMargin = getDip(timeOffset+startOffset-(startHours.get(pdf.getSchemeDetail())*(int)(60*eventZoom)) - starOffset);
			view.setLayoutParams(rlp);
			// The PdfObject tag is what eventOnClick reads and what onResume later finds with
			// findViewWithTag.
			view.setTag(pdf);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					eventOnClick(v);
				}
			});

			View starWrapper = view.findViewById(R.id.graphical_schedule_event_star);
			starWrapper.setTag(pdf);
			starWrapper.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					favoriteOnClick(v);
				}
			});
			// BLOCK events get no star; only starred wrappers carry the R.string.selected tag that
			// favoriteOnClick reads.
			if(!pdf.getType().equals("BLOCK")){
				View star = starWrapper.findViewById(R.id.graphical_schedule_event_star_inner);
				if (appState.pdfIsInFavorites(pdf)){
					star.setBackgroundDrawable(starSelected);
					starWrapper.setTag(R.string.selected,1);
				} else {
					star.setBackgroundDrawable(starUnselected);
					starWrapper.setTag(R.string.selected,0);
				}
				starWrapper.setVisibility(RelativeLayout.VISIBLE);
			}else{
				starWrapper.setVisibility(RelativeLayout.GONE);
			}
			roomLayoutInner.addView(view);
		}

		fillHours(day);
		fillTitle(day);
		updateDayArrows();

		// count stays 0 when the day has no events, which shows the empty-day placeholder.
		if(count != 0){
			nothingToShowLayout.setVisibility(FrameLayout.GONE);
		}else{
			nothingToShowLayout.setVisibility(FrameLayout.VISIBLE);
		}
		this.roomLayout.invalidate();
		this.roomLayout.requestLayout();

		this.timeLayout.invalidate();
		this.timeLayout.requestLayout();

		this.scheduleLayout.invalidate();
		this.scheduleLayout.requestLayout();
		this.scheduleLayout.refreshDrawableState();
	}

	/**
	 * Labels and separators are stacked by top margin in roomLayout, for example index 2 puts the
	 * label at 2*getDip(100), matching the third event row.
	 */
	private void fillRooms(String room, int index){
		TextView text = new TextView(this);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.height = getDip(eventHeight);
		llp.topMargin = getDip(eventHeight)*index;
		text.setLayoutParams(llp);
		text.setText(room);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		roomLayout.addView(text);

		// Only the first room adds a separator at the top; every room adds one below itself at
		// eventHeight*(index+1).
		if(index == 0){
			LinearLayout ll2 = new LinearLayout(this);
			llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			llp.height = getDip(2);
			llp.topMargin = 0;
			ll2.setLayoutParams(llp);
			ll2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			ll2.setBackgroundResource(R.drawable.gs_room_separator);
			roomLayout.addView(ll2);
		}
		
		LinearLayout ll = new LinearLayout(this);
		llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.height = getDip(2);
		llp.topMargin = getDip(eventHeight)*(index+1);
		ll.setLayoutParams(llp);
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ll.setBackgroundResource(R.drawable.gs_room_separator);
		roomLayout.addView(ll);
	}

	/**
	 * Labels run from the first hour to ten hours past the end hour so the header stays wider than
	 * the grid. Each label is one hour (150 units) wide.
	 */
	private void fillHours(int day){
		int start = startHours.get(day);
		int end = endHours.get(day);
		int width = getDip((int) (60*eventZoom));
		for(int i=start; i<=end+10; i++){
			String hour;
			// Hours past midnight wrap with %24 and get a leading zero, for example i = 25 becomes
			// "01.00".
			if(i%24 < 10){
				hour = "0"+i%24;
			} else {
				hour = i%24+"";
			}
			hour += ".00";
			TextView text = new TextView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			llp.width = width;
			// The 2-dip left margin on the first label alone shifts the whole header row.
			if(i == start)
				llp.leftMargin = getDip(2);
			text.setLayoutParams(llp);
			text.setText(hour);
			text.setTextColor(getResources().getColor(R.color.white));
			text.setGravity(Gravity.CENTER_VERTICAL);
			timeLayout.addView(text);
		}
	}

	/**
	 * If the start date fails to parse, the title shows the raw start date string over an empty
	 * second line.
	 */
	private void fillTitle(int day){
		String dateAndMonth = "", dayName = appState.getCL().getStartDate();
		try {
			Date date= new SimpleDateFormat("yyyy-MM-dd").parse(dayName);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date); // set cal to date
			cal.add(Calendar.DATE, day);
			Date newDate = cal.getTime(); 

			SimpleDateFormat parserSDF;
			// Project "iim" always gets English day and month names; other projects use the device
			// locale.
			if(appState.getProjectName().equals("iim"))
				parserSDF=new SimpleDateFormat("EEEE", Locale.ENGLISH);
			else
				parserSDF=new SimpleDateFormat("EEEE", Locale.getDefault());
			dayName = parserSDF.format(newDate);
			// The first letter is upper-cased because some locales give lower-case day names.
			dayName = Character.toUpperCase(dayName.charAt(0)) + (dayName.length() > 1 ? dayName.substring(1) : "");
			
			if(appState.getProjectName().equals("iim"))
				parserSDF=new SimpleDateFormat("d MMM", Locale.ENGLISH);
			else
				parserSDF=new SimpleDateFormat("d MMM", Locale.getDefault());
			dateAndMonth = parserSDF.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		titleTextView.setText(dayName + "\n" + dateAndMonth);

	}

	/**
	 * Rebuilds every day's list and hour range from scratch, and the filter categories along with
	 * them. The selected categories are reloaded from Global here, so callers must store a new
	 * selection there first.
	 */
	private void calculateStartEndTimesAndFilter(){
		HashSet<String> set = new HashSet<String>();
		filtersSelected = appState.getSelectedCategories();
		filterCategories = new ArrayList<String>();
		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();

		ArrayList<PdfObject> list;
		// Any list type other than SCHEDULE and BREAKOUT_SESSIONS reads the favorites list.
		if(listType != ListType.SCHEDULE && listType != ListType.BREAKOUT_SESSIONS){
			list = appState.getFavoritesList();
		}else{
			list = appState.getAbstractList();
		}
		for (PdfObject pdf : list) {
			// An event is kept only when its day index is non-negative and it fits the list type:
			// any event for favorites, scheme-approved events for the schedule, breakout sessions
			// for breakouts.
			int currDay = pdf.getSchemeDetail();
			//add pdf to correct list if it's schemeDetail is set (list index)
			if(currDay >= 0 && (listType == ListType.SCHEDULE_FAVORITES ||
					(listType == ListType.SCHEDULE && pdf.isSchemeApproved()) ||
					(listType == ListType.BREAKOUT_SESSIONS && pdf.isBreakoutSession()))){
				if(schemeList.size() <= currDay){//Arraylist does not go this far yet
					for(int i=0; i<=currDay; i++){//increase ArrayList size to correct length
						if(schemeList.size()<= i){
							schemeList.add(i, new ArrayList<PdfObject>());
							// New days start at the sentinels 23 and 0, so the first event sets
							// both bounds through the comparisons below.
							startHours.add(i,23);
							endHours.add(i,0);
						}
					}
				}
				if(this.appState.getCL().isUseFilter()){
					if(this.appState.isInFilter(pdf)){//is in filter
						schemeList.get(currDay).add(pdf);

						if(pdf.getStartHour() < startHours.get(currDay)){//New earliest time
							startHours.set(currDay, pdf.getStartHour());
						}
						// The end bound is one past the event's end hour, for example an event
						// ending at 11:30 with end hour 11 extends the day to 12.
						if(pdf.getEndHour()+1 > endHours.get(currDay)){//New latest time
							endHours.set(currDay, pdf.getEndHour()+1);
						}
					}
				} else {
					schemeList.get(currDay).add(pdf);

					if(pdf.getStartHour() < startHours.get(currDay)){//New earliest time
						startHours.set(currDay, pdf.getStartHour());
					}
					if(pdf.getEndHour()+1 > endHours.get(currDay)){//New latest time
						endHours.set(currDay, pdf.getEndHour()+1);
					}
				}

			}

			// Categories are gathered from every event in the source list, whatever its day or
			// whether it passed the filter, so the filter screen offers all of them. The set
			// removes duplicates and the list keeps first-seen order.
			if(this.appState.getCL().isUseFilter()){
				//Every categorie that exists is being added to filterCategories
				for(LongShortCombo cat: pdf.getCategories()){
					if(cat.getLongStr().length()==0)
						continue;
					if(!set.contains(cat.getLongStr())){
						set.add(cat.getLongStr());
						filterCategories.add(cat.getLongStr());
					}
				}
			}
		}
		// Pad up to this.days with empty days shown from 8 to 18. Days created above that got no
		// event (skipped or all filtered out) are shown from 8 to 18 too, not left at their sentinels.
		for(int i=0; i<schemeList.size(); i++){
			if(schemeList.get(i).isEmpty()){
				startHours.set(i, 8);
				endHours.set(i, 18);
			}
		}
		for(int i=schemeList.size(); i<this.days; i++){
			schemeList.add(new ArrayList<PdfObject>());
			startHours.add(8);
			endHours.add(18);
		}
	}

	private RelativeLayout newRoomLayout(){
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(rlp);
		return relativeLayout;
	}

	/**
	 * Only scrolls when the current hour is after the day's first hour. For example hour 10 with
	 * start 8 gives getDip(1500+20-1200-10) = getDip(310).
	 */
	private void scrollToCorrectTime(int day){
		Calendar calendar=Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int startHour=startHours.get(day);
		int endHour=endHours.get(day);

		if(hour > startHour){
			final int scrollX = getDip((int) ((hour)*60*eventZoom +
					timeOffset -
					((startHours.get(day))*60*eventZoom) - starOffset));
			// Posting delays the work until the scroll view is laid out, and it waits 500 ms more
			// before moving.
			twoDScrollView.post(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					new CountDownTimer(1000, 50) {
						public void onTick(long millisUntilFinished) {
							// The scroll grows linearly over one second in 50 ms ticks, reaching
							// scrollX on the last tick.
							int scroll = (int)(scrollX*((1000-(double)millisUntilFinished)/1000));
							twoDScrollView.scrollTo(scroll, 0);
						}
						public void onFinish() {}
					}.start();
				}
			});
		}
	}

	private void eventOnClick(View v){
		PdfObject pdf = (PdfObject) v.getTag();
		// Remembered so onResume can refresh this event's star after the detail screen, where the
		// favorite may have changed.
		pdfClicked = pdf;
		// Events of type "Annat" open nothing and are not counted as clicks.
		if(!pdf.getType().equals("Annat")){
			Intent intent;
			if(pdf.getType().equals("BLOCK")){
				intent = new Intent(this, OralMain.class);
				intent.putExtra("pdf", pdf);
				startActivity(intent);
			}else{
				intent = new Intent(this, AbstractAbstractView.class);
				intent.putExtra("pdf", pdf);
				startActivity(intent);
			}
			appState.getClickCounter().incGraphCellClicks();
		}
	}

	/**
	 * No bounds check here; updateDayArrows hides the arrow at the first and last day so the index
	 * stays within schemeList.
	 */
	public void previousDayOnClick(View v){
		this.currentDay--;
		fillEvents(this.currentDay);
	}

	public void nextDayOnClick(View v){
		this.currentDay++;
		fillEvents(this.currentDay);
	}
	
	/**
	 * With currentDay at 0 and days equal to 1, both arrows end up hidden. The breakout view never
	 * shows them.
	 */
	private void updateDayArrows(){
		if(listType != ListType.BREAKOUT_SESSIONS){
			if(this.currentDay==0){
				prevDayButton.setVisibility(View.INVISIBLE);
				// A one-day conference has no next day either.
				nextDayButton.setVisibility(days > 1 ? View.VISIBLE : View.INVISIBLE);
			}else if(this.currentDay==days-1){
				nextDayButton.setVisibility(View.INVISIBLE);
				prevDayButton.setVisibility(View.VISIBLE);
			}else{
				nextDayButton.setVisibility(View.VISIBLE);
				prevDayButton.setVisibility(View.VISIBLE);
			}
		}else{
			nextDayButton.setVisibility(View.INVISIBLE);
			prevDayButton.setVisibility(View.INVISIBLE);
		}
	}

	private void favoriteOnClick(View v){
		PdfObject pdf = (PdfObject) v.getTag();
		appState.addOrDeletePdfToFavorites(pdf);

		// The tag is 0 or 1 as set in fillEvents or onResume; the toggle mirrors the favorite
		// change made just above instead of querying Global again.
		Integer tag = (Integer) v.getTag(R.string.selected);
		View star = v.findViewById(R.id.graphical_schedule_event_star_inner);
		if(tag == 0){
			v.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(starSelected);
		}else{
			v.setTag(R.string.selected, 0);
			star.setBackgroundDrawable(starUnselected);
		}

		int size = getDip(starSize);
		star.setMinimumHeight(size);
		star.setMinimumWidth(size);
	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)getApplicationContext();
		// The pause time lets onResume decide whether the app was away long enough to show the
		// splash again.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// After an absence longer than the splash time, the splash screen is shown when the config
		// enables it; otherwise a background thread is started.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}

		}

		shouldShowSplash = true;

		// Only the last clicked event is refreshed, since that is the one whose favorite could
		// change on another screen.
		if(pdfClicked != null){
			View v = scheduleLayout.findViewWithTag(pdfClicked);
			if(v != null){
			View starWrapper = v.findViewById(R.id.graphical_schedule_event_star);
			View star = starWrapper.findViewById(R.id.graphical_schedule_event_star_inner);
			if (appState.pdfIsInFavorites(pdfClicked)){
				star.setBackgroundDrawable(starSelected);
				starWrapper.setTag(R.string.selected,1);
			} else {
				star.setBackgroundDrawable(starUnselected);
				starWrapper.setTag(R.string.selected,0);
			}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(X_OFFSET, xOffset);
		outState.putInt(Y_OFFSET, yOffset);
		outState.putInt(CURRENT_DAY, currentDay);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int xOff = savedInstanceState.getInt(X_OFFSET);
		final int yOff = savedInstanceState.getInt(Y_OFFSET);
		currentDay = savedInstanceState.getInt(CURRENT_DAY);
		final TwoDScrollView scrollView = (TwoDScrollView)findViewById(R.id.graphical_schedule_two_d_scroll_view);
		// Scrolling is posted so it runs after the restored layout has a size; scrolling earlier
		// would be clamped.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(xOff, yOff);
			}
		});
	}

	/**
	 * Converts density-independent units to pixels, rounding to nearest, for example 25 at density
	 * 1.5 gives 37.5+0.5 = 38.
	 */
	public int getDip(int pixel){
		float scale = getBaseContext().getResources().getDisplayMetrics().density;
		return (int) (pixel*scale + 0.5f);
	}

	@Override
	public void onScrollChanged(int l, int t) {
		// Kept for onSaveInstanceState so recreation returns to the same scroll position.
		this.xOffset = l;
		this.yOffset = t;
		// Negative margins make the room column follow vertical scrolling and the hour header
		// follow horizontal scrolling, while each stays fixed on the other axis.
		LinearLayout.LayoutParams rlpRoom = (LinearLayout.LayoutParams)roomLayout.getLayoutParams();
		rlpRoom.setMargins(0, -t, 0, 0);
		roomLayout.setLayoutParams(rlpRoom);
		LinearLayout.LayoutParams rlpTime = (LinearLayout.LayoutParams)timeLayout.getLayoutParams();
		rlpTime.setMargins(-l, 0, 0, 0);
		timeLayout.setLayoutParams(rlpTime);
		roomLayoutHead.requestLayout();
		timeLayoutHead.requestLayout();
		roomLayout.requestLayout();
		timeLayout.requestLayout();
	}

	@Override
	public void onSizeChanged(int w, int h) {
		this.scheduleLinesLayout.removeAllViews();
		Rect rectangle= new Rect();
		Window window= this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int StatusBarHeight= rectangle.top;
		// Visible height below the status bar, nav bar and hour header; lines use whichever of
		// this and h is larger so they reach the screen bottom.
		int screenHeight = appState.getScreenPixelsY(this) - getDip(barHeight+timeHeight) - StatusBarHeight;
		int screenWidth = appState.getScreenPixelsX(this) - getDip(roomWidth);
		if(screenHeight > h){
			h = screenHeight;
		}

		int start = startHours.get(currentDay);
		int end = endHours.get(currentDay);
		int hourWidth = getDip((int) (60*eventZoom));
		// When the grid is narrower than the screen, lines are extended past the last hour to fill
		// it. For example a screen of 1000 px with hourWidth 300 and hours 8–10 gives 1000/300+1 =
		// 4, so end becomes 12.
		if(screenWidth > w){
			int hours = end-start;
			if(hours*hourWidth < screenWidth){
				int newEndHour = (screenWidth/hourWidth)+1;
				end = start+newEndHour;
			}
		}

		int lineOffset = getDip(timeOffset);
		// Half-hour lines sit 30 minutes (75 units) after each hour line.
		int lineHalfOffset = getDip((int) (timeOffset+30*eventZoom));


		// The dashed pattern is drawn once into a bitmap hourLineWidth pixels wide, and every
		// half-hour line reuses that bitmap.
		Bitmap lineBm = Bitmap.createBitmap(hourLineWidth, h, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(lineBm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.gsHourLine));
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));
		int i;
		for(i=0; i<hourLineWidth; i++){
			can.drawLine(i, 0, i, h , paint);
		}

		// Solid lines are drawn at each hour from start to end inclusive, and dashed half lines
		// after each except hour end-1. Adding at index 0 puts each new line below those already
		// added.
		for(i=start;i<=end; i++){
			ImageView line = new ImageView(this);
			line.setBackgroundColor(getResources().getColor(R.color.gsHourLine));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.width = 4;
			lp.height = h;
			lp.leftMargin = lineOffset;
			line.setLayoutParams(lp);
			scheduleLinesLayout.addView(line, 0);
			lineOffset += hourWidth;

			if(i != end-1){
				ImageView halfLine = new ImageView(this);
				halfLine.setImageBitmap(lineBm);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp1.width = 4;
				lp1.height = h;
				lp1.leftMargin = lineHalfOffset;
				halfLine.setLayoutParams(lp1);
				scheduleLinesLayout.addView(halfLine, 0);
				lineHalfOffset += hourWidth;
			}
		}

		// Posted so the redraw runs after the current layout pass, which triggered this call.
		scheduleLinesLayout.post(new Runnable() {
			@Override
			public void run() {
				scheduleLinesLayout.invalidate();
				scheduleLinesLayout.requestLayout();
			}
		});
	}

	private int getNbrOfDays(){
		// Default of one day if either date fails to parse.
		int nbrOfDays = 1;
		try {
			Date d1 = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getCL().getStartDate());
			Date d2 = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getCL().getEndDate());
			// Days from start to end date inclusive, so equal dates give 1. It stays 1 if either
			// date fails to parse. Rounding counts a day of 23 or 25 hours (a daylight-saving
			// switch) as a whole day.
			nbrOfDays = (int) Math.round((d2.getTime() - d1.getTime()) / (1000.0 * 60 * 60 * 24)) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nbrOfDays;
	}

	private void searchButtonOnClick(View v){
		onSearchRequested();	
	}

	private void graphicalScheduleButtonOnClick(View v){
		onBackPressed();
	}

	private void pdfOverviewButtonOnClick(View v){
		// Suppresses the splash check in the next onResume, when the user comes back from the PDF.
		shouldShowSplash = false;
		appState.openPDF(overviewFile, this);
	}

	public void filterButtonOnClick(){
		Intent intent = new Intent(this, FilterListView.class);
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		// The filter screen answers with result code FILTER_RESULT, handled in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * Schedule and favorites screens hand the current day back through flip with a custom
	 * animation; the breakout screen just closes.
	 */
	public void onBackPressed(){
		if(listType != ListType.BREAKOUT_SESSIONS){
			flip();
			overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
		}else{
			this.finish();
		}
	}
	
	/**
	 * The result code GRAPHICAL_SCHEDULE_RESULT lets the calling screen tell this result apart
	 * from others.
	 */
	private void flip(){
		Intent in = new Intent();
		in.putExtra(CURRENT_DAY, currentDay);
		// The current day is returned so the caller can stay on the same day.
		setResult(GRAPHICAL_SCHEDULE_RESULT, in);
		this.finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event){
		ImageView img = (ImageView) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			img.getDrawable().setColorFilter(this.getResources().getColor(R.color.starSelected), PorterDuff.Mode.SRC_ATOP);
			img.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			img.getDrawable().setColorFilter(lc);
			img.invalidate();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == FilterListView.FILTER_RESULT){
			HashSet<String> selected = (HashSet<String>) data.getExtras().get("selected");
			// Writing to Global before rebuilding matters because calculateStartEndTimesAndFilter
			// reloads the selection from Global, not from this field.
			appState.writeSelectedCategories(selected);
			setSelectedCategories(selected);
		}
	}

	public void setSelectedCategories(HashSet<String> filterSelected){
		this.filtersSelected = filterSelected;
		fillEvents(currentDay);
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		startSearch(null, false, appData, false);
		return true;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	public static final int GRAPHICAL_SCHEDULE_RESULT = 101;
}
