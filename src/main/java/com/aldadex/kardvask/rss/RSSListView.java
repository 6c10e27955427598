package com.aldadex.kardvask.rss;

import android.app.ListActivity;

public class RSSListView extends ListActivity {
}
