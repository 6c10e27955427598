/*
 * Sends one unconference registration change for an event to the server as a form POST on its own
 * thread, and keeps the Global's pending list in step. A 200 response removes the event from the
 * not-uploaded changes. Any other status, a missing status line or an I/O failure records the
 * event again with its register flag, so it stays pending.
 */
package com.aldadex.kardvask.threads;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class UploadUnconferenceThread extends Thread{
	private String eventId;
	private Global appState;
	private String register;
	private String phoneId;
	private boolean registerBool;
	
	public UploadUnconferenceThread(String eventId, Global appState, boolean register) {
		this.eventId = eventId;
		this.appState = appState;
		// The flag is kept twice: as "true"/"false" text for the form field and as a boolean for
		// re-queueing.
		if(register) {
			this.register = "true";
		} else {
			this.register = "false";
		}
		this.registerBool = register;
		// The phone id is read once, when the thread is built, not when it runs.
		this.phoneId = appState.getClickCounter().getId();
	}
	
	public void run() {
		// The thread has no Runnable, so this call does nothing.
		super.run();
		try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            String url = Constant.baseUrl + "kas/unconference";
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("project", appState.getString(R.string.project_name)));
            nameValuePairs.add(new BasicNameValuePair("id", this.eventId+""));
            nameValuePairs.add(new BasicNameValuePair("register", this.register));
            nameValuePairs.add(new BasicNameValuePair("phoneId", this.phoneId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

           HttpResponse response = httpclient.execute(httppost);
           HttpEntity resEntity = response.getEntity();
           if(response.getStatusLine() != null){
	           // Only exactly 200 counts as done; any other code, such as 204, re-queues the
	           // change.
	           if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	        	   this.appState.removeUploadToUnconference(this.eventId+"");
	           }
	           else{
	        	   this.appState.addUploadToUnconference(this.eventId+"", this.registerBool);
	           }
           }
           else{
        	   this.appState.addUploadToUnconference(this.eventId+"", this.registerBool);
           }
           if (resEntity != null) {    
              // The body is read out before the connection manager is shut down.
              resEntity.consumeContent();
           }
           httpclient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
        	this.appState.addUploadToUnconference(this.eventId+"", this.registerBool);
        	e.printStackTrace();
        } catch (ClientProtocolException e) {
        	this.appState.addUploadToUnconference(this.eventId+"", this.registerBool);
        	e.printStackTrace();
        } catch (IOException e) {
        	this.appState.addUploadToUnconference(this.eventId+"", this.registerBool);
        	e.printStackTrace();
        }
	}
}
