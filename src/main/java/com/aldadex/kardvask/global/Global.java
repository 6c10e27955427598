/*
 * Holds app-wide state for the life of the process as the Android Application subclass: parsed
 * content lists, user favorites and notes, update markers for badges, tinted icons and screen
 * measurements. Content lists are filled on first access by handing this object to
 * PlistHelper.parseFile with a plist name and checking the field again afterwards. User data is
 * kept as Java-serialized objects in files under getStoragePath(). Getters read such a file once
 * into a field, while the toggle methods reread the file on each change. The check*Favorites
 * methods compare freshly parsed content with saved favorites, refresh changed entries, record
 * updated IDs and then notify the BadgeListener. Most methods are synchronized on this instance,
 * so calls to them from different threads run one at a time.
 */
package com.aldadex.kardvask.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.badgeListener.BadgeListener;
import com.aldadex.kardvask.clickCounter.ClickCounter;
import com.aldadex.kardvask.config.ConfigList;
import com.aldadex.kardvask.config.HomeConfig;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.formView.FormSectionObject;
import com.aldadex.kardvask.image.ImageHelper;
import com.aldadex.kardvask.layout.LayoutHelper;
import com.aldadex.kardvask.myEventView.MyEventObject;
import com.aldadex.kardvask.objects.LongShortCombo;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.Note;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.objects.reminderService.Helper;
import com.aldadex.kardvask.plist.PListHandler;
import com.aldadex.kardvask.plist.PlistHelper;
import com.aldadex.kardvask.quizwalk.QuizAnswer;
import com.aldadex.kardvask.scheduleView.ScheduleListView;
import com.aldadex.kardvask.threads.DownloadThread;
import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Class that represents the entire application. Saves state between application states (such as screen rotation or suspension).
 * Also contains a lot of logic pertaining to the application that needs access on several levels. 
 *
 */
public class Global extends Application {
	public final boolean downloadsOff = false;
	/**
	 * Set by setScreenInches together with isLargeScreen (above 6) and isMiniScreen (below 3.2),
	 * and read directly as public fields.
	 */
	public double screenInches;
	public boolean isLargeScreen;
	public boolean isMiniScreen;

	/**
	 * Classes that are interested in badge number changes (updates or size changes) need to implement this
	 */
	private BadgeListener badgeListener;
	/**
	 * Cached schedule items, filled through setAbstractList; getAbstractList and
	 * checkScheduleFavorites use it only when it is non-null.
	 */
	private ArrayList<PdfObject> abstractList;
	private ArrayList<FormSectionObject> formList;
	/**
	 * Favorite schedule items, read from favorites.txt on first use and replaced as a whole each
	 * time a favorite is toggled; checkScheduleFavorites edits its entries in place.
	 */
	private ArrayList<PdfObject> favoritesList;
	private ArrayList<NameObject> authorsFavoriteList;
	/**
	 * Schedule item IDs marked as updated, persisted in updatedSchemeIDs.txt; updatedAuthorIDs
	 * below also holds schedule item IDs, because checkScheduleFavorites adds mainPDF.getId() to
	 * it.
	 */
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;
	/**
	 * Keyed by the id given to addUploadToUnconference, with the register flag as value; entries
	 * stay until removeUploadToUnconference deletes them, and the whole map is written to
	 * notUploadedUnconferenceMap.txt after each change.
	 */
	private HashMap<String, Boolean> notUploadedUnconferenceMap;
	private ArrayList<Note> noteList;
	private ConfigList cl;
	private HomeConfig hc;
	/**
	 * Tinted icons built lazily by their getters or all at once by loadFavoriteStarsAndDisclosure;
	 * once set they are reused for the rest of the process.
	 */
	private Drawable star;
	private Drawable disclosure;
	private Drawable questionMark;
	private Drawable starSelected;
	private Drawable starExtra;
	private Drawable questionMarkSelected;
	private long splashTime = 10000;
	private Date startDate;
	private Date endDate;
	private Bitmap map;
	private ArrayList<MapRoomObject> mapRoomList;
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	/**
	 * Exhibitor IDs whose favorite data changed, and IDs whose logo was added or changed; each set
	 * is persisted in a file with the field's name plus .txt.
	 */
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	/**
	 * Snapshot of exhibitors that had a logo at the last check, persisted in
	 * exhibitorsWithLogo.txt and compared against the current list to detect new or changed logos.
	 */
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	private ArrayList<MyEventObject> myEventList;
	/**
	 * getUnconferenceMap stores an empty map here when parsing does not set one, so later calls do
	 * not parse again unless the field is cleared through the setter.
	 */
	private HashMap<String, Integer> unconferenceMap;
	private ClickCounter clickCounter;
	private ArrayList<MapObject> mapList;
	private double xdpi;
	private int heightPixels;
	private int widthPixels;
	/**
	 * Computed by setScreenInches and clamped to the range 25 to 60.
	 */
	private int tabBarHeight;
	private ListType searchType;
	/**Saves the measured density of the screen*/
	private double density;
	/**
	 * Built once by getDefaultLogo and shared by every caller that needs a fallback image.
	 */
	private Bitmap defaultLogo;
	private ArrayList<ExhibitorObject> humorFoodList;
	private ArrayList<NameObject> attendersList;
	/**
	 * Created empty on first access by getMapRoomIds, so that getter returns null only if
	 * setMapRoomIds stored null.
	 */
	private HashSet<String> mapRoomIds;
	private HashSet<String> exhibitorQuizCompanyIds;
	private String projectName;
	private boolean backgroundThreadRunning;
	private long latestPause;
	/**
	 * Starts true so that only the first shouldStartUploadThread call gets true.
	 */
	private boolean shouldStartUploadThread = true;
	private boolean hasColoredButtons;
	/**
	 * Test-and-set under the instance lock: the first call returns true and clears the flag, and
	 * every later call returns false, so two concurrent callers cannot both start the upload
	 * thread.
	 */
	public synchronized boolean shouldStartUploadThread() {
		if (shouldStartUploadThread) {
			shouldStartUploadThread = false;
			return true;
		}
		return false;
	}
	
	public boolean running = true;
	/** Tags for the lists that can be updated*/
	public static enum updateListTag {schedule, exhibitors, authors};
	public synchronized long getSplashTime() {
		return splashTime;
	}
	
	//****Directory management*********************
	/**
	 * Get the base path of the application
	 * @return String Path to files
	 */
	public synchronized String getStoragePath() {
		// Files live in a subdirectory named after the project_name string, inside the app's
		// private files directory; the stream helpers below and the File lookups in this class
		// resolve names against it.
		return getBaseContext().getFilesDir().getAbsolutePath() + "/" + getString(R.string.project_name);
	}
	
	/**
	 * Returns a file output stream for writing a certain file
	 * @param name File (with extension) you want to write to disk
	 * @return FileOutputStream
	 * @throws FileNotFoundException
	 */
	public synchronized FileOutputStream getFileOutputStream(String name) throws FileNotFoundException {
		// FileOutputStream truncates an existing file and does not create parent directories, so
		// each save replaces the whole file and fails with FileNotFoundException while the storage
		// directory is missing.
		return new FileOutputStream(getStoragePath() + "/" + name);
	}

	/**
	 * Returns a file input stream for reading a certain file
	 * @param name File (with extension) you want to read from disk
	 * @return FileInputStream
	 * @throws FileNotFoundException
	 */
	public synchronized FileInputStream getFileInputStream(String name) throws FileNotFoundException {
		// A missing file raises FileNotFoundException, which the loaders below catch as an
		// IOException and treat as an empty or absent value.
		return new FileInputStream(getStoragePath() + "/" + name);
	}
	
	public synchronized SharedPreferences getSharedPreferences() {
		// Uses the project name as the preferences file name; the local-push setting and the
		// first-favorite flag each use their own preference file.
		return getSharedPreferences(getProjectName(), MODE_PRIVATE);
	}
	
	/**
	 * Opens a PDF file using MuPDF
	 * @param file
	 * @param activity
	 */
	public void openPDF(File file, Activity activity) {
    		// The absolute path is parsed as a Uri with no scheme and set as data on an explicit
    		// intent, so MuPDFActivity is started directly rather than picked by the system.
    		Uri uri = Uri.parse(file.getAbsolutePath());
    		Intent intent = new Intent(this, MuPDFActivity.class);
    		intent.setAction(Intent.ACTION_VIEW);
    		intent.setData(uri);
    		activity.startActivity(intent);
    }
    
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the count actually read
        // so that short reads are handled; neither stream is closed here.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
	
	public synchronized void checkIfFirstTimeFavourising(Activity activity) {
		// The flag lives in a preferences file named by the same constant as its key and defaults
		// to true, so the question appears at most once, on the first call made while internal
		// push is enabled in the config.
		SharedPreferences settings = getSharedPreferences(ScheduleListView.FIRST_SCHEDULE_FAVORITE, MODE_PRIVATE);
		boolean firstStart = settings.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true);
		
