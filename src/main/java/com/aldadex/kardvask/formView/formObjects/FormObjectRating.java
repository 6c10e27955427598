/*
 * A rating question that stores labels for the low and high ends, a component count and a
 * no-answer flag. It writes the labels and the count next to the shared question fields in a plist
 * dictionary.
 */
package com.aldadex.kardvask.formView.formObjects;

import com.dd.plist.NSDictionary;

public class FormObjectRating extends FormObject {
	private static final long serialVersionUID = 1L;
	
	private String ratingLow;
	private String ratingHigh;
	/**
	 * Readable and writable through its getter and setter, but toDictionary does not write it.
	 */
	private boolean showNoAnswer;
	private int nbrOfComponents;
	
	public String getRatingLow() {
		return ratingLow;
	}
	public void setRatingLow(String ratingLow) {
		this.ratingLow = ratingLow;
	}
	public String getRatingHigh() {
		return ratingHigh;
	}
	public void setRatingHigh(String ratingHigh) {
		this.ratingHigh = ratingHigh;
	}
	public boolean getShowNoAnswer() {
		return showNoAnswer;
	}
	public void setShowNoAnswer(boolean showNoAnswer) {
		this.showNoAnswer = showNoAnswer;
	}
	public int getNbrOfComponents() {
		return nbrOfComponents;
	}
	public void setNbrOfComponents(int nbrOfComponents) {
		this.nbrOfComponents = nbrOfComponents;
	}
	
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("title", this.title);
		dic.put("type", this.type);
		dic.put("form_id", this.formId);
		dic.put("_id", this.questionId);
		if (this.databaseName != null)
			dic.put("database_name", this.databaseName);
		if (this.required)
			dic.put("required", this.required);
		dic.put("rating_low", this.ratingLow);
		dic.put("rating_high", this.ratingHigh);
		// The count is stored as a plist number, while the two end labels are stored as strings.
		dic.put("rating_components", this.nbrOfComponents);
		dic.put("answer", this.getAnswer());
		return dic;
	}
}
