package com.aldadex.kardvask.formView;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.aldadex.kardvask.objects.PdfObject;

import java.util.ArrayList;

public class FormTableAdapter extends ArrayAdapter<FormSectionObject> {
	private ArrayList<FormSectionObject> formList;

	public FormTableAdapter(Context context, int resource, int textViewResourceId,
			ArrayList<FormSectionObject> formList, PdfObject pdf, String filename) {
		super(context, resource, textViewResourceId, formList);
		this.formList = formList;
	}

	public ArrayList<FormSectionObject> getFormAnswers() {
		return formList;
	}
}
