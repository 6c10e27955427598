/*
 * Runs the app's startup work off the main thread. It records the screen diagonal and creates the
 * storage folder. It creates any missing favourites, notes and unconference files, parses the
 * bundled plists into the shared Global state, and then clears the running flag. After that it
 * copies the three bundled zip archives to storage and starts a Decompress for each. It refreshes
 * bundled files when the app version has risen. Last, it starts a DownloadThread for each
 * configured file and an UploadUnconferenceThread for each pending unconference change.
 */
package com.aldadex.kardvask.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.config.ConfigList;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BackgroundThread extends Thread {
	private Context context;
	private Global appState;
	private long lastModified;
	
	public BackgroundThread(Context context, Global appState) {
		// A fixed timestamp in milliseconds used as the yardstick: a stored file with no copy or
		// an older modification time is replaced from the bundled resource.
		this.lastModified = 1141871200000L;
		this.context = context;
		this.appState = appState;
	}
	
	public void run() {
		appState.setBackgroundThreadRunning(true);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Each side in inches is pixels over dots per inch, and the float dpi keeps the division
		// fractional: 1080 px at 432 dpi is 2.5 in, 1920 px is about 4.44 in, so the diagonal is
		// sqrt(6.25 + 19.75) ≈ 5.1 in.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		appState.setScreenInches(screenInches);
		
		
		// Folders
		String path = appState.getStoragePath();
		new File(path).mkdirs();	
		
		//Text files
		String[] textFiles = {"favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt",
				"exhibitorsWithLogo.txt", "notes.txt"};
		// Only files that cannot be opened are written, each holding an empty serialized list;
		// existing files keep their contents.
		checkFavoriteFilesAndNotes(textFiles);
		
		//Plist files
		String[] plistFilesToParse = {"settings.plist", "scheme.plist", "exhibitors.plist", "about.plist", "my_event_config.plist", "map_config.plist", "map_info.plist", "form.plist", "unconference.plist", "deltagare.plist", "exhibitor_quiz_company_ids.plist"};
		// These are parsed before the running flag is cleared, so anything that waits for the flag
		// to turn false finds these settings loaded.
		for(String plist : plistFilesToParse) {
			PlistHelper.parseFile(plist, appState);
		}
		
		String[] unconferenceFile = {"notUploadedUnconferenceMap.txt"};
		checkUnconferenceFile(unconferenceFile);
		
		appState.colorButtons();
		
		appState.setBackgroundThreadRunning(false);
		
		System.gc();
		
		String[] zips = {"abstracts.zip", "images.zip", "exhibitor_logos.zip"};
		// Must stay index-aligned with zips, since i walks both arrays together.
		int[] zipsInt = {R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos};
		int i = 0;
		for(String currZipFileString : zips) {
			int currZipFileInt = zipsInt[i];
			File f = new File(appState.getStoragePath(), currZipFileString);
			// After a successful copy the file is stamped 100000 ms past lastModified, so later
			// starts skip it unless the file is removed or the constant is raised.
			if (!(f.exists()) || this.lastModified > f.lastModified()) {
				InputStream is;
				try {
					is = appState.getResources().openRawResource(currZipFileInt);
					DataOutputStream out;
					out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
					int c;
					while ((c = is.read()) != -1) {
					  out.writeByte(c);
					}
					is.close();
					out.close();
					f.setLastModified(this.lastModified + 100000L);
				} catch (IOException e) {
					System.err.println("Error Writing/Reading Streams.");
					// a partly written zip is not unpacked
					f.delete();
				}
				String zipFile = appState.getStoragePath() + "/" + currZipFileString;
				if((new File(zipFile)).exists()) {
					String unzipLocation = appState.getStoragePath() + "/";
					// Decompress is started rather than run inline, so extraction may overlap the
					// next archive's copy and the work below.
					Decompress d = new Decompress(zipFile, unzipLocation, appState);
					d.start();
				}
			}
			// Recorded on every pass, whether or not the archive was copied.
			appState.setLatestPause(System.currentTimeMillis());
			i++;
		}

		
		String[] filesToCopy = {"map.png", "programme.pdf", "home_config.plist",
				"splash.plist", "settings.plist", "scheme.plist", "exhibitors.plist", "about.plist",
				"my_event_config.plist", "map_info.plist", "form.plist"};
		copyFiles(filesToCopy);

		ConfigList cl = appState.getCL();
		ArrayList<String> filesToDownload = cl.getFilesToDownload();
		for(String toDownload : filesToDownload) {
			// Empty entries are skipped; each remaining one downloads on its own thread.
			if(toDownload.length() > 0) {			
				DownloadThread d = new DownloadThread(toDownload, appState.getApplicationContext());
				d.start();
			}
		}
		
		ArrayList<String> filesToDownloadWithoutModifying = cl.getFilesToDownloadWithoutModifying();
		for(String toDownload : filesToDownloadWithoutModifying) {
			// Handled exactly like the list above; both use the constructor that leaves
			// forceDownload false.
			if(toDownload.length() > 0) {			
				DownloadThread d = new DownloadThread(toDownload, appState.getApplicationContext());
				d.start();
			}
		}
		
		HashMap<String, Boolean> uncMap = appState.getNotUploadedUnconference();
		if(uncMap != null) {
			// Walks a copy of the keys rather than the live view, so the loop is unaffected if the
			// map changes while upload threads run.
			Set<String> keys = new HashSet<String>(uncMap.keySet());
			for(String key : keys) {
				UploadUnconferenceThread thread = new UploadUnconferenceThread(key, appState, uncMap.get(key));
				thread.start();
			}
		}
	}
	
	/**
	 * Copies the named bundled resources to storage, but only on the first start after the
	 * installed version number rises; on other starts the loop does nothing.
	 */
	private void copyFiles(String[] fileNames) {
		boolean newerVersion = false;
		
		try {
			PackageInfo packageInfo = appState.getPackageManager().getPackageInfo(appState.getPackageName(), 0);
			SharedPreferences prefs = appState.getSharedPreferences("installedVersion", Context.MODE_PRIVATE);
			// major and minor each count whole, so 1.10 comes after 1.9
			float version = Integer.parseInt(packageInfo.versionName.split("\\.")[0]) * 1000 + Integer.parseInt(packageInfo.versionName.split("\\.")[1]);
			// The stored default of 0 makes a first install count as newer.
			if(version > prefs.getFloat("LastInstalledVersion", 0)) {
				newerVersion = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("LastInstalledVersion", version);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		for(String s : fileNames) {
			File f  =new File(appState.getStoragePath(), s);
			if(newerVersion) {
				int id = appState.getResourceIDFromRaw(s);
				// A zero id is skipped, so names with no matching raw resource are left alone.
				if(id != 0) {
					copyIfNewerOrDoesntExistToDisk(f, id);
				}
			}
		}
	}
	
	private void copyIfNewerOrDoesntExistToDisk(File f, int id) {
		// The copy is stamped exactly lastModified, which makes this same test false on later
		// calls.
		if (!(f.exists()) || this.lastModified > f.lastModified()) {
			InputStream is = appState.getResources().openRawResource(id);
			DataOutputStream out;
			try {
				// Writes through the Global under the bare file name, not the full path in f.
				out = new DataOutputStream(appState.getFileOutputStream(f.getName()));
				int c;
				while ((c = is.read()) != -1) {
				  out.writeByte(c);
				}
				is.close();
				out.close();
				f.setLastModified(this.lastModified);
			} catch (IOException e) {
				System.err.println("Error Writing/Reading Streams.");
				f.delete();
			}
		}
	}
	
	/**
	 * Opening a file probes for it: if opening throws, input stays null and the file is created
	 * with an empty ArrayList.
	 */
	private void checkFavoriteFilesAndNotes(String[] textFiles) {
		ArrayList<Object> emptyList = new ArrayList<Object>();
		for(String s : textFiles) {
			FileInputStream input = null;
			try {
				input = appState.getFileInputStream(s);
				input.close();
			} catch (IOException e1) {
				// A missing file is created below
			}
			if (input == null) {
				FileOutputStream fos;
				try {
					ObjectOutputStream out;
					try {
						fos = appState.getFileOutputStream(s);
						out = new ObjectOutputStream(fos);
						out.writeObject(emptyList);
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						
					}
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * Same probing as above, but a missing file gets an empty HashMap of event id to register
	 * flag.
	 */
	private void checkUnconferenceFile(String[] textFiles) {
		HashMap<String, Boolean> emptyMap = new HashMap<String, Boolean>();
		for(String s : textFiles) {
			FileInputStream input = null;
			try {
				input = appState.getFileInputStream(s);
				input.close();
			} catch (IOException e1) {
				// A missing file is created below
			}
			if (input == null) {
				FileOutputStream fos;
				try {
					ObjectOutputStream out;
					try {
						fos = appState.getFileOutputStream(s);
						out = new ObjectOutputStream(fos);
						out.writeObject(emptyMap);
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						
					}
				} catch (Exception e) {
					
				}
			}
		}
	}
}
