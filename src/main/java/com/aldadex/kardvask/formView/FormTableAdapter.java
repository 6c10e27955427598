/*
 * Loads the saved answers for a form as a list of sections and shows their questions in section
 * order as rows of one flat list. Each row's view is built fresh in getView with its own
 * listeners. Every change an input reports is written into its FormObject, and then the whole
 * answer list is written back to the same file. Section headers come from counting the questions
 * per section in the form list given to the constructor.
 */
package com.aldadex.kardvask.formView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectMultiple;
import com.aldadex.kardvask.formView.formObjects.FormObjectRating;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;

import java.util.ArrayList;

/**
 * One row per question of a form, with the same four kinds of cells as FormScrollView: personal,
 * rating, multiple choice and text field. Each answer is saved at once, for a session in
 * "form_answer_<pdf id>.plist", so every session keeps its own answers.
 */
public class FormTableAdapter extends ArrayAdapter<FormObject> {
	private Global appState;
	private LayoutInflater mInflater;
	private ArrayList<FormSectionObject> formList, savedAnswersFormList;
	private String formAnswer;

	public FormTableAdapter(Context context, int resource, int textViewResourceId,
			ArrayList<FormSectionObject> formList, PdfObject pdf, String filename) {
		super(context, resource, textViewResourceId);
		appState = (Global) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.formList = formList;
		// Without a PDF, all answers share one file.
		formAnswer = pdf != null ? "form_answer_" + pdf.getId() + ".plist" : "form_answer.plist";
		// The rows are the objects in this returned list, not those in formList, so edits land in
		// what gets saved.
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
		for (FormSectionObject fso : savedAnswersFormList)
			for (FormObject fo : fso.getForms())
				add(fo);
	}

	/**
	 * Returns the live list the rows edit, so it holds every answer saved so far.
	 */
	public ArrayList<FormSectionObject> getFormAnswers() {
		return savedAnswersFormList;
	}

	/**
	 * Writes every section on each change, so one keystroke in a text field rewrites the whole
	 * file.
	 */
	private void saveAnswer(FormObject fo, String answer) {
		fo.setAnswer(answer);
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a new cell, so listeners from an earlier
		// row never stay on it.
		final FormObject fo = getItem(position);
		String type = fo.getType();
		String title = fo.getTitle() + (fo.isRequired() ? "*:" : ":");
		View v;
		if (type.equals("Rating")) {
			v = mInflater.inflate(R.layout.form_cell_rating, parent, false);
			final FormObjectRating rating = (FormObjectRating) fo;
			((TextView) v.findViewById(R.id.form_rating_question_text)).setText(title);
			((TextView) v.findViewById(R.id.form_rating_text_low)).setText(rating.getRatingLow());
			((TextView) v.findViewById(R.id.form_rating_text_high)).setText(rating.getRatingHigh());
			TextView noAnswer = (TextView) v.findViewById(R.id.form_rating_text_no_answer);
			final ImageButton noAnswerButton = (ImageButton) v.findViewById(R.id.form_rating_button_no_answer);
			noAnswer.setText(R.string.cant_answer);
			// as in FormScrollView, getShowNoAnswer shows the no-answer choice
			int visibility = rating.getShowNoAnswer() ? View.VISIBLE : View.GONE;
			noAnswer.setVisibility(visibility);
			noAnswerButton.setVisibility(visibility);
			LinearLayout starLayout = (LinearLayout) v.findViewById(R.id.form_rating_star_layout);
			final ImageButton[] stars = new ImageButton[rating.getNbrOfComponents()];
			OnClickListener starListener = new OnClickListener() {
				public void onClick(View clicked) {
					// The no-answer button matches no star, so clicking it leaves selected at -1
					// and saves "-1"; clicking the third star saves "2". Only the clicked star is
					// lit, not the ones before it.
					int selected = -1;
					for (int k = 0; k < stars.length; k++) {
						if (stars[k] == clicked)
							selected = k;
						stars[k].setImageDrawable(stars[k] == clicked ? appState.getStarSelected() : appState.getStar());
					}
					noAnswerButton.setImageDrawable(selected == -1 ? appState.getQuestionMarkSelected() : appState.getQuestionMark());
					saveAnswer(rating, "" + selected);
				}
			};
			// An answer that is not a number, such as the initial "", counts as none selected.
			int selectedIndex = -1;
			try {
				selectedIndex = Integer.parseInt(rating.getAnswer());
			} catch (NumberFormatException e) {
			}
			for (int k = 0; k < stars.length; k++) {
				stars[k] = new ImageButton(getContext());
				stars[k].setBackgroundDrawable(null);
				stars[k].setImageDrawable(k == selectedIndex ? appState.getStarSelected() : appState.getStar());
				stars[k].setOnClickListener(starListener);
				// Width 0 with weight 1 gives each star an equal share of the row.
				starLayout.addView(stars[k], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
			}
			noAnswerButton.setImageDrawable(selectedIndex == -1 && rating.getShowNoAnswer() ? appState.getQuestionMarkSelected() : appState.getQuestionMark());
			noAnswerButton.setOnClickListener(starListener);
		} else if (type.equals("MultipleChoice")) {
			v = mInflater.inflate(R.layout.form_cell_multiple, parent, false);
			((TextView) v.findViewById(R.id.form_multiple_questiont_text)).setText(title);
			Spinner spinner = (Spinner) v.findViewById(R.id.form_multiple_spinner);
			ArrayList<String> choices = ((FormObjectMultiple) fo).getChoices();
			spinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, choices));
			// A saved answer not among the choices gives indexOf -1, so the first choice is shown.
			spinner.setSelection(Math.max(0, choices.indexOf(fo.getAnswer())));
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
					saveAnswer(fo, spinner.getSelectedItem().toString());
				}

				public void onNothingSelected(AdapterView<?> spinner) {
				}
			});
		} else {
			// UITextField gets the text field cell; every other type is a personal question
			boolean textField = type.equals("UITextField");
			v = mInflater.inflate(textField ? R.layout.form_cell_text_field : R.layout.form_cell_personal, parent, false);
			((TextView) v.findViewById(textField ? R.id.form_textfield_question : R.id.form_personal_text)).setText(title);
			EditText input = (EditText) v.findViewById(textField ? R.id.form_textfield_input : R.id.form_personal_text_edit);
			// The text is set before the watcher is added, so showing a saved answer does not save
			// it again.
			input.setText(fo.getAnswer());
			input.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					saveAnswer(fo, s.toString());
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
		}
		// The first question of a section shows the section's title above it.
		String header = null;
		// first is the row of each section's first question: with sections of 3 and 2 questions,
		// rows 0 and 3 get a header and row 2 gets none.
		int first = 0;
		for (FormSectionObject fso : formList) {
			if (position == first)
				header = fso.getTitle();
			first += fso.getNbrOfQuestions();
		}
		v.findViewById(R.id.cell_header_layout).setVisibility(header != null ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.cell_header)).setText(" " + header);
		return v;
	}
}
