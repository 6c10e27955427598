/*
 * Reads the room string from PdfObjects or ExhibitorObjects and compares it as the class comment
 * describes. If lhs is neither type, the room stays null and the result is 0.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders the rooms of PdfObjects or ExhibitorObjects: "a:b" rooms by b first, then by a. Rooms
 * without a colon use plain text order.
 */
public class RoomExhibitorComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int retVal =0;
		String lhString = null;
		String rhString = null;
		if (lhs instanceof PdfObject){
			lhString = ((PdfObject)lhs).getRoom();
			rhString = ((PdfObject)rhs).getRoom();
		}else if (lhs instanceof ExhibitorObject){
			lhString = ((ExhibitorObject)lhs).getRoom();
			rhString = ((ExhibitorObject)rhs).getRoom();
		}
		if (lhString != null){
			// Splitting on ":" turns "3:1" into ["3","1"]. Index 1 holds the part compared first.
			String[] lhSplitted= lhString.split(":");
			String[] rhSplitted= rhString.split(":");
			// Numeric order is used only when both rooms contain a colon. For example, "3:1" comes
			// before "1:2" because 1 < 2, and "1:2" comes before "2:2" on the first part. Mixed
			// pairs fall back to text order.
			if(lhSplitted.length>1 && rhSplitted.length>1){
				// Both parts must be integer text, because Integer.parseInt throws
				// NumberFormatException on anything else.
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
				retVal = StringComparatorHelper.compare(lhString.toLowerCase(), rhString.toLowerCase()); 
			}
			
		}
		return retVal;
	}

}
