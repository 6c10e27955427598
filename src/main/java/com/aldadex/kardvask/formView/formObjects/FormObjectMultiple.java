/*
 * A multiple-choice question that keeps its options in insertion order. It writes them into a
 * property-list dictionary next to the question fields every form object shares.
 */
package com.aldadex.kardvask.formView.formObjects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.ArrayList;

public class FormObjectMultiple extends FormObject {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> choices;
	
	public FormObjectMultiple() {
		this.choices = new ArrayList<String>();
	}
	
	public ArrayList<String> getChoices() {
		return choices;
	}
	
	public void addChoice(String choice) {
		this.choices.add(choice);
	}
	
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("title", this.title);
		dic.put("type", this.type);
		dic.put("form_id", this.formId);
		dic.put("_id", this.questionId);
		if (this.databaseName != null)
			dic.put("database_name", this.databaseName);
		// Each choice goes into an NSString at the same index, so position i in the plist array
		// matches getChoices().get(i).
		NSArray array = new NSArray(this.choices.size());
		for (int i = 0; i < this.choices.size(); i++)
			array.setValue(i, new NSString(this.choices.get(i)));
		// The required key is written only when the flag is true; otherwise the key is absent.
		if (this.required)
			dic.put("required", this.required);
		dic.put("multiple_choice", array);
		dic.put("answer", this.getAnswer());
		return dic;
	}
}
