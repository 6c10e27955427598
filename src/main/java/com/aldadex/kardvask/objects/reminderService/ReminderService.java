/*
 * Posts a notification when an alarm scheduled by Helper fires. The title extra becomes the ticker
 * and the heading, and the content extra becomes the body; tapping the notification opens
 * ConferenceHomeActivity. IntentService runs onHandleIntent off the main thread, once per queued
 * intent.
 */
package com.aldadex.kardvask.objects.reminderService;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;

public class ReminderService extends IntentService {

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String ID = "id";

	public ReminderService() {
		super("ReminderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Assumes extras are present, as Helper always adds them.
		String title = intent.getExtras().getString(TITLE);
		String content = intent.getExtras().getString(CONTENT);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.icon_144;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, title, when);


		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, ConferenceHomeActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this.getApplicationContext(), title, content, contentIntent);

		// The id is taken from the clock, cut to an int, so each reminder gets its own
		// notification instead of replacing the previous one.
		int nId = (int)System.currentTimeMillis();

		nm.notify(nId, notification);
	}
}
