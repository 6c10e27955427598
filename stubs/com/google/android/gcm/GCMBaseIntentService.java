/*
 * Stand-in for the push service's client library (GCMBaseIntentService), which is not served
 * here: an IntentService that hands each push intent to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Returns whether to try again; the stand-in has nothing to try again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (SERVICE_NOT_AVAILABLE.equals(error))
				onRecoverableError(context, error);
			else
				onError(context, error);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
	}
}
