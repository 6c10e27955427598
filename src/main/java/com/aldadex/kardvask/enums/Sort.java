/*
 * Ten constants naming the keys by which a list can be sorted or grouped.
 */
package com.aldadex.kardvask.enums;

public enum Sort {
	AUTHOR,
	TITLE,
	CATEGORY,
	INSTITUTION,
	TIME,
	ROOM,
	ROOM_MAP_EXHIBITOR,
	AUTHOR_TYPE, 
	AUTHOR_SCHEME,
	TYPE;
}
