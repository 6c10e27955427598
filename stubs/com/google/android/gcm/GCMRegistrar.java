/*
 * Stand-in for the push service's client library (GCMRegistrar), which is not served here.
 * There is no push server: register() makes a registration id for this install, keeps it, and
 * hands it to the app's GCMIntentService as a registration result; unregister() forgets it and
 * reports that the same way.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** Every device can take part: there is no push service to lack. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is read when a result is handed on. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(EXTRA_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		preferences(context).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
		handOn(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		preferences(context).edit().remove(EXTRA_REGISTRATION_ID).commit();
		handOn(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	/** Starts the app's service that answers the push actions in its manifest. */
	static void handOn(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
