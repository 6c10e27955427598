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
		// Favorited names go ahead of the others (the collator ignores a leading space, so that
		// cannot mark them); within each group the order is alphabetical.
		if(lh.isFavorited() != rh.isFavorited())
			return lh.isFavorited() ? -1 : 1;
		retVal = StringComparatorHelper.compare(lhNameFirst, rhNameFirst);
	}
		
	return retVal;
	}
}
