/*
 * Provides the shared string comparison for most comparators here: a single static Swedish
 * collator with a special case for "#".
 */
package com.aldadex.kardvask.Comparators;

import java.text.Collator;
import java.util.Locale;

public class StringComparatorHelper {
	private static Collator collator = Collator.getInstance(new Locale("sv", "SE"));

	/**
	 * Compares two strings. "#" will be treated as last
	 */
	public static int compare(String lhs, String rhs) {
		// "#" sorts after every other string. For example, "#" against "a" gives 1, and "a"
		// against "#" gives -1.
		if (lhs.equals("#")) {
			if (rhs.equals("#"))
				return 0;
			return 1;
		}
		if (rhs.equals("#") && !lhs.equals("#"))
			return -1;
		return collator.compare(lhs.toLowerCase(), rhs.toLowerCase());
	}
}
