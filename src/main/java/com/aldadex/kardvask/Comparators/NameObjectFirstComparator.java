package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.NameObject;

import java.util.Comparator;

/**
 * Orders NameObjects by first-last-city text, with favorites grouped ahead of the others.
 */
public class NameObjectFirstComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;

	if (lhs instanceof NameObject){
		NameObject lh = (NameObject) lhs;
		NameObject rh = (NameObject) rhs;
		String lhNameFirst = lh.getFirstLastCity().toLowerCase();
		String rhNameFirst = rh.getFirstLastCity().toLowerCase();
		// A leading space puts favorited names ahead of letters, while keeping alphabetical order
		// within each group.
		if(lh.isFavorited())
			lhNameFirst = " "+lhNameFirst;
		if(rh.isFavorited())
			rhNameFirst = " "+rhNameFirst;
		retVal = StringComparatorHelper.compare(lhNameFirst, rhNameFirst);
	}
		
	return retVal;
	}
}
