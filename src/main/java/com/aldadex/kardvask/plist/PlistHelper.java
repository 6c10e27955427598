/*
 * Loads the app's plist files, preferring a copy in the storage path over the bundled raw
 * resource, and stores each parsed result in the shared Global state. parseFile builds one
 * PListHandler, dispatches on the file name to the matching parse method, and hands a non-null
 * result to the matching Global setter. When a parse returns null, it starts a DownloadThread for
 * the same name with a leading slash, so a fresh copy can be fetched. parseAboutList reads a file
 * the same way but returns the list instead of storing it.
 */
package com.aldadex.kardvask.plist;

import com.aldadex.kardvask.config.ConfigList;
import com.aldadex.kardvask.config.HomeConfig;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.formView.FormSectionObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.myEventView.MyEventObject;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;
import com.aldadex.kardvask.objects.NameObject;
import com.aldadex.kardvask.objects.PdfObject;
import com.aldadex.kardvask.threads.DownloadThread;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PlistHelper {

	public PlistHelper() {
	}
	
	/**
	 * Names without ".plist" do nothing at all. Names that contain ".plist" but match no branch
	 * still get a handler built, but its result is never used. When a parse returns null, Global
	 * is left unchanged and only a download is started.
	 */
	public static void parseFile(String fileName,Global appState){
		// The file is resolved against the storage path, so a downloaded copy wins over the raw
		// resource of the same name.
		File file = new File(appState.getStoragePath(),fileName);
		System.gc();
		if(fileName.equals("splash.plist")){
			//do nothin
		}
		else if(fileName.contains(".plist")){
			PListHandler pHandler = null;
			if (file.exists()) {
				pHandler = new PListHandler(file, appState);
			}
			
			// The raw resource is used both when no stored file exists and when the stored file
			// was read but gave no root node.
			if (pHandler == null || pHandler.getRootNode() == null) {
				int id = appState.getResourceIDFromRaw(fileName);
				InputStream is = appState.getResources().openRawResource(id);
				pHandler = new PListHandler(is, appState);
			}
			
			if(fileName.equals("settings.plist")){ 
				ConfigList cl = pHandler.parseConfig();
				if(cl != null){
					appState.setConfigList(cl);
				}else
					new DownloadThread(true,"/settings.plist",appState).start();
			}else if(fileName.equals("scheme.plist")){
				ArrayList<PdfObject> scheme = pHandler.parseAbstractList();
				if(scheme != null){
					appState.setAbstractList(scheme);
					// The favorites check runs after the new list is set, so it works on the
					// freshly parsed schedule.
					appState.checkScheduleFavorites();
				}else
					new DownloadThread(true,"/scheme.plist",appState).start();
			}else if(fileName.equals("map_config.plist")){
				ArrayList<MapObject> mapList = pHandler.parseMapList();
				if(mapList != null){
					appState.setMapList(mapList);
				}else
					new DownloadThread(true,"/map_config.plist",appState).start();
			}else if(fileName.equals("map_info.plist")){
				ArrayList<MapRoomObject> mapList = pHandler.parseMapRoomList();
				if(mapList != null){
					appState.setMapRoomList(mapList);
				}else
					new DownloadThread(true,"/map_info.plist",appState).start();
			}else if(fileName.equals("exhibitors.plist")){
				ArrayList<ExhibitorObject> exhList = pHandler.parseExhibitorList();
				if(exhList != null){
					appState.setExhibitorList(exhList);
					// The same order as for the schedule applies: the exhibitor list is set first,
					// then its favorites are checked.
					appState.checkExhibitorFavorites();
				}else
					new DownloadThread(true,"/exhibitors.plist",appState).start();
			}else if(fileName.equals("about.plist")){
				ArrayList<ExhibitorObject> aboutInfoList = pHandler.parseAboutInfoList();
				if(aboutInfoList != null){
					appState.setAboutInfoList(aboutInfoList);
				}else{
					new DownloadThread(true,"/about.plist",appState).start();
				}
			}else if(fileName.contains("inner") && fileName.contains(".plist")){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ExhibitorObject> aboutInfoList = pHandler.parseAboutInfoList();
				if(aboutInfoList == null){
					// The download path reuses the file name as given, with a leading slash.
					new DownloadThread(true,"/"+fileName,appState).start();
				}
			}else if(fileName.equals("home_config.plist")){
				HomeConfig hc = pHandler.parseHomeConfigList();
				if(hc != null){
					appState.setHomeConfig(hc);
				}else
					new DownloadThread(true,"/home_config.plist",appState).start();
			}else if(fileName.equals("form.plist")){
				ArrayList<FormSectionObject> formList = pHandler.parseFormList();
				if(formList != null){
					appState.setFormList(formList);
				}else
					new DownloadThread(true,"/form.plist",appState).start();
			}else if(fileName.equals("my_event_config.plist")){
				ArrayList<MyEventObject> myEventList = pHandler.parseMyEventList();
				if(myEventList != null){
					appState.setMyEventList(myEventList);
				}else
					new DownloadThread(true,"/my_event_config.plist",appState).start();
			}else if(fileName.equals("unconference.plist")){
				HashMap<String,Integer> unconference = pHandler.parseUnconferenceList();
				if(unconference != null){
					appState.setUnconferenceMap(unconference);
				}else
					new DownloadThread(true,"/unconference.plist",appState).start();
			}else if(fileName.equals("deltagare.plist")){
				ArrayList<NameObject> list = pHandler.parseAttendersList();
				if(list != null){
					appState.setAttendersList(list);
				}else{
					new DownloadThread(true,"/deltagare.plist",appState).start();
				}
			}else if(fileName.equals("exhibitor_quiz_company_ids.plist")){
				HashSet<String> ids = pHandler.parseExhibitorQuizCompanyIDs();
				if(ids != null){
					appState.setExhibitorQuizCompanyIds(ids);
				}else{
					new DownloadThread(true,"/exhibitor_quiz_company_ids.plist",appState).start();
				}
			}
		}
	}
	

	
	/**
	 * Unlike parseFile, this falls back to the raw resource only when the stored file is missing,
	 * not when it fails to parse. It never starts a download, and it returns whatever
	 * parseAboutInfoList gives, null included.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String fileName,Global appState){
		System.out.println("fileName: " + fileName);
		File file = new File(appState.getStoragePath(),fileName);
		PListHandler pHandler;
		
		if (file.exists()) {
			pHandler = new PListHandler(file, appState);
		}
		else {
			int id = appState.getResourceIDFromRaw(fileName);
			System.out.println("id: " + id);
			InputStream is = appState.getResources().openRawResource(id);
			pHandler = new PListHandler(is, appState);
		}
		return pHandler.parseAboutInfoList();
	}
	

}
