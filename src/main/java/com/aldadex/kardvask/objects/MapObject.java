/*
 * Holds one map's id, title and image file name. They are read from a plist dictionary through the
 * PlistObject getters, or left empty by the no-argument constructor.
 */
package com.aldadex.kardvask.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One map of map_config.plist: its id, title and image file.
 */
public class MapObject extends PlistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String file;

	public MapObject() {
		id = "";
		title = "";
		file = "";
	}

	public MapObject(NSDictionary dic) {
		// A missing key leaves the field as "", never null.
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		file = getStringFromDic("file", dic);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
