/*
 * Orders MapRoomObjects by their full room string. When both contain a colon, the integer after it
 * is compared first and the integer before it breaks ties. Otherwise the rooms compare as
 * case-insensitive text.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.MapRoomObject;

import java.util.Comparator;

public class RoomExhibitorMapComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int retVal =0;
		if (lhs instanceof MapRoomObject){
			MapRoomObject lh = (MapRoomObject)lhs;
			MapRoomObject rh = (MapRoomObject)rhs;
			String lhString = lh.getRoomFull();
			String rhString = rh.getRoomFull();
			String[] lhSplitted= lhString.split(":");
			String[] rhSplitted= rhString.split(":");
			if(lhSplitted.length>1 && rhSplitted.length>1){
				// For example, "4:7" against "9:2" gives 7 - 2 = 5, so "9:2" sorts first.
				int lhInt = Integer.parseInt(lhSplitted[1]);
				int rhInt = Integer.parseInt(rhSplitted[1]);
				if(lhInt!=rhInt){
					retVal=lhInt-rhInt;
				}else{
					lhInt = Integer.parseInt(lhSplitted[0]);
					rhInt = Integer.parseInt(rhSplitted[0]);
					retVal = lhInt-rhInt;
				}
			} else{
				retVal = StringComparatorHelper.compare(lh.getRoomFull().toLowerCase(), rh.getRoomFull().toLowerCase()); 
			}
			
		}
		return retVal;
	}

}
