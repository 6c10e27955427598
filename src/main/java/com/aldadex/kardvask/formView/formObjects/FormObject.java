/*
 * Holds what every kind of form question shares; subclasses add their own data, and each turns
 * itself into a plist dictionary through toDictionary.
 */
package com.aldadex.kardvask.formView.formObjects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One question of a form, with the answer the user gave ("" until answered).
 */
public abstract class FormObject implements Serializable {
	/**
	 * Kept fixed so saved questions still read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	protected String title;
	protected String type;
	protected String formId;
	protected String questionId;
	protected String databaseName;
	protected boolean required;
	/**
	 * Starts empty, so getAnswer on a fresh question gives "" rather than null.
	 */
	private String answer = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public abstract NSDictionary toDictionary();
}
