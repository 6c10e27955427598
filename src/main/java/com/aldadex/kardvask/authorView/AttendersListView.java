package com.aldadex.kardvask.authorView;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.AuthorSort;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

/**
 * Uses TelephonyManager.getLine1Number() to decide whether an attender can be called.
 * If TelephonyManager.getLine1Number() == null there is no support for phone calls.
 */

public class AttendersListView extends AuthorTableView {
	/**
	 * Kept as a field so the Cancel listener built before create() can dismiss the dialog that
	 * cellOnClick shows.
	 */
	private AlertDialog dialog;
	private ImageView sortButton1;
	private ImageView sortButton2;
	private int colorImageSelected, colorImageNormal, colorButtonSelected, colorButtonNormal, colorTextSelected, colorTextNormal;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private LinearLayout l1;
	private LinearLayout l2;
	private ImageButton searchButton;
	private boolean hasPhoneSupport = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Tab colours are read once here, before sortOnClick can run from the initial sort at the
		// end of onCreate.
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
		// A multiply of 0 with an add of white turns every RGB channel white and keeps alpha, so
		// the magnifier is drawn as a solid white silhouette.
		LightingColorFilter lc = new LightingColorFilter (0, color1);
		Drawable draw1 = appState
				.setDrawableNavBarResource(R.drawable.magnifier_icon);
		draw1.setColorFilter(lc);
		searchButton.setImageDrawable(draw1);
		
		// If listType is authors in favorites or inner authors, hide the
		// search button.
		if ((listType == ListType.AUTHORS_FAVORITES)
				|| (listType == ListType.AUTHORS_INNER)) {
			searchButton.setVisibility(View.INVISIBLE);
		}
		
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
		
		//Hide searchbutton if searching; favorites and inner authors keep it hidden as set above
		if (isSearching == true) {
			searchButton.setVisibility(View.GONE);
		}
		else if ((listType != ListType.AUTHORS_FAVORITES) && (listType != ListType.AUTHORS_INNER)) {
			searchButton.setVisibility(View.VISIBLE);
		}
		
		// Without a line 1 number the device is treated as unable to make calls.
		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The value is read once at creation, so a change in call support is not seen until the
		// activity is recreated.
		if (tm.getLine1Number() == null) {
			hasPhoneSupport = false;
		}

