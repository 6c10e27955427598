package com.aldadex.kardvask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Keeps the registration id as push_id in the "Push" preferences that ConferenceIIMMain reads, and
 * posts each push message as a notification that opens the home screen with its title, message
 * and project; unregistration and errors are ignored, and recoverable errors keep the base class
 * retry decision.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {
		ctx.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putString("push_id", regId).commit();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		Intent notificationIntent = new Intent(context, ConferenceHomeActivity.class);
		notificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, title);
		notificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, message);
		notificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, intent.getStringExtra("project"));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.icon_144, title, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, notification);
	}

	@Override
	protected void onError(Context context, String error) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

}
