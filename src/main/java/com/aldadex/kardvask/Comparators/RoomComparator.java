/*
 * Orders PdfObjects by room. Rooms that parse as integers after lowercasing, trimming and removing
 * colons come first, in numeric order. The other rooms follow in text order, and time breaks ties
 * among them.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class RoomComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int retVal = 0;

		if (lhs instanceof PdfObject) {
			PdfObject lh = (PdfObject) lhs;
			PdfObject rh = (PdfObject) rhs;
			// Removing the colons lets "1:12" parse as the number 112, so rooms written with a
			// colon can still sort numerically.
			String lhString = lh.getRoom().toLowerCase().trim()
					.replace(":", "");
			String rhString = rh.getRoom().toLowerCase().trim()
					.replace(":", "");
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
				retVal = -1;
			} else if (!lhIsNumeric && rhIsNumeric) {
				retVal = 1;
			} else {
				// Text order works on the room as given, with its colons, not on the stripped
				// string used for parsing.
				retVal = StringComparatorHelper.compare(lh.getRoom().toLowerCase(), rh.getRoom().toLowerCase());
				if (retVal == 0) {
					retVal = StringComparatorHelper.compare(lh.getTime().toLowerCase(), rh.getTime().toLowerCase());
				}
			}
		}
		return retVal;
	}
}
