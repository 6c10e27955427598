/*
 * Generic menu screen that receives a list of entries and an optional title in its intent and
 * shows them through MyEventTableAdapter. A tap on a cell is routed by the entry's type string to
 * another screen, an external map or browser intent, a PDF viewer, or a nested InfoListView.
 * Nested lists are parsed from plist files with PlistHelper, and a name starting with "/" is
 * downloaded first on a DownloadThread. The shared Global object supplies click counting, the
 * storage path, the map and settings lists, and the splash timing used by onPause and onResume.
 */
package com.aldadex.kardvask.infoView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.abstractView.AbstractListView;
import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorInner;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.formView.scrollView.FormScrollView;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.localWebViewer.LocalWebViewer;
import com.aldadex.kardvask.mapView.MapMain;
import com.aldadex.kardvask.mapView.mapChooser.MapChooseListView;
import com.aldadex.kardvask.myEventView.MyEventTableAdapter;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.quizwalk.QuizListView;
import com.aldadex.kardvask.rss.RSSListView;
import com.aldadex.kardvask.settings.SettingsListView;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;
import com.aldadex.kardvask.threads.DownloadThread;

import java.io.File;
import java.util.ArrayList;

public class InfoListView extends Activity {
    /**
     * Entries received under "list"; cellOnClick uses a cell's position as an index into this
     * list.
     */
    private ArrayList<ExhibitorObject> aboutInfoList;
    private ClickCounter clickCounter;
    private boolean shouldShowSplash;
    /**
     * Assigned in onResume, which the activity lifecycle runs before onPause and before any click
     * can reach cellOnClick.
     */
    private Global appState;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_list_view);


        Bundle receiveBundle = this.getIntent().getExtras();

        // Unchecked cast: whoever starts this screen must put an ArrayList of ExhibitorObject
        // under "list".
        this.aboutInfoList = (ArrayList<ExhibitorObject>) receiveBundle.get("list");

        String titleText;
        // A nested list passes its own title; the top-level screen falls back to the info_top
        // string.
        if (receiveBundle.containsKey("title")) {
            titleText = receiveBundle.getString("title");
        } else {
            titleText = this.getString(R.string.info_top);
        }

        TextView t = (TextView) findViewById(R.id.titleTextView);
        t.setText(titleText);

        ListView listView = ((ListView) findViewById(R.id.list));
        listView.setSmoothScrollbarEnabled(true);
        listView.setAdapter(new MyEventTableAdapter(getBaseContext(), R.id.text, ListType.INFO, this.aboutInfoList, null));


        Global appState = (Global) this.getBaseContext().getApplicationContext();
        this.clickCounter = appState.getClickCounter();

        this.shouldShowSplash = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        this.appState = (Global) this.getApplicationContext();
        // shouldShowSplash is false only after a GM, PDF or WWW tap, so coming back from those
        // external apps skips this check once.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && this.shouldShowSplash) {
            if (appState.getCL().isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
                t.start();
            }
        }

        this.shouldShowSplash = true;
    }

    public void cellOnClick(View v) {
        // Reads the row position from the view's keyed tag. The key is the R.string.cancel
        // resource id, and the adapter must set its tag under that same key.
        int pos = (Integer) v.getTag(R.string.cancel);
        ExhibitorObject exh = this.aboutInfoList.get(pos);

        // Count info clicks
        appState.getClickCounter().incInfoClicks(exh.getTitle());

        // Type strings are compared case-sensitively in this order. An entry whose type matches
        // none of them is counted but opens nothing.
        if (exh.getType().equals("M")) {
            // With zero or one map, the map screen opens directly; with two or more, a chooser
            // opens first.
            if (appState.getMapList().size() <= 1) {
                Intent intent = new Intent(this, MapMain.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MapChooseListView.class);
                startActivity(intent);
            }
        } else if (exh.getType().equals("GM")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(exh.getRoom()));
            shouldShowSplash = false;
            startActivity(intent);
        } else if (exh.getType().equals("E")) {
            Intent intent = new Intent(this, ExhibitorInner.class);
            intent.putExtra("exh", exh);
            // The E and A types both open ExhibitorInner with fromAbout set; A also sets
            // fromAboutHideImageAndSlogan.
            intent.putExtra("fromAbout", true);
            startActivity(intent);
        } else if (exh.getType().equals("A")) {
            Intent intent = new Intent(this, ExhibitorInner.class);
            intent.putExtra("exh", exh);
            intent.putExtra("fromAbout", true);
            intent.putExtra("fromAboutHideImageAndSlogan", true);
            startActivity(intent);
        } else if (exh.getType().equals("F")) {
            Intent intent = new Intent(this, FormScrollView.class);
            // The form name is sent only when the room field is non-empty; otherwise
            // FormScrollView receives only the title.
            if (exh.getRoom() != null && exh.getRoom().length() > 0)
                intent.putExtra("form_name", exh.getRoom());
            intent.putExtra("form_title", exh.getTitle());
            startActivity(intent);
        } else if (exh.getType().equals("L")) {
            final Intent intent = new Intent(this, InfoListView.class);
            String name = exh.getRoom();
            // A leading "/" marks a remote list. The download runs in the background, and the list
            // is read and opened once it has finished.
            if (name.startsWith("/")) {
                // Is remote list.
                Context context = getApplicationContext();
                // The download starts before the name is trimmed, so DownloadThread receives the
                // path with its leading slash.
                final DownloadThread t = new DownloadThread(name, context);
                t.start();
                name = name.substring(1);
                // Worked example with project name "demo": "/demo_news" becomes "demo_news" after
                // substring and then "news" after the prefix is removed.
                final String listName = name.replace(appState.getProjectName() + "_", "");
                intent.putExtra("title", exh.getTitle());
                // The wait happens on a separate thread so the UI thread is not blocked, and
                // startActivity is then called from that worker thread.
                new Thread() {
                    public void run() {
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("list", PlistHelper.parseAboutList(listName, appState));
                        startActivity(intent);
                    }
                }.start();
                // Returning here keeps the local-list path below from also starting an activity.
                return;
            }
            // A local name is passed to the parser as it stands, without the prefix stripping the
            // remote path does.
            intent.putExtra("list", PlistHelper.parseAboutList(name, appState));
            intent.putExtra("title", exh.getTitle());
            startActivity(intent);
        } else if (exh.getType().equals("RSS")) {
            Intent intent = new Intent(this, RSSListView.class);
            // Several types reuse the room field for their target: a feed URL here, a local page
            // for HTML, a file path for PDF.
            intent.putExtra("url", exh.getRoom());
            startActivity(intent);
        } else if (exh.getType().equals("PDF")) {
            this.shouldShowSplash = false;
            // Only the first "/" is removed, so "/docs/a.pdf" resolves to docs/a.pdf under the
            // storage path.
            File pdfFile = new File(appState.getStoragePath(), exh.getRoom().replaceFirst("/", ""));
            appState.openPDF(pdfFile, this);
        } else if (exh.getType().equals("WWW")) {
            // Open http link in the web browser
            this.shouldShowSplash = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String page;
            if (exh.getRoom().startsWith("http://") || exh.getRoom().startsWith("https://")) {
                page = exh.getRoom();
            } else {
                page = "http://" + exh.getRoom();
            }
            intent.setData(Uri.parse(page));
            startActivity(intent);
        } else if (exh.getType().equals("HTML")) {
            Intent intent = new Intent(this, LocalWebViewer.class);
            intent.putExtra("url", exh.getRoom());
            intent.putExtra("title", exh.getTitle());
            startActivity(intent);
        } else if (exh.getType().equals("ABSTRACTS")) {
            Intent intent = new Intent(this, AbstractListView.class);
            // Opens the abstracts list with the ABSTRACTS list type; no entry data is passed on.
            intent.putExtra("listType", ListType.ABSTRACTS);
            startActivity(intent);
        } else if (exh.getType().equals("SETTINGS")) {
            Intent intent = new Intent(this, SettingsListView.class);
            // The settings list comes from Global rather than from the tapped entry, and the title
            // comes from a string resource.
            intent.putExtra("list", appState.getSettingsList());
            intent.putExtra("title", this.getString(R.string.settings));
            startActivity(intent);
        } else if (exh.getType().equals("useExhibitorQuiz")) {
            Intent intent = new Intent(this, QuizListView.class);
            intent.putExtra("title", this.getString(R.string.quiz_walk));
            startActivity(intent);
        }
    }
}
