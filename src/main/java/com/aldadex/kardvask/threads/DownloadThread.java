/*
 * Downloads one file over HTTP on its own thread. When the server copy is newer than the stored
 * one, or a download is forced, it saves the file to storage and passes it to PlistHelper for
 * parsing. The constructors take the local name from the URL's last path segment and expand a URL
 * starting with "/" into a full server URL for the current project. Downloads that are not plists
 * first wait a random few seconds.
 */
package com.aldadex.kardvask.threads;

import android.content.Context;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.plist.PlistHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class DownloadThread extends Thread {
	private String url;
	private String fileName;
	private Context context;
	private Global appState;
	/**
	 * Always true here: the saved file drops a leading project-name prefix.
	 */
	private boolean changeFileName = true;
	private boolean forceDownload = false;
	
	public DownloadThread(String url, Context ctx) {
		this.url = url;
		this.context = ctx;
		if(url.contains("/")) {
			// For "/files/map.png" the name is "map.png"; a URL without "/" is saved as
			// "untitled.txt".
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		else { fileName = "untitled.txt"; }
		this.appState = ((Global)ctx.getApplicationContext());
		if(url.startsWith("/")) {
			// Keeps the whole relative path: "/files/map.png" becomes base + project +
			// "/files/map.png".
			this.url = Constant.baseUrlServers() + appState.getProjectName() + url;
		}
	}
	
	public DownloadThread(boolean forceDownload, String url, Context ctx) {
		this.url = url;
		this.context = ctx;
		this.forceDownload = forceDownload;
		if(url.contains("/")) {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		else { fileName = "untitled.txt"; }
		this.appState = ((Global)ctx.getApplicationContext());
		if(url.startsWith("/")) {
			// Unlike the other constructor, only the last segment is kept: "/files/map.png"
			// becomes base + project + "/map.png".
			this.url = Constant.baseUrlServers() + appState.getProjectName() + "/" + fileName;
		}
	}
	
	public void run()   {
		// The wait is 3 to 32 s when the heap limit is at most 50 MB, otherwise 3 to 17 s; plists
		// are fetched at once.
		if(fileName.contains(".plist") == false) {
			Runtime rt = Runtime.getRuntime();
			long max = rt.maxMemory() / 1024 / 1024;
			Random rand = new Random();
			long sleepms;
			if(max <= 50) {
				sleepms = 1000 * (rand.nextInt(30) + 3);
			}
			else {
				sleepms = 1000 * (rand.nextInt(15) + 3);
			}
			try {
				Thread.sleep(sleepms);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
	        HttpGet httpget = new HttpGet(new URL(url).toURI());
	        // Don't follow redirects
	        HttpClientParams.setRedirecting(httpget.getParams(), false);
	        HttpResponse response = httpClient.execute(httpget);
	        
	        Header lastModifiedHeader = response.getFirstHeader("last-modified");
	        // Without a Last-Modified header the online date is 1 ms after the epoch, so only a
	        // missing file, whose lastModified is 0, is fetched unless forced.
	        Date onlineDate = new Date(1);
	        if(lastModifiedHeader != null) {
		        String lastModified = lastModifiedHeader.getValue();
		        onlineDate = DateUtils.parseDate(lastModified);
	        }
	        
	        appState = (Global) this.context.getApplicationContext();

			String path = appState.getStoragePath();
			new File(path).mkdirs();	

			long fileModified = (new File(path, fileName)).lastModified();
			Date fileDate = new Date(fileModified);
	        // after is strict, so equal times do not download.
	        if(this.forceDownload || onlineDate.after(fileDate)) { 		        
	            String writeFileName = fileName;
	            if(this.changeFileName) {
	            	// With project "demo", "demo_map.png" is written as "map.png"; every
	            	// occurrence of the prefix is removed.
	            	writeFileName = fileName.replace(appState.getProjectName() + "_", "");
	            }
	            StatusLine sl = response.getStatusLine();
				// Only 2xx bodies are saved; since redirects are not followed, a 3xx answer writes
				// nothing.
				if(sl != null && sl.getStatusCode() >= 200 && sl.getStatusCode() < 300) {
					FileOutputStream fo = appState.getFileOutputStream(writeFileName);
		            InputStream inputStream = response.getEntity().getContent();
		            byte[] bytes = new byte[1024];
		            int read;
		            try {
		            	while((read = inputStream.read(bytes))!= -1) {
		            		fo.write(bytes, 0, read);
		            	}
		            	fo.flush();
		            } catch (IOException e) {
		            	// a partial download is not kept, so the next start fetches the file again
		            	new File(path, writeFileName).delete();
		            	throw e;
		            } finally {
		            	fo.close();
		            }
		            System.out.println("-------------------Downloaded new file: " + writeFileName + " - Will try to parse");
		            // Called for every saved file, plist or not.
		            PlistHelper.parseFile(writeFileName, appState);
				}
	        }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (DateParseException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the caught exceptions, so the client's connections are
			// always released.
			httpClient.getConnectionManager().shutdown();
		}
   }
}
