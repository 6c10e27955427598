/*
 * Entry activity that, unless the device product is sdk_x86, checks GCM support and registers for
 * push messages, then opens the splash screen with project name "iim" and closes itself. If a push
 * id is stored in the "Push" preferences but GCM has no registration id, it unregisters and
 * registers again after ten seconds on a background thread.
 */
package com.aldadex.iim;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.google.android.gcm.GCMRegistrar;

public class ConferenceIIMMain extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Global appState = ((Global) getApplicationContext());//Inizializzazione variabili globali
		
		System.out.println("Device: "+ Build.PRODUCT);
		if (!Build.PRODUCT.equals("sdk_x86")) {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);

			String pushId = appState.getSharedPreferences("Push", MODE_PRIVATE).getString("push_id", "");
			if (!pushId.equals("") && regId.equals("")) {// se memorizzato ma non registrato
				GCMRegistrar.unregister(this);// drop the stale registration before registering again
				Thread t = new Thread() {
					public void run() {
						super.run();
						try {
							sleep(10000);// attesa di 10 secondi
							// getBaseContext() resolves to the enclosing activity, since Thread
							// has no such method.
							GCMRegistrar.register(getBaseContext(),
									"YOUR_GCM_SENDER_ID");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
			}
			else if (regId.equals("")) {// se mai memorizzato e mai registrato
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				System.out.println("---------Already registered");
			}
		}

		Intent i = new Intent(ConferenceIIMMain.this, SplashScreen.class);
		i.putExtra("projectName", "iim");
		startActivity(i);
		// Finishing removes this activity from the back stack, so Back from the splash screen does
		// not return here.
		finish();
	}
}
