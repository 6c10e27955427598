/*
 * Holds one titled section of form fields and turns it into a plist dictionary for
 * FormPlistCreater. getForms returns the list itself, so changes to its items, such as setting a
 * form id, show up in this section.
 */
package com.aldadex.kardvask.formView;

import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

public class FormSectionObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String title;
	private ArrayList<FormObject> forms;
	
	public FormSectionObject() {
		this.forms = new ArrayList<FormObject>();
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<FormObject> getForms() {
		return forms;
	}
	public void setForms(ArrayList<FormObject> forms) {
		this.forms = forms;
	}
	
	public void addFormObject(FormObject fo) {
		forms.add(fo);
	}
	
	public int getNbrOfQuestions() {
		return forms.size();
	}

	/**
	 * Builds "header_title" from the title and "form_fields" from each field's own dictionary, in
	 * list order.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("header_title", title);
		
		NSArray array = new NSArray(forms.size());
		for (int i = 0; i < forms.size(); i++) {
			array.setValue(i, forms.get(i).toDictionary());
		}
		dic.put("form_fields", array);
		return dic;
	}
}
