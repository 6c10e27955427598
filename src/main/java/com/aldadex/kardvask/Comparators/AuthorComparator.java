/*
 * Orders PdfObjects by their author name in last-name-first form, case-insensitively through
 * StringComparatorHelper. If lhs is any other type, the result is 0.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class AuthorComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
	
	if (lhs instanceof PdfObject){
		PdfObject lh = (PdfObject) lhs;
		// The rhs is cast without a check, so it must be a PdfObject whenever lhs is.
		PdfObject rh = (PdfObject) rhs;
		retVal = StringComparatorHelper.compare(lh.getAuthorLastFirst().toLowerCase(), rh.getAuthorLastFirst().toLowerCase());
	}
		
	return retVal;
	}
}
