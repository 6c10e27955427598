package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders "a:b" rooms by b first, then by a. Rooms without a colon use plain text order.
 */
public class RoomExhibitorComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int retVal =0;
		if (lhs instanceof PdfObject){
			PdfObject lh = (PdfObject)lhs;
			PdfObject rh = (PdfObject)rhs;
			String lhString = lh.getRoom();
			String rhString = rh.getRoom();
			String[] lhSplitted= lhString.split(":");
			String[] rhSplitted= rhString.split(":");
			// Both sides need a colon. Example: "3:12" vs "5:12" ties on 12, then 3 < 5.
			if(lhSplitted.length>1 && rhSplitted.length>1){
				// Both parts must be plain integers, or parseInt throws NumberFormatException.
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
				retVal = StringComparatorHelper.compare(lh.getRoom().toLowerCase(), rh.getRoom().toLowerCase()); 
			}
			
		}
		return retVal;
	}

}
