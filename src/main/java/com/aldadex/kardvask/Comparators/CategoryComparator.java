/*
 * Orders PdfObjects by the long text of their first category, case-insensitively through
 * StringComparatorHelper. Objects without categories go first, and any other lhs type gives 0.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
		
	if (lhs instanceof PdfObject){
		PdfObject lh = (PdfObject) lhs;
		PdfObject rh = (PdfObject) rhs;
		
		if(lh.getCategories().size() == 0 && rh.getCategories().size()==0){
			retVal = 0;
		}else if(lh.getCategories().size() == 0){
			return -1;
		}else if(rh.getCategories().size() == 0){
			return 1;
		}else{
			// Only the first category counts.
			retVal = StringComparatorHelper.compare(lh.getCategories().get(0).getLongStr().toLowerCase(), rh.getCategories().get(0).getLongStr().toLowerCase());
		}
	}
		
	return retVal;
	}
}
