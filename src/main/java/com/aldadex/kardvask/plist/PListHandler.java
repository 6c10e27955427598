/*
 * Parses one property list, read from a file or a stream when the object is built, and maps its
 * root onto the app's model objects: conference config, home screen layout, maps and rooms,
 * exhibitors, about pages, forms, splash screens and several id lists. Each parse method casts the
 * shared rootNode to a dictionary (rootDic) or an array (rootArray) and returns null when that
 * view is null, then walks the entries to build objects. Many methods also act on the rest of the
 * app while parsing: they start DownloadThread instances for the files they find, or store sets
 * and lists in the shared Global. getDownloads reads rootDic, so it needs a prior parseConfig or
 * parseHomeConfigList call on the same instance. Keys read directly with toString or a cast must
 * be present and of the right type, or the call throws.
 */
package com.aldadex.kardvask.plist;

import android.graphics.Typeface;

import com.aldadex.kardvask.config.ConfigList;
import com.aldadex.kardvask.config.HomeButton;
import com.aldadex.kardvask.config.HomeConfig;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.formView.FormSectionObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectMultiple;
import com.aldadex.kardvask.formView.formObjects.FormObjectPersonal;
import com.aldadex.kardvask.formView.formObjects.FormObjectRating;
import com.aldadex.kardvask.formView.formObjects.FormObjectTextField;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.myEventView.MyEventObject;
import com.aldadex.kardvask.objects.LongShortCombo;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.splashScreen.SplashClick;
import com.aldadex.kardvask.splashScreen.SplashConfig;
import com.aldadex.kardvask.splashScreen.SplashEntry;
import com.aldadex.kardvask.threads.DownloadThread;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PListHandler {
	/**
	 * Parsed root of the property list, assigned only in the constructors; null when parsing
	 * failed.
	 */
	private NSObject 	rootNode;
	/**
	 * Array view of rootNode, set by each list parser. If the cast fails the exception is caught
	 * and the field keeps its earlier value, which is null on a fresh instance.
	 */
	private NSArray 	rootArray;
	/**
	 * Dictionary view of rootNode, set by parseConfig and parseHomeConfigList and read again by
	 * getDownloads.
	 */
	private NSDictionary rootDic;
	/**
	 * Application state, used for assets, the download list, shared id sets and as the context for
	 * DownloadThread.
	 */
	private Global		appState;

	/**
	 * Any parse failure is logged and rootNode is set to null, so every later parse method returns
	 * null.
	 */
	public PListHandler(File f, Global appState){
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(f);
		} catch (IOException e) {
			rootNode = null;
			e.printStackTrace();
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * On failure rootNode stays at its default of null, which gives the same result as the File
	 * constructor.
	 */
	public PListHandler(InputStream is, Global appState){
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NSObject getRootNode(){
		return rootNode;
	}
	
	public ConfigList parseConfig() {
		try {
			rootDic = (NSDictionary)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the root is missing. A root that is an array makes the cast throw, which is
		// caught, so on a fresh instance this also returns null.
		if(rootDic == null)
			return null;
		
		ConfigList cl = new ConfigList();
		
		// getBooleanFromDic accepts a null dictionary, so a missing Booleans section leaves every
		// flag false.
		NSDictionary boolDic = (NSDictionary)rootDic.objectForKey("Booleans");
		cl.setUseFilter(getBooleanFromDic("useFilter",boolDic));
		cl.setUseCategoryButton(getBooleanFromDic("useCategoryButton",boolDic));
		cl.setUseFormInsteadOfAbstract(getBooleanFromDic("useFormInsteadOfAbstracts",boolDic));
		cl.setUseGraphicalSchedule(getBooleanFromDic("useGraphicalSchedule",boolDic));
		cl.setUseSplash(getBooleanFromDic("useSplash",boolDic));
		cl.setUseInternalPushForEvent(getBooleanFromDic("useInternalPushForEvent",boolDic));
		cl.setUseUpdatedNotification(getBooleanFromDic("useUpdatedNotifications",boolDic));
		cl.setUseProgramme(getBooleanFromDic("useProgramme",boolDic));
		cl.setUseExhibitorQuiz(getBooleanFromDic("useExhibitorQuiz",boolDic));
		cl.setUseCategoryColors(getBooleanFromDic("useCategoryColors",boolDic));
		
		// The Conference section and its StartDate, EndDate and ID keys must exist, or a
		// NullPointerException escapes. ServerCreds and Title fall back to "".
		NSDictionary confDic = (NSDictionary)rootDic.objectForKey("Conference");
		cl.setStartDate(confDic.objectForKey("StartDate").toString());
		cl.setEndDate(confDic.objectForKey("EndDate").toString());
		cl.setId(confDic.objectForKey("ID").toString());
		cl.setServerCreds(getStringFromDic("ServerCreds", confDic));
		cl.setTitle(getStringFromDic("Title", confDic));
		// DownloadThis is required. One DownloadThread starts for each entry while parsing, so
		// five entries start five threads at once.
		NSArray down = (NSArray) rootDic.objectForKey("DownloadThis");
		for (int i = 0; i < down.count(); i++) {
			new DownloadThread(down.objectAtIndex(i).toString(), appState).start();
		}
		
		// CategoryColors is optional. Each entry must have longStr (the category name) and
		// shortStr (its color), and adds one name-to-color pair.
		NSArray ccArray = (NSArray) rootDic.objectForKey("CategoryColors");
		if (ccArray != null) {
			for (int i = 0; i < ccArray.count(); i++) {
				NSDictionary dic = (NSDictionary)ccArray.objectAtIndex(i);
				String name = dic.objectForKey("longStr").toString();
				String color = dic.objectForKey("shortStr").toString();
				cl.addCategoryColor(name, color);
			}
		}
		
		// The font name is taken from iosFonts/Default, and ".ttf" is appended when it is missing,
		// so "Roboto" loads the asset "Roboto.ttf". An empty or missing Default keeps the config's
		// own font.
		NSDictionary fontDic = (NSDictionary)rootDic.objectForKey("iosFonts");
		if (fontDic != null && getStringFromDic("Default", fontDic).length() > 0) {
				String name = getStringFromDic("Default", fontDic);
				if (!name.endsWith(".ttf")) {
					name += ".ttf";
				}
				Typeface tf = Typeface.createFromAsset(appState.getAssets(), name);
				if (tf != null) {
					cl.setFont(tf);
				}
		}
		
		// Read from the root level, not from a section; "" when absent.
		cl.setDefaultEmailText(getStringFromDic("DefaultEmailText", rootDic));
		
		return cl;
	}
	
	/**
	 * Relies on rootDic having been set by an earlier parseConfig or parseHomeConfigList. Before
	 * that it is null and this throws, and DownloadThis must also be present.
	 */
	public ArrayList<String> getDownloads() {
		ArrayList<String> ret = new ArrayList<String>();
		NSArray down = (NSArray) rootDic.objectForKey("DownloadThis");
		for (int i = 0; i < down.count(); i++) {
			ret.add(down.objectAtIndex(i).toString());
		}
		
		return ret;
	}
	
	/**
	 * Each array entry becomes a PdfObject. Its abstract URL is queued on appState's download list
	 * instead of being downloaded here.
	 */
	public ArrayList<PdfObject> parseAbstractList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<PdfObject> scheme = new ArrayList<PdfObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			PdfObject pdf = new PdfObject(dic);
			appState.addFileToDownloadList(pdf.getAbstractUrl());
			scheme.add(pdf);
		}
		
		return scheme;
	}
	
	/**
	 * Returns "" for a missing key. The dictionary itself must be non-null, unlike in
	 * getBooleanFromDic. Any value is turned into text with toString, so a number comes back as
	 * its digits.
	 */
	protected String getStringFromDic(String key, NSDictionary dic) {
		String ret = "";
		if (dic.objectForKey(key) != null) {
			ret = dic.objectForKey(key).toString();
		}
		
		return ret;
	}
	
	/**
	 * Returns false when the dictionary or the key is missing. A present value must be an
	 * NSNumber, or a ClassCastException is thrown.
	 */
	protected boolean getBooleanFromDic(String key, NSDictionary dic) {
		boolean ret = false;
		if (dic != null && dic.objectForKey(key)!= null) {
			NSNumber n = (NSNumber)dic.objectForKey(key);
			ret = n.boolValue();
		}
		return ret;
	}
	
	/**
	 * Returns -1 for a missing key, so callers can tell an absent count from zero. A present value
	 * must be an NSNumber.
	 */
	protected int getIntegerFromDic(String key, NSDictionary dic) {
		int ret = -1;
		if (dic.objectForKey(key) != null) {
			NSNumber n = (NSNumber) dic.objectForKey(key);
			ret = n.intValue();
		}
		return ret;
	}
	
	/**
	 * Every entry becomes a MapRoomObject. Only non-empty ids go into the set, and duplicates
	 * collapse. The set then replaces appState's map room ids, while the returned list keeps every
	 * entry.
	 */
	public ArrayList<MapRoomObject> parseMapRoomList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<MapRoomObject> mapList = new ArrayList<MapRoomObject>();
		HashSet<String> mapRoomIds = new HashSet<String>();
		for (int i = 0; i < rootArray.count(); i++) {
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			MapRoomObject mo = new MapRoomObject(dic);
			mapList.add(mo);
			if (mo.getId().length() > 0) {
				mapRoomIds.add(mo.getId());
			}
		}
		appState.setMapRoomIds(mapRoomIds);
		
		return mapList;
	}
	
	/**
	 * For each map with a non-empty file, a download of that file starts as soon as the map is
	 * read.
	 */
	public ArrayList<MapObject> parseMapList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<MapObject> mapList = new ArrayList<MapObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			MapObject mo = new MapObject(dic);
			mapList.add(mo);
			if (mo.getFile().length() > 0)
				new DownloadThread(mo.getFile(), appState).start();
		}
		
		return mapList;
	}
	
	/**
	 * Builds one ExhibitorObject per entry. Each string field falls back to "" when its key is
	 * absent, which is why the logo checks below can test length instead of null.
	 */
	public ArrayList<ExhibitorObject> parseExhibitorList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<ExhibitorObject> exhibitors = new ArrayList<ExhibitorObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			ExhibitorObject exh = new ExhibitorObject();
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			
			exh.setTitle(getStringFromDic("title",dic));
			exh.setSlogan(getStringFromDic("slogan",dic));
			exh.setE_info(getStringFromDic("e_info",dic));
			exh.setRoom(getStringFromDic("room",dic));
			exh.setRoomId(getStringFromDic("roomID",dic));
			exh.setType(getStringFromDic("type",dic));
			exh.setCategory(getStringFromDic("category",dic));
			exh.setLogo(getStringFromDic("logo",dic));
			exh.setMini_logo(getStringFromDic("mini_logo",dic));
			exh.setProduct_pdf(getStringFromDic("product_pdf",dic));
			exh.setFullscreen_image(getStringFromDic("fullscreen_image",dic));
			exh.setMovie_clip(getStringFromDic("movie_clip",dic));
			exh.setEmail(getStringFromDic("email",dic));
			exh.setHomepage(getStringFromDic("homepage",dic));
			exh.setExhibitor_id(getStringFromDic("exhibitor_id",dic));
			
			// contact_array is optional. When it is absent the exhibitor gets an empty list, never
			// null. Each contact needs to be a dictionary; its longStr and shortStr default to "".
			NSArray contactArray = (NSArray)dic.objectForKey("contact_array");
			ArrayList<LongShortCombo> conArray = new ArrayList<LongShortCombo>();
			if (contactArray != null) {
				for (int j = 0; j < contactArray.count(); j++) {
					NSDictionary conDic = (NSDictionary)contactArray.objectAtIndex(j);
					LongShortCombo ls = new LongShortCombo();
					ls.setLongStr(getStringFromDic("longStr", conDic));
					ls.setShortStr(getStringFromDic("shortStr", conDic));
					conArray.add(ls);
				}
			}
			exh.setContact_array(conArray);
			
			exhibitors.add(exh);
			// Logo and mini logo downloads start only for non-empty names, one thread each.
			if (exh.getLogo().length() != 0) {
				new DownloadThread(exh.getLogo(), appState).start();
			}
			if (exh.getMini_logo().length() != 0) {
				new DownloadThread(exh.getMini_logo(), appState).start();
			}
		}
		
		return exhibitors;
	}
	
	/**
	 * Same field mapping as parseExhibitorList, except that roomID is not read. Here the room
	 * field can also hold a file path or the name of a nested list.
	 */
	public ArrayList<ExhibitorObject> parseAboutInfoList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<ExhibitorObject> aboutList = new ArrayList<ExhibitorObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			ExhibitorObject exh = new ExhibitorObject();
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			
			exh.setTitle(getStringFromDic("title",dic));
			exh.setSlogan(getStringFromDic("slogan",dic));
			exh.setE_info(getStringFromDic("e_info",dic));
			exh.setRoom(getStringFromDic("room",dic));
			exh.setType(getStringFromDic("type",dic));
			exh.setCategory(getStringFromDic("category",dic));
			exh.setLogo(getStringFromDic("logo",dic));
			exh.setMini_logo(getStringFromDic("mini_logo",dic));
			exh.setProduct_pdf(getStringFromDic("product_pdf",dic));
			exh.setFullscreen_image(getStringFromDic("fullscreen_image",dic));
			exh.setMovie_clip(getStringFromDic("movie_clip",dic));
			exh.setEmail(getStringFromDic("email",dic));
			exh.setHomepage(getStringFromDic("homepage",dic));
			exh.setExhibitor_id(getStringFromDic("exhibitor_id",dic));
			
			if (exh.getLogo().length() != 0) {
				new DownloadThread(exh.getLogo(), appState).start();
			}
			if (exh.getMini_logo().length() != 0) {
				new DownloadThread(exh.getMini_logo(), appState).start();
			}
			
			// For types L, HTML, PDF and F the room value is treated as a file to download. This
			// happens before the humor check below, so such an entry is still downloaded even when
			// it is not added to the list.
			if (exh.getType().equals("L") || exh.getType().equals("HTML") || exh.getType().equals("PDF") || exh.getType().equals("F")) {
				new DownloadThread(exh.getRoom(), appState).start();
			}
			
			NSArray contactArray = (NSArray)dic.objectForKey("contact_array");
			ArrayList<LongShortCombo> conArray = new ArrayList<LongShortCombo>();
			if (contactArray != null) {
				for (int j = 0; j < contactArray.count(); j++) {
					NSDictionary conDic = (NSDictionary)contactArray.objectAtIndex(j);
					LongShortCombo ls = new LongShortCombo();
					ls.setLongStr(getStringFromDic("longStr", conDic));
					ls.setShortStr(getStringFromDic("shortStr", conDic));
					conArray.add(ls);
				}
			}
			exh.setContact_array(conArray);
			// An entry whose room is exactly "/humor_outer.plist" is not shown in the list.
			// Instead that plist is parsed with its first slash removed ("humor_outer.plist"), and
			// the result is stored in appState as the humor food list.
			if (exh.getRoom().equals("/humor_outer.plist")) {
				ArrayList<ExhibitorObject> list = PlistHelper.parseAboutList(exh.getRoom().replaceFirst("/", ""), appState);
				appState.setHumorFoodList(list);
			} else {
				aboutList.add(exh);	
			}
		}
		
		return aboutList;
	}
	
	/**
	 * Each entry gives a controller, an image name and a title, each "" when its key is missing.
	 */
	public ArrayList<MyEventObject> parseMyEventList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<MyEventObject> list = new ArrayList<MyEventObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			MyEventObject meo = new MyEventObject();
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			meo.setController(getStringFromDic("Controller", dic));
			meo.setImage(getStringFromDic("ImageName", dic));
			meo.setTitle(getStringFromDic("Title", dic));
			list.add(meo);
		}
		
		return list;
	}
	
	/**
	 * Maps each entry's id to its attenders count. A repeated id keeps the count from its last
	 * entry, a missing id is stored under "", and a missing count is stored as -1.
	 */
	public HashMap<String, Integer> parseUnconferenceList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;

		HashMap<String, Integer> list = new HashMap<String, Integer>();
		for (int i = 0; i < rootArray.count(); i++) {
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			String id = getStringFromDic("id", dic);
			int count = getIntegerFromDic("attenders", dic);
			list.put(id, count);
		}
		
		return list;
	}
	
	/**
	 * Each array entry is handed to NameObject, which reads its own fields from the dictionary.
	 */
	public ArrayList<NameObject> parseAttendersList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<NameObject> list = new ArrayList<NameObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			NameObject no = new NameObject(dic);
			list.add(no);
		}
		
		return list;
	}
	
	public HomeConfig parseHomeConfigList() {
		try {
			rootDic = (NSDictionary)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootDic == null)
			return null;
		
		HomeConfig homeConfig = new HomeConfig();
		NSDictionary othersDic = (NSDictionary)rootDic.objectForKey("Others");
		// Both branches first apply the same defaults: offsets 0, buttons on, and clear
		// background, skip overlay and VERSAL off. A missing Others section therefore gives
		// exactly these values.
		if (othersDic == null) {
			homeConfig.setButtonXOffset(0);
			homeConfig.setButtonYOffset(0);
			homeConfig.setUseButtons(true);
			homeConfig.setClearBackground(false);
			homeConfig.setSkipColorOverlay(false);
			homeConfig.setVersal(false);
		} else {
			homeConfig.setButtonXOffset(0);
			homeConfig.setButtonYOffset(0);
			homeConfig.setUseButtons(true);
			homeConfig.setClearBackground(false);
			homeConfig.setSkipColorOverlay(false);
			homeConfig.setVersal(false);
			
			// Each key is optional and overrides its default only when present. A value that is
			// not an NSNumber throws ClassCastException.
			NSNumber xOffsetNumber = (NSNumber)othersDic.objectForKey("buttonXOffset");
			NSNumber yOffsetNumber = (NSNumber)othersDic.objectForKey("buttonYOffset");
			NSNumber buttonsNumber = (NSNumber)othersDic.objectForKey("Buttons");
			NSNumber clearBackground = (NSNumber)othersDic.objectForKey("clearBackground");
			NSNumber skipColorOverlay = (NSNumber)othersDic.objectForKey("skipColorOverlay");
			NSNumber versal = (NSNumber)othersDic.objectForKey("VERSAL");
			
			if (xOffsetNumber != null) {
				homeConfig.setButtonXOffset(xOffsetNumber.intValue());
			}
			if (yOffsetNumber != null) {
				homeConfig.setButtonYOffset(yOffsetNumber.intValue());
			}
			if (buttonsNumber != null) {
				homeConfig.setUseButtons(buttonsNumber.boolValue());
			}
			if (clearBackground != null) {
				homeConfig.setClearBackground(clearBackground.boolValue());
			}
			if (skipColorOverlay != null) {
				homeConfig.setSkipColorOverlay(skipColorOverlay.boolValue());
			}
			if (versal != null) {
				homeConfig.setVersal(versal.boolValue());
			}
		}
		
		// Config is optional. Without it setButtons is never called, and the buttons stay at
		// HomeConfig's own default. Each entry needs Controller, ImageName and Selector;
		// Controller becomes the localized text and Selector the method.
		NSArray configArray = (NSArray)rootDic.objectForKey("Config");
		if (configArray != null) {
			ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
			for (int i = 0; i < configArray.count(); i++) {
				NSDictionary configDic = (NSDictionary) configArray.objectAtIndex(i);
				HomeButton button = new HomeButton();
				button.setLocalizedText(configDic.objectForKey("Controller").toString());
				button.setImageName(configDic.objectForKey("ImageName").toString());
				button.setMethod(configDic.objectForKey("Selector").toString());
				buttons.add(button);
			}
			
			homeConfig.setButtons(buttons);
			
			return homeConfig;
		}
		
		return homeConfig;
	}
	
	/**
	 * Each section needs header_title and form_fields. Fields are dispatched on their type string,
	 * and any type not listed below is skipped without error.
	 */
	public ArrayList<FormSectionObject> parseFormList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		ArrayList<FormSectionObject> list = new ArrayList<FormSectionObject>();
		for (int i = 0; i < rootArray.count(); i++) {
			FormSectionObject fso = new FormSectionObject();
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			String headerTitle = dic.objectForKey("header_title").toString();
			fso.setTitle(headerTitle);
			NSArray formFields = (NSArray) dic.objectForKey("form_fields");
			for (int j = 0; j < formFields.count(); j++) {
				NSDictionary formDic = (NSDictionary) formFields.objectAtIndex(j);
				String type = formDic.objectForKey("type").toString();
				// A Rating field needs title, rating_low, rating_high and rating_components, or a
				// NullPointerException is thrown.
				if (type.equals("Rating")) {
					FormObjectRating fo = new FormObjectRating();
					fo.setTitle(formDic.objectForKey("title").toString());
					fo.setType(formDic.objectForKey("type").toString());
					fo.setFormId(getStringFromDic("form_id", formDic));
					fo.setQuestionId(getStringFromDic("_id", formDic));
					fo.setRatingLow(formDic.objectForKey("rating_low").toString());
					fo.setRatingHigh(formDic.objectForKey("rating_high").toString());
					if (formDic.objectForKey("rating_high") != null) {
						fo.setShowNoAnswer(true);
					} else {
						fo.setShowNoAnswer(false);
					}
					NSNumber components = (NSNumber)formDic.objectForKey("rating_components");
					fo.setNbrOfComponents(components.intValue());
					// required is applied only when present; otherwise the form object keeps its
					// own default. The same rule holds for every field type below.
					if(formDic.objectForKey("required") != null) {
						NSNumber req = (NSNumber) formDic.objectForKey("required");
						fo.setRequired(req.boolValue());
					}
					fso.addFormObject(fo);
				} else if (type.equals("MultipleChoice")) {
					FormObjectMultiple fo = new FormObjectMultiple();
					fo.setTitle(formDic.objectForKey("title").toString());
					fo.setType(formDic.objectForKey("type").toString());
					fo.setFormId(getStringFromDic("form_id", formDic));
					fo.setQuestionId(getStringFromDic("_id", formDic));
					// multiple_choice is required, and each choice is stored as the text of its
					// array element.
					NSArray choiceArray = (NSArray)formDic.objectForKey("multiple_choice");
					for (int k = 0; k < choiceArray.count(); k++) {
						fo.addChoice(choiceArray.objectAtIndex(k).toString());
					}
					if(formDic.objectForKey("required") != null) {
						NSNumber req = (NSNumber) formDic.objectForKey("required");
						fo.setRequired(req.boolValue());
					}
					fso.addFormObject(fo);
				} else if (type.equals("UITextField")) {
					FormObjectTextField fo = new FormObjectTextField();
					fo.setTitle(formDic.objectForKey("title").toString());
					fo.setType(formDic.objectForKey("type").toString());
					fo.setFormId(getStringFromDic("form_id", formDic));
					fo.setQuestionId(getStringFromDic("_id", formDic));
					if (formDic.objectForKey("required") != null) {
						NSNumber req = (NSNumber) formDic.objectForKey("required");
						fo.setRequired(req.boolValue());
					}
					fso.addFormObject(fo);
				} else if (type.equals("UITextFieldSimple") || type.equals("UITextFieldEmail")) {
					FormObjectPersonal fo = new FormObjectPersonal();
					fo.setTitle(formDic.objectForKey("title").toString());
					fo.setType(formDic.objectForKey("type").toString());
					fo.setFormId(getStringFromDic("form_id", formDic));
					fo.setQuestionId(getStringFromDic("_id", formDic));
					if (formDic.objectForKey("required") != null) {
						NSNumber req = (NSNumber) formDic.objectForKey("required");
						fo.setRequired(req.boolValue());
					}
					fso.addFormObject(fo);
				}
			}
			list.add(fso);
		}
		
		return list;
	}
	
	public SplashConfig parseSplashConfigList() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		SplashConfig splashConfig = new SplashConfig();
		// Running total of ratios, which gives each splash entry a slice of a shared range. Ratios
		// 3, 5 and 2 give the intervals 0–3, 3–8 and 8–10, for a total of 10.
		int currentRatio = 0;
		for (int i = 0; i < rootArray.count(); i++) {
			SplashEntry se = new SplashEntry(appState);
			NSDictionary dic = (NSDictionary)rootArray.objectAtIndex(i);
			String sponsor = dic.objectForKey("sponsor").toString();
			int ratio = ((NSNumber)dic.objectForKey("ratio")).intValue();
			se.setRatio(ratio);
			se.setSponsor(sponsor);
			se.setIntervalStart(currentRatio);
			se.setIntervalEnd(currentRatio + ratio);
			currentRatio = currentRatio + ratio;
			// date is optional and is set only when present.
			if (dic.objectForKey("date") != null) {
				String date = dic.objectForKey("date").toString();
				se.setDate(date);
			}
			// Every entry must have sponsor, ratio and a clicks array; a missing one throws.
			NSArray clickArray = (NSArray)dic.objectForKey("clicks");
			for (int j = 0; j < clickArray.count(); j++) {
				SplashClick sc = new SplashClick();
				NSDictionary clickDic = (NSDictionary) clickArray.objectAtIndex(j);
				sc.setType(clickDic.objectForKey("type").toString());
				// A missing link is stored as "" rather than null.
				if (clickDic.objectForKey("link") != null) {
					sc.setLink(clickDic.objectForKey("link").toString());
				} else {
					sc.setLink("");
				}
				// Spinner clicks carry only a y position. Every other click type must supply x, y,
				// w and h as numbers.
				if (!sc.getType().equals("spinner")) {
					sc.setX(((NSNumber)clickDic.objectForKey("x")).floatValue());
					sc.setY(((NSNumber)clickDic.objectForKey("y")).floatValue());
					sc.setWidth(((NSNumber)clickDic.objectForKey("w")).floatValue());
					sc.setHeight(((NSNumber)clickDic.objectForKey("h")).floatValue());
				} else {
					sc.setY(((NSNumber)clickDic.objectForKey("y")).floatValue());
				}
				se.addClick(sc);
			}
			splashConfig.addSplashEntry(se);
			// Starts a download of the file name that the entry reports after its fields are set.
			// This uses the base context rather than appState as the thread's second argument.
			new DownloadThread(se.getFilename(), appState.getBaseContext()).start();
		}
		
		return splashConfig;
	}
	
	/**
	 * Collects the text of each array element into a set, so repeated ids appear only once.
	 */
	public HashSet<String> parseExhibitorQuizCompanyIDs() {
		try {
			rootArray = (NSArray)rootNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rootArray == null)
			return null;
		
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < rootArray.count(); i++) {
			 ids.add(rootArray.objectAtIndex(i).toString());
		}
		
		return ids;
	}
}
