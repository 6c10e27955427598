package com.aldadex.kardvask;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Every callback is empty, so registration, messages and errors are ignored; recoverable errors
 * keep the base class retry decision.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
	}

	@Override
	protected void onError(Context context, String error) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

}
