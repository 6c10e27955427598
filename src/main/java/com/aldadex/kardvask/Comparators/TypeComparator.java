/*
 * Orders PdfObjects by type name, case-insensitively through StringComparatorHelper. Any other lhs
 * type compares as equal.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class TypeComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
	
	if (lhs instanceof PdfObject){
		PdfObject lh = (PdfObject) lhs;
		PdfObject rh = (PdfObject) rhs;
		retVal = StringComparatorHelper.compare(lh.getType().toLowerCase(), rh.getType().toLowerCase());
	}
		
	return retVal;
	}
}
