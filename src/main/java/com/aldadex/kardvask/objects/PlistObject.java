package com.aldadex.kardvask.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads the values of one plist dictionary, with a default for every missing key.
 */
public class PlistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A missing key gives "".
	 */
	protected String getStringFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		return o == null ? "" : o.toString();
	}

	/**
	 * A missing key gives -1.
	 */
	protected int getIntegerFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		return o == null ? -1 : ((NSNumber) o).intValue();
	}

	/**
	 * A missing key gives false.
	 */
	protected boolean getBooleanFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		return o != null && ((NSNumber) o).boolValue();
	}

	/**
	 * Reads a {longStr, shortStr} dictionary. A missing key gives an empty combo.
	 */
	protected LongShortCombo getLongShortFromDic(String key, NSDictionary dic) {
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSDictionary)
			return toLongShort((NSDictionary) o);
		return new LongShortCombo();
	}

	/**
	 * Reads an array of {longStr, shortStr} dictionaries. A missing key gives an empty list.
	 */
	protected ArrayList<LongShortCombo> getLongShortsFromArray(String key, NSDictionary dic) {
		ArrayList<LongShortCombo> list = new ArrayList<LongShortCombo>();
		NSObject o = dic.objectForKey(key);
		if (o instanceof NSArray) {
			for (NSObject item : ((NSArray) o).getArray())
				list.add(toLongShort((NSDictionary) item));
		}
		return list;
	}

	private LongShortCombo toLongShort(NSDictionary dic) {
		return new LongShortCombo(getStringFromDic("longStr", dic), getStringFromDic("shortStr", dic));
	}

	/**
	 * Accepts a value that the dictionary held: not the default that the getters give for a
	 * missing key ("", -1, false or an empty combo).
	 */
	protected boolean addToDictionary(Object value) {
		if (value == null || value.equals("") || value.equals(-1) || value.equals(false))
			return false;
		return !value.equals(new LongShortCombo());
	}
}
