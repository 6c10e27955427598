/*
 * Shows the user's personal event entries from Global and opens the matching list screen when one
 * is tapped. cellOnClick dispatches on the entry's controller string: it fills an empty title with
 * a localized default, increments a click counter, and starts ScheduleListView, ExhibitorListView,
 * AbstractListView, AuthorListView or FavoriteNotesListView with a title extra. As in the map
 * chooser, onPause records the pause time in Global, and onResume shows a splash or starts a
 * BackgroundThread after a long enough absence.
 */
package com.aldadex.kardvask.myEventView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractListView;
import com.aldadex.kardvask.authorView.AuthorListView;
import com.aldadex.kardvask.constants.Constants;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorListView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.noteView.FavoriteNotesListView;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.util.ArrayList;

public class MyEventListView extends Activity {
	private ArrayList<MyEventObject> myEventList;
	private MyEventTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_list_view);		
		Global appState = (Global) getApplicationContext();
		Bundle receiveBundle = getIntent().getExtras();

		TextView t = (TextView) findViewById(R.id.titleTextView);
		if (receiveBundle != null && receiveBundle.containsKey("title")) {
			t.setText(receiveBundle.getString("title"));
		} else {
			t.setText(R.string.my_event);
		}

		myEventList = appState.getMyEventList();

		// The adapter gets the same list that cellOnClick indexes, so a row position maps to an
		// entry in myEventList.
		adapter = new MyEventTableAdapter(getBaseContext(),R.id.text, ListType.MY_EVENT, null, myEventList);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// This is the same pause check as in MapChooseListView, but without a shouldShowSplash
		// flag; latestPause is shared through Global, so a pause in either screen counts.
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
		// This runs on every resume, including right after onCreate, so the rows are redrawn from
		// the list each time the screen comes back.
		adapter.notifyDataSetChanged();	
	}

	public void cellOnClick(View v) {
		Global appState = (Global) getApplicationContext();
		// This is called when the user clicks on an item in the list
		int pos = ((Integer) v.getTag(R.string.cancel)).intValue();

		MyEventObject meo = myEventList.get(pos);
		String title = meo.getTitle();
		// Only an empty title is replaced; an entry with an unknown controller keeps its empty
		// title, but no branch below starts anything for it.
		if (title.length() == 0) {
			if (meo.getController().equals("myschedule")) {
				title = appState.getString(R.string.my_program);
			} else if (meo.getController().equals("favorized_exhibitors")) {
				title = appState.getString(R.string.my_exhibitors);
			} else if (meo.getController().equals("favorized_abstracts")) {
				title = appState.getString(R.string.my_abstracts);
			} else if (meo.getController().equals("favorized_authors")) {
				title = appState.getString(R.string.my_authors);
			} else if (meo.getController().equals("mynotes")) {
				title = appState.getString(R.string.my_notes);
			}
		}

		// The click counter index does not follow branch order: myschedule uses 0,
		// favorized_abstracts 1, favorized_authors 2, favorized_exhibitors 3 and mynotes 4.
		if (meo.getController().equals("myschedule")) {
			appState.getClickCounter().incMyEventClick(
					Constants.myEventClicks[0]);
			Intent intent = new Intent(this, ScheduleListView.class);
			intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		} else if (meo.getController()
				.equals("favorized_exhibitors")) {
			appState.getClickCounter().incMyEventClick(
					Constants.myEventClicks[3]);
			Intent intent = new Intent(this, ExhibitorListView.class);
			intent.putExtra("listType", ListType.EXHIBITORS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		} else if (meo.getController()
				.equals("favorized_abstracts")) {
			appState.getClickCounter().incMyEventClick(
					Constants.myEventClicks[1]);
			Intent intent = new Intent(this, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		} else if (meo.getController().equals("favorized_authors")) {
			appState.getClickCounter().incMyEventClick(
					Constants.myEventClicks[2]);
			Intent intent = new Intent(this, AuthorListView.class);
			intent.putExtra("listType", ListType.AUTHORS_FAVORITES);
			intent.putExtra("title", title);
			startActivity(intent);
		} else if (meo.getController().equals("mynotes")) {
			appState.getClickCounter().incMyEventClick(
					Constants.myEventClicks[4]);
			// Unlike the other branches, this one sends no listType extra to
			// FavoriteNotesListView.
			Intent intent = new Intent(this, FavoriteNotesListView.class);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}
}
