/*
 * Holds a question id, the given answer, the question title and a required flag. The three
 * constants are the ids of the personal fields. Equality and hashing use only the id, so lookups
 * such as indexOf or contains find an answer by its question, whatever its text.
 */
package com.aldadex.kardvask.quizwalk;

import java.io.Serializable;

/**
 * The answer given for one quiz question: an exhibitor's question or one of the personal fields.
 * Answers are the same when their ids are equal.
 */
public class QuizAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String FIRST_NAME_ID = "first_name";
	public static final String LAST_NAME_ID = "last_name";
	public static final String EMAIL_ID = "email";

	private String id;
	private String answer;
	private String title;
	/**
	 * No constructor sets this flag, so it is false until setRequired is called.
	 */
	private boolean required;

	public QuizAnswer() {
		// Every answer made this way has id "", so all such answers are equal until setId is
		// called.
		this("", "", "");
	}

	public QuizAnswer(String id, String answer, String title) {
		this.id = id;
		this.answer = answer;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QuizAnswer && ((QuizAnswer) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
