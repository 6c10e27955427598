/*
 * Shows one survey as a single scrolling column of question cells and uploads the answers.
 * onCreate reads the form structure from Global and loads earlier answers from a per-form plist,
 * or falls back to a shallow copy of the structure. It then tints four icon bitmaps, computes each
 * section's starting position and calls fillForm to inflate one cell per question. Cells are
 * addressed by a flat position across all sections: titles come from formList and answers from
 * savedAnswersFormList, so both lists must share their section sizes. Every answer change is
 * written to disk and the whole list is read back; sendFormOnClick validates, posts the answers on
 * a worker thread and records success in preferences.
 */
package com.aldadex.kardvask.formView.scrollView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
import com.aldadex.kardvask.ConferenceHomeActivity;
import com.aldadex.kardvask.R;
import com.aldadex.kardvask.formView.FormPlistCreater;
import com.aldadex.kardvask.formView.FormSectionObject;
import com.aldadex.kardvask.formView.formObjects.FormObject;
import com.aldadex.kardvask.formView.formObjects.FormObjectMultiple;
import com.aldadex.kardvask.formView.formObjects.FormObjectPersonal;
import com.aldadex.kardvask.formView.formObjects.FormObjectRating;
import com.aldadex.kardvask.formView.formObjects.FormObjectTextField;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.splashScreen.SplashScreen;
import com.aldadex.kardvask.threads.BackgroundThread;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class FormScrollView extends Activity {
	public static final String PDF = "pdf";
	/**
	 * Base preference key for the uploaded flag; per-form keys append "_" and the first form's id,
	 * e.g. id 7 gives "form_uploaded_7".
	 */
	public static final String FORM_UPLOADED_ID = "form_uploaded";
	/**
	 * Intent extra keys read in onCreate. FORM_FROM_START makes sendFormOnClick switch to the home
	 * screen after starting the upload, FORM_NAME picks the form from Global, and FORM_TITLE sets
	 * the header text.
	 */
	public static final String FORM_FROM_START = "form_from_start";
	public static final String FORM_NAME = "form_name";
	public static final String FORM_TITLE = "form_title";
	/**
	 * shouldShowSplash gates the splash check in onResume; fromStart stays false unless the
	 * starting intent sets it.
	 */
	private boolean fromStart, shouldShowSplash;

	private Global appState;
	private Bitmap star, starSelected, questionMark, questionMarkSelected;
	private ScrollView scrollView;
	private LinearLayout scrollViewLayout;
	/**
	 * formList supplies titles, choices and required flags. savedAnswersFormList holds the answers
	 * and is replaced by a fresh disk read after every saved change, so no code should keep its
	 * elements across a save.
	 */
	private ArrayList<FormSectionObject> formList, savedAnswersFormList;
	private LayoutInflater mInflater;
	/**
	 * headerPositions[i] is the flat position of section i's first question and nbrOfQuestions is
	 * the total; section sizes 3, 2 and 4 give [0, 3, 5] and 9.
	 */
	private int nbrOfQuestions, headerPositions[];
	/**
	 * formAnswer starts as a prefix that onCreate turns into the answers file name; filename is
	 * the form name from the intent, or null for the default form.
	 */
	private String formAnswer = "form_answer_", filename;
	private Button uploadButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.form_list_view_scroll);

		// The application object supplies forms, disk storage, icon sizing and splash timing.
		appState = ((Global) getApplicationContext());
		Bundle receiveBundle = getIntent().getExtras();
		if (receiveBundle != null && receiveBundle.containsKey(FORM_FROM_START))
			fromStart = receiveBundle.getBoolean(FORM_FROM_START);
		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME))
			filename = receiveBundle.getString(FORM_NAME);

		TextView t = (TextView) findViewById(R.id.titleTextView);
		if (receiveBundle != null && receiveBundle.containsKey(FORM_TITLE)) {
			t.setText(receiveBundle.getString(FORM_TITLE));
		} else {
			t.setText(R.string.survey);
		}

		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME))
			filename = receiveBundle.getString(FORM_NAME);
		formList = appState.getFormList(filename);
		// A named form gets its own answers file keyed by the first form's id, e.g. id 12 gives
		// form_answer_12.plist. This needs formList to have at least one section with at least one
		// form.
		if (filename != null) {
			formAnswer += formList.get(0).getForms().get(0).getFormId()
					+ ".plist";
		} else
			formAnswer = "form_answer" + ".plist";

		// getPreferences is private to this activity, so the uploaded flags read here and in
		// sendFormOnClick are kept apart from the app-wide preferences written in the fromStart
		// branch.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		boolean formUploaded;
		if (filename == null) {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		} else {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_"
					+ formList.get(0).getForms().get(0).getFormId(), false);
		}
		uploadButton = (Button) findViewById(R.id.form_send_button);
		// The label reflects the stored flag: "sent in" after a successful upload, "send in"
		// otherwise.
		if (formUploaded)
			uploadButton.setText(getString(R.string.sent_in));
		else
			uploadButton.setText(getString(R.string.send_in));
		uploadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				sendFormOnClick(view);
			}
		});

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer,
				formList);
		// With no saved answers on disk, ArrayList.clone gives a shallow copy: the list is new,
		// but its section objects are formList's own until the next disk read replaces them.
		if (savedAnswersFormList == null)
			savedAnswersFormList = (ArrayList<FormSectionObject>) formList
					.clone();

		headerPositions = new int[formList.size()];

		nbrOfQuestions = 0;

		// A LightingColorFilter with multiplier 0 discards the drawable's own RGB and adds the
		// given colour, so every pixel takes exactly that colour while alpha is kept.
		int color = appState.getResources().getColor(R.color.starNormal);
		LightingColorFilter normalColorFilter = new LightingColorFilter(0,
				color);

		Drawable starDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(
				R.drawable.star, 0.055f, 0.055f);
		starDrawable.setColorFilter(normalColorFilter);
		// Each bitmap is created empty at the drawable's intrinsic size; drawing happens below,
		// once all four exist.
		star = Bitmap.createBitmap(starDrawable.getIntrinsicWidth(),
				starDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Drawable questionMarkDrawable = appState
				.drawableWithKeptRatioAndSizeOfScreen(
						R.drawable.question_mark_icon, 0.080f, 0.080f);
		questionMarkDrawable.setColorFilter(normalColorFilter);
		questionMark = Bitmap.createBitmap(
				questionMarkDrawable.getIntrinsicWidth(),
				questionMarkDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);

		color = appState.getResources().getColor(R.color.starSelected);
		LightingColorFilter selectedColorFilter = new LightingColorFilter(
				0, color);

		Drawable starSelectedDrawable = appState
				.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star_selected,
						0.055f, 0.055f);
		starSelectedDrawable.setColorFilter(selectedColorFilter);
		starSelected = Bitmap.createBitmap(
				starSelectedDrawable.getIntrinsicWidth(),
				starSelectedDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);

		Drawable questionMarkSelectedDrawable = appState
				.drawableWithKeptRatioAndSizeOfScreen(
						R.drawable.question_mark_icon_selected, 0.080f, 0.080f);
		questionMarkSelectedDrawable.setColorFilter(selectedColorFilter);
		questionMarkSelected = Bitmap.createBitmap(questionMarkSelectedDrawable
				.getIntrinsicWidth(), questionMarkSelectedDrawable
				.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		// setBounds is required because a drawable paints only inside its bounds; filling the
		// whole canvas renders the tinted icon at full bitmap size.
		Canvas starCanvas = new Canvas(star);
		starDrawable.setBounds(0, 0, starCanvas.getWidth(),
				starCanvas.getHeight());
		starDrawable.draw(starCanvas);

		Canvas starSelectedCanvas = new Canvas(starSelected);
		starSelectedDrawable.setBounds(0, 0, starSelectedCanvas.getWidth(),
				starSelectedCanvas.getHeight());
		starSelectedDrawable.draw(starSelectedCanvas);

		Canvas questionMarkCanvas = new Canvas(questionMark);
		questionMarkDrawable.setBounds(0, 0, questionMarkCanvas.getWidth(),
				questionMarkCanvas.getHeight());
		questionMarkDrawable.draw(questionMarkCanvas);

		Canvas questionMarkSelectedCanvas = new Canvas(questionMarkSelected);
		questionMarkSelectedDrawable.setBounds(0, 0,
				questionMarkSelectedCanvas.getWidth(),
				questionMarkSelectedCanvas.getHeight());
		questionMarkSelectedDrawable.draw(questionMarkSelectedCanvas);

		// Running sum of section sizes: each entry is set before its section's count is added, so
		// sizes 3, 2 and 4 give [0, 3, 5] and a total of 9. The array is nondecreasing, which the
		// binarySearch calls in fillForm rely on.
		for (int i = 0; i < formList.size(); i++) {
			FormSectionObject fso = formList.get(i);
			headerPositions[i] = nbrOfQuestions;
			nbrOfQuestions += fso.getNbrOfQuestions();
		}

		scrollView = (ScrollView) findViewById(R.id.form_scroll);
		scrollViewLayout = (LinearLayout) findViewById(R.id.form_scroll_layout);

		// fillForm needs mInflater, savedAnswersFormList, headerPositions, the bitmaps and both
		// layouts, so it runs last.
		fillForm();
		shouldShowSplash = true;
	}

	/**
	 * Builds every cell in flat order. position counts questions across all sections and is the
	 * key for tags, getFormAtIndex and header checks. Section sizes come from
	 * savedAnswersFormList, while titles are read from formList at the same position.
	 */
	private void fillForm() {
		int position = 0;
		for (int i = 0; i < savedAnswersFormList.size(); i++) {
			FormSectionObject fso = savedAnswersFormList.get(i);
			for (int j = 0; j < fso.getNbrOfQuestions(); j++) {
				FormObject form = fso.getForms().get(j);
				String typeStr = form.getType();
				// Any type string other than the three listed, such as UITextFieldEmail or
				// UITextFieldSimple, maps to 0 and is shown as a personal field, so those objects
				// must be FormObjectPersonal.
				int type = 0;
				if (typeStr.equals("Rating")) {
					type = 1;
				} else if (typeStr.equals("MultipleChoice")) {
					type = 2;
				} else if (typeStr.equals("UITextField")) {
					type = 3;
				}
				View convertView = null;
				switch (type) {
				case 0 /* Personal */: {
					// Passing scrollView as parent with attachToRoot false applies the layout's
					// own layout params without attaching the cell; it is added to
					// scrollViewLayout at the end of the loop.
					convertView = mInflater.inflate(R.layout.form_cell_personal,
							scrollView, false);

					final FormPersonalHolder holder = new FormPersonalHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.form_personal_text);
					holder.input = (EditText) convertView
							.findViewById(R.id.form_personal_text_edit);
					// The position tag lets the watcher find its question after
					// savedAnswersFormList has been replaced by a disk read.
					holder.input.setTag(position);
					holder.input.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Every keystroke sets the answer, writes the whole answer list and
							// re-reads it. The lookup runs each time because the previous list's
							// objects are stale after the re-read.
							int pos = (Integer) holder.input.getTag();
							FormObjectPersonal fo = (FormObjectPersonal) getFormAtIndex(
									savedAnswersFormList, pos);
							fo.setAnswer(s.toString());
							appState.writeFormsToDisk(savedAnswersFormList,
									formAnswer);
							savedAnswersFormList = appState
									.readSavedFormsFromDisk(formAnswer,
											formList);
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						public void afterTextChanged(Editable s) {

						}
					});
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					convertView.setTag(holder);

					// Title and required marker come from formList; a required question shows
					// "Title*:", an optional one "Title:".
					FormObjectPersonal fo = (FormObjectPersonal) getFormAtIndex(
							formList, position);
					if (fo.isRequired())
						holder.title.setText(fo.getTitle() + "*:");
					else
						holder.title.setText(fo.getTitle() + ":");

					fo = (FormObjectPersonal) getFormAtIndex(
							savedAnswersFormList, position);
					String ans = getAnswerFromForm(fo);
					// setText also fires onTextChanged, because the watcher is already attached,
					// so the loaded answer is saved back to disk once while the cell is built.
					holder.input.setText(ans);

					// binarySearch returns a nonnegative index only when position equals a section
					// start, so only the first cell of each section shows the header. A section
					// with no questions repeats the next start value, and the header text then
					// comes from the section that actually contains the position.
					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holder.cellHeaderLayout.setVisibility(View.VISIBLE);
						holder.cellHeader.setText(" "
								+ getFormHeaderForIndex(formList, position));
					} else
						holder.cellHeaderLayout.setVisibility(View.GONE);

					break;
				}
				case 1 /* Rating */: {
					convertView = mInflater.inflate(R.layout.form_cell_rating,
							scrollView, false);

					final FormRatingHolder holder = new FormRatingHolder();
					holder.question = (TextView) convertView
							.findViewById(R.id.form_rating_question_text);
					holder.lowRating = (TextView) convertView
							.findViewById(R.id.form_rating_text_low);
					holder.highRating = (TextView) convertView
							.findViewById(R.id.form_rating_text_high);
					holder.noAnswer = (TextView) convertView
							.findViewById(R.id.form_rating_text_no_answer);
					holder.noAnswerButton = (ImageButton) convertView
							.findViewById(R.id.form_rating_button_no_answer);
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					holder.starLayout = (LinearLayout) convertView
							.findViewById(R.id.form_rating_star_layout);
					convertView.setTag(holder);

					FormObjectRating fo = (FormObjectRating) getFormAtIndex(
							formList, position);
					if (fo.isRequired())
						holder.question.setText(fo.getTitle() + "*:");
					else
						holder.question.setText(fo.getTitle() + ":");
					holder.lowRating.setText(fo.getRatingLow());
					holder.highRating.setText(fo.getRatingHigh());
					holder.noAnswer.setText(R.string.cant_answer);
					if (fo.getShowNoAnswer()) {
						holder.noAnswer.setVisibility(View.VISIBLE);
						holder.noAnswerButton.setVisibility(View.VISIBLE);
					} else {
						holder.noAnswer.setVisibility(View.GONE);
						holder.noAnswerButton.setVisibility(View.GONE);
					}

					// The star row is rebuilt with one ImageButton per component; the row gets
					// weight 17 and 5-pixel side margins inside the cell.
					holder.starLayout.removeAllViews();
					holder.starButtons = new ImageButton[fo
							.getNbrOfComponents()];
					LayoutParams params;
					params = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT, 17f);
					params.setMargins(5, 0, 5, 0);
					holder.starLayout.setLayoutParams(params);

					FormObjectRating savedFo = (FormObjectRating) getFormAtIndex(
							savedAnswersFormList, position);
					final String ratingAns = getAnswerFromForm(savedFo);

					// The saved answer is the selected star's zero-based index as text. An empty
					// or non-numeric answer leaves -1, as does the "-1" saved by the no-answer
					// button, so no star is highlighted. Only the star at that index is
					// highlighted, not those before it.
					int selectedIndex = -1;
					try {
						selectedIndex = Integer.parseInt(ratingAns);
					} catch (Exception e) {

					}
					System.out.println("SelectedIndex: " + selectedIndex);
					// One ArrayHolder is shared by every star button of this cell and by the
					// no-answer handler. It points at holder.starButtons, which is complete by the
					// time any click can happen.
					final ArrayHolder ah = new ArrayHolder();
					for (int k = 0; k < fo.getNbrOfComponents(); k++) {

						ImageButton button = new ImageButton(this);
						ah.buttons = holder.starButtons;
						button.setTag(R.string.starButtons, ah);

						// Keyed tags carry the star's index within the row (position) and the
						// question's flat position (index); starButtonOnClick reads both.
						button.setTag(R.string.position, k);
						button.setTag(R.string.index, position);

						button.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								starButtonOnClick(v, ah, holder.noAnswerButton);
							}
						});

						if (k == selectedIndex)
							button.setImageBitmap(starSelected);
						else
							button.setImageBitmap(star);
						// Removing the background leaves only the bitmap; width 0 with weight 1
						// splits the row evenly among the stars.
						button.setBackgroundDrawable(null);
						params = new LinearLayout.LayoutParams(0,
								LayoutParams.FILL_PARENT, 1f);
						button.setLayoutParams(params);

						holder.starButtons[k] = button;
						holder.starLayout.addView(holder.starButtons[k], k);
					}
					// The question mark starts selected when no star is chosen and the no-answer
					// option is shown, which includes questions never answered.
					if (selectedIndex == -1 && fo.getShowNoAnswer())
						holder.noAnswerButton
								.setImageBitmap(questionMarkSelected);
					else
						holder.noAnswerButton.setImageBitmap(questionMark);

					holder.noAnswerButton.setTag(position);
					holder.noAnswerButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							noAnswerButtonOnClick(v, ah, holder.noAnswerButton);
						}
					});

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holder.cellHeaderLayout.setVisibility(View.VISIBLE);
						holder.cellHeader.setText(" "
								+ getFormHeaderForIndex(formList, position));
					} else
						holder.cellHeaderLayout.setVisibility(View.GONE);

					break;
				}
				case 2 /* Multiple */: {
					convertView = mInflater.inflate(
							R.layout.form_cell_multiple, scrollView, false);

					final FormMultipleHolder holder = new FormMultipleHolder();
					holder.question = (TextView) convertView
							.findViewById(R.id.form_multiple_questiont_text);
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					holder.spinner = (Spinner) convertView
							.findViewById(R.id.form_multiple_spinner);
					convertView.setTag(holder);

					FormObjectMultiple fo = (FormObjectMultiple) getFormAtIndex(
							formList, position);
					if (fo.isRequired())
						holder.question.setText(fo.getTitle() + "*:");
					else
						holder.question.setText(fo.getTitle() + ":");

					holder.spinner.setTag(position);
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, R.layout.spinner_layout, fo.getChoices());

					holder.spinner.setAdapter(adapter);

					holder.spinner
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> arg0, View v,
										int arg2, long arg3) {
									// The position is read from the tag because
									// savedAnswersFormList may have been replaced since the cell
									// was built.
									int pos = (Integer) holder.spinner
											.getTag();
									String ans = holder.spinner
											.getSelectedItem().toString();
									// the placeholder is no answer
									if (ans.equals("Svara"))
										return;
									FormObjectMultiple fo = (FormObjectMultiple) getFormAtIndex(
											savedAnswersFormList, pos);
									fo.setAnswer(ans);
									appState.writeFormsToDisk(
											savedAnswersFormList, formAnswer);
									savedAnswersFormList = appState
											.readSavedFormsFromDisk(
													formAnswer, formList);
								}

								public void onNothingSelected(
										AdapterView<?> arg0) {

								}
							});

					FormObjectMultiple savedFo = (FormObjectMultiple) getFormAtIndex(
							savedAnswersFormList, position);
					String multipleAns = getAnswerFromForm(savedFo);
					// A saved answer that is not among the choices, including an empty one, gets a
					// placeholder entry inserted at position 0 and selected. The item listener is
					// already attached, so this initial selection can be reported to it, which
					// leaves the placeholder unsaved.
					int index = fo.getChoices().indexOf(multipleAns);

					if (index == -1) {
						adapter.insert("Svara", 0);
						index = 0;
					}

					holder.spinner.setSelection(index);

					// On a finger lift, if the placeholder is still item 0, it is removed and the
					// adapter is set again, so the opened list offers only real choices. Returning
					// false lets the spinner handle the touch as usual.
					holder.spinner.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Spinner spinner = (Spinner) v;
								if (spinner.getItemAtPosition(0).equals(
										"Svara")) {
									adapter.remove("Svara");
									spinner.setAdapter(adapter);
								}
							}
							return false;
						}
					});

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holder.cellHeaderLayout.setVisibility(View.VISIBLE);
						holder.cellHeader.setText(" "
								+ getFormHeaderForIndex(formList, position));
					} else
						holder.cellHeaderLayout.setVisibility(View.GONE);
					break;
				}
				case 3 /* Text Field */: {
					convertView = mInflater.inflate(
							R.layout.form_cell_text_field, scrollView, false);

					final FormTextFieldHolder holder = new FormTextFieldHolder();
					holder.question = (TextView) convertView
							.findViewById(R.id.form_textfield_question);
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					holder.input = (EditText) convertView
							.findViewById(R.id.form_textfield_input);
					holder.input.setTag(position);
					holder.input.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							int pos = (Integer) holder.input.getTag();
							FormObjectTextField fo = (FormObjectTextField) getFormAtIndex(
									savedAnswersFormList, pos);
							fo.setAnswer(s.toString());
							appState.writeFormsToDisk(savedAnswersFormList,
									formAnswer);
							savedAnswersFormList = appState
									.readSavedFormsFromDisk(formAnswer,
											formList);
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						public void afterTextChanged(Editable s) {

						}

					});
					convertView.setTag(holder);

					FormObjectTextField fo = (FormObjectTextField) getFormAtIndex(
							formList, position);
					if (fo.isRequired())
						holder.question.setText(fo.getTitle() + "*:");
					else
						holder.question.setText(fo.getTitle() + ":");

					// The answer comes from savedAnswersFormList at the same position; as in the
					// personal cell, setText triggers the watcher and saves it once.
					fo = (FormObjectTextField) getFormAtIndex(
							savedAnswersFormList, position);
					String textAns = getAnswerFromForm(fo);
					holder.input.setText(textAns);

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holder.cellHeaderLayout.setVisibility(View.VISIBLE);
						holder.cellHeader.setText(" "
								+ getFormHeaderForIndex(formList, position));
					} else
						holder.cellHeaderLayout.setVisibility(View.GONE);

					break;
				}
				}
				scrollViewLayout.addView(convertView);
				// position advances once per question, keeping it in step with the numbering used
				// by getFormAtIndex and headerPositions.
				position++;
			}
		}
	}

	/**
	 * View holders keep a cell's child views; each one is stored as its cell's tag.
	 */
	static class FormPersonalHolder {
		TextView title;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	static class FormTextFieldHolder {
		TextView question;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	static class FormMultipleHolder {
		TextView question;
		Spinner spinner;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	static class FormRatingHolder {
		TextView question;
		ImageButton[] starButtons;
		TextView lowRating;
		TextView highRating;
		TextView noAnswer;
		ImageButton noAnswerButton;
		LinearLayout starLayout;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * Mutable box, so the click listeners created in the loop share one reference to the cell's
	 * star array.
	 */
	static class ArrayHolder {
		ImageButton[] buttons;
	}

	/**
	 * Maps a flat position to its question by walking the sections with a running start. For sizes
	 * 3 and 2, position 4 skips the first section (0 to 2), falls in the second (3 to 4) and
	 * returns its form at 4 - 3 = 1. A negative position, or one at or beyond the total, returns
	 * null.
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> list, int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			int rangeUpper = sum + fso.getNbrOfQuestions();
			if (sum <= pos && pos < rangeUpper) {
				return list.get(i).getForms().get(pos - sum);
			} else {
				sum += fso.getNbrOfQuestions();
			}
		}
		return null;
	}

	/**
	 * Same walk as getFormAtIndex, but returns the containing section's title, or null when the
	 * position lies outside every section.
	 */
	private String getFormHeaderForIndex(ArrayList<FormSectionObject> list,
			int pos) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			FormSectionObject fso = list.get(i);
			int rangeUpper = sum + fso.getNbrOfQuestions();
			if (sum <= pos && pos < rangeUpper) {
				return list.get(i).getTitle();
			} else {
				sum += fso.getNbrOfQuestions();
			}
		}
		return null;
	}

	/**
	 * Returns the answer of the first element of savedAnswersFormList that FormObject.equals
	 * matches with foIn. It returns the empty string when the list is null or nothing matches.
	 */
	public String getAnswerFromForm(FormObject foIn) {
		if (savedAnswersFormList != null) {
			for (FormSectionObject fso : savedAnswersFormList) {
				for (FormObject fo : fso.getForms()) {
					if (fo.equals(foIn))
						return fo.getAnswer();
				}
			}
		} else {
			return "";
		}

		return "";
	}

	/**
	 * Highlights only the star at the clicked index, saves that index as the rating's answer and
	 * resets the no-answer icon. A position of -1 highlights no star and saves "-1". The save
	 * writes and re-reads the whole answer list, like the text watchers do.
	 */
	private void starButtonOnClick(View v, ArrayHolder ah, ImageButton noAnswerButton) {
		ImageButton[] starButtons = ah.buttons;
		int pos = (Integer) v.getTag(R.string.position);
		int index = (Integer) v.getTag(R.string.index);
		for (int i = 0; i < starButtons.length; i++) {
			if (i == pos)
				starButtons[i].setImageBitmap(starSelected);
			else
				starButtons[i].setImageBitmap(star);
		}

		FormObjectRating fo = (FormObjectRating) getFormAtIndex(
				savedAnswersFormList, index);
		fo.setAnswer("" + pos);
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer,
				formList);
		noAnswerButton.setImageBitmap(questionMark);
	}

	/**
	 * Reuses starButtonOnClick with a throwaway View tagged with position -1, which clears the
	 * stars and saves "-1". The selected question mark is set afterwards because the star handler
	 * has just reset it to the plain icon. The answer is then looked up again in the re-read list
	 * and saved once more.
	 */
	private void noAnswerButtonOnClick(View v, ArrayHolder ah, ImageButton noAnswerButton) {
		int index = (Integer) v.getTag();
		View tagView = new View(this);
		tagView.setTag(R.string.position, -1);
		tagView.setTag(R.string.index, index);
		starButtonOnClick(tagView, ah, noAnswerButton);

		noAnswerButton.setImageBitmap(questionMarkSelected);

		FormObjectRating fo = (FormObjectRating) getFormAtIndex(
				savedAnswersFormList, index);
		fo.setAnswer("-1");
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer,
				formList);
	}

	@Override
	public void onPause() {
		super.onPause();

		Global appState = ((Global) getApplicationContext());
		// onResume measures the time away against this stamp.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The splash, or the background refresh, runs only when the app was away longer than the
		// configured splash time; with a 60000 ms splash time, a 90000 ms gap triggers it and a
		// 30000 ms gap does not. When splashes are disabled, a BackgroundThread is started
		// instead.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime()) {
			if (shouldShowSplash) {
				if (appState.getCL().isUseSplash()) {
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread t = new BackgroundThread(getBaseContext(),
							appState);
					t.start();
				}
			}
		}
		shouldShowSplash = true;
	}

	/**
	 * Chooses between re-sending and uploading. When this form's uploaded flag is set, a dialog
	 * offers to clear it. Otherwise the answers are validated and, if valid, sent on a worker
	 * thread.
	 */
	public void sendFormOnClick(View v) {
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		boolean formUploaded;
		if (filename == null) {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		} else {
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_"
					+ formList.get(0).getForms().get(0).getFormId(), false);
		}

		if (formUploaded) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.survey_sent_in));
			alert.setMessage(getString(R.string.choose_send_new));

			alert.setPositiveButton(getString(R.string.send_new),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							SharedPreferences.Editor editor = preferences
									.edit();
							if (filename == null)
								editor.putBoolean(FORM_UPLOADED_ID, false);
							else
								editor.putBoolean(FORM_UPLOADED_ID + "_"
										+ formList.get(0).getForms().get(0)
												.getFormId(), false);
							editor.commit();
							uploadButton.setText(getString(R.string.send_in));

							// Calling this method again with the flag now cleared takes the upload
							// branch.
							sendFormOnClick(new View(getBaseContext()));
						}
					});

			alert.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			alert.show();
		} else {
			if (isFormValid()) {
				Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG)
						.show();
				// Network I/O runs off the UI thread; every view update and Toast from inside it
				// goes through runOnUiThread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						HttpClient httpclient = null;
						try {
							// This local formList is the live answer list from getFormAnswers and
							// shadows the structure field.
							ArrayList<FormSectionObject> formList = getFormAnswers();

							File tempPlistFile;
							// The answers are written to a temporary plist in app storage named
							// per form, e.g. form_upload_12.plist for form id 12. It is then sent
							// as the multipart part "report" with a "filename" part built from the
							// click counter id.
							if (filename == null)
								tempPlistFile = new File(appState
										.getStoragePath(), "form_upload.plist");
							else
								tempPlistFile = new File(appState
										.getStoragePath(), "form_upload_"
										+ formList.get(0).getForms().get(0)
												.getFormId() + ".plist");

							FormPlistCreater fpc = new FormPlistCreater(
									tempPlistFile, formList);
							fpc.createAndWritePlistToDisk();

							System.out.println("FilePath: "
									+ tempPlistFile.getAbsolutePath()
									+ ", exists: " + tempPlistFile.exists());

							httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter(
									CoreProtocolPNames.PROTOCOL_VERSION,
									HttpVersion.HTTP_1_1);

							HttpPost httppost = new HttpPost(
									Constant.baseUrlServers()
											+ appState.getProjectName()
											+ "/upload_form.php");

							MultipartEntity mpEntity = new MultipartEntity();
							FileBody reportFile = new FileBody(tempPlistFile);
							StringBody filenamePart = new StringBody(
									"android_formReply_"
											+ appState.getClickCounter()
													.getId() + ".plist");
							mpEntity.addPart("report", reportFile);
							mpEntity.addPart("filename", filenamePart);

							httppost.setEntity(mpEntity);

							HttpResponse response = httpclient
									.execute(httppost);
							HttpEntity resEntity = response.getEntity();

							// Only HTTP 200 marks the form as uploaded, in this activity's
							// preferences under the same key onCreate reads. Any other status
							// shows the submission-problem toast and leaves the flag unset.
							if (response.getStatusLine() != null) {
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									SharedPreferences.Editor editor = preferences
											.edit();
									if (filename == null)
										editor.putBoolean(FORM_UPLOADED_ID,
												true);
									else
										editor.putBoolean(
												FORM_UPLOADED_ID
														+ "_"
														+ formList.get(0)
																.getForms()
																.get(0)
																.getFormId(),
												true);
									editor.commit();
									runOnUiThread(new Runnable() {
										public void run() {
											uploadButton
													.setText(getString(R.string.sent_in));
											Toast
													.makeText(
															getApplicationContext(),
															getString(R.string.thanks_for_your_answer),
															Toast.LENGTH_LONG)
													.show();
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast
													.makeText(
															getApplicationContext(),
															getString(R.string.submission_problem),
															Toast.LENGTH_LONG)
													.show();
										}
									});
								}

							}
							// consumeContent drains the response body so the connection is
							// released before the finally block shuts the client down.
							if (resEntity != null) {
								resEntity.consumeContent();
							}
						} catch (UnsupportedEncodingException e) {
							// Each failure is printed and reported with the same
							// submission-problem toast; the flag stays unset, so the next click
							// tries again.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													getString(R.string.submission_problem),
													Toast.LENGTH_LONG).show();
								}
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													getString(R.string.submission_problem),
													Toast.LENGTH_LONG).show();
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast
											.makeText(
													getApplicationContext(),
													getString(R.string.submission_problem),
													Toast.LENGTH_LONG).show();
								}
							});
						} finally {
							// Shuts down the connection manager of the client created for this
							// upload, on success and on failure alike.
							if (httpclient != null)
								httpclient.getConnectionManager().shutdown();
						}
					}
				};
				thread.start();
				// When opened from the start flow, this sets the unsuffixed uploaded flag in the
				// app-wide preferences and switches to the home screen right after starting the
				// thread, without waiting for the upload result. The pause time is stamped first,
				// so an elapsed-time check against Global's latest pause sees a fresh value.
				if (fromStart) {
					SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
					edit.putBoolean(FORM_UPLOADED_ID, true);
					edit.commit();

					Intent intent = new Intent(this,
							ConferenceHomeActivity.class);
					appState.setLatestPause(System.currentTimeMillis());

					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Checks only personal fields: a required UITextFieldEmail must pass checkEmailValid, and a
	 * required UITextFieldSimple must be non-empty. It stops at the first failure, shows a toast
	 * naming that field and returns false; every other type passes.
	 */
	private boolean isFormValid() {
		ArrayList<FormSectionObject> formSections = getFormAnswers();
		for (FormSectionObject fso : formSections) {
			for (FormObject fo : fso.getForms()) {
				if (fo.getType().equals("UITextFieldEmail")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					if (fop.isRequired()
							&& !checkEmailValid(fop.getAnswer())) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.please_fill_in_valid) + " "
										+ fop.getTitle(), Toast.LENGTH_LONG)
								.show();
						return false;
					}
				}
				if (fo.getType().equals("UITextFieldSimple")) {
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					if (fop.isRequired() && fop.getAnswer().equals("")) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.please_fill_in) + " "
										+ fop.getTitle(), Toast.LENGTH_LONG)
								.show();
						return false;
					}
				}
			}
		}

		return true;
	}

	private ArrayList<FormSectionObject> getFormAnswers() {
		// Returns the live answer list itself, so callers see the latest disk read.
		return savedAnswersFormList;
	}

	private boolean checkEmailValid(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
