/*
 * Orders Notes by lowercased type name in Swedish collation. A note whose id is "-1" is put first,
 * and the left one is checked first if both have that id.
 */
package com.aldadex.kardvask.Comparators;

import com.aldadex.kardvask.objects.Note;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NoteComparator implements Comparator<Note> {
	private Collator collator = Collator.getInstance(new Locale("sv", "SE"));
	
	@Override
	public int compare(Note lhs, Note rhs) {
		if(lhs.getNoteId().equals("-1"))
			return -1;
		if(rhs.getNoteId().equals("-1"))
			return 1;
		return collator.compare(lhs.getTypeName().toLowerCase(), rhs.getTypeName().toLowerCase());
	}
}
