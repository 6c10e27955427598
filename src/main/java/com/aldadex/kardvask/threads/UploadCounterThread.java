/*
 * Loops on its own thread forever, waking every 5 seconds and, on every tenth wake (about every 50
 * s), uploading the click counter's data and then writing it to disk; an interrupt is only printed
 * and the loop keeps going.
 */
package com.aldadex.kardvask.threads;

import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.global.Global;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class UploadCounterThread extends Thread {
	private ClickCounter clickCounter;
	private Global appState;
	public UploadCounterThread(Global appState, ClickCounter clickCounter) {
		this.appState = appState;
		this.clickCounter = clickCounter;
	}
	
	public void run() {
		int i = 0;
		while(true) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
			if(i % 10 == 0 ) {
				try {
					clickCounter.uploadData(appState);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after the upload whether it succeeded or threw one of the caught
				// exceptions.
				clickCounter.writeToDisk(appState);
			}
		}
	}
}
