/*
 * A free-text question whose plist dictionary holds only the shared fields: title, type, form and
 * question ids, an optional database name, the required flag when it is set, and the answer.
 */
package com.aldadex.kardvask.formView.formObjects;

import com.dd.plist.NSDictionary;

public class FormObjectTextField extends FormObject {
	private static final long serialVersionUID = 1L;
	
	public FormObjectTextField() {
		super();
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
		dic.put("answer", this.getAnswer());
		return dic;
	}
}
