/*
 * Builds a scrollable survey screen from the sections returned by the Global application object,
 * saves each answer to disk as soon as it changes, and uploads the answers as a plist file.
 * onCreateView loads the question list and the saved answers, renders the star and question-mark
 * bitmaps, computes where each section starts, then calls fillForm to inflate one cell per
 * question. Each question is addressed by one flat position counted across all sections, and
 * getFormAtIndex maps that position back to a section and an offset. Every answer handler writes
 * the whole answer list to disk and then reads it back, replacing savedAnswersFormList.
 * sendFormOnClick checks a per-form uploaded flag in the activity's preferences, validates the
 * answers, and posts them on a worker thread.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.kardvask.constant.Constant;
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

public class FormScrollViewFragment extends Fragment{
	/**
	 * Argument keys read from getArguments() in onCreateView; FORM_UPLOADED_ID is also the base of
	 * the preference key that marks a form as sent.
	 */
	public static final String FORM_TITLE = "form_title";
	public static final String FORM_FROM_START = "form_from_start";
	public static final String FORM_NAME = "form_name";
	public static final String FORM_UPLOADED_ID = "form_uploaded";
	
	public static final String PDF = "pdf";
	
	private View view;
	
	private LinearLayout scrollViewLayout;
	private ScrollView scrollView;
	
	private Button uploadButton;
	
	/**
	 * Question definitions, one FormSectionObject per section; titles, required flags, choices and
	 * section headers are read from here.
	 */
	private ArrayList<FormSectionObject> formList;
	/**
	 * Answer-bearing copy of the sections, loaded from disk or cloned from formList; it is
	 * replaced with a freshly read list after every saved answer, so handlers must look objects up
	 * by position instead of keeping references.
	 */
	private ArrayList<FormSectionObject> savedAnswersFormList;
	/**
	 * Total number of questions across all sections, summed in onCreateView.
	 */
	private int nbrOfQuestions;
	/**
	 * Flat position of the first question of each section, in section order, so the array is
	 * ascending and can be searched with Arrays.binarySearch.
	 */
	private int[] headerPositions;
	private boolean shouldShowSplash;
	
	private Global appState;
	private LayoutInflater mInflater;
	
	/**
	 * Star and question-mark images, tinted and rendered once in onCreateView and shared by every
	 * rating cell.
	 */
	private Bitmap star;
	private Bitmap starSelected;
	
	private Bitmap questionMark;
	private Bitmap questionMarkSelected;
	
	/**
	 * Form name from the arguments; when null, fixed file names and the unsuffixed preference key
	 * are used instead of ones built from the form id.
	 */
	private String filename;
	/**
	 * Name of the answers file; onCreateView appends the form id, or replaces the whole value with
	 * "form_answer.plist" when no form name was passed.
	 */
	private String formAnswer = "form_answer_";
	private boolean fromStart;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.form_list_view_scroll_fragment, container, false);
		
		// The application context is cast to Global, which supplies the form lists, disk storage
		// and screen-relative drawables used throughout this class.
		appState = (Global) getActivity().getApplicationContext();
		
		
		Bundle receiveBundle = getArguments();
		if (receiveBundle != null && receiveBundle.containsKey(FORM_FROM_START)) 
			fromStart = receiveBundle.getBoolean(FORM_FROM_START);
		
		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME))
			filename = receiveBundle.getString(FORM_NAME);
		
		TextView titleView = (TextView)view.findViewById(R.id.titleTextView);
		if (receiveBundle != null && receiveBundle.containsKey(FORM_TITLE)) 
			titleView.setText(receiveBundle.getString(FORM_TITLE));
		else
			titleView.setText(R.string.survey);
		
		
		if (receiveBundle != null && receiveBundle.containsKey(FORM_NAME))
			filename = receiveBundle.getString(FORM_NAME);
		
		// formList must be loaded before formAnswer and the preference key are built, since both
		// take the form id of the first question of the first section.
		formList = appState.getFormList(filename); //lists sections of objects
		
		// With a form name, the answers file becomes "form_answer_" followed by that form id, so
		// each form keeps its own saved answers.
		if (filename != null) 
			formAnswer += formList.get(0).getForms().get(0).getFormId();
		else
			formAnswer = "form_answer.plist";
				
		boolean formUploaded;
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The uploaded flag is stored per form as FORM_UPLOADED_ID + "_" + form id, or under
		// FORM_UPLOADED_ID alone when there is no form name; sendFormOnClick and the upload thread
		// use the same keys.
		if(filename == null)
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		else
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + formList.get(0).getForms().get(0).getFormId(), false);
		
		//send in button
		uploadButton = (Button)view.findViewById(R.id.form_send_button);
		// The button label reflects whether this form was already sent; sendFormOnClick reads the
		// flag again on each click.
		if(formUploaded)
			uploadButton.setText(getString(R.string.sent_in));
		else
			uploadButton.setText(getString(R.string.send_in));
		uploadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFormOnClick(view);
			}
		});
		
		
		
		// Read from disk only after formAnswer is final, because that name selects the file.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
		// When nothing is saved yet, a clone of formList is used; ArrayList.clone is shallow, so
		// both lists then hold the same section objects until the first save replaces
		// savedAnswersFormList.
		if (savedAnswersFormList == null)
			savedAnswersFormList = (ArrayList<FormSectionObject>) formList.clone();
		
		
		headerPositions = new int[formList.size()];
		nbrOfQuestions = 0;
		
		//custom star Bitmap
		int color1 = appState.getResources().getColor(R.color.starNormal);
		// A LightingColorFilter multiplies each channel by the first colour and adds the second,
		// so with a zero multiplier every drawn pixel takes the colour from R.color.starNormal
		// while its alpha is kept.
		LightingColorFilter lightingFilter = new LightingColorFilter(0x000000, color1); 
		
		Drawable starDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star, 0.055f, 0.055f); 
		starDrawable.setColorFilter(lightingFilter);
		// The bitmap takes the drawable's intrinsic size, which comes from the screen-relative
		// scaling applied just above.
		star = Bitmap.createBitmap(starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		Drawable questionMarkDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon, 0.08f, 0.08f);
		questionMarkDrawable.setColorFilter(lightingFilter);
		questionMark = Bitmap.createBitmap(questionMarkDrawable.getIntrinsicWidth(), questionMarkDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		
		// The selected images reuse the same method with the R.color.starSelected colour.
		color1 = appState.getResources().getColor(R.color.starSelected);
		lightingFilter = new LightingColorFilter(0x000000, color1); 
		
		Drawable starSelectedDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star_selected, 0.055f, 0.055f);
		starSelectedDrawable.setColorFilter(lightingFilter);
		starSelected = Bitmap.createBitmap(starSelectedDrawable.getIntrinsicWidth(), starSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		Drawable questionMarkSelectedDrawable = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon_selected, 0.08f, 0.08f);
		questionMarkSelectedDrawable.setColorFilter(lightingFilter);
		questionMarkSelected = Bitmap.createBitmap(questionMarkSelectedDrawable.getIntrinsicWidth(), questionMarkSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		
		// render the Drawables into their Bitmaps
		Canvas canvas = new Canvas(star);
		// A drawable draws only inside its bounds, so they are set to the full canvas before
		// drawing; without this, the bitmaps would stay blank.
		starDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		starDrawable.draw(canvas);
		
		canvas = new Canvas(starSelected);
		starSelectedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		starSelectedDrawable.draw(canvas);
		
		canvas = new Canvas(questionMark);
		questionMarkDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMarkDrawable.draw(canvas);
		
		canvas = new Canvas(questionMarkSelected);
		questionMarkSelectedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		questionMarkSelectedDrawable.draw(canvas);
		
		// Cumulative question counts give each section's first position; for sections of 3, 2 and
		// 4 questions, headerPositions becomes {0, 3, 5} and nbrOfQuestions becomes 9.
		for(int i=0; i<formList.size(); i++){
			FormSectionObject fso = formList.get(i);
			
			//set header positions to know where a section header is shown
			headerPositions[i] = nbrOfQuestions;
			nbrOfQuestions += fso.getNbrOfQuestions();
		}
		
		scrollView = (ScrollView) view.findViewById(R.id.form_scroll);
		scrollViewLayout = (LinearLayout) view.findViewById(R.id.form_scroll_layout);
		
		// fillForm needs the bitmaps, headerPositions and savedAnswersFormList, so it has to run
		// after all of them are set.
		fillForm();

		// onResume reads this flag to decide whether to show the splash screen or start the
		// background thread.
		shouldShowSplash = true;
		
		return view;
	}
	
	/**
	 * Adds one cell per question to scrollViewLayout in order; position is the flat index across
	 * sections, incremented together with p, so it matches the indexes used by getFormAtIndex and
	 * headerPositions.
	 */
	private void fillForm(){
		for(int i=0, position=0; i<savedAnswersFormList.size(); i++){
			FormSectionObject fso = savedAnswersFormList.get(i);
			
			for(int p=0; p<fso.getNbrOfQuestions(); p++, position++){
				FormObject form = fso.getForms().get(p);
				
				String typeStr = form.getType();
				// Only "Rating", "MultipleChoice" and "UITextField" get their own cells; any other
				// type string, including the email and simple field types checked in isFormValid,
				// stays 0 and is shown as a personal cell.
				int type = 0;
				if(typeStr.equals("Rating")) type = 1;
				else if(typeStr.equals("MultipleChoice")) type = 2;
				else if(typeStr.equals("UITextField")) type = 3;
				
				View convertView = null;
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.form_cell_personal, scrollView, false);

					final FormPersonalHolder holder = new FormPersonalHolder();
					holder.title = (TextView) convertView.findViewById(R.id.form_personal_text);
					holder.input = (EditText) convertView.findViewById(R.id.form_personal_text_edit);
					// The position stored in the tag lets the focus listener find the matching
					// answer object after savedAnswersFormList has been replaced.
					holder.input.setTag(position);
					holder.input.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// The answer is saved when the field loses focus, not on each
							// keystroke, so text still being typed in a focused field is not yet
							// on disk.
							if (!hasFocus) {
								int pos = (Integer) v.getTag();
								String ans = holder.input.getText().toString();
								
								//write answer to list (we have position)
								FormObjectPersonal fop = (FormObjectPersonal) getFormAtIndex(savedAnswersFormList, pos);
								fop.setAnswer(ans);
								
								appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
								// The list is re-read after writing so savedAnswersFormList holds
								// what is now on disk; later lookups by position use the new
								// objects.
								savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
							}
						}
					});

					holder.cellHeaderLayout = (LinearLayout) convertView.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);

					convertView.setTag(holder);

					//get question and set text for question and answer
					FormObjectPersonal fop1 = (FormObjectPersonal) getFormAtIndex(formList, position);
					
					// Required questions get an asterisk before the colon, for example "Name*:"
					// instead of "Name:".
					if(fop1.isRequired())
						holder.title.setText(fop1.getTitle() + "*:");
					else
						holder.title.setText(fop1.getTitle() + ":");
					
					FormObjectPersonal fop2 = (FormObjectPersonal) getFormAtIndex(savedAnswersFormList, position);
					// fop2 comes from savedAnswersFormList itself, so getAnswerFromForm finds it
					// there and returns its answer, or "" if there is no match.
					String ans = getAnswerFromForm(fop2); //get the answer that is saved
					holder.input.setText(ans);

					// A cell shows its section header only when its position starts a section;
					// with headerPositions {0, 3, 5}, positions 0, 3 and 5 show headers and
					// position 4 does not.
					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holder.cellHeaderLayout.setVisibility(View.VISIBLE);
						holder.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
					} else {
						holder.cellHeaderLayout.setVisibility(View.GONE);
					}

					break;
				case 1:
					convertView = mInflater.inflate(R.layout.form_cell_rating, scrollView, false);

					final FormRatingHolder holderRating = new FormRatingHolder();
					holderRating.question = (TextView) convertView.findViewById(R.id.form_rating_question_text);
					holderRating.lowRating = (TextView) convertView.findViewById(R.id.form_rating_text_low);
					holderRating.highRating = (TextView) convertView.findViewById(R.id.form_rating_text_high);
					holderRating.noAnswer = (TextView) convertView.findViewById(R.id.form_rating_text_no_answer);
					holderRating.noAnswerButton = (ImageButton) convertView.findViewById(R.id.form_rating_button_no_answer);
					holderRating.cellHeaderLayout = (LinearLayout) convertView.findViewById(R.id.cell_header_layout);
					holderRating.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
					holderRating.starLayout = (LinearLayout) convertView.findViewById(R.id.form_rating_star_layout);

					convertView.setTag(holderRating);

					//get question and set text for question and answer
					final FormObjectRating fo = (FormObjectRating) getFormAtIndex(formList, position);
					
					if(fo.isRequired())
						holderRating.question.setText(fo.getTitle() + "*:");
					else
						holderRating.question.setText(fo.getTitle() + ":");
					holderRating.lowRating.setText(fo.getRatingLow());
					holderRating.highRating.setText(fo.getRatingHigh());
					holderRating.noAnswer.setText(R.string.cant_answer);
					
					if(fo.getShowNoAnswer()){
						holderRating.noAnswer.setVisibility(View.VISIBLE);
						holderRating.noAnswerButton.setVisibility(View.VISIBLE);
					} else {
						holderRating.noAnswer.setVisibility(View.GONE);
						holderRating.noAnswerButton.setVisibility(View.GONE);
					}
					

					//create stars and fill with Bitmaps
					holderRating.starLayout.removeAllViews();
					// One ImageButton per rating step; the array is filled in the loop below and
					// shared with every star's click handler.
					holderRating.starButtons = new ImageButton[fo.getNbrOfComponents()];
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.FILL_PARENT, 17);
					layoutParams.setMargins(5,0,5,0);
					holderRating.starLayout.setLayoutParams(layoutParams);

					// The stored rating answer is the zero-based index of the selected star as
					// text, or "-1" after "no answer" is chosen.
					FormObjectRating ratingForm = (FormObjectRating) getFormAtIndex(savedAnswersFormList, position);
					String ratingAns = getAnswerFromForm(ratingForm);
					
					//check if answer is set - else, return -1
					int selectedIndex = -1;
					try {
						// An empty or non-numeric answer leaves selectedIndex at -1, and a stored
						// "-1" gives the same value, so no star is drawn as selected in either
						// case.
						selectedIndex = Integer.parseInt(ratingAns);
					}
					catch (Exception e) { }

					//to send it further to the onClick method
					final ArrayHolder arrayHolder = new ArrayHolder();


					for(int k=0; k<fo.getNbrOfComponents(); k++){
						ImageButton button = new ImageButton(getActivity());

						
						//have to collect the buttons, so they can change if "no answer" is pressed
						arrayHolder.buttons = holderRating.starButtons;
						// View.setTag with a key needs a resource id, so R.string ids are used as
						// keys; the star's own index and the question's flat position are stored
						// next to the shared holder.
						button.setTag(R.string.starButtons, arrayHolder); 
						button.setTag(R.string.position,k); //store position
						button.setTag(R.string.index,position); //store index
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								starButtonOnClick(v, arrayHolder, holderRating.noAnswerButton);
							}
						});

						if(k == selectedIndex)
							button.setImageBitmap(starSelected);
						else
							button.setImageBitmap(star);
						// Removing the default button background leaves only the star bitmap
						// visible.
						button.setBackgroundDrawable(null);
						
						// A width of 0 with weight 1 gives every star the same share of the row's
						// width.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, 
								LinearLayout.LayoutParams.FILL_PARENT, 1);
						
						button.setLayoutParams(params);
						
						holderRating.starButtons[k] = button;
						holderRating.starLayout.addView(button, k);
					}

					// The question mark is shown as selected only when no star is selected and the
					// "no answer" option is offered for this question.
					if(selectedIndex == -1 && fo.getShowNoAnswer())
						holderRating.noAnswerButton.setImageBitmap(questionMarkSelected);
					else
						holderRating.noAnswerButton.setImageBitmap(questionMark);
					
					// The flat position is stored here so noAnswerButtonOnClick can find the
					// answer object.
					holderRating.noAnswerButton.setTag(position); //index

					holderRating.noAnswerButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							noAnswerButtonOnClick(v, arrayHolder, holderRating.noAnswerButton);
						}
					});

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holderRating.cellHeaderLayout.setVisibility(View.VISIBLE);
						holderRating.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
					} else {
						holderRating.cellHeaderLayout.setVisibility(View.GONE);
					}

					break;
				case 2:
					convertView = mInflater.inflate(R.layout.form_cell_multiple, scrollView, false);

					final FormMultipleHolder holderMultiple = new FormMultipleHolder();
					holderMultiple.question = (TextView) convertView.findViewById(R.id.form_multiple_questiont_text);
					holderMultiple.cellHeaderLayout = (LinearLayout) convertView.findViewById(R.id.cell_header_layout);
					holderMultiple.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
					holderMultiple.spinner = (Spinner) convertView.findViewById(R.id.form_multiple_spinner);

					convertView.setTag(holderMultiple);

					//initialize, set answer and create adapter for spinner
					final FormObjectMultiple fom1 = (FormObjectMultiple) getFormAtIndex(formList, position);

					if(fom1.isRequired()) 
						holderMultiple.question.setText(fom1.getTitle() + "*:");
					else 
						holderMultiple.question.setText(fom1.getTitle() + ":");

					holderMultiple.spinner.setTag(position);
					// The adapter lists the question's choices and gets the "Svara" placeholder
					// prepended below when no saved answer matches.
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, fom1.getChoices());
					holderMultiple.spinner.setAdapter(adapter);
					holderMultiple.spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
							int pos = (Integer) holderMultiple.spinner.getTag();
							String ans = holderMultiple.spinner.getSelectedItem().toString();
							// the placeholder is no answer
							if (ans.equals("Svara"))
								return;

							//write answer to list (we have position)
							FormObjectMultiple fom = (FormObjectMultiple) getFormAtIndex(savedAnswersFormList, pos);
							fom.setAnswer(ans);

							appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
							savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) { }
					});

					FormObjectMultiple fom2 = (FormObjectMultiple) getFormAtIndex(savedAnswersFormList, position);
					String multipleAns = getAnswerFromForm(fom2);
					// indexOf returns -1 when the saved answer is empty or not one of the choices,
					// which triggers the placeholder.
					int index = fom1.getChoices().indexOf(multipleAns);
					
					//check if no option is chosen --> add select-label
					if(index == -1) {
						// The placeholder takes index 0, so the spinner opens showing it instead
						// of the first real choice.
						adapter.insert("Svara", 0);
						index = 0;
					}

					holderMultiple.spinner.setSelection(index);

					// When the user lifts a finger on the spinner, the placeholder is removed and
					// the adapter is set again, so it cannot be chosen from the list; returning
					// false lets the spinner still handle the touch and open.
					holderMultiple.spinner.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							if (action == MotionEvent.ACTION_UP) {
								Spinner spinner = (Spinner) v;
								if (spinner.getItemAtPosition(0).equals("Svara")) {
									adapter.remove("Svara");
									spinner.setAdapter(adapter);
								}
							}
							return false;
						}
					});

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holderMultiple.cellHeaderLayout.setVisibility(View.VISIBLE);
						holderMultiple.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));
					} else {
						holderMultiple.cellHeaderLayout.setVisibility(View.GONE);
					}

					break;
				case 3:
					convertView = mInflater.inflate(R.layout.form_cell_text_field, scrollView, false);

					final FormTextFieldHolder holderText = new FormTextFieldHolder();
					holderText.question = (TextView) convertView.findViewById(R.id.form_textfield_question);
					holderText.cellHeaderLayout = (LinearLayout) convertView.findViewById(R.id.cell_header_layout);
					holderText.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
					holderText.input = (EditText) convertView.findViewById(R.id.form_textfield_input);
					
					holderText.input.setTag(position);
					holderText.input.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus) {
								int pos = (Integer) v.getTag();
								String ans = holderText.input.getText().toString();
								
								//write answer to list (we have position)
								FormObjectTextField fot = (FormObjectTextField) getFormAtIndex(savedAnswersFormList, pos);
								fot.setAnswer(ans);
								
								appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
								savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
							}
						}
					});

					convertView.setTag(holderText);

					//get question and set text for question and answer
					FormObjectTextField fot1 = (FormObjectTextField) getFormAtIndex(formList, position);

					if(fot1.isRequired())
						holderText.question.setText(fot1.getTitle() + "*:");
					else 
						holderText.question.setText(fot1.getTitle() + ":");

					FormObjectTextField fot2 = (FormObjectTextField) getFormAtIndex(savedAnswersFormList, position);
					String textAns = getAnswerFromForm(fot2);
					holderText.input.setText(textAns);

					if (Arrays.binarySearch(headerPositions, position) >= 0) {
						holderText.cellHeaderLayout.setVisibility(View .VISIBLE);
						holderText.cellHeader.setText(" " + getFormHeaderForIndex(formList, position));

					} else {
						holderText.cellHeaderLayout.setVisibility(View.GONE);
					}

					break;
				default:
					break;

				}
				// Every cell is added to the linear layout in the scroll view; the views are built
				// once here and not recycled.
				scrollViewLayout.addView(convertView);
			}
		}
	}
	
	
	
	
	
	/**
	 * Walks the sections, keeping the count of questions before the current one; for sections of 3
	 * and 2 questions, position 4 falls in [3, 5) and returns the second section's question at
	 * offset 1. A position beyond the total returns null.
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> list, int pos){
		int sum = 0;
		for(int i=0; i<list.size(); i++){
			FormSectionObject fso = list.get(i);
			
			int rangeUpper = sum+fso.getNbrOfQuestions();
			if(sum <= pos && pos < rangeUpper){
				return list.get(i).getForms().get(pos-sum);
			}
			
			sum+= fso.getNbrOfQuestions();
		}
		
		return null;
	}
	/**
	 * Uses the same range walk as getFormAtIndex but returns the containing section's title; null
	 * when the position is out of range.
	 */
	private String getFormHeaderForIndex(ArrayList<FormSectionObject> list, int pos){
		int sum = 0;
		for(int i=0; i<list.size(); i++){
			FormSectionObject fso = list.get(i);
			
			int rangeUpper = sum+fso.getNbrOfQuestions();
			if(sum <= pos && pos < rangeUpper){
				return list.get(i).getTitle();
			}
			sum+=fso.getNbrOfQuestions();
		}
		return null;
	}
	/**
	 * Searches savedAnswersFormList with equals and returns the first match's answer; returns ""
	 * when the list is null or no question matches.
	 */
	public String getAnswerFromForm(FormObject foIn) {
		if (savedAnswersFormList != null) {
			for (FormSectionObject fso : savedAnswersFormList) {
				for (FormObject fo : fso.getForms()) {
					if (fo.equals(foIn)) {
						return fo.getAnswer();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Redraws every star of one question so that only the clicked index is selected, saves that
	 * index as the answer, and resets the question mark; a pos of -1 matches no star and clears
	 * them all.
	 */
	private void starButtonOnClick(View v, ArrayHolder holder, ImageButton noAnswerButton){
		ImageButton[] starButtons = holder.buttons;
		
		//get position and index
		int pos = (Integer) v.getTag(R.string.position);
		// index is the question's flat position, while pos is the star's index within that
		// question.
		int index = (Integer) v.getTag(R.string.index);
		
		for(int i=0; i<starButtons.length; i++){
			if (i == pos) {
				starButtons[i].setImageBitmap(starSelected);
			} else {
				starButtons[i].setImageBitmap(star);
			}
		}
		
		//write answer to list (we have position)
		FormObjectRating fo = (FormObjectRating) getFormAtIndex(savedAnswersFormList, index);
		// The star index is stored as text, for example "2" for the third star, which fillForm
		// parses back when rebuilding the cell.
		fo.setAnswer(""+pos);
		
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
		// Choosing a star means the question is answered, so the question mark is drawn
		// unselected.
		noAnswerButton.setImageBitmap(questionMark);
	}
	private void noAnswerButtonOnClick(View v, ArrayHolder holder, ImageButton button){
		// The tag holds the question's flat position, set in fillForm.
		int index = (Integer) v.getTag(); //== position when initializing the buttons
		
		// A throwaway view carries pos -1 and the question index in the tags starButtonOnClick
		// reads, so that method clears every star.
		View tagView = new View(getActivity());
		tagView.setTag(R.string.position, -1);
		tagView.setTag(R.string.index, index);
		
		starButtonOnClick(tagView, holder, button);
		
		// The question mark is marked as selected after starButtonOnClick, which had reset it to
		// the unselected image.
		button.setImageBitmap(questionMarkSelected);
		
		
		//write answer to list (we have position)
		FormObjectRating fo = (FormObjectRating) getFormAtIndex(savedAnswersFormList, index);
		// "-1" parses back to -1 in fillForm, so the question reopens with no star selected and,
		// when offered, the question mark selected.
		fo.setAnswer("-1");
		
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
	}
	/**
	 * Wraps the star array so the click listeners, which are created inside the loop, all share
	 * one reference to it.
	 */
	static class ArrayHolder{
		ImageButton[] buttons;
	}
	/**
	 * Holds the views of one rating cell; it is stored as the cell's tag after inflation.
	 */
	static class FormRatingHolder{
		LinearLayout starLayout;
		TextView question;
		TextView lowRating;
		TextView highRating;
		ImageButton[] starButtons;
		TextView noAnswer;
		ImageButton noAnswerButton;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	static class FormPersonalHolder{
		EditText input;
		TextView title;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	static class FormMultipleHolder{
		TextView question;
		Spinner spinner;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	static class FormTextFieldHolder{
		TextView question;
		EditText input;
		
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		Global appState = (Global) getActivity().getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The splash screen or background thread starts only when more than the splash time has
		// passed since the last pause. Nothing in this class clears shouldShowSplash, so it is
		// always true here.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() 
				&& shouldShowSplash) {
			// The configuration in Global decides between opening SplashScreen and starting a
			// BackgroundThread with the base context.
			if(appState.getCL().isUseSplash()) {
				Intent intent = new Intent(getActivity(), SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread t = new BackgroundThread(getActivity().getBaseContext(), appState);
				t.start();
			}
		}
		
		shouldShowSplash = true;
	}

	/**
	 * When the form is already marked as sent, it asks whether to send again; otherwise it
	 * validates and uploads on a new thread. The click view is not used.
	 */
	public void sendFormOnClick(View v) {
		boolean formUploaded;
		final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		if(filename == null)
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		else
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + formList.get(0).getForms().get(0).getFormId(), false);
		if(formUploaded) {

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(getString(R.string.survey_sent_in));
			alert.setMessage(getString(R.string.choose_send_new));
			// Confirming clears the uploaded flag, commits it, and calls this method again; the
			// flag is now false, so the second call goes straight to validation and upload.
			alert.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences.Editor editor = preferences.edit();
					if(filename == null)
						editor.putBoolean(FORM_UPLOADED_ID, false);
					else
						editor.putBoolean(FORM_UPLOADED_ID + "_" + formList.get(0).getForms().get(0).getFormId(), false);
					editor.commit();
					uploadButton.setText(getString(R.string.send_in));
					sendFormOnClick(new View(getActivity().getBaseContext()));
				}
			});

			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();

		} else {
			// When validation fails, isFormValid has already shown a message naming the field, and
			// nothing is sent.
			if(isFormValid()){
				Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG).show();

				final Activity activity = getActivity();
				Thread thread = new Thread() {
					public void run() {
						HttpClient httpclient = null;
						try {
							// This local formList is the answer list from getFormAnswers and hides
							// the field of the same name inside the thread.
							ArrayList<FormSectionObject> formList = getFormAnswers();
							
							File file = null;
							// The upload file takes the same per-form naming as the answers file,
							// for example "form_upload_" + form id + ".plist".
							if(filename == null)
								file = new File(appState.getStoragePath(), "form_upload.plist");
							else
								file = new File(appState.getStoragePath(), "form_upload_" + formList.get(0).getForms().get(0).getFormId() + ".plist");
							
							//first create plist
							FormPlistCreater fpc = new FormPlistCreater(file, formList);
							// The plist has to be on disk before the FileBody below reads it.
							fpc.createAndWritePlistToDisk();

							//check if files exists
							System.out.println("FilePath: " + file.getAbsolutePath() + ", exists: " + file.exists());

							//send file to server
							httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
							// The upload address is the server base URL followed by the project
							// name from Global and "/upload_form.php".
							HttpPost httppost = new HttpPost(Constant.baseUrlServers() + appState.getProjectName() + "/upload_form.php");

							MultipartEntity mpEntity = new MultipartEntity();

							FileBody cbFile = new FileBody(file);
							// The multipart request carries the plist as "report" and a name built
							// from the click counter id as "filename".
							StringBody filenamePart = new StringBody("android_formReply_"+appState.getClickCounter().getId() + ".plist");
							mpEntity.addPart("report", cbFile);
							mpEntity.addPart("filename", filenamePart);

							httppost.setEntity(mpEntity); 
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity resEntity = response.getEntity();

							//Important if response is good, then write to preferences so that user can't send twice
							if(response.getStatusLine() != null){
								// Only an HTTP 200 marks the form as sent; the flag is committed
								// before the button label changes, so a new click sees "already
								// sent".
								if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									SharedPreferences.Editor editor = preferences.edit();
									if(filename == null)
										editor.putBoolean(FORM_UPLOADED_ID, true);
									else
										editor.putBoolean(FORM_UPLOADED_ID + "_" + formList.get(0).getForms().get(0).getFormId(), true);
									editor.commit();
									// View updates and toasts must run on the UI thread, so they
									// are posted through the activity captured before the thread
									// started.
									activity.runOnUiThread(new Runnable() {
										public void run() {
											uploadButton.setText(activity.getString(R.string.sent_in));
											Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.thanks_for_your_answer),Toast.LENGTH_LONG).show();
										}});
								}
								else{
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity.getApplicationContext(),"Det uppstod ett problem med inskickingen",Toast.LENGTH_LONG).show();
										}});
								}
							}
							if (resEntity != null) {
								// Reading the response body to its end releases the connection
								// before the connection manager is shut down in finally.
								resEntity.consumeContent();
							}
						} catch (UnsupportedEncodingException e) {
							// Encoding, protocol and I/O errors each print the stack trace and
							// show the same fixed error toast; the flag stays false, so sending
							// can be tried again.
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity.getApplicationContext(),"Det uppstod ett problem med inskickingen",Toast.LENGTH_LONG).show();
								}});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity.getApplicationContext(),"Det uppstod ett problem med inskickingen",Toast.LENGTH_LONG).show();
								}});
						} catch (IOException e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity.getApplicationContext(),"Det uppstod ett problem med inskickingen",Toast.LENGTH_LONG).show();
								}});
						} finally {
							// httpclient is still null if the failure happened before the client
							// was created, hence the check.
							if(httpclient != null)
								httpclient.getConnectionManager().shutdown();
						}
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * check if form is valid  (email is email, other required fields are filled in)
	 */
	private boolean isFormValid(){
		// Checks the saved answers in section order and stops at the first failure.
		ArrayList<FormSectionObject> formSections = getFormAnswers();

		for(FormSectionObject fso : formSections){
			for(FormObject fo : fso.getForms()){
				// Only "UITextFieldEmail" and "UITextFieldSimple" questions are checked; rating,
				// choice and text field answers are never validated here.
				if(fo.getType().equals("UITextFieldEmail")){
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					// A required email must match checkEmailValid in full; a required simple field
					// must not be the empty string.
					if(fop.isRequired() && !checkEmailValid(fop.getAnswer())){
						Toast.makeText(getActivity().getApplicationContext(),"Vänligen fyll i giltlig " + fop.getTitle(),Toast.LENGTH_LONG).show();
						return false;
					}
				}
				if(fo.getType().equals("UITextFieldSimple")){
					FormObjectPersonal fop = (FormObjectPersonal) fo;
					if(fop.isRequired() && fop.getAnswer().equals("")){
						Toast.makeText(getActivity().getApplicationContext(),"Vänligen fyll i " + fop.getTitle(),Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	 * Returns the live list itself, so callers see answers saved up to this moment.
	 */
	private ArrayList<FormSectionObject> getFormAnswers(){
		return savedAnswersFormList;
	}
	private boolean checkEmailValid(String email){
		String EMAIL_PATTERN =  "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		// matches() requires the whole string to fit the pattern, not only a part of it.
		return matcher.matches();
	}
}
