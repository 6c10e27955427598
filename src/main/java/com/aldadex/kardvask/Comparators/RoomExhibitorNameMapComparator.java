/*
 * Orders MapRoomObjects by exhibitor name through StringComparatorHelper, which lowercases both
 * names itself. Any other lhs type compares as equal.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.MapRoomObject;

import java.util.Comparator;

public class RoomExhibitorNameMapComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int retVal =0;
		if (lhs instanceof MapRoomObject){
			MapRoomObject lh = (MapRoomObject)lhs;
			MapRoomObject rh = (MapRoomObject)rhs;
			String lhString = lh.getExhibitorName();
			String rhString = rh.getExhibitorName();
		
			retVal = StringComparatorHelper.compare(lhString, rhString); 

		}
		return retVal;
	}

}
