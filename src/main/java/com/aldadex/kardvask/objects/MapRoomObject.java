package com.aldadex.kardvask.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One room of map_info.plist: the map it is on, its short and full name, the exhibitor shown for
 * it, and its position in pixels on the map image.
 */
public class MapRoomObject extends PlistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String mapId;
	private LongShortCombo room;
	private String exhibitorName;
	private int x;
	private int y;

	public MapRoomObject() {
		id = "";
		mapId = "";
		room = new LongShortCombo();
		exhibitorName = "";
	}

	public MapRoomObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		mapId = getStringFromDic("map_id", dic);
		room = getLongShortFromDic("room", dic);
		exhibitorName = getStringFromDic("exhibitor", dic);
		x = getIntegerFromDic("x", dic);
		y = getIntegerFromDic("y", dic);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMapId() {
		return mapId;
	}

	/**
	 * The short name of the room.
	 */
	public String getRoom() {
		return room.getShortStr();
	}

	/**
	 * The full name of the room, as exhibitors.plist and scheme.plist call it.
	 */
	public String getRoomFull() {
		return room.getLongStr();
	}

	public void setRoom(LongShortCombo room) {
		this.room = room;
	}

	public String getExhibitorName() {
		return exhibitorName;
	}

	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
