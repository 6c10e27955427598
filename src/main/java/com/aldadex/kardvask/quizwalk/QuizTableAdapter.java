/*
 * Supplies rows for the quiz walk list. Positions 0 to 2 are editable personal rows with an
 * EditText, and every later position is a read-only row showing title, answer and a disclosure
 * icon. Typing in a personal row writes the text straight into the shared QuizAnswer and passes it
 * to Global.addQuizWalkAnswer, so QuizListView's list stays current without a save step. Every
 * row's id, and each personal row's EditText id, is set to its position; QuizListView.cellOnClick
 * and the focus listener use these ids to find the answer.
 */
package com.aldadex.kardvask.quizwalk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;

import java.util.ArrayList;

/**
 * The superclass is given no items; getCount and getView work only from quizAnswerList.
 */
public class QuizTableAdapter extends ArrayAdapter<Object> {

	private Global appState;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * These are the two view types that getItemViewType returns. getViewTypeCount reports 2 to
	 * match, so a recycled view always has the layout its holder cast expects.
	 */
	private int CELL_PERSONAL = 0;
	private int CELL_ANSWER= 1;
	private int focused = -1;
	private ArrayList<QuizAnswer> quizAnswerList;
	private String firstName = "";
	private String lastName = "";
	private String email = "";
 
	static class quizHolder {
		TextView title;
		TextView answer;
		ImageView disclosure;
		TextView cellHeader;
		LinearLayout cellHeaderLayout;
	}
	 
	static class personalHolder {
		TextView title;
		TextView cellHeader;
		LinearLayout cellHeaderLayout;
		EditText input;
		/**
		 * The watcher is kept so the next bind of this recycled row can detach it.
		 */
		TextWatcher watcher;
	}
	
	public QuizTableAdapter(Context context, int textViewResourceId, ArrayList<QuizAnswer> quizAnswerList) {
		// Only the resource id is passed up, which is why getCount is overridden to size the list.
		super(context, textViewResourceId);
		appState = (Global) context.getApplicationContext();
		this.quizAnswerList = quizAnswerList;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getItemViewType(int position) {
      	// Example: position 2 gives CELL_PERSONAL and position 3 gives CELL_ANSWER. The threshold
      	// of 3 must match the one in getView.
      	return position < 3 ? CELL_PERSONAL : CELL_ANSWER;
	}
	 
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		final QuizAnswer qa = quizAnswerList.get(position);
		
		// This split must agree with getItemViewType, or a recycled view's tag would not be the
		// holder type cast below.
		if(position>=3){
			quizHolder holder;
		 	if (convertView == null) {
		 		convertView = mInflater.inflate(R.layout.quiz_cell, parent, false);
		 		holder = new quizHolder();
		 		holder.title = (TextView) convertView.findViewById(R.id.quiz_cell_title);
		 		holder.answer = (TextView) convertView.findViewById(R.id.quiz_cell_answer);
		 		holder.disclosure = (ImageView)convertView.findViewById(R.id.quiz_cell_disclosure);
		 		holder.cellHeader = (TextView)convertView.findViewById(R.id.quiz_cell_header);
		 		holder.cellHeaderLayout = (LinearLayout)convertView.findViewById(R.id.quiz_cell_header_layout);
		 		int color = convertView.getResources().getColor(R.color.disclosure);
		 		// With a multiplier of 0 and the add color, every icon pixel takes the disclosure
		 		// color while its alpha is kept.
		 		LightingColorFilter colorFilter = new LightingColorFilter(0x000000, color);
				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
				holder.disclosure.getDrawable().setColorFilter(colorFilter);
		 		convertView.setTag(holder);
		 	} else {
		 		holder = (quizHolder) convertView.getTag();
		 	}
		 	
		 	
		 	// Only the first answer row, at position 3, shows the section header.
		 	if(position == 3){
		 		holder.cellHeaderLayout.setVisibility(View.VISIBLE);
		 		holder.cellHeader.setText(appState.getString(R.string.exhibitors));
		 	}else{
		 		holder.cellHeaderLayout.setVisibility(View.GONE);
		 	}
		 	
		 	holder.title.setText(qa.getTitle());
		 	holder.answer.setText(qa.getAnswer());
		}else{	 
			final personalHolder holder;
			//finns cellen inte så skapas en ny
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.form_cell_personal, parent,false);
				holder = new personalHolder();
		
				holder.title = (TextView)convertView.findViewById(R.id.form_personal_text);
				holder.input = (EditText)convertView.findViewById(R.id.form_personal_text_edit);
				holder.cellHeaderLayout = (LinearLayout)convertView.findViewById(R.id.cell_header_layout);
				holder.cellHeader = (TextView)convertView.findViewById(R.id.cell_header);
				
				convertView.setTag(holder);
			}else {
				// view already defined, retrieve view holder
				holder = (personalHolder) convertView.getTag();
			}
			
			
			holder.title.setText(qa.getTitle());
			// a reused row drops the watcher of the row it showed before, which would save this text there
			holder.input.removeTextChangedListener(holder.watcher);
			// The text is filled in before the new watcher is added, so filling a row does not
			// write it back as an edit.
			holder.input.setText(qa.getAnswer());
			// setOnFocusChangeListener replaces the previous listener. On losing focus it finds
			// the answer through the EditText id set further down.
			holder.input.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						int pos = v.getId();
						focused = pos;
						QuizAnswer qa = quizAnswerList.get(pos);
						qa.setAnswer(holder.input.getText().toString());
						appState.addQuizWalkAnswer(qa);
					}
				}
			});
			
			// The watcher is stored in the holder as it is added, so the removal above can detach
			// it on the next bind.
			holder.input.addTextChangedListener(holder.watcher = new TextWatcher(){
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					focused = position;
					QuizAnswer qa = quizAnswerList.get(position);
					qa.setAnswer(holder.input.getText().toString());
					appState.addQuizWalkAnswer(qa);
				}
			});
			
			// Only position 0 shows the information header above the personal rows.
			if(position == 0){
		 		holder.cellHeaderLayout.setVisibility(View.VISIBLE);
		 		holder.cellHeader.setText(appState.getString(R.string.information));
		 	}else{
		 		holder.cellHeaderLayout.setVisibility(View.GONE);
		 	}
			// The focus listener reads this id to pick the answer to save.
			holder.input.setId(position);
		}
		// The keyed tag sits beside the holder tag set with setTag(Object), so both survive.
		convertView.setTag(R.string.cancel, position);
		// QuizListView.cellOnClick reads this id as the index into the answer list.
		convertView.setId(position);
		
		return convertView;	
	}
	
	public int getCount() {
		return quizAnswerList.size();
	}
}
