/*
 * Keeps a tally per event key in a map. Each inc method builds its key from a fixed prefix plus
 * its arguments and adds one to it. The whole object is saved through Java serialization.
 * uploadData sends a snapshot of the tally, then takes away only what was sent.
 */
package com.aldadex.kardvask.clickCounter;

import android.app.Activity;
import android.content.Context;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.global.Global;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Counts what the user opens, kept in clickCounter.txt and uploaded to the conference server with
 * an id that stays the same for this install.
 */
public class ClickCounter implements Serializable {
	/**
	 * Kept fixed so a clickCounter.txt written earlier still deserializes after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not written to clickCounter.txt, and a counter read back from the file
	 * has it null.
	 */
	private transient Context context;
	/**
	 * Final and serialized, so a counter read back from disk keeps the id it was created with.
	 */
	private final String id;
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public ClickCounter(Context context) {
		this.context = context;
		this.id = UUID.randomUUID().toString();
	}

	public ClickCounter(Context context, Activity activity) {
		this(context);
	}

	public String getId() {
		return id;
	}

	private synchronized void inc(String key) {
		Integer n = counts.get(key);
		counts.put(key, n == null ? 1 : n + 1);
	}

	public void incBecameActive() {
		inc("becameActive");
	}

	public void incSplashView(String sponsor) {
		inc("splashView_" + sponsor);
	}

	public void incSkippedIntro() {
		inc("skippedIntro");
	}

	public void incMainButtonClicks(String button) {
		inc("main_" + button);
	}

	/**
	 * Kind and name both go into the key, e.g. kind 2 and exhibitor "Hall" give
	 * "exhibitor_2_Hall".
	 */
	public void incExhibitorClicks(String exhibitor, int kind) {
		inc("exhibitor_" + kind + "_" + exhibitor);
	}

	public void incInfoClicks(String info) {
		inc("info_" + info);
	}

	public void incMyEventClick(String row) {
		inc("myEvent_" + row);
	}

	public void incGraphCellClicks() {
		inc("graphCell");
	}

	/**
	 * Synchronized so no count changes while the map is serialized; a failed write is only
	 * printed, and the tally in memory stays as it was.
	 */
	public synchronized void writeToDisk(Global appState) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(appState.getFileOutputStream("clickCounter.txt"));
			out.writeObject(this);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the counts with the project and this install's id; after a 200 the counts start
	 * afresh.
	 */
	public void uploadData(Global appState) throws ClientProtocolException, IOException {
		HashMap<String, Integer> sent;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Only the copy is taken under the lock, so taps made during the slow request still count.
		synchronized (this) {
			sent = new HashMap<String, Integer>(counts);
		}
		pairs.add(new BasicNameValuePair("project", appState.getString(R.string.project_name)));
		pairs.add(new BasicNameValuePair("phoneId", id));
		for (Map.Entry<String, Integer> e : sent.entrySet())
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue().toString()));
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constant.baseUrl + "kas/clickcounter");
		post.setEntity(new UrlEncodedFormEntity(pairs));
		HttpResponse response = client.execute(post);
		EntityUtils.consume(response.getEntity());
		client.getConnectionManager().shutdown();
		// Any other status leaves the counts untouched for the next upload, as does an exception,
		// which goes to the caller.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			synchronized (this) {
				// Subtracting keeps clicks made while the request ran: if 5 were sent and the
				// count is now 7, 2 remain. Keys that reach 0 are dropped.
				for (Map.Entry<String, Integer> e : sent.entrySet())
					counts.put(e.getKey(), counts.get(e.getKey()) - e.getValue());
				counts.values().removeIf(n -> n == 0);
			}
		}
	}
}