		if (firstStart && getCL().isUseInternalPushForEvent()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(getString(R.string.use_local_push_title));
			alert.setMessage(getString(R.string.use_local_push_message));
			alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  setUseLocalPush(true);
			  }
			});

			alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  // Canceled.
				  setUseLocalPush(false);
			  }
			});
			// show() does not block, so the flag below is stored at once; the dialog is therefore
			// offered once even if it is dismissed without an answer, and setUseLocalPush runs
			// later from the button callbacks.
			alert.show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
			editor.commit();
		}
	}
	
	/*Public methods for retriving and storing objects*/
	public synchronized ArrayList<PdfObject> getAbstractList() {
		// The parse is tried only while the cache is null; the field is checked again afterwards
		// because the list is only available if it was set during that call.
		if (abstractList == null) {
			PlistHelper.parseFile("scheme.plist", this);
		}
		ArrayList<PdfObject> returnList;
		if (abstractList == null) {
			// Fallback when no list was set: five placeholder items carrying the same fixed
			// message, with schemeDetail values 0 to 4. They are not stored in abstractList, so
			// the next call tries parsing again.
			returnList = new ArrayList<PdfObject>();
			PdfObject pdf = new PdfObject();
			pdf.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			pdf.setSchemeDetail(0);
			returnList.add(pdf);
			pdf = new PdfObject();
			pdf.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			pdf.setSchemeDetail(1);
			returnList.add(pdf);
			pdf = new PdfObject();
			pdf.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			pdf.setSchemeDetail(2);
			returnList.add(pdf);
			pdf = new PdfObject();
			pdf.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			pdf.setSchemeDetail(3);
			returnList.add(pdf);
			pdf = new PdfObject();
			pdf.setTitle("Listan är tom. Starta om appen för att ladda in en uppdaterad lista!");
			pdf.setSchemeDetail(4);
			returnList.add(pdf);
		} else {
			returnList = abstractList;
		}
		return returnList;
	}
	
	public synchronized ArrayList<NameObject> getAttendersList() {
		if (attendersList == null) {
			// Same lazy pattern as getAbstractList: if parsing sets nothing, a new empty list is
			// returned each time and the field stays null, so the next call parses again.
			PlistHelper.parseFile("deltagare.plist", this);
		}
		if (attendersList == null) {
			return new ArrayList<NameObject>();
		}
		return attendersList;
	}

	public synchronized void setAttendersList(ArrayList<NameObject> attendersList) {
		this.attendersList = attendersList;
	}
	
	public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
		return exhibitorQuizCompanyIds;
	}

	public synchronized void setExhibitorQuizCompanyIds(HashSet<String> exhibitorQuizCompanyIds) {
		this.exhibitorQuizCompanyIds = exhibitorQuizCompanyIds;
	}

	public synchronized ArrayList<MapRoomObject> getMapRoomList(String mapId) {
		// Parsing is tried only when the full room list is missing. Both branches return a new
		// list, so callers may add or remove items without touching the cache, though the room
		// objects themselves are shared.
		if (mapRoomList == null) {
			PlistHelper.parseFile("map_info.plist", this);
		}
		ArrayList<MapRoomObject> returnList;
		if (mapRoomList != null) {
			returnList = new ArrayList<MapRoomObject>();
			for (MapRoomObject mro : mapRoomList) {
				// mapId "all" selects every room. mapId must be non-null once rooms exist, because
				// mapId.equals is reached whenever a room's map id differs. Example: rooms on maps
				// A, A and B with mapId "A" give two rooms.
				if (mro.getMapId().equals(mapId) || mapId.equals("all")) {
					returnList.add(mro);
				}
			}
		} else {
			returnList = new ArrayList<MapRoomObject>();
		}
		return returnList;
	}
	
	public synchronized ArrayList<MapObject> getMapList() {
		if (mapList == null) {
			PlistHelper.parseFile("map_config.plist", this);
		}
		if (mapList == null) {
			return new ArrayList<MapObject>();
		}
		return mapList;
	}
	
	public synchronized Bitmap getMap(String mapName) {
		Bitmap bm;
		Runtime rt = Runtime.getRuntime();
		// Maximum heap in megabytes; at 40 or less the map is created with a size argument of 1000
		// instead of 2000. Example: a 32 MB heap gives 1000, a 64 MB heap gives 2000.
		long maxMemory = rt.maxMemory() / 1024L / 1024L;
		if (maxMemory <= 40) {
			bm = ImageHelper.createImage(mapName, R.drawable.map, 1000, this);
		} else {
			bm = ImageHelper.createImage(mapName, R.drawable.map, 2000, this);
		}
		return bm;
	}

	public HashSet<String> getMapRoomIds() {
		if (mapRoomIds == null) {
			mapRoomIds = new HashSet<String>();
		}
		return mapRoomIds;
	}
	public void setMapRoomIds(HashSet<String> mapRoomIds) {
		this.mapRoomIds = mapRoomIds;
	}

	public synchronized void setBitmap(Bitmap map) {
	}
	
	public synchronized void clearMapImage() {
		this.map=null;
		System.gc();
	}
	
	/**
	 * Adds a file to the download list of the config
	 */
	public synchronized void addFileToDownloadList(String strIn) {
		// Delegates to the config list, which may be parsed from settings.plist during this call.
		getCL().addFileToDownload(strIn);
	}
	
	public synchronized void addFileToDownloadListWithoutModifying(String strIn) {
		getCL().addFileToDownloadWithoutModifying(strIn);
	}
	
	
	/**
	 * Returns an empty room, the coordinates are not used
	 * @param x
	 * @param y
	 * @return MapRoomObject
	 */
	public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {
		return new MapRoomObject();
	}
	
	public synchronized ExhibitorObject getExhibitorFromRoom(MapRoomObject mapObj) {
		// Reads the exhibitorList field directly, so exhibitors must already be loaded; it returns
		// the first exhibitor whose room equals the map room's full room string, or null.
		for (ExhibitorObject exh : exhibitorList) {
			if (exh.getRoom().equals(mapObj.getRoomFull())) {
				return exh;
			}
		}
		return null;
	}
	
	public synchronized int[] getCoordinatesForRoom(String room) {
		// Iterates mapRoomList directly, so the room list must be loaded before this is called.
		int[] ret = new int[2];
		for (MapRoomObject m : mapRoomList) {
			if (m.getRoom().equals(room)) {
				return ret;
			}
		}
		//Marks that no coordinates were found for the room
		ret[0] = -1000;
		ret[1] = -1000;
		return ret;
	}
	
	public synchronized void setAbstractList(ArrayList<PdfObject> al) {
		abstractList = al;
	}
	
	public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapList) {
		mapRoomList = mapList;
	}
	
	public synchronized ArrayList<FormSectionObject> getFormList(String filename) {
		// Three sources: with no filename, the cached program form list, parsed from form.plist
		// once; with a filename, a file in storage; failing that, a raw resource named after the
		// file. Example: "/survey.plist" loses its first slash and resolves to raw resource
		// "survey".
		ArrayList<FormSectionObject> retList = new ArrayList<FormSectionObject>();
		//Without a filename the form list from the program is used
		if (filename == null && this.formList == null) {
			PlistHelper.parseFile("form.plist", this);
		}	
		// When filename is null and form.plist did not set the cached list, control falls through
		// and the empty list created above is returned.
		if (filename == null && this.formList != null) {
			return this.formList;
		}	
		PListHandler pHandler;
		if (filename != null) {
			File f = new File(getStoragePath(), filename);
			if (f.exists()) {
				pHandler = new PListHandler(f, this);
			} else {
				//Falls back to a raw resource with the same name as the file
				int id = getResourceIDFromRaw(filename.replaceFirst("/", ""));
				// getIdentifier yields 0 for an unknown name and openRawResource then throws
				// Resources.NotFoundException, so a filename with neither a stored file nor a
				// matching raw resource ends here with an exception.
				InputStream is = getResources().openRawResource(id);
				pHandler = new PListHandler(is, this);
			}
			retList = pHandler.parseFormList();
		}
		if (retList == null) {
			retList = new ArrayList<FormSectionObject>();
		}
		return retList;
	}
	
	public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
		this.formList = formList;
	}

	/**
	 * Checks/saves a favorite to this application's favorite list
	 * @param pdf PdfObject
	 */
	public synchronized void addOrDeletePdfToFavorites(PdfObject pdf) {
		String fn = "favorites.txt";
		ArrayList<PdfObject> localFavoritesList = null;
		FileInputStream fis;
		try {
			// Reads the file every time instead of using the cached list. A missing or unreadable
			// favorites.txt starts an empty list.
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<PdfObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			localFavoritesList = new ArrayList<PdfObject>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localFavoritesList = new ArrayList<PdfObject>();
			e.printStackTrace();
		}
		
		// Membership uses PdfObject.equals. An existing entry is removed together with its
		// reminder; otherwise the item is added, and a reminder is scheduled only when the config
		// enables internal push and the user has turned local push on.
		if (localFavoritesList.contains(pdf)) {
			localFavoritesList.remove(pdf);
			Helper.removeReminder(this, pdf);
		} else {
			localFavoritesList.add(pdf);
			if(getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
				Helper.addReminderPdf(this, pdf);
			}
		}
		// The cache is replaced by the list just read and changed, so pdfIsInFavorites and
		// getFavoritesList see the toggle without reading the file again.
		this.favoritesList = localFavoritesList;
		// The write happens even if the read failed, in which case the file is replaced by a list
		// holding only this one change.
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(favoritesList);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks/saves an author to this application's author favorite list
	 * @param no NameObject
	 */
	public synchronized void addOrDeleteNameObjectToAuthorFavorites(NameObject no) {
		String fn = "authorFavorites.txt";
		ArrayList<NameObject> localFavoritesList = null;
		FileInputStream fis;
		try {
			// Same read step as addOrDeletePdfToFavorites: each toggle starts from the file, and a
			// failed read starts an empty list.
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<NameObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			localFavoritesList = new ArrayList<NameObject>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localFavoritesList = new ArrayList<NameObject>();
			e.printStackTrace();
		}
		// The choice uses authorIsInAuthorList, which checks the cached list and loads it from the
		// same file if needed, while the add or remove is applied to the list just read; the cache
		// is then replaced by that list.
		if (authorIsInAuthorList(no)) {
			localFavoritesList.remove(no);
		} else {
			localFavoritesList.add(no);
		}
		authorsFavoriteList = localFavoritesList;
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(localFavoritesList);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks/saves an exhibitor to this application's exhibitor favorite list
	 * @param exh ExhibitorObject
	 */
	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exh) {
		String fn = "exhibitorsFavorites.txt";
		ArrayList<ExhibitorObject> localFavoritesList = null;
		FileInputStream fis;
		try {
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			localFavoritesList = new ArrayList<ExhibitorObject>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localFavoritesList = new ArrayList<ExhibitorObject>();
			e.printStackTrace();
		}
		// As for authors, exhibitorIsInFavorites decides against the cached list and the change is
		// applied to the freshly read one; no reminders are involved for exhibitors.
		if (exhibitorIsInFavorites(exh)) {
			localFavoritesList.remove(exh);
		} else {
			localFavoritesList.add(exh);
		}
		this.exhibitorFavoritesList = localFavoritesList;
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(localFavoritesList);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Adds, replaces or deletes (when the text is empty) a note in this application's note list
	 * @param note Note
	 */
	public synchronized void addOrDeleteNoteToNoteList(Note note) {
		String fn = "notes.txt";
		ArrayList<Note> localNoteList = null;
		FileInputStream fis;
		try {
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localNoteList = (ArrayList<Note>) in.readObject();
			in.close();
		} catch (IOException e) {
			localNoteList = new ArrayList<Note>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localNoteList = new ArrayList<Note>();
			e.printStackTrace();
		}
		// Notes are matched with Note.equals. Empty text deletes the note; non-empty text replaces
		// an equal note by removing it and adding the new one, so an edited note moves to the end.
		// Example: [a, b], saving a with new text, gives [b, a']. A new note with empty text is
		// not added.
		if (localNoteList.contains(note)) {
			if (note.getNoteText().equals("")) {
				localNoteList.remove(note);
			} else {
				localNoteList.remove(note);
				localNoteList.add(note);
			}
		} else {
			if (!note.getNoteText().equals("")) {
				localNoteList.add(note);
			}
		}
		this.noteList = localNoteList;
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(noteList);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void addUploadToUnconference(String id, boolean register) {
		String fn = "notUploadedUnconferenceMap.txt";
		// The map is read once and then kept in memory. A missing file starts an empty map.
		if (notUploadedUnconferenceMap == null) {
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e.printStackTrace();
			}
		}
		// put overwrites the flag for an id that is already present, so the map keeps one pending
		// entry per id.
		notUploadedUnconferenceMap.put(id, register);
		for (String s : notUploadedUnconferenceMap.keySet()) {
			try {
				FileOutputStream fos;
				try {
					fos = getFileOutputStream(fn);
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(notUploadedUnconferenceMap);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public synchronized void removeUploadToUnconference(String id) {
		String fn = "notUploadedUnconferenceMap.txt";
		// Loads the map the same way as addUploadToUnconference before removing, so a removal made
		// before any add still rewrites the file from its stored contents.
		if (notUploadedUnconferenceMap == null) {
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<String, Boolean>();
				e.printStackTrace();
			}
		}
		notUploadedUnconferenceMap.remove(id);
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(notUploadedUnconferenceMap);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference() {
		String fn = "notUploadedUnconferenceMap.txt";
		// Unlike the add and remove methods, a failed read leaves the field null here, so this can
		// return null; a later call of any of the three methods then tries the file again.
		if (notUploadedUnconferenceMap == null) {
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return notUploadedUnconferenceMap;
	}
	
	/**
	 * Checks if a particular PdfObject is a favorite
	 * @param pdf PdfObject
	 * @return boolean
	 */
	public synchronized boolean pdfIsInFavorites(PdfObject pdf) {
		// The file is read only the first time. After that the cached list is the source, and it
		// is empty if that first read failed.
		if (favoritesList == null) {
			String fn = "favorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<PdfObject> localFavoritesList = (ArrayList<PdfObject>) in.readObject();
				in.close();
				favoritesList = localFavoritesList;
			} catch (IOException e) {
				favoritesList = new ArrayList<PdfObject>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<PdfObject>();
				e.printStackTrace();
			}
		}
		return favoritesList.contains(pdf);
	}
	
	/**
	 * Checks if a particular exhibitor is a favorite
	 * @param exh ExhibitorObject
	 * @return boolean
	 */
	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exh) {
		// Same lazy load as pdfIsInFavorites, using exhibitorsFavorites.txt and
		// ExhibitorObject.equals.
		if (exhibitorFavoritesList == null) {
			String fn = "exhibitorsFavorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
				e.printStackTrace();
			}
		}
		return exhibitorFavoritesList.contains(exh);
	}
	
	/**
	 * Checks if a particular note is in the note list
	 * @param note Note
	 * @return boolean
	 */
	public synchronized boolean noteIsInNotes(Note note) {
		// Loads notes.txt into the cache once, like the other lazy getters, and then tests
		// membership with Note.equals.
		if (noteList == null) {
			String fn = "notes.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			}
		}
		return noteList.contains(note);
	}
	
	/**
	 * Returns the note belonging to a particular PdfObject, or null if there is none
	 * @param pdf PdfObject
	 * @return Note
	 */
	public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdf, String type) {
		if (noteList == null) {
			String fn = "notes.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			}
		}
		// A probe note with empty text is built from the item and located with indexOf, so the
		// match rests on Note.equals; the stored note, with its own text, is returned, or null
		// when none matches.
		Note note = new Note(pdf, "");
		int index = noteList.indexOf(note);
		if (index != -1) {
			return noteList.get(index);
		}
		return null;
	}

	public synchronized ArrayList<PdfObject> getFavoritesList() {
		// Returns the cached list itself, not a copy, so changes made by callers are seen by
		// pdfIsInFavorites and checkScheduleFavorites; after loading it is non-null, because a
		// failed read stores an empty list.
		if (favoritesList == null) {
			String fn = "favorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<PdfObject> localFavoritesList = (ArrayList<PdfObject>) in.readObject();
				in.close();
				favoritesList = localFavoritesList;
			} catch (IOException e) {
				favoritesList = new ArrayList<PdfObject>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<PdfObject>();
				e.printStackTrace();
			}
		}
		return favoritesList;
	}

	public synchronized ArrayList<NameObject> getAuthorFavoritesList() {
		if (authorsFavoriteList == null) {
			String fn = "authorFavorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in.readObject();
				in.close();
				authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				authorsFavoriteList = new ArrayList<NameObject>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				authorsFavoriteList = new ArrayList<NameObject>();
				e.printStackTrace();
			}
		}
		return authorsFavoriteList;
	}
	
	public synchronized ArrayList<Note> getNoteList() {
		if (noteList == null) {
			String fn = "notes.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<Note> localNoteList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				noteList = new ArrayList<Note>();
				e.printStackTrace();
			}
		}
		// The general note with ID "-1" is added to the in-memory list only and is not written to
		// disk, so it is added again after each load.
		Note generalNote = new Note("-1", "", getString(R.string.note_general));
		if (!noteList.contains(generalNote)) {
			noteList.add(generalNote);
		}
		return noteList;
	}
	
	public synchronized HashSet<Integer> getUpdatedSchemeIDs() {
		if (updatedSchemeIDs == null) {
			String fn = "updatedSchemeIDs.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<Integer> localUpdatedIDs = (HashSet<Integer>) in.readObject();
				in.close();
				updatedSchemeIDs = localUpdatedIDs;
			} catch (IOException e) {
				// As with the favorites getters, a missing or unreadable file gives an empty set,
				// so these getters never return null.
				updatedSchemeIDs = new HashSet<Integer>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedSchemeIDs = new HashSet<Integer>();
				e.printStackTrace();
			}
		}
		return updatedSchemeIDs;
	}
	/**
	 * checkScheduleFavorites adds the IDs of schedule items whose listed authors changed, not
	 * author IDs; loading follows the same pattern as getUpdatedSchemeIDs.
	 */
	public synchronized HashSet<Integer> getUpdatedAuthorIDs() {
		if (updatedAuthorIDs == null) {
			String fn = "updatedAuthorIDs.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<Integer> localUpdatedIDs = (HashSet<Integer>) in.readObject();
				in.close();
				updatedAuthorIDs = localUpdatedIDs;
			} catch (IOException e) {
				updatedAuthorIDs = new HashSet<Integer>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedAuthorIDs = new HashSet<Integer>();
				e.printStackTrace();
			}
		}
		return updatedAuthorIDs;
	}
	
	/**
	 * String IDs, unlike the Integer schedule sets. A failed read stores an empty set, so callers
	 * such as checkExhibitorFavorites can use the field right after calling this.
	 */
	public synchronized HashSet<String> getUpdatedExhibitorIDs() {
		if (updatedExhibitorIDs == null) {
			String fn = "updatedExhibitorIDs.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<String> localUpdatedIDs = (HashSet<String>) in.readObject();
				in.close();
				updatedExhibitorIDs = localUpdatedIDs;
			} catch (IOException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<String>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<String>();
			}
		}
		return updatedExhibitorIDs;
	}
	
	public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
		if (updatedExhibitorIDsWithLogo == null) {
			String fn = "updatedExhibitorIDsWithLogo.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				HashSet<String> localUpdatedIDs = (HashSet<String>) in.readObject();
				in.close();
				updatedExhibitorIDsWithLogo = localUpdatedIDs;
			} catch (IOException e) {
				e.printStackTrace();
				updatedExhibitorIDsWithLogo = new HashSet<String>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				updatedExhibitorIDsWithLogo = new HashSet<String>();
			}
		}
		return updatedExhibitorIDsWithLogo;
	}
	
	/**
	 * Also used by addOrDeleteNameObjectToAuthorFavorites to choose between add and remove; it
	 * loads authorFavorites.txt into the cache once and tests with NameObject.equals.
	 */
	public synchronized boolean authorIsInAuthorList(NameObject no) {
		if (authorsFavoriteList == null) {
			String fn = "authorFavorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in.readObject();
				in.close();
				authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				authorsFavoriteList = new ArrayList<NameObject>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				authorsFavoriteList = new ArrayList<NameObject>();
				e.printStackTrace();
			}
		}
		return authorsFavoriteList.contains(no);
	}
	
	/**
	 * Builds all six tinted icons at once and overwrites any that the lazy getters below have
	 * already cached; those getters build the same drawables one at a time.
	 */
	public synchronized void loadFavoriteStarsAndDisclosure() {
		// LightingColorFilter multiplies each color channel by 0 and adds the given color while
		// keeping alpha, so each icon becomes a flat silhouette in starNormal or starSelected.
		// Every icon except the disclosure indicator gets 50 by 50 bounds.
		int color = (getResources().getColor(R.color.starNormal));
		LightingColorFilter lc = new LightingColorFilter(0, color);
		star = getResources().getDrawable(R.drawable.star);
		star.setColorFilter(lc);
		star.setBounds(0, 0, 50, 50);
		disclosure = getResources().getDrawable(R.drawable.disclosure_indicator);
		disclosure.setColorFilter(lc);
		questionMark = getResources().getDrawable(R.drawable.question_mark_icon);
		questionMark.setColorFilter(lc);
		questionMark.setBounds(0, 0, 50, 50);
		
		color = (getResources().getColor(R.color.starSelected));
		LightingColorFilter selectedFilter = new LightingColorFilter(0, color);
		starSelected = getResources().getDrawable(R.drawable.star_selected);
		starSelected.setColorFilter(selectedFilter);
		starSelected.setBounds(0, 0, 50, 50);
		starExtra = getResources().getDrawable(R.drawable.star_extra);
		starExtra.setColorFilter(selectedFilter);
		starExtra.setBounds(0, 0, 50, 50);
		questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected);
		questionMarkSelected.setColorFilter(selectedFilter);
		questionMarkSelected.setBounds(0, 0, 50, 50);
	}
	
	public Drawable getStar() {
		// Builds the same normal-tinted star as loadFavoriteStarsAndDisclosure when none is cached
		// yet.
		if (star == null) {
			int color = (getResources().getColor(R.color.starNormal));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			star = getResources().getDrawable(R.drawable.star);
			star.setColorFilter(lc);
			star.setBounds(0, 0, 50, 50);
		}
		return star;
	}
	public Drawable getDisclosure() {
		// The disclosure indicator gets the normal tint but no explicit bounds, unlike the other
		// icons.
		if (disclosure == null) {
			int color = (getResources().getColor(R.color.starNormal));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			disclosure = getResources().getDrawable(R.drawable.disclosure_indicator);
			disclosure.setColorFilter(lc);
		}
		return disclosure;
	}
	public Drawable getQuestionMark() {
		if (questionMark == null) {
			int color = (getResources().getColor(R.color.starNormal));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			questionMark = getResources().getDrawable(R.drawable.question_mark_icon);
			questionMark.setColorFilter(lc);
			questionMark.setBounds(0, 0, 50, 50);
		}
		return questionMark;
	}
	public Drawable getStarSelected() {
		// The selected variants use the starSelected color with the same 50 by 50 bounds.
		if (starSelected == null) {
			int color = (getResources().getColor(R.color.starSelected));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			starSelected = getResources().getDrawable(R.drawable.star_selected);
			starSelected.setColorFilter(lc);
			starSelected.setBounds(0, 0, 50, 50);
		}
		return starSelected;
	}
	public Drawable getStarExtra() {
		if (starExtra == null) {
			int color = (getResources().getColor(R.color.starSelected));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			starExtra = getResources().getDrawable(R.drawable.star_extra);
			starExtra.setColorFilter(lc);
			starExtra.setBounds(0, 0, 50, 50);
		}
		return starExtra;
	}
	public Drawable getQuestionMarkSelected() {
		if (questionMarkSelected == null) {
			int color = (getResources().getColor(R.color.starSelected));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected);
			questionMarkSelected.setColorFilter(lc);
			questionMarkSelected.setBounds(0, 0, 50, 50);
		}
		return questionMarkSelected;
	}
	
	/**
	 * Colors the different buttons (info, schedule, author and notes)
	 */
	public synchronized void colorButtons() {
		// Runs once per process: hasColoredButtons is set after the four icon drawables obtained
		// from resources have been given the defaultIcon tint.
		if (!hasColoredButtons) {
			int color = (getResources().getColor(R.color.defaultIcon));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			Drawable d = getResources().getDrawable(R.drawable.info_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.schedule_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.author_icon);
			d.setColorFilter(lc);
			d = getResources().getDrawable(R.drawable.notes_icon);
			d.setColorFilter(lc);
			hasColoredButtons = true;
		}
	}

	public synchronized MapRoomObject getMapRoomObjectFromExhibitor(ExhibitorObject eo) {
		// getMapRoomList("all") may parse map_info.plist and returns a copy, so the search works
		// even before the room list is loaded; it compares room IDs and returns the first match or
		// null.
		ArrayList<MapRoomObject> mapRooms = getMapRoomList("all");
		for (MapRoomObject m : mapRooms) {
			if (m.getId().equals(eo.getRoomId())) {
				return m;
			}
		}
		return null;
	}
	
	public synchronized MapRoomObject getMapRoomObjectFromId(String roomId) {
		ArrayList<MapRoomObject> mapRooms = getMapRoomList("all");
		for (MapRoomObject m : mapRooms) {
			if (m.getId().equals(roomId)) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Matches on the full room string, as getExhibitorFromRoom does for exhibitors.
	 */
	public synchronized MapRoomObject getMapRoomObjectFromRoom(String room) {
		ArrayList<MapRoomObject> mapRooms = getMapRoomList("all");
		for (MapRoomObject m : mapRooms) {
			if (m.getRoomFull().equals(room)) {
				return m;
			}
		}
		return null;
	}
	
	public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mro) {
		// getMapList may parse map_config.plist; the room's map id selects the map, and null is
		// returned when none matches.
		for (MapObject mo : getMapList()) {
			if (mo.getId().equals(mro.getMapId())) {
				return mo;
			}
		}
		return null;
	}
	
	public synchronized void setMapList(ArrayList<MapObject> mapList) {
		this.mapList = mapList;
	}
	
	public synchronized ArrayList<ExhibitorObject> getExhibitorList() {
		// Same lazy parse as the other content getters: if parsing sets nothing, a fresh empty
		// list is returned and the field stays null. Methods here that read exhibitorList directly
		// do not trigger this parse.
		if (exhibitorList == null) {
			PlistHelper.parseFile("exhibitors.plist", this);
		}
		if (exhibitorList == null) {
			return new ArrayList<ExhibitorObject>();
		}
		return exhibitorList;
	}

	public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
		this.exhibitorList = exhibitorList;
	}
	
	public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList) {
		// Keeps the given list and appends extra entries to it: a quiz-walk entry when the
		// exhibitor quiz is enabled, and a settings entry when internal push is enabled. The
		// caller's list object is modified.
		this.aboutInfoList = aboutInfoList;
		if (getCL().isUseExhibitorQuiz()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setType("useExhibitorQuiz");
			eo.setTitle(getString(R.string.quiz_walk));
			this.aboutInfoList.add(eo);
		}
		if(getCL().isUseInternalPushForEvent()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setTitle(getString(R.string.settings));
			eo.setType("SETTINGS");
			this.aboutInfoList.add(eo);
		}
	}

	public synchronized ArrayList<MyEventObject> getMyEventList() {
		if (myEventList == null) {
			PlistHelper.parseFile("my_event_config.plist", this);
		}
		if (myEventList == null) {
			return new ArrayList<MyEventObject>();
		}
		return myEventList;
	}

	public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
		this.myEventList = myEventList;
	}

	public synchronized HashMap<String, Integer> getUnconferenceMap() {
		// Unlike the list getters, an empty map is stored in the field after a failed parse, so
		// later calls return that same map without parsing again.
		if (unconferenceMap == null) {
			PlistHelper.parseFile("unconference.plist", this);
		}
		if (unconferenceMap == null) {
			unconferenceMap = new HashMap<String, Integer>();
		}
		return unconferenceMap;
	}

	public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
		this.unconferenceMap = unconferenceMap;
	}

	public synchronized ArrayList<ExhibitorObject> getAboutInfoList() {
		// Same pattern as getExhibitorList, with about.plist.
		if (aboutInfoList == null) {
			PlistHelper.parseFile("about.plist", this);
		}
		if (aboutInfoList == null) {
			return new ArrayList<ExhibitorObject>();
		}
		return aboutInfoList;
	}

	/**
	 * Not synchronized and not lazily loaded; returns null until setHumorFoodList is called.
	 */
	public ArrayList<ExhibitorObject> getHumorFoodList() {
		return humorFoodList;
	}

	public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
		this.humorFoodList = humorFoodList;
	}

	public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
		if (exhibitorFavoritesList == null) {
			String fn = "exhibitorsFavorites.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}
		}
		return exhibitorFavoritesList;
	}
	
	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		// exhibitorsWithLogo.txt holds the logo snapshot used by checkExhibitorFavorites. A failed
		// read starts an empty snapshot, so when updated notifications are on, every exhibitor
		// with a logo counts as newly added at the next check.
		if (exhibitorsWithLogo == null) {
			String fn = "exhibitorsWithLogo.txt";
			FileInputStream fis;
			try {
				fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				ArrayList<ExhibitorObject> localExhibitorsWithLogo = (ArrayList<ExhibitorObject>) in.readObject();
				in.close();
				exhibitorsWithLogo = localExhibitorsWithLogo;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<ExhibitorObject>();
			}
		}
		return exhibitorsWithLogo;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void loadClickCounter() {
		// Leaves clickCounter unchanged when the file is missing or unreadable; getClickCounter
		// then creates a new counter.
		String fn = "clickCounter.txt";
		
		//Reads the click counter from disk if the file exists
		FileInputStream fis;
		try {
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			clickCounter = (ClickCounter) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the ClickCounter object
	 * @param cc
	 */
	public synchronized void setClickCounter(ClickCounter cc) {
		clickCounter = cc;
	}
	
	/**
	 * Returns the ClickCounter object
	 * @return ClickCounter
	 */
	public synchronized ClickCounter getClickCounter() {
		// Loads from clickCounter.txt first and constructs a new ClickCounter only if that
		// produced nothing.
		if (clickCounter == null) {
			loadClickCounter();
		}
		if (clickCounter == null) {
			clickCounter = new ClickCounter(this);
		}
		return clickCounter;
	}
	
	public synchronized void setConfigList(ConfigList cl) {
		this.cl = cl;
	}
	
	
	public synchronized ConfigList getCL() {
		// Parses settings.plist while the config is null and returns whatever is set afterwards,
		// which can still be null if the parse set nothing; many methods here call getCL() and
		// dereference the result at once.
		if(cl == null) {
			PlistHelper.parseFile("settings.plist", this);
		}
		return cl;
	}
	public synchronized HomeConfig getHomeConfig() {
		// Same lazy parse for the home config, from home_config.plist; the result can be null in
		// the same way.
		if (hc == null) {
			PlistHelper.parseFile("home_config.plist", this);
		}
		return hc;
	}
	public synchronized void setHomeConfig(HomeConfig hc) {
		this.hc = hc;
	}
	public synchronized void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public synchronized void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public synchronized Date getStartDate() {
		return startDate;
	}
	public synchronized Date getEndDate() {
		return endDate;
	}
	
	/**
	 * Scales the bitmap's size to the largest size that fits in the box x by y while keeping the
	 * aspect ratio, after passing both limits through LayoutHelper.converFromDpToPixels; the
	 * smaller ratio wins. Example: a 100 by 100 box after conversion and a 200 by 100 bitmap give
	 * ratios 0.5 and 1.0, so the result is 100 by 50. The int casts round down.
	 */
	public synchronized int[] keepRatio(Bitmap bMap, int x, int y) {
		int[] xy = new int[2];
		x = LayoutHelper.converFromDpToPixels(x, this);
		y = LayoutHelper.converFromDpToPixels(y, this);
		double ratioX = x / (bMap.getWidth()*1.0);
		double ratioY = y / (bMap.getHeight()*1.0);
		double ratio = ratioX;
		if (!(ratioX < ratioY)) {
			ratio = ratioY;
		}
		xy[0] = (int)(bMap.getWidth() * ratio);
		xy[1] = (int)(bMap.getHeight() * ratio);
		return xy;
	}
	
	public synchronized int[] keepRatioWithoutDpiConversion(Bitmap bMap, int x, int y) {
		int[] xy = new int[2];
		// A null bitmap yields 1 by 1 instead of throwing. Otherwise the math matches keepRatio,
		// but x and y are used as pixels unchanged. Example: 800 by 400 into 540 by 480 gives
		// ratios 0.675 and 1.2, so the result is 540 by 270.
		if (bMap == null) {
			xy[0] = 1;
			xy[1] = 1;
			return xy;
		}
		double ratioX = x / (bMap.getWidth()*1.0);
		double ratioY = y / (bMap.getHeight()*1.0);
		double ratio = ratioX;
		if (!(ratioX < ratioY)) {
			ratio = ratioY;
		}
		xy[0] = (int)(bMap.getWidth() * ratio);
		xy[1] = (int)(bMap.getHeight() * ratio);
		return xy;
	}
	
	/**
	 * Same computation as the Bitmap version, based on the drawable's intrinsic width and height.
	 */
	public synchronized int[] keepRatio(Drawable d, int x, int y) {
		int[] xy = new int[2];
		x = LayoutHelper.converFromDpToPixels(x, this);
		y = LayoutHelper.converFromDpToPixels(y, this);
		double ratioX = x / (d.getIntrinsicWidth()*1.0);
		double ratioY = y / (d.getIntrinsicHeight()*1.0);
		double ratio = ratioX;
		if (!(ratioX < ratioY)) {
			ratio = ratioY;
		}
		xy[0] = (int)(d.getIntrinsicWidth() * ratio);
		xy[1] = (int)(d.getIntrinsicHeight() * ratio);
		return xy;
	}
	
	/**
	 * Function that converts a iOS class name to Androids more strict resource name convention
	 * @param strIn StringIn
	 * @return StringOut
	 */
	public synchronized String convertFromiOS(String strIn) {
		String strOut="";
		// Splits before each capital letter. "scheduleIcon" becomes ["schedule", "Icon"] and then
		// "schedule_icon", "ScheduleIcon" likewise. The result matches Android's lowercase,
		// underscore resource names.
		String[] x = strIn.split("(?=[A-Z])");
		// An empty input skips the loop and returns the empty string.
		if (strIn.length()>0) {
			for (int i = 0; i < x.length; i++) {
				strOut += x[i].toLowerCase();
				if (i != x.length-1) {
					strOut+="_";
				}
			}
			// After joining, hyphens and @ signs also become underscores. Example:
			// "mapIcon-big@2x" is joined to "map_icon-big@2x" and then becomes "map_icon_big_2x".
			strOut = strOut.replaceAll("-", "_");
			strOut = strOut.replaceAll("@", "_");
		}
		return strOut;
	}
	
	public synchronized String getNameFromRoom(String room) {
		// Reads exhibitorList directly, so exhibitors must already be loaded. The first exhibitor
		// in that room whose title does not start with a space gives the name; otherwise the room
		// string itself is returned.
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoom().equals(room)) {
				if (!eo.getTitle().startsWith(" ")) {
					return eo.getTitle();
				}
			}
		}
		return room;
	}
	
	public synchronized String getNameFromRoomId(String id) {
		// Same lookup by room id, but with no match it returns an empty string rather than the id.
		String room="";
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoomId().equals(id)) {
				if (!eo.getTitle().startsWith(" ")) {
					room = eo.getTitle();
					break;
				}
			}
		}
		return room;
	}
	
	public synchronized ExhibitorObject getExhibitorFromRoom(String room) {
		// Returns the first exhibitor whose room equals the string, or null; exhibitorList must
		// already be loaded.
		for (ExhibitorObject eo : exhibitorList) {
			if (eo.getRoom().equals(room)) {
				return eo;
			}
		}
		return null;
	}
	
	public synchronized int getResourceIDFromFile(String fileName) {
		// The name loses its extension and is converted to resource style before lookup. Example:
		// "scheduleIcon.png" becomes "schedule_icon" and is looked up as a drawable in this
		// package; getIdentifier returns 0 when nothing matches.
		return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "drawable", this.getPackageName());
	}
	
	public synchronized int getResourceIDFromRaw(String fileName) {
		// Same conversion, looked up among raw resources; getFormList uses it as its fallback.
		return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "raw", this.getPackageName());
	}
	
	public synchronized Bitmap getBitmapFromString (String downloadLoc) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		// Only the text after the last slash serves as the file name; a location without a slash
		// is taken whole, because lastIndexOf returns -1. Example: "files/logo.png" gives
		// "logo.png".
		String fileName=downloadLoc.substring(downloadLoc.lastIndexOf("/")+1);
		Bitmap bm = null;
		String fileName2 = convertFromiOS(fileName);
		// Lookup order: the stored file under its own name, then under the resource-style name
		// from convertFromiOS, then a drawable resource, then that resource without a
		// project-name-plus-underscore prefix, and finally the tinted default logo.
		File f = new File(getStoragePath(), fileName);
		File f2 = new File(getStoragePath(), fileName2);
		System.out.println("File: " + f.getAbsolutePath());
		if(f.exists()){
			FileInputStream fi;
			try {
				fi = new FileInputStream(f);
					// decodeStream returns null when the file cannot be decoded, so a stored file
					// that fails to decode yields a null bitmap here and not a fallback;
					// getExhibitorOuterBitmapFromExhibitor checks for this.
					bm = BitmapFactory.decodeStream(fi, null, ops);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		}
		else if(f2.exists()){
				FileInputStream fi;
				try {
					fi = new FileInputStream(f2);
						bm = BitmapFactory.decodeStream(fi, null, ops);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
		}
		else {
			int drawableResourceId = getResourceIDFromFile(fileName);
			if (drawableResourceId == 0) {
				// Example: with project name P, "P_logo.png" is tried again as "logo.png".
				fileName = fileName.replace(getProjectName() + "_", "");
				drawableResourceId = getResourceIDFromFile(fileName);
				//Try again without the project name prefix
				//If it fails, use the default logo
				if (drawableResourceId != 0) {
					bm = BitmapFactory.decodeStream(getResources().openRawResource(drawableResourceId), null, ops);
				} else {
					//Default no image image
					bm = getDefaultLogo();
				}
				
			} else {
				bm = BitmapFactory.decodeStream(getResources().openRawResource(drawableResourceId), null, ops);
			}
		}
		// A DownloadThread is started with the full location on every call, including when a
		// stored file or resource was found; this method does not wait for it and returns the
		// bitmap found beforehand.
		new DownloadThread(downloadLoc, getApplicationContext()).start();
		return bm;
	}
	
	public synchronized Bitmap getSplashFromString (String downloadLoc, Activity activity) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		String fileName=downloadLoc.substring(downloadLoc.lastIndexOf("/")+1);
		Bitmap bm = null;
		File f = new File(getStoragePath(), fileName);
		// A stored file is loaded by its original name, with splash_iphone passed as the resource;
		// otherwise the name is converted and its drawable id, 0 if unknown, is passed instead.
		// The size argument is the activity's current screen height in pixels.
		if(f.exists()){
			bm = ImageHelper.createImage(fileName, R.drawable.splash_iphone, getScreenPixelsY(activity), this);
		}
		else {
			fileName = convertFromiOS(fileName);
			int drawableResourceId = getResourceIDFromFile(fileName);
			bm = ImageHelper.createImage(fileName, drawableResourceId, getScreenPixelsY(activity), this);
		}
		new DownloadThread(downloadLoc, getApplicationContext()).start();
		return bm;
	}
	
	public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdf) {
		Bitmap bm;
		// The image source is chosen from PdfObject fields: institution first, then moderator
		// through getBitmap2FromPdf, then the bundled default_logo. A non-empty field is treated
		// as an image location by getBitmapFromString.
		if (!pdf.getInstitution().equals("")) {
			bm = getBitmapFromString(pdf.getInstitution());
		} else if (!pdf.getModerator().equals("")) {
			bm = getBitmap2FromPdf(pdf);
		} else {
			Drawable d = getResources().getDrawable(R.drawable.default_logo);
			bm = ((BitmapDrawable) d).getBitmap();
		}
		return bm;
	}
	
	public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exh) {
		Bitmap bm;
		// A non-empty logo goes through getBitmapFromString; an empty one uses default_logo
		// without the tint that getDefaultLogo applies.
		if (!exh.getLogo().equals("")) {
			bm = getBitmapFromString(exh.getLogo());
		} else {
			Drawable d = getResources().getDrawable(R.drawable.default_logo);
			bm = ((BitmapDrawable) d).getBitmap();
		}
		return bm;
	}

	public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject exh) {

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm;
		// Prefers the mini logo, then the full logo, and falls back to the tinted default when
		// both are empty or when loading produced null.
		if (!exh.getMini_logo().equals("")) {
			bm = getBitmapFromString(exh.getMini_logo());
		} else if (!exh.getLogo().equals("")) {
			bm = getBitmapFromString(exh.getLogo());
		} else {
			bm = getDefaultLogo();
		}
		if (bm == null) {
			bm = getDefaultLogo();
		}
		return bm;
	}
	/**
	 * Returns the default logo, tinted with the default icon color
	 * @return Color filtered bitmap 
	 */
	public Bitmap getDefaultLogo() {
		// Built once at the drawable's intrinsic size: the tinted drawable is drawn onto an
		// ARGB_8888 bitmap, so callers get a Bitmap rather than a Drawable.
		if (defaultLogo == null) {
			int color = (getResources().getColor(R.color.defaultIcon));
			LightingColorFilter lc = new LightingColorFilter(0, color);
			Drawable draw = getResources().getDrawable(R.drawable.default_logo_transparent);
			lc = new LightingColorFilter(0, color);
			draw.setColorFilter(lc);
			defaultLogo = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
			Canvas canvas = new Canvas(defaultLogo);
			draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			draw.draw(canvas);  
		}
		return defaultLogo;
	}
	
	public synchronized Bitmap getBitmap2FromPdf(PdfObject pdf) {
		return getBitmapFromString(pdf.getModerator());
	}
	
	public synchronized Bitmap getBitmap2FromExhibitor(ExhibitorObject exh) {
		return getBitmapFromString(exh.getLogo());
	}
	
	private String stripSuffix(String strIn) {
		// String.replace removes each extension wherever it occurs, not only at the end. Example:
		// "map.png" gives "map", and "a.pdf.png" gives "a".
		return strIn.replace(".jpg", "").replace(".png", "").replace(".plist", "").replace(".pdf", "");
	}
	
	/**
	 * Creates a copy of the bitmap that fits the size of the screen currently using this class, including its proportions
	 * @param bm
	 * @param percentToFillWidth
	 * @param percentToFillHeight
	 * @return
	 */
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bm, float percentToFillWidth, float percentToFillHeight) {
		// A null bitmap is returned as is. The limits are fractions of the display size. Example:
		// a 1080 by 1920 display with 0.5 and 0.25 gives a 540 by 480 box, and an 800 by 400
		// bitmap is scaled to 540 by 270.
		if (bm == null) {
			return bm;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxWidth = (int) (dm.widthPixels * percentToFillWidth);
		int maxHeight = (int) (dm.heightPixels * percentToFillHeight);
		int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}
	public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resourceID, float percentToFillWidth, float percentToFillHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		// The resource is decoded with inPurgeable set; sizing then follows the Bitmap overload
		// above.
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxWidth = (int) (dm.widthPixels * percentToFillWidth);
		int maxHeight = (int) (dm.heightPixels * percentToFillHeight);
		int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}
	public synchronized Bitmap bitmapWithKeptRatio(Bitmap bm, int maxWidth, int maxHeight) {
		// keepRatio converts the limits through LayoutHelper before fitting, and the scaled copy
		// is made with filtering.
		int[] xy = keepRatio(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}
	public synchronized Bitmap bitmapWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
		int[] xy = keepRatio(bm, maxWidth, maxHeight);
		bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
		return bm;
	}
	public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resourceID, float percentToFillWidth, float percentToFillHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxWidth = (int) (dm.widthPixels * percentToFillWidth);
		int maxHeight = (int) (dm.heightPixels * percentToFillHeight);
		// The computed pixel limits go to bitmapWithKeptRatio, which passes them through
		// LayoutHelper.converFromDpToPixels before fitting; the drawable's bounds are then set to
		// the scaled bitmap's size so it can be drawn without further sizing.
		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
		Drawable d = new BitmapDrawable(getResources(), bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		return d;
	}
	public synchronized Drawable drawableWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
		bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
		Drawable d = new BitmapDrawable(getResources(), bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		return d;
	}
	
	public synchronized Drawable setDrawableTabBarResource(int resourceID) {
		// Tab bar icons fit a 40 by 35 box before keepRatio converts it; nav bar icons below use
		// 35 by 30.
		return drawableWithKeptRatio(resourceID, 40, 35);
	}
	
	public synchronized Drawable setDrawableNavBarResource(int resourceID) {
		return drawableWithKeptRatio(resourceID, 35, 30);
	}
	
	public synchronized void setBackgroundThreadRunning(boolean running) {
		this.backgroundThreadRunning=running;
	}
	
	public synchronized boolean getBackgroundThreadRunning() {
		return this.backgroundThreadRunning;
	}
	
	public synchronized long getLatestPause() {
		return latestPause;
	}
	public synchronized void setLatestPause(long latestPause) {
		this.latestPause = latestPause;
	}
	public synchronized void setScreenInches(double screenInches) {
		// Both flags are reset before being set, so a later call with a mid-size value clears
		// them. Example: 7.0 sets isLargeScreen, 3.0 sets isMiniScreen, 5.0 sets neither.
		this.isLargeScreen=false;
		this.isMiniScreen=false;
		if(screenInches > 6) {
			this.isLargeScreen=true;
		}
		if (screenInches < 3.2) {
			this.isMiniScreen = true;
		}
		this.screenInches = screenInches;
		int min = 25;
		int max = 60;
		// The tab bar height is 40 run through LayoutHelper.converFromDpToPixels and clamped to 25
		// to 60; it does not depend on the screenInches argument. Example: a conversion result of
		// 80 gives 60, 20 gives 25, and 50 stays 50.
		double height = LayoutHelper.converFromDpToPixels(40, this);
		if (height < min) {
			height = min;
		}
		if (height > max) {
			height = max;
		}
		tabBarHeight = (int) height;
		
	}
	public synchronized ListType getSearchType() {
		return searchType;
	}
	public synchronized void setSearchType(ListType searchType) {
		this.searchType = searchType;
	}
	public synchronized String getProjectName() {
		// Reads the project_name string on each call; the same string names the storage directory
		// in getStoragePath and the preferences file in getSharedPreferences.
		return getApplicationContext().getString(R.string.project_name);
	}

	public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String filename) {
		try {
			// A null filename selects formList.txt, the same default readSavedFormsFromDisk uses,
			// so the two match when both are called with null.
			filename = (filename!=null) ? filename : "formList.txt";
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(filename);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String filename, ArrayList<FormSectionObject> formList) {
		String fn = (filename!=null) ? filename : "formList.txt";
		FileInputStream fis;
		ArrayList<FormSectionObject> list = null;
		try {
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (ArrayList<FormSectionObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (list == null) {
			// Falls back to a shallow clone of the given list: the returned list is new but its
			// sections are shared, and formList must be non-null whenever nothing could be read.
			list = (ArrayList<FormSectionObject>) formList.clone();
		}
		return list;
	}
	public synchronized void setXDpi(double xdpi) {
		this.xdpi = xdpi;
	}
	
	public synchronized double getXDpi() {
		return this.xdpi;
	}
	public synchronized void setScreenPixelsY(int heightPixels) {
		this.heightPixels = heightPixels;
	}
	public synchronized int getScreenPixelsY(Activity activity) {
		// Reads the live display metrics of the activity's window instead of the value stored by
		// setScreenPixelsY.
		DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public synchronized void setScreenPixelsX(int widthPixels) {
		this.widthPixels = widthPixels;
	}
	public synchronized int getScreenPixelsX(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}
	
	public synchronized void checkScheduleFavorites() {
		// The four getters run first so that the favorite lists and ID sets are loaded and
		// non-null before the loops below use the fields directly.
		getFavoritesList();
		getAuthorFavoritesList();
		getUpdatedSchemeIDs();
		getUpdatedAuthorIDs();
		boolean updatedScheme = false;
		boolean updatedAuth = false;
		// The comparison runs only when the schedule is already in abstractList, since this method
		// does not parse it; when it is null, the ID sets are still saved and the listener is
		// still notified.
		if (abstractList != null) {
			HashSet<Integer> allSchemeSet = new HashSet<Integer>();
			for (PdfObject mainPDF : abstractList) {
				allSchemeSet.add(mainPDF.getId());
				if (this.favoritesList != null) {
					for (int j = 0; j < favoritesList.size(); j++) {
						PdfObject favPDF = favoritesList.get(j);
						// Items are matched by equals, and otherAttributesEqual detects a changed
						// item. The fresh copy replaces the saved favorite, its ID is recorded
						// when updated notifications are enabled, and its reminder is removed and
						// added again from the fresh item if reminders are on; break ends the
						// search at the first changed match.
						if (mainPDF.equals(favPDF)) {
							if (!mainPDF.otherAttributesEqual(favPDF)) {
								favoritesList.set(j, mainPDF);
								updatedScheme = true;
								if (getCL().isUseUpdatedNotification()) {
									updatedSchemeIDs.add(mainPDF.getId());
								}
								Helper.removeReminder(this, mainPDF);
								if(getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
									Helper.addReminderPdf(this, mainPDF);
								}
								break;
							}
						}
					}
				}
				if (authorsFavoriteList != null) {
					// The item's authors, co-authors and moderators are compared with each saved
					// favorite author. A changed record replaces the favorite, and the schedule
					// item's ID, not the author's, goes into updatedAuthorIDs. The break leaves
					// only the inner loop, so the next favorite author is still checked.
					ArrayList<NameObject> allList = new ArrayList<NameObject>();
					allList.addAll(mainPDF.getAuthorsArray());
					allList.addAll(mainPDF.getCoAuthorsArray());
					allList.addAll(mainPDF.getModeratorsArray());
					for (int j = 0; j < authorsFavoriteList.size(); j++) {
						NameObject favNo = authorsFavoriteList.get(j);
						for (NameObject no : allList) {
							if (favNo.equals(no)) {
								if (!favNo.otherAttributesEqual(no)) {
									authorsFavoriteList.set(j, no);
									updatedAuth = true;
									if (getCL().isUseUpdatedNotification()) {
										updatedAuthorIDs.add(mainPDF.getId());
									}
									break;
								}
							}
						}
					}
				}
			}
			// Drops marks for schedule items no longer in the list. Example: marks {3, 7} with
			// current IDs {1, 3} leave {3}.
			Iterator<Integer> idIterator = updatedSchemeIDs.iterator();
			while (idIterator.hasNext()) {
				if (!allSchemeSet.contains(idIterator.next())) {
					idIterator.remove();
				}
			}
		}
		// Favorite files are rewritten only when something changed, while both ID sets are written
		// on every call.
		if (updatedScheme) {
			saveFileToDisk("favorites.txt", favoritesList);
		}
		if (updatedAuth) {
			saveFileToDisk("authorFavorites.txt", authorsFavoriteList);
		}
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
		saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);
		if (badgeListener != null) {
			// Called last, after the sets have been updated and saved.
			badgeListener.badgeNumberChanged();
		}
	}

	public synchronized void checkExhibitorFavorites() {
		// Same loading step as checkScheduleFavorites, for the exhibitor favorites, the logo
		// snapshot and both exhibitor ID sets.
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		boolean updatedEx = false;
		if (exhibitorList != null) {
			HashSet<String> allExhSet = new HashSet<String>();
			for (ExhibitorObject mainEO : exhibitorList) {
				allExhSet.add(mainEO.getId());
				for (int j = 0; j < exhibitorFavoritesList.size(); j++) {
					ExhibitorObject favEO = exhibitorFavoritesList.get(j);
					if (mainEO.equals(favEO)) {
						if (!mainEO.otherAttributesEqual(favEO)) {
							exhibitorFavoritesList.set(j, mainEO);
							updatedEx = true;
							// Unlike the schedule check, the ID is recorded whether or not updated
							// notifications are enabled.
							updatedExhibitorIDs.add(mainEO.getId());
							break;
						}
					}
				}
				//Marks exhibitors whose logo was added or changed as updated, and forgets the ones without a logo
				if (getCL().isUseUpdatedNotification()) {
					// Example: an exhibitor with a logo seen for the first time is added to the
					// snapshot and marked; one whose snapshot entry differs in other attributes is
					// replaced and marked; one whose logo became empty is removed from the
					// snapshot and from the logo set.
					if (!exhibitorsWithLogo.contains(mainEO) && mainEO.getLogo().length() > 0) {
						updatedExhibitorIDsWithLogo.add(mainEO.getId());
						exhibitorsWithLogo.add(mainEO);
					} else if(exhibitorsWithLogo.contains(mainEO) && mainEO.getLogo().length() > 0) {
						int index = exhibitorsWithLogo.indexOf(mainEO);
						if (!mainEO.otherAttributesEqual(exhibitorsWithLogo.get(index))) {
							exhibitorsWithLogo.set(index, mainEO);
							updatedExhibitorIDsWithLogo.add(mainEO.getId());
						}
					} else if (mainEO.getLogo().length() == 0) {
						exhibitorsWithLogo.remove(mainEO);
						updatedExhibitorIDsWithLogo.remove(mainEO.getId());
					}
				}
			}
			// IDs of exhibitors that are no longer in the list are removed from both sets, walking
			// updatedExhibitorIDs.
			Iterator<String> idIterator = updatedExhibitorIDs.iterator();
			while (idIterator.hasNext()) {
				String id = idIterator.next();
				if (!allExhSet.contains(id)) {
					idIterator.remove();
					updatedExhibitorIDsWithLogo.remove(id);
				}
			}
			// All four files are written only when exhibitorList was loaded; otherwise nothing is
			// saved, but the listener is still notified.
			if (updatedEx) {
				saveFileToDisk("exhibitorsFavorites.txt", exhibitorFavoritesList);
			}
			saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);
		}
		if (badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}
	}
	
	/**
	 * Removes the passed id from the list of updated elements
	 * @param id
	 */
	public synchronized void removeUpdatedFromSchedule(int id) {
		// The getter makes sure the set is loaded; the int is boxed to Integer so HashSet.remove
		// matches the stored IDs, and the set is saved at once.
		getUpdatedSchemeIDs();
		updatedSchemeIDs.remove(id);
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
	}
	
	public synchronized void removeUpdatedFromExhibitors(String id) {
		// Both sets are loaded first so the id can be cleared from each, and both files are
		// rewritten.
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		updatedExhibitorIDs.remove(id);
		updatedExhibitorIDsWithLogo.remove(id);
		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
	}
	
	@SuppressWarnings("unchecked")
	public synchronized HashSet<String> getSelectedCategories() {
		// Not cached: each call reads selectedCategories.txt, and a missing or unreadable file
		// means that no filter is selected.
		String fn = "selectedCategories.txt";
		FileInputStream fis;
		try {
			fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			HashSet<String> list = (HashSet<String>) in.readObject();
			in.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			return new HashSet<String>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return new HashSet<String>();
		}
	}
	
	public synchronized boolean writeSelectedCategories(HashSet<String> selected) {
		try {
			String fn = "selectedCategories.txt";
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(selected);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public synchronized boolean isInFilter(PdfObject pdf) {
		// An empty selection accepts any item with at least one category; an item with no
		// categories is never accepted, because the loop body does not run. Example: selection
		// {"Talks"} accepts an item whose category long names include "Talks".
		HashSet<String> filtersSelected = getSelectedCategories();
		for (LongShortCombo cat : pdf.getCategories()) { //Run through all item's categories //Need to run through all since there might be a selected filter in the middle of the list
			if (filtersSelected.size() == 0 || filtersSelected.contains(cat.getLongStr())) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized void addRemindersFromFavourites() {
		// Reminders are added only when the config enables internal push and the user setting is
		// on; removeRemindersFromFavourites below has no such check.
		if (getCL().isUseInternalPushForEvent() && getUseLocalPush()) {
			if (getFavoritesList() != null) {
				for (PdfObject pdf : getFavoritesList()) {
					Helper.addReminderPdf(this, pdf);
				}
			}
		}
	}
	
	public synchronized void removeRemindersFromFavourites() {
		if (getFavoritesList() != null) {
			for (PdfObject pdf : getFavoritesList()) {
				Helper.removeReminder(this, pdf);
			}
		}
	}
	
	public synchronized void addQuizWalkAnswer(QuizAnswer qa) {
		String fn = "quiz_answers.txt";
		// getQuizWalkAnswers already adds the three required fields if they are missing, so
		// updates go into a seeded list. An equal answer is replaced at its index, otherwise the
		// answer is appended, and the full list is saved.
		ArrayList<QuizAnswer> quizAnswerList = getQuizWalkAnswers();
		int index = quizAnswerList.indexOf(qa);
		if (index != -1) {
			quizAnswerList.set(index, qa);
		} else {
			quizAnswerList.add(qa);
		}
		saveFileToDisk(fn, quizAnswerList);
	}

	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
		String fn = "quiz_answers.txt";
		ArrayList<QuizAnswer> quizAnswerList;
		Object obj = readFileFromDisk(fn);
		if (obj != null) {
			quizAnswerList = (ArrayList<QuizAnswer>) obj;
		} else {
			quizAnswerList = new ArrayList<QuizAnswer>();
		}
		// The first-name entry serves as the marker: if it is absent, first name, last name and
		// email are appended as required fields and saved, so they are added once per answers
		// file.
		QuizAnswer qa = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", getString(R.string.first_name) + "*:");
		if (!quizAnswerList.contains(qa)) {
			QuizAnswer qa2 = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", getString(R.string.last_name) + "*:");
			QuizAnswer qa3 = new QuizAnswer(QuizAnswer.EMAIL_ID, "", getString(R.string.email) + "*:");
			qa.setRequired(true); qa2.setRequired(true); qa3.setRequired(true);
			quizAnswerList.add(qa);
			quizAnswerList.add(qa2);
			quizAnswerList.add(qa3);
			saveFileToDisk(fn, quizAnswerList);
		}
		return quizAnswerList;
	}
	
	public synchronized QuizAnswer getQuizWalkAnswer(String id){
		String fn = "quiz_answers.txt";
		// Reads the file directly without seeding, so it returns null before any answers have been
		// saved or when no answer has that id.
		Object obj = readFileFromDisk(fn);
		if (obj != null) {
			ArrayList<QuizAnswer> quizAnswerList = (ArrayList<QuizAnswer>) obj;
			for (QuizAnswer answer : quizAnswerList) {
				if (answer.getId().equals(id)) {
					return answer;
				}
			}
		}
		return null;
	}
	
	/**
	 * Saves a reference to a object implementing the {@link BadgeListener} interface
	 * @param badgeListener Listener who wants to be notified about badge updates
	 */
	public synchronized void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}
	
	/**
	 * Replaces the file with one serialized object; IO failures are printed and not rethrown.
	 */
	private synchronized void saveFileToDisk(String filename, Object file) {
		try {
			FileOutputStream fos;
			try {
				fos = getFileOutputStream(filename);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(file);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when the file is missing, unreadable or holds an unknown class; callers cast
	 * the result to the type they stored.
	 */
	private synchronized Object readFileFromDisk(String filename) {
		FileInputStream fis;
		Object obj = null;
		try {
			fis = getFileInputStream(filename);
			ObjectInputStream in = new ObjectInputStream(fis);
			obj = in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Name of both the preferences file and its key for the reminder opt-in.
	 */
	public static final String USE_LOCAL_PUSH = "use_local_push";
	public synchronized boolean getUseLocalPush() {
		Context ctx = getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences(USE_LOCAL_PUSH, Context.MODE_PRIVATE);
		// Defaults to false, so reminders stay off until the user agrees in
		// checkIfFirstTimeFavourising or changes the setting.
		return settings.getBoolean(USE_LOCAL_PUSH, false);
	}
	public synchronized void setUseLocalPush(boolean value) {
		Context ctx = getApplicationContext();
		SharedPreferences settings = ctx.getSharedPreferences(USE_LOCAL_PUSH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(USE_LOCAL_PUSH, value);
		// The setting is committed before the reminders are updated, so addRemindersFromFavourites
		// sees the new value through getUseLocalPush.
		editor.commit();
		if (value) {
			addRemindersFromFavourites();
		} else {
			removeRemindersFromFavourites();
		}
	}
	
	public synchronized ArrayList<ExhibitorObject> getSettingsList() {
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		// The list holds one entry of type useLocalPush, with fixed title and description texts,
		// when internal push is enabled in the config, and is empty otherwise.
		if(getCL().isUseInternalPushForEvent()) {
			ExhibitorObject eo = new ExhibitorObject();
			eo.setType("useLocalPush");
			eo.setTitle("Använd påminnelser");
			eo.setE_info("Lägger till en påminnelse 5 minuter innan varje favoriserat event");
			list.add(eo);
		}
		return list;
	}
}
