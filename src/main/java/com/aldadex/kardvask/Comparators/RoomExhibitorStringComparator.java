/*
 * Orders bare room strings by wrapping each one in a temporary PdfObject and handing both to
 * RoomExhibitorComparator. Rooms written as "a:b" therefore sort by b, then by a.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class RoomExhibitorStringComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		PdfObject lhs1 = new PdfObject();
		lhs1.setRoom(new String[]{lhs, ""});
		PdfObject rhs1 = new PdfObject();
		rhs1.setRoom(new String[]{rhs, ""});
		return new RoomExhibitorComparator().compare(lhs1, rhs1);
			
		}
		
	

}
