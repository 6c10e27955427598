/*
 * On create it shows the title extra, or a default title, and binds an adapter that fills each
 * rss_cell row from an RSSItem. It then starts a thread that parses the whole feed and adds the
 * items on the UI thread, so the list fills only after reading ends. onPause and onResume share
 * the latest-pause time in Global. Coming back after more than the splash time either opens the
 * splash screen or, with the splash turned off, starts a BackgroundThread.
 */
package com.aldadex.kardvask.rss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the items of the RSS feed at the "url" extra, one rss_cell row each with the item's title,
 * text and date. The feed is fetched off the UI thread; a feed that cannot be had leaves the list
 * empty.
 */
public class RSSListView extends Activity {
	private ArrayAdapter<RSSItem> adapter;
	/**
	 * This is set in onResume, which Android always runs before onPause, so onPause finds it set.
	 */
	private Global appState;

	/**
	 * The fields start as "", so an item that lacks a tag shows empty text instead of null.
	 */
	static class RSSItem {
		String title = "";
		String text = "";
		String date = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_list_view);

		Bundle b = getIntent().getExtras();
		final String url = b.getString("url");
		String titleText;
		if (b.containsKey("title")) {
			titleText = b.getString("title");
		} else {
			titleText = getString(R.string.info_top);
		}
		TextView t = (TextView)findViewById(R.id.titleTextView);
		t.setText(titleText);

		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		adapter = new ArrayAdapter<RSSItem>(getBaseContext(), R.layout.rss_cell, R.id.rss_title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when there is no old one to reuse. All three texts are
				// set every time, so a reused row keeps nothing from its earlier item.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.rss_cell, parent, false);
				}
				RSSItem item = getItem(position);
				((TextView)convertView.findViewById(R.id.rss_title)).setText(item.title);
				((TextView)convertView.findViewById(R.id.rss_content)).setText(Html.fromHtml(item.text));
				((TextView)convertView.findViewById(R.id.rss_date)).setText(item.date);
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSmoothScrollbarEnabled(true);
		listView.setAdapter(adapter);

		// The fetch runs off the UI thread because Android does not allow network access on the
		// main thread. The adapter is changed only inside runOnUiThread, since ArrayAdapter
		// changes must happen on the UI thread.
		new Thread() {
			@Override
			public void run() {
				final ArrayList<RSSItem> items = readFeed(url);
				runOnUiThread(new Runnable() {
					public void run() {
						for (RSSItem item : items) {
							adapter.add(item);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reads the title, description and pubDate of every item. Whatever was read before a failure
	 * is kept.
	 */
	private static ArrayList<RSSItem> readFeed(String url) {
		ArrayList<RSSItem> items = new ArrayList<RSSItem>();
		try {
			InputStream is = new URL(url).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			RSSItem item = null;
			int event;
			// Tags outside an item, such as the channel's own title, are skipped because item is
			// null there.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// The item is added as soon as it starts, so an item cut short by a failure
					// still appears with the fields it had read.
					if (name.equals("item")) {
						item = new RSSItem();
						items.add(item);
					} else if (item != null && name.equals("title")) {
						// nextText reads the text up to the end tag. trim removes the whitespace
						// and line breaks around it.
						item.title = parser.nextText().trim();
					} else if (item != null && name.equals("description")) {
						item.text = parser.nextText().trim();
					} else if (item != null && name.equals("pubDate")) {
						item.date = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					// Resetting the item keeps tags that come after an item's end from being
					// written into it.
					item = null;
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	@Override
	public void onPause() {
		super.onPause();
		// This stores the time that onResume measures the absence from.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		appState = ((Global)getApplicationContext());
		// The difference is in milliseconds. For example, with a splash time of 60000, a pause of
		// 90 s gives 90000 > 60000, so the splash or refresh runs.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getCL().isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}
}
