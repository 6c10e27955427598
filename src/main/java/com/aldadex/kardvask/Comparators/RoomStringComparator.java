/*
 * Orders room strings. Rooms that become integers after lowercasing, trimming and removing colons
 * and spaces come first, in numeric order. The rest follow in Swedish collation of the lowercased
 * original strings.
 */
package com.aldadex.kardvask.Comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class RoomStringComparator implements Comparator<String> {
	private Collator collator = Collator.getInstance(new Locale("sv", "SE"));

	@Override
	public int compare(String lhs, String rhs) {
		int retVal = 0;

		// For example, " 1: 05" becomes "105" and is compared as the number 105.
		String lhString = lhs.toLowerCase().trim().replace(":", "").replace(" ", "");
		String rhString = rhs.toLowerCase().trim().replace(":", "").replace(" ", "");
		boolean lhIsNumeric = true;
		int lhParsed;

		try {
			lhParsed = Integer.parseInt(lhString);
		} catch (NumberFormatException e) {
			lhParsed = 0;
			lhIsNumeric = false;
		}
		boolean rhIsNumeric = true;
		int rhParsed;
		try {
			rhParsed = Integer.parseInt(rhString);
		} catch (NumberFormatException e) {
			rhParsed = 0;
			rhIsNumeric = false;
		}
		if (lhIsNumeric && rhIsNumeric) {

			retVal = lhParsed - rhParsed;
		} else if (lhIsNumeric && !rhIsNumeric) {
			// A numeric room always comes before a non-numeric one, so "7" sorts ahead of "aula".
			retVal = -1;
		} else if (!lhIsNumeric && rhIsNumeric) {
			retVal = 1;
		} else {
			retVal = collator.compare(lhs.toLowerCase(), rhs.toLowerCase());
			if (retVal == 0) {
				retVal = collator.compare(lhs.toLowerCase(), rhs.toLowerCase());
			}
		}
		return retVal;
	}
}
