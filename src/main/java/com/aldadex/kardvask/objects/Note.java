package com.aldadex.kardvask.objects;

import java.io.Serializable;

/**
 * A note the user wrote for a session, or the general note (id "-1"). Notes are the same when
 * their ids are equal, whatever their text.
 */
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;

	private String noteId;
	private String noteText;
	private String typeName;

	public Note(PdfObject pdf, String noteText) {
		this(String.valueOf(pdf.getId()), noteText, pdf.getTitle());
	}

	public Note(String noteId, String noteText, String typeName) {
		this.noteId = noteId;
		this.noteText = noteText;
		this.typeName = typeName;
	}

	public String getNoteId() {
		return noteId;
	}

	public String getNoteText() {
		return noteText;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean noteEqualsPdf(PdfObject pdf) {
		return noteId.equals(String.valueOf(pdf.getId()));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Note && ((Note) o).noteId.equals(noteId);
	}

	@Override
	public int hashCode() {
		return noteId.hashCode();
	}
}
