/*
 * Orders PdfObjects or ExhibitorObjects by title, lowercased and compared through
 * StringComparatorHelper so that a "#" title sorts last.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.objects.PdfObject;

import java.util.Comparator;

public class TitleComparator implements Comparator<Object> {

@Override
public int compare(Object lhs, Object rhs) {
	int retVal =0;

	if(lhs instanceof PdfObject){
	PdfObject lhPdf = (PdfObject) lhs;
	PdfObject rhPdf = (PdfObject) rhs;
	retVal = StringComparatorHelper.compare(lhPdf.getTitle().toLowerCase(), rhPdf.getTitle().toLowerCase());
	}else if(lhs instanceof ExhibitorObject){
		ExhibitorObject lhExhibitor = (ExhibitorObject) lhs;
		ExhibitorObject rhExhibitor = (ExhibitorObject) rhs;
		retVal = StringComparatorHelper.compare(lhExhibitor.getTitle().toLowerCase(), rhExhibitor.getTitle().toLowerCase());
	}else{
			// Objects of any other type compare as equal, since the collator gives 0 for two
			// identical strings.
			retVal=StringComparatorHelper.compare("", "");
		
	}	
	return retVal;
	}
}
