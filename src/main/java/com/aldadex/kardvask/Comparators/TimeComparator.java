/*
 * Orders PdfObjects by time as text rather than as a number. Titles break ties when the times are
 * equal, and any other lhs type compares as equal.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class TimeComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
	
	if (lhs instanceof PdfObject){
		PdfObject lh = (PdfObject) lhs;
		PdfObject rh = (PdfObject) rhs;
		// Because this is text order, "10:00" sorts before "9:00", since '1' comes before '9'.
		retVal = StringComparatorHelper.compare(lh.getTime().toLowerCase(), rh.getTime().toLowerCase());
		if(retVal == 0){
			retVal = StringComparatorHelper.compare(lh.getTitle().toLowerCase(), rh.getTitle().toLowerCase());
		}
	}
		
	return retVal;
	}
}
