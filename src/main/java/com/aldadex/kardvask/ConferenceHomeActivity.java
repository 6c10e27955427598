/*
 * Builds the conference home screen. On creation it shows any push message meant for this project,
 * makes sure a serialized click counter file exists, starts the counter upload when the shared
 * application state asks for it, picks a background image by screen size and sets up the home
 * buttons from the home configuration. Every button click goes through buttonOnClick by the method
 * name in its HomeButton, which opens a list, map or info screen and counts the click. The badge
 * views found during setup are refreshed by fillBadges on resume, and whenever the application
 * state calls badgeNumberChanged while this activity is its registered badge listener, between
 * onResume and onPause.
 */
package com.aldadex.kardvask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidquery.service.MarketService;
import com.aldadex.kardvask.abstractView.AbstractListView;
import com.aldadex.kardvask.authorView.AttendersListView;
import com.aldadex.kardvask.authorView.AuthorListView;
import com.aldadex.kardvask.badgeListener.BadgeListener;
import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.config.HomeButton;
import com.aldadex.kardvask.config.HomeConfig;
import com.aldadex.kardvask.constants.Constants;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorInner;
import com.aldadex.kardvask.exhibitorView.ExhibitorListView;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.image.ImageHelper;
import com.aldadex.kardvask.infoView.InfoListView;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.mapView.mapChooser.MapChooseListView;
import com.aldadex.kardvask.myEventView.MyEventListView;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.scheduleView.GraphicalSchedule;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.DownloadThread;
import com.aldadex.kardvask.threads.UploadCounterThread;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ConferenceHomeActivity extends Activity implements
		BadgeListener {

	/**
	 * Application object cast from getApplicationContext; it carries the configuration, lists,
	 * screen sizes and flags that every method here reads.
	 */
	private Global appState;
	private ClickCounter clickCounter;

	/**
	 * Holds the dialog built last by showPushMessage so that the OK button listener can dismiss
	 * it.
	 */
	private AlertDialog dialog;

	/**
	 * Intent extra keys that GCMIntentService puts on the notification intent that opens this
	 * screen.
	 */
	public static final String NOTIFICATION_TITLE = "notificationTitle";
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_PROJECT = "notificationProject";

	/**
	 * Badge views found in onCreate by matching each button's method name; a field stays null when
	 * no button matches, and fillBadges skips null badges.
	 */
	private TextView exhibitorTag;
	private TextView scheduleTag;
	private TextView myEventTag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		MarketService ms = new MarketService(this);
		// checks if new version available, prompts to update if
		// necessary
		ms.level(MarketService.REVISION).checkVersion();

		appState = ((Global) getApplicationContext());
		// Setting the pause time at creation means the onResume that follows normally takes the
		// badge-only path, unless getSplashTime is shorter than the time between the two calls.
		appState.setLatestPause(System.currentTimeMillis());

		Bundle receiveBundle = this.getIntent().getExtras();
		if (receiveBundle != null
				&& receiveBundle.containsKey(NOTIFICATION_TITLE)) {
			String title = receiveBundle.getString(NOTIFICATION_TITLE);
			String message = receiveBundle.getString(NOTIFICATION_MESSAGE);
			String project = receiveBundle.getString(NOTIFICATION_PROJECT);
			// A push is shown only when its project extra equals this app's project name; a
			// missing project extra shows nothing.
			if (project != null && project.equals(appState.getProjectName())) {
				showPushMessage(title, message);
			}
		}

		// input stays null only when getFileInputStream throws, so the counter file is written
		// only when it could not be opened; an opened stream is closed at once because only its
		// existence matters.
		FileInputStream input = null;
		String ccName = "clickCounter.txt";
		try {
			input = appState.getFileInputStream(ccName);
			input.close();
		} catch (IOException e) {
			// if path doesn`t exists -- create else -- get instance
		}
		if (input == null) {
			try {
				// Any exception other than IOException is dropped so that screen setup goes on.
				ClickCounter cc = new ClickCounter(getApplicationContext(),
						this);
				FileOutputStream fos = appState.getFileOutputStream(ccName);
				ObjectOutputStream out = new ObjectOutputStream(fos);

				out.writeObject(cc);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		// The counter used from here on comes from the application state, not from the object just
		// written.
		clickCounter = appState.getClickCounter();

		if (appState.shouldStartUploadThread()) {
			(new UploadCounterThread(appState, clickCounter)).start();
		}

		RelativeLayout mrl = (RelativeLayout) this
				.findViewById(R.id.mainRelativeLayout);
		// switch the background according to the screen size
		int x = appState.getScreenPixelsX(this);
		int y = appState.getScreenPixelsY(this);
		double iphoneX = 640.0;
		double iphoneY = 960.0;
		double iphone5X = 640.0;
		double iphone5Y = 1136.0;
		double ipadX = 1536.0;
		double ipadY = 2008.0;
		// Each distance is the larger of the width and height gaps to one of three reference
		// resolutions. For 720x1280 the gaps are 320, 144 and 816, so the second image wins.
		double distIphone = Math.max(Math.abs(x - iphoneX),
				Math.abs(y - iphoneY));
		double distIphone5 = Math.max(Math.abs(x - iphone5X),
				Math.abs(y - iphone5Y));
		double distIpad = Math.max(Math.abs(x - ipadX), Math.abs(y - ipadY));
		String filename = "home_iphone.png";
		int imageId = R.drawable.home_iphone;
		if (distIphone5 < distIphone) {
			filename = "home_iphone5.png";
			imageId = R.drawable.home_iphone5;
		}
		// The third image is chosen only when it is strictly closer than both others; ties keep
		// the earlier choice.
		if (distIpad < distIphone && distIpad < distIphone5) {
			filename = "home_ipad.png";
			imageId = R.drawable.home_ipad;
		}
		Bitmap bm = ImageHelper.createImage(filename,
				imageId, appState.getScreenPixelsY(this), appState);
		mrl.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));

		HomeConfig hc = appState.getHomeConfig();
		int filter = getResources().getColor(R.color.homeButtonFront);
		// A LightingColorFilter multiplies by zero and then adds homeButtonFront, so every icon
		// pixel takes that one color while keeping its alpha.
		LightingColorFilter lc = new LightingColorFilter(0x000000, filter);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The background above was sized with the screen values that the application state held
		// before these setters ran.
		appState.setXDpi(dm.xdpi);
		appState.setDensity(dm.densityDpi);

		// Passed as both ratios to bitmapWithKeptRatioAndSizeOfScreen for every icon.
		float iconSize = 0.1f;

		int xPixels = dm.widthPixels;
		int yPixels = dm.heightPixels;
		appState.setScreenPixelsY(yPixels);
		appState.setScreenPixelsX(xPixels);

		ArrayList<HomeButton> buttons = hc.getButtons();
		// The three arrays line up by index with each other and with the buttons list, so index i
		// of each one refers to the same home slot.
		int[] tagID = { R.id.exhibitorHomeButtonBadge,
				R.id.authorHomeButtonBadge, R.id.scheduleHomeButtonBadge,
				R.id.myEventHomeButtonBadge, R.id.abstractHomeButtonBadge,
				R.id.aboutHomeButtonBadge };
		int[] buttonID = { R.id.exhibitorHomeButton, R.id.authorHomeButton,
				R.id.scheduleHomeButton, R.id.myEventHomeButton,
				R.id.abstractHomeButton, R.id.aboutHomeButton };
		int[] textIds = { R.id.exhibitorText, R.id.authorText,
				R.id.scheduleText, R.id.myEventText, R.id.abstractText,
				R.id.infoText };

		// hide the buttons & badges which are not in the home-buttons list
		if (buttons.size() == 4) {
			tagID = new int[] { R.id.exhibitorHomeButtonBadge,
					R.id.scheduleHomeButtonBadge, R.id.myEventHomeButtonBadge,
					R.id.aboutHomeButtonBadge };
			buttonID = new int[] { R.id.exhibitorHomeButton,
					R.id.scheduleHomeButton, R.id.myEventHomeButton,
					R.id.aboutHomeButton };
			textIds = new int[] { R.id.exhibitorText, R.id.scheduleText,
					R.id.myEventText, R.id.infoText };
			int[] hide = { R.id.authorRL, R.id.authorText, R.id.abstractsRL,
					R.id.abstractText };
			for (int hideId : hide) {
				findViewById(hideId).setVisibility(View.GONE);
			}

			// adjust the space between the buttons
			int space = (int) (xPixels * 0.9 / 3.0 / 4);
			for (int spaceId : buttonID) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(spaceId)
						.getLayoutParams();
				rlp.leftMargin = space;
				rlp.rightMargin = space;
			}
		}
		for (int i = 0; i < buttonID.length; i++) {
			// buttons must hold at least buttonID.length entries, otherwise get(i) throws.
			final HomeButton hb = buttons.get(i);
			// <ImageButton>
			ImageButton button = (ImageButton) this.findViewById(buttonID[i]);
			if (!hc.isUseButtons()) {
				// Without its background drawable, only the icon image of the button is drawn.
				button.setBackgroundDrawable(null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// hb is final per iteration, so each listener dispatches its own button's
					// method string.
					buttonOnClick(hb.getMethod(), v);
				}
			});
			Bitmap bMap = BitmapFactory.decodeResource(getResources(),
					appState.getResourceIDFromFile(hb.getImageName()));
			button.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(
					bMap, iconSize, iconSize));
			if (!hc.isSkipColorOverlay()) {
				button.getDrawable().setColorFilter(lc);
			}
			// </ImageButton>

			// <TextView>
			TextView tv = (TextView) this.findViewById(textIds[i]);
			// The label is also stored as the button tag, which the click handlers read and pass
			// on as the title extra of the next screen.
			if (hc.isVersal()) {
				String text = getHomeButtonText(hb.getLocalizedText())
						.toUpperCase(Locale.getDefault());
				tv.setText(text);
				button.setTag(text);
			} else {
				String text = getHomeButtonText(hb.getLocalizedText());
				tv.setText(text);
				button.setTag(text);
			}
			TextView badge = (TextView) this.findViewById(tagID[i]);
			// 1 = Exhibitor/Sponsor
			// 2 = Schedule
			// 3 = Personal
			if (hb.getMethod().contains("exhibitor")) {
				badge.setTag("1");
				this.exhibitorTag = badge;
			} else if (hb.getMethod().contains("schedule")) {
				badge.setTag("2");
				this.scheduleTag = badge;
			} else if (hb.getMethod().contains("personal")) {
				badge.setTag("3");
				this.myEventTag = badge;
			}
		}

		TableLayout mainTableLayout = ((TableLayout) this
				.findViewById(R.id.MainTableLayout));
		// adjust the position of the button zone
		RelativeLayout.LayoutParams tableRowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		int screenY = appState.getScreenPixelsY(this);
		int inset = (int) (appState.getScreenPixelsX(this) * 0.06);
		int left = inset + hc.getButtonXOffset();
		// A positive Y offset adds offset/400 of the screen height to the top margin and takes the
		// same from the bottom, shifting the zone down. With a height of 1920 and an offset of 20,
		// top is 1017 and bottom is 0. The X offset likewise moves the zone sideways.
		int top = (int) (screenY * (0.48 + hc.getButtonYOffset() * 1.0
				/ 400.0));
		int right = inset - hc.getButtonXOffset();
		int bottom = (int) (screenY * (0.05 - hc.getButtonYOffset() * 1.0
				/ 400.0));
		// For project onh, the top margin is fixed at 58% and ignores the Y offset, and the side
		// inset doubles to 12%; bottom keeps the offset formula.
		if (appState.getProjectName().equals("onh")) {
			top = (int) (appState.getScreenPixelsY(this) * 0.58);
			inset = (int) (appState.getScreenPixelsX(this) * 0.12);
			left = inset + hc.getButtonXOffset();
			right = inset - hc.getButtonXOffset();
		}
		tableRowParams.setMargins(left, top, right, bottom);
		mainTableLayout.setLayoutParams(tableRowParams);

		// setTextSize(float) uses scaled pixel units, so these sizes still follow the user's font
		// scale.
		if (appState.isLargeScreen) {
			((TextView) findViewById(R.id.exhibitorText)).setTextSize(18);
			((TextView) findViewById(R.id.authorText)).setTextSize(18);
			((TextView) findViewById(R.id.scheduleText)).setTextSize(18);
			((TextView) findViewById(R.id.myEventText)).setTextSize(18);
			((TextView) findViewById(R.id.abstractText)).setTextSize(18);
			((TextView) findViewById(R.id.infoText)).setTextSize(18);
		} else {
			((TextView) findViewById(R.id.exhibitorText)).setTextSize(14);
			((TextView) findViewById(R.id.authorText)).setTextSize(14);
			((TextView) findViewById(R.id.scheduleText)).setTextSize(14);
			((TextView) findViewById(R.id.myEventText)).setTextSize(14);
			((TextView) findViewById(R.id.abstractText)).setTextSize(14);
			((TextView) findViewById(R.id.infoText)).setTextSize(14);
		}

		// Runs after the loop so that the badge fields are already set.
		fillBadges();
	}

	public void onDestroy() {
		super.onDestroy();
		// The process ends here, so anything still running in it, including the threads started by
		// this screen, stops with it.
		appState.running = false;
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onPause() {
		super.onPause();
		// Unregistering keeps badgeNumberChanged from reaching a paused screen, and the stored
		// time drives the check in onResume.
		appState.setBadgeListener(null);
		appState.setLatestPause(System.currentTimeMillis());
	}

	public void onResume() {
		super.onResume();
		appState.setBadgeListener(this);
		// After an absence longer than the splash time, data is refreshed through either the
		// splash screen or a BackgroundThread; otherwise only the badges are redrawn.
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
		} else {
			fillBadges();
		}
	}

	private void fillBadges() {
		// Schedule shows the count of updated scheme IDs, and exhibitor shows the updated
		// exhibitors with logo. My-event shows updated scheme IDs plus the separate updated
		// exhibitor list: 3 and 2 give 5. INVISIBLE keeps the badge's space in the layout.
		if (appState.getCL().isUseUpdatedNotification()) {

			if (scheduleTag != null && appState.getUpdatedSchemeIDs().size() > 0) {
				scheduleTag.setVisibility(View.VISIBLE);
				scheduleTag.setText(appState.getUpdatedSchemeIDs().size() + "");
			} else if (scheduleTag != null) {
				scheduleTag.setVisibility(View.INVISIBLE);
			}
			if (exhibitorTag != null && appState.getUpdatedExhibitorIDsWithLogo().size() > 0) {
				exhibitorTag.setVisibility(View.VISIBLE);
				exhibitorTag.setText(appState.getUpdatedExhibitorIDsWithLogo().size()
						+ "");
			} else if (exhibitorTag != null) {
				exhibitorTag.setVisibility(View.INVISIBLE);
			}
			if (myEventTag != null
					&& (appState.getUpdatedSchemeIDs().size() + appState
							.getUpdatedExhibitorIDs().size()) > 0) {
				myEventTag.setVisibility(View.VISIBLE);
				myEventTag.setText((appState.getUpdatedSchemeIDs().size() + appState
						.getUpdatedExhibitorIDs().size()) + "");
			} else if (myEventTag != null) {
				myEventTag.setVisibility(View.INVISIBLE);
			}
		} else {
			if (scheduleTag != null) {
				scheduleTag.setVisibility(View.INVISIBLE);
			}
			if (exhibitorTag != null) {
				this.exhibitorTag.setVisibility(View.INVISIBLE);
			}
			if (myEventTag != null) {
				this.myEventTag.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Known keys are swapped for localized strings by exact, case-sensitive match, and any other
	 * value is returned unchanged; name must not be null.
	 */
	private String getHomeButtonText(String name) {
		if (name.equals("exhibitor")) {
			name = getString(R.string.exhibitor_home_text);
		} else if (name.equals("Sponsors")) {
			name = getString(R.string.sponsors_home_text);
		} else if (name.equals("authors")) {
			name = getString(R.string.authors_home_text);
		} else if (name.equals("schedule")) {
			name = getString(R.string.schedule_home_text);
		} else if (name.equals("myevent")) {
			name = getString(R.string.my_event_home_text);
		} else if (name.equals("abstracts")) {
			name = getString(R.string.abstract_home_text);
		} else if (name.equals("info")) {
			name = getString(R.string.info_home_text);
		} else if (name.equals("map")) {
			name = getString(R.string.map_home_text);
		}
		return name;
	}

	/**
	 * Dispatches on the exact method string, and an unknown string does nothing; pdfButtonOnClick
	 * opens the attenders list.
	 */
	public void buttonOnClick(String method, View v) {
		if (method.equals("exhibitorsButtonOnClick")) {
			exhibitorsButtonOnClick(method);
		} else if (method.equals("authorButtonOnClick")) {
			authorButtonOnClick(v, method);
		} else if (method.equals("scheduleButtonOnClick")) {
			scheduleButtonOnClick(method);
		} else if (method.equals("personalButtonOnClick")) {
			myEventButtonOnClick(v, method);
		} else if (method.equals("abstractButtonOnClick")) {
			abstractButtonOnClick(method);
		} else if (method.equals("aboutButtonOnClick")) {
			aboutButtonOnClick(method);
		} else if (method.equals("mapButtonOnClick")) {
			mapButtonOnClick(v, method);
		} else if (method.equals("pdfButtonOnClick")) {
			attendersButtonOnClick(v, method);
		} else if (method.equals("personalReplicaButtonOnClick")) {
			personalReplicaButtonOnClick(v, method);
		} else if (method.equals("breakoutSessionsButtonOnClick")) {
			breakoutSessionsButtonOnClick(method);
		}
	}

	private void abstractButtonOnClick(String method) {
		// Like most handlers here, this one does nothing while the background thread runs, and
		// counts a click only when it starts a screen.
		if (!appState.getBackgroundThreadRunning()) {
			Intent intent = new Intent(this, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	public void exhibitorsButtonOnClick(String method) {
		if (!appState.getBackgroundThreadRunning()) {
			Intent intent = new Intent(this, ExhibitorListView.class);
			intent.putExtra("listType", ListType.EXHIBITORS);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	private void authorButtonOnClick(View v, String method) {
		if (!appState.getBackgroundThreadRunning()) {
			String title = (String) v.getTag();
			Intent intent = new Intent(this, AuthorListView.class);
			intent.putExtra("listType", ListType.AUTHORS);
			intent.putExtra("title", title);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	private void scheduleButtonOnClick(String method) {
		if (!appState.getBackgroundThreadRunning()) {
			Intent intent = new Intent(this, ScheduleListView.class);
			intent.putExtra("listType", ListType.SCHEDULE);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}

	}

	private void breakoutSessionsButtonOnClick(String method) {
		if (!appState.getBackgroundThreadRunning()) {
			Intent intent = new Intent(this, GraphicalSchedule.class);
			intent.putExtra("listType", ListType.BREAKOUT_SESSIONS);
			intent.putExtra(GraphicalSchedule.CURRENT_DAY, 1);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	private void myEventButtonOnClick(View v, String method) {
		if (!appState.getBackgroundThreadRunning()) {
			String title = (String) v.getTag();
			Intent intent = new Intent(this, MyEventListView.class);
			intent.putExtra("title", title);
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}

	}

	private void aboutButtonOnClick(String method) {
		if (!appState.getBackgroundThreadRunning()) {
			Intent intent = new Intent(this, InfoListView.class);
			intent.putExtra("type", "aldadex");
			intent.putExtra("list", appState.getAboutInfoList());
			startActivity(intent);
			clickCounter.incMainButtonClicks(method);
		}
	}

	private void mapButtonOnClick(View v, String method) {
		if (!appState.getBackgroundThreadRunning()) {
			String title = (String) v.getTag();
			// With zero or one map, the map opens directly and the click is counted under
			// Constants.mainClicks[7] as well as under method; with several maps, a chooser opens
			// and only method is counted.
			if (appState.getMapList().size() <= 1) {
				Intent intent = new Intent(this, MapMain.class);
				intent.putExtra("title", title);
				startActivity(intent);
				clickCounter.incMainButtonClicks(Constants.mainClicks[7]);
			} else {
				Intent intent = new Intent(this, MapChooseListView.class);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			clickCounter.incMainButtonClicks(method);
		}
	}

	@SuppressWarnings("unused")
	private void volcanoButtonOnClick(View v, String method) {
		if (!appState.getBackgroundThreadRunning()) {
			ExhibitorObject pdf = null;
			// The first about-info entry of type S is opened; when there is none, nothing happens
			// and no click is counted.
			for (ExhibitorObject p : appState.getAboutInfoList()) {
				if (p.getType().equals("S")) {
					pdf = p;
					break;
				}
			}
			if (pdf != null) {
				Intent intent = new Intent(this, ExhibitorInner.class);
				intent.putExtra("pdf", pdf);
				intent.putExtra("fromAbout", true);
				startActivity(intent);
				clickCounter.incMainButtonClicks(method);
			}
		}
	}

	private void attendersButtonOnClick(View v, String method) {
		if (!appState.getBackgroundThreadRunning()) {
			// A null or empty attenders list shows a dialog instead of opening a screen, and no
			// click is counted.
			if (appState.getAttendersList() == null
					|| appState.getAttendersList().size() == 0) {
				showPushMessage("Kommer snart", "Deltagarlista kommer snart.");
			} else {
				String title = (String) v.getTag();
				Intent intent = new Intent(this, AttendersListView.class);
				intent.putExtra("listType", ListType.ATTENDERS);
				intent.putExtra("title", title);
				startActivity(intent);
				clickCounter.incMainButtonClicks(method);
			}
		}
	}

	/**
	 * This handler does not check the background thread flag.
	 */
	private void personalReplicaButtonOnClick(View v, String method) {
		Intent intent = new Intent(this, InfoListView.class);
		if (appState.getHumorFoodList() == null) {
			String name = "/humor_outer.plist";
			// The name starts with a slash, so a DownloadThread gets the slashed name and then the
			// local parse uses the name without it; the parse runs right away on this thread.
			if (name.startsWith("/")) {
				(new DownloadThread(name, getApplicationContext())).start();
				name = name.substring(1);
			}
			ArrayList<ExhibitorObject> humorFood = PlistHelper
					.parseAboutList(name, appState);
			intent.putExtra("list", humorFood);
		} else {
			intent.putExtra("list", appState.getHumorFoodList());
		}
		String title = (String) v.getTag();
		intent.putExtra("title", title);
		startActivity(intent);
		clickCounter.incMainButtonClicks(method);
	}

	private void showPushMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_push, null);
		// The dialog view is at least 400 pixels wide, and setView with zero spacing adds no
		// padding around it.
		view.setMinimumWidth(400);
		Button okButton = (Button) view.findViewById(R.id.dialog_push_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView text = (TextView) view.findViewById(R.id.dialog_push_title);
		text.setText(title);
		text = (TextView) view.findViewById(R.id.dialog_push_message);
		text.setText(message);
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public void badgeNumberChanged() {
		// Callers may run on another thread, and fillBadges changes views, so the refresh is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				fillBadges();			
			}
		});
		
	}

}
