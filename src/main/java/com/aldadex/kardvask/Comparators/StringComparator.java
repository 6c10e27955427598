/*
 * Orders strings case-insensitively in Swedish collation through StringComparatorHelper, which
 * places "#" last.
 */
package com.aldadex.kardvask.Comparators;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {

@Override
public int compare(String lhs, String rhs) {
		return StringComparatorHelper.compare(lhs.toLowerCase(), rhs.toLowerCase());
	}
}
