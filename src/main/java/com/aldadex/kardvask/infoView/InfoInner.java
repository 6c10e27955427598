/*
 * Detail screen for one entry passed in under the "exh" extra. It shows the entry's title and its
 * info text as HTML, plus a homepage row and an email row that are hidden when empty. The two
 * View-argument click handlers open the homepage in a browser or an email chooser. Each handler
 * records its click in the shared click counter with its own code. onPause stores the time, and
 * onResume starts the splash or a background thread after a long enough absence.
 */
package com.aldadex.kardvask.infoView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

public class InfoInner extends Activity {
    private ExhibitorObject exh;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.info_inner);

        Bundle receiveBundle = this.getIntent().getExtras();
        // Requires the starting intent to carry the entry under "exh", because every later lookup
        // reads from this field.
        this.exh = (ExhibitorObject) receiveBundle.get("exh");

        TextView t = (TextView) findViewById(R.id.titleTextView);
        t.setText(this.exh.getTitle());

        TextView t1 = (TextView) findViewById(R.id.info_about_conference2);
        // Html.fromHtml collapses plain newlines into spaces, so each newline is first turned into
        // <br/> to keep the line breaks.
        t1.setText(Html.fromHtml(this.exh.getE_info().replace("\n", "<br/>")));

        TextView t2 = (TextView) findViewById(R.id.info_homepage_link);
        t2.setText(this.exh.getHomepage());
        // An empty homepage hides the whole row, label included, not just the text.
        if (this.exh.getHomepage().length() == 0) {
            LinearLayout l = (LinearLayout) findViewById(R.id.homepage_layout);
            l.setVisibility(View.GONE);
        }

        TextView t3 = (TextView) findViewById(R.id.info_email_address);
        t3.setText(this.exh.getEmail());
        if (this.exh.getEmail().length() == 0) {
            LinearLayout l = (LinearLayout) findViewById(R.id.email_layout);
            l.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Global appState = (Global) this.getApplicationContext();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        Global appState = (Global) this.getApplicationContext();
        // There is no suppression flag here, so coming back from the browser or mail app after
        // longer than the splash time also triggers the splash.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            if (appState.getCL().isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(this.getBaseContext(), appState);
                t.start();
            }
        }
    }

    public void openBrowser(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String page;
        if (exh.getHomepage().startsWith("http://") || exh.getHomepage().startsWith("https://")) {
            page = exh.getHomepage();
        } else {
            page = "http://" + exh.getHomepage();
        }
        intent.setData(Uri.parse(page));
        startActivity(intent);
        Global appState = (Global) this.getApplicationContext();
        // Code 1 records a homepage click; sendMail records code 2 under the same title.
        appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 1);
    }

    public void sendMail(View v) {
        // The recipient is the entry's email, the subject is its title, and the body starts with
        // three blank lines followed by a footer string.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", exh.getEmail(), null));
        i.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
        i.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + this.getString(R.string.sent_through));
        // When no activity can take the intent, ActivityNotFoundException is caught and a toast is
        // shown. The click is counted in either case.
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, this.getString(R.string.no_installed_email_client),
                    Toast.LENGTH_SHORT).show();
        }
        Global appState = (Global) this.getApplicationContext();
        appState.getClickCounter().incExhibitorClicks(exh.getTitle(), 2);
    }

}