		// Sort list
		sortButton2OnClick(l2);

	}

	/**
	 * Saves the pause time that onResume compares against the splash time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
		// Start a "timer" in Global. If more than x seconds since last pause
		// when resume, splash screen is shown.
	}

	/**
	 * The splash or background refresh runs only if shouldShowSplash is still true and more ms
	 * than getSplashTime() have passed since the last pause. For example, with a splash time of
	 * 60000 and a pause 70000 ms ago, it runs.
	 */
	public void onResume() {
		super.onResume();
		// If splashtime for this sections is exceeded, show splash screen
		// before continuing.
		if (((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) && shouldShowSplash) {
			// Either show the splash screen or run the background thread.
			if (appState.getCL().isUseSplash() == true) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(
						getBaseContext(), appState);
				t.start();
			}

		}
		// Runs on every resume, whichever branch above was taken.
		adapter.notifyDataSetChanged();
	}

	/**
	 * In this view, tab 1 sorts by FIRST and tab 2 by LAST. AuthorListView maps them the other way
	 * round.
	 */
	private void sortButton1OnClick(View v) {
		ImageView selectedButton = sortButton1;
		ImageView[] notSelected = { sortButton2 };
		TextView selectedText = sortButton1Text;
		TextView[] notSelectedText = { sortButton2Text };
		LinearLayout selectedLayout = l1;
		LinearLayout[] notSelectedLayout = { l2 };

		sortOnClick(selectedButton, notSelected, selectedText, notSelectedText, selectedLayout, notSelectedLayout);
		sortListWithKey(AuthorSort.FIRST, v);
	}

	private void sortButton2OnClick(View v) {
		ImageView selectedButton = sortButton2;
		ImageView[] notSelected = { sortButton1 };
		TextView selectedText = sortButton2Text;
		TextView[] notSelectedText = { sortButton1Text };
		LinearLayout selectedLayout = l2;
		LinearLayout[] notSelectedLayout = { l1 };

		sortOnClick(selectedButton, notSelected, selectedText, notSelectedText, selectedLayout, notSelectedLayout);
		sortListWithKey(AuthorSort.LAST, v);

	}

	/**
	 * The three notSelected arrays are parallel. Index i must refer to the same tab in each, and
	 * they must be the same length.
	 */
	private void sortOnClick(ImageView selectedButton, ImageView[] notSelected, TextView selectedText, TextView[] notSelectedText,
			LinearLayout selectedLayout, LinearLayout[] notSelectedLayout) {

		// Update selected
		Drawable draw = selectedButton.getDrawable();
		// SRC_ATOP paints the colour only where the icon is opaque, so the icon keeps its shape.
		draw.setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		selectedText.setTextColor(colorTextSelected);
		// A radius of 0 removes the shadow layer.
		selectedText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
		selectedLayout.setBackgroundColor(colorButtonSelected);

		// Update not selected
		LightingColorFilter lc = new LightingColorFilter (0, colorImageNormal);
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

	public void cellOnClick(View v) {

		// The cell's view id is used as its index in nameList, so cell ids must equal list
		// positions.
		NameObject no = nameList.get(v.getId());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(R.layout.dialog_attender, null);

		// Give the popup a minimum width of 400 px, or the screen
		// width minus 40 px on narrower screens.
		int minWidth = 400;
		// For example, a 360 px wide screen gives 320, and a screen 400 px or wider gives 400.
		if (appState.getScreenPixelsX(this) < 400) {
			minWidth = appState.getScreenPixelsX(this) - 40;
		}
		view.setMinimumWidth(minWidth);

		// Set Cancel closes the popup
		Button cancelButton = (Button)view.findViewById(R.id.dialog_attender_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			} });

		// If currentSort is neither FIRST nor LAST, the title stays null and the title view shows
		// no text.
		String title = null;

		if (currentSort == AuthorSort.FIRST) {
			title = no.getFirstLastName();
		} else if (currentSort == AuthorSort.LAST) {
			title = no.getLastFirstName();
		}

		// Set TextViews for title (Authors name) and message
		// which is whatever is present of institution, phone, email
		TextView text = (TextView)view.findViewById(R.id.dialog_attender_title);
		text.setText(title);

		String message = "";

		// An empty string means the field is absent. Each field that is present adds one line to
		// the message.
		if (no.getInstitution().length() > 0) {
			message += no.getInstitution() + "\n";
		}

		// Take care of phoneNumber
		// Hide phone button if no phoneNumber or no phoneSupport on device
		Button phoneButton = (Button)view.findViewById(R.id.dialog_attender_tel);
		if (no.getPhone().length() > 0) {

			final String phone = no.getPhone();
			message += phone + "\n";

			// If there is no support for phone on device, hide button
			if (hasPhoneSupport == false) {
				phoneButton.setVisibility(View.GONE);
			}
			else {
				phoneButton.setVisibility(Button.VISIBLE);
				phoneButton.setOnClickListener
				(new View.OnClickListener()
				{public void onClick(View v){
					// ACTION_CALL dials at once and needs the CALL_PHONE permission.
					String number = "tel:" + phone.trim();
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
					startActivity(callIntent);

					// Returning from the call should not display a splash screen.
					shouldShowSplash = false;
				}});
			}
		} else {
			phoneButton.setVisibility(View.GONE);
		}

		// Take care of email
		// Hide email button if no email
		Button emailButton = (Button)view.findViewById(R.id.dialog_attender_email);
		if (no.getEmail().length() > 0) {
			final String email = no.getEmail();

			message += email + "\n";

			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_SEND);
					// This MIME type narrows the chooser toward mail apps.
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
					i.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
					try {
						startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(appState, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
					}

					// Returning from the mail client should not display a splash screen.
					shouldShowSplash = false;

				}
			});

		} else {
			emailButton.setVisibility(View.GONE);
		}

		TextView text1 = (TextView)view.findViewById(R.id.dialog_attender_message);
		text1.setText(message);

		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog without extra padding.
		dialog.setView(view,0,0,0,0);
		dialog.show();
	}


	/**
	 * The label is set to the sort that is not applied. When current is FIRST it reads first name
	 * and the list is sorted by LAST, and the other way round.
	 */
	public void sortButtonOnClick(View v) {
		if (currentSort == AuthorSort.FIRST) {
			sortButton.setText(getString(R.string.first_name));
			sortButton2OnClick(v);
		} else {  
			sortButton.setText(getString(R.string.last_name));
			sortButton1OnClick(v);
		}
	}

}
