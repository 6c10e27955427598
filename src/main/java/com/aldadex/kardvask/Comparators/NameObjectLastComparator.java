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
		// The space prefix groups favorites first; their names stay alphabetical within the group.
		if(lh.isFavorited())
			lhNameLast = " "+lhNameLast;
		if(rh.isFavorited())
			rhNameLast = " "+rhNameLast;
		retVal = StringComparatorHelper.compare(lhNameLast, rhNameLast);
	}
		
	return retVal;
	}
}
