/*
 * Binds rows of a PdfObject list into the shared custom_row_view layout, without sections or
 * headers. The constructor keeps the list, an inflater and the attender counts from Global.
 * getView reuses a cached holder for each row and sets each view's text, color and visibility from
 * the item and from Global's favorites, selected categories and map rooms. setData swaps the list
 * that getView and getCount read.
 */
package com.aldadex.kardvask.TableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject> {

	private LayoutInflater mInflater;
	private ArrayList<PdfObject> pdfList;
	private ListType listType;
	private Global appState;
	private HashMap<String, Integer> attenders;
	
	public TableAdapterAuthorInner(Context context, int resource,
			int textViewResourceId, List<PdfObject> objects) {
		super(context, resource, textViewResourceId, objects);
		appState = (Global)context.getApplicationContext();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList or this cast throws; it is the same object the
		// ArrayAdapter holds.
		pdfList = (ArrayList<PdfObject>) objects;
		// Counts are fetched once here, so later changes show only if Global returns the same map.
		attenders = appState.getUnconferenceMap();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.custom_row_view,parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.room = (TextView) convertView.findViewById(R.id.room);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			// The header is hidden once, at inflation, and nothing shows it again, so recycled
			// rows keep it hidden.
			holder.cellHeader.setVisibility(View.GONE);
			holder.seeMapButton = (Button)convertView.findViewById(R.id.cell_see_map_button);
			holder.starButton = (Button)convertView.findViewById(R.id.abstract_cell_star_button);
			holder.starText = (TextView)convertView.findViewById(R.id.abstract_cell_star_text);
			holder.starLayout = (RelativeLayout)convertView.findViewById(R.id.abstract_cell_star_layout);
			holder.moderatorLayout = (LinearLayout)convertView.findViewById(R.id.moderator_layout);
			holder.colorBar = (LinearLayout)convertView.findViewById(R.id.cell_left_bar_layout);
			holder.categoryAndRoom = (LinearLayout)convertView.findViewById(R.id.categoryAndRoomLinearLayout);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PdfObject item = pdfList.get(position);
		// This local hides the field of the same name; both come from the application context.
		Global appState = (Global)convertView.getContext().getApplicationContext();
		if(appState.pdfIsInFavorites(item)){
			holder.starButton.setBackgroundDrawable((appState.getStarSelected()));
			holder.starButton.setTag(R.string.selected, 1);
			holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
		} else{
			holder.starButton.setBackgroundDrawable((appState.getStar()));
			holder.starButton.setTag(R.string.selected, 0);
			holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
		}
		holder.title.setText(item.getTitle());
		// The moderator label is looked up on every call instead of through the holder, and it is
		// always hidden.
		TextView moderatorView = (TextView)convertView.findViewById(R.id.moderator_text);
		moderatorView.setVisibility(View.GONE);
		// A "#" people string hides the moderator layout; the author text then keeps whatever the
		// recycled row had, hidden along with its layout.
		if(item.getPeopleToShowInCell().equals("#"))
			holder.moderatorLayout.setVisibility(View.GONE);
		else {
			holder.moderatorLayout.setVisibility(View.VISIBLE);
			holder.author.setText(item.getPeopleToShowInCell());
		}
		
		if(appState.getString((R.string.project_name)).contains("sof")){
			holder.colorBar.setVisibility(View.VISIBLE);
			holder.colorBar.setBackgroundColor(appState.getCL().getCategoryColor(item.getFirstCategoryWithSelected(appState.getSelectedCategories())));
		}else
			holder.colorBar.setVisibility(View.GONE);
		
		// The title is lower-cased before the check, so the phrase matches in any case; only the
		// star button hides, not its text or layout.
		if(item.getTitle().toLowerCase().contains("fria f\u00f6redrag"))
			holder.starButton.setVisibility(View.GONE);
		else
			holder.starButton.setVisibility(View.VISIBLE);

		holder.time.setText(item.getDayAndTime(this.getContext()));
		holder.room.setText(item.getRoom());
		// The row position on the buttons' tags lets their click handlers find the row.
		int ident = position;
		holder.seeMapButton.setTag(ident);
		holder.starButton.setTag(ident);
	
		convertView.setId(position);
		// When the project name contains "sof", the text of the item's selected categories is
		// shown, falling back to all its categories when that text is empty.
		if(appState.getString((R.string.project_name)).contains("sof")){
			String cat = item.getCategoriesLongTextWithSelected(appState.getSelectedCategories());
			if(cat.length() == 0)
				cat = item.getCategoriesLongText();
			holder.category.setText(cat);
		}else
			holder.category.setText(item.getCategoriesLongText());
		
		 //if category length == 0 category is hidden
		if(holder.category.getText().length()==0)
			holder.category.setVisibility(View.GONE);
		else
			holder.category.setVisibility(View.VISIBLE);
		if(item.getRoom().equals("#"))
			holder.room.setVisibility(View.GONE);
		else
			holder.room.setVisibility(View.VISIBLE);
		
		// Hidden only when the item has no categories and its room is "#".
		if(item.getCategories().size() == 0 && item.getRoom().equals("#"))
			holder.categoryAndRoom.setVisibility(View.GONE);
		else
			holder.categoryAndRoom.setVisibility(View.VISIBLE);
		// The map button shows only when Global finds a map room object for the room name.
		if(appState.getMapRoomObjectFromRoom(item.getRoom()) == null)
			holder.seeMapButton.setVisibility(View.GONE);
		else 
			holder.seeMapButton.setVisibility(View.VISIBLE);
		
			
				
		// Unlike TableAdapter, a missing count shows "0" here when counting is on.
		if(item.getUseCount()){
			if(attenders.get(""+ item.getId()) != null){
				holder.starText.setText(""+String.valueOf(attenders.get(""+item.getId())));
			}else{
				holder.starText.setText("0");
			}
		}else
			holder.starText.setText("");
		
			
		return convertView;
	}
	
	@Override
	public int getCount() {
		return pdfList.size();
	}
	
	/**
	 * Replaces only pdfList; the ArrayAdapter's own list stays the one given to the constructor.
	 */
	public void setData(ArrayList<PdfObject> data) {
	    pdfList = data;
	}	
	
	public void authorViewOnClick(Object sender){
		}
	
	static class ViewHolder{
		TextView title;
		TextView author;
		TextView time;
		TextView category;
		TextView room;
		TextView type;
		TextView starText;
		Button seeMapButton;
		Button starButton;
		RelativeLayout starLayout;
		LinearLayout moderatorLayout;
		LinearLayout colorBar;
		TextView cellHeader;
		LinearLayout categoryAndRoom;

	
	}
}
