package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.NameObject;

import java.util.Comparator;

/**
 * Orders NameObjects by last-first name, with favorites grouped ahead of the others.
 */
public class NameObjectLastComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;
	
	if (lhs instanceof NameObject){
		NameObject lh = (NameObject) lhs;
		NameObject rh = (NameObject) rhs;
		String lhNameLast = lh.getLastFirstName().toLowerCase();
		String rhNameLast = rh.getLastFirstName().toLowerCase();
		// Favorited names go ahead of the others (the collator ignores a leading space, so that
		// cannot mark them); within each group the order is alphabetical.
		if(lh.isFavorited() != rh.isFavorited())
			return lh.isFavorited() ? -1 : 1;
		retVal = StringComparatorHelper.compare(lhNameLast, rhNameLast);
	}
		
	return retVal;
	}
}
