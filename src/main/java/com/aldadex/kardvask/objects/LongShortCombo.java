/*
 * Holds two forms of one text that compare by value and print as the long form. toDictionary
 * writes them under the keys longStr and shortStr, the same keys that
 * PlistObject.getLongShortFromDic reads back.
 */
package com.aldadex.kardvask.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A long and a short form of one text, e.g. a room's full and short name.
 */
public class LongShortCombo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String longStr;
	private String shortStr;

	public LongShortCombo() {
		// This empty pair is what PlistObject's getters return for a missing key, and what
		// addToDictionary treats as a default.
		this("", "");
	}

	public LongShortCombo(String longStr, String shortStr) {
		this.longStr = longStr;
		this.shortStr = shortStr;
	}

	public String getLongStr() {
		return longStr;
	}

	public void setLongStr(String longStr) {
		this.longStr = longStr;
	}

	public String getShortStr() {
		return shortStr;
	}

	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}

	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("longStr", longStr);
		dic.put("shortStr", shortStr);
		return dic;
	}

	@Override
	public String toString() {
		return longStr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LongShortCombo))
			return false;
		LongShortCombo ls = (LongShortCombo) o;
		// Both forms must match, so the empty pair equals only another pair that has both strings
		// empty.
		return longStr.equals(ls.longStr) && shortStr.equals(ls.shortStr);
	}

	@Override
	public int hashCode() {
		// For example, ("", "") hashes to 0 * 31 + 0 = 0.
		return longStr.hashCode() * 31 + shortStr.hashCode();
	}
}
