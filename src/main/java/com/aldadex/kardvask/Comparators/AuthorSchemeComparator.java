/*
 * Orders PdfObjects by the people shown in their cell, in last-name-first form, case-insensitively
 * through StringComparatorHelper. Any other lhs type compares as equal.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class AuthorSchemeComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
	
	if (lhs instanceof PdfObject){
		PdfObject lh = (PdfObject) lhs;
		PdfObject rh = (PdfObject) rhs;
		retVal = StringComparatorHelper.compare(lh.getPeopleToShowInCellLastFirst().toLowerCase(), rh.getPeopleToShowInCellLastFirst().toLowerCase());
	}
		
	return retVal;
	}
}
