/*
 * Orders PdfObjects by the first entry of their authors array, using a Swedish collator. Each
 * object needs at least one author, since index 0 is read.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.PdfObject;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AuthorsComparator implements Comparator<PdfObject> {
	private Collator collator = Collator.getInstance(new Locale("sv", "SE"));

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		return collator.compare(lhs.getAuthorsArray().get(0), rhs.getAuthorsArray().get(0));
		}
}
