/*
 * Fills a sectioned list of PdfObject rows for the abstracts and schedule lists and gives the list
 * its fast-scroll index. updateSectionList walks the list in order and starts a new section
 * wherever the sort key changes, storing each section's name and first row in sections, sectionPos
 * and azIndexer. The constructor runs it once, and it must run again after the sort or the data
 * changes. getView binds a recycled row from the PdfObject and from shared Global state
 * (favorites, map rooms, updated IDs, attender counts), and reads sectionPos to decide which rows
 * carry a section header. The SectionIndexer methods answer from the same three structures.
 */
package com.aldadex.kardvask.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

//######## abstracts and schedule view adapter #########
public class TableAdapter extends ArrayAdapter<PdfObject> implements SectionIndexer {

	private LayoutInflater mInflater;
	private ArrayList<PdfObject> pdfList;
	/**
	 * Maps a section name to the first row of its section; when the same name opens two sections,
	 * the later row overwrites the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	private HashMap<String, Integer> sectionIndexer;
	private String[] sections;
	/**
	 * First row of each section, in the same order as sections and strictly ascending because rows
	 * are visited in order; getView binary-searches it.
	 */
	private int[] sectionPos;
	private Sort currentSort;
	/**
	 * When null, getView takes the type from Global on first use and keeps it here for later
	 * calls.
	 */
	private ListType listType;
	private Global appState;
	/**
	 * Attender counts keyed by the PdfObject id as text, fetched once at construction.
	 */
	private HashMap<String,Integer> attenders;
	
	public TableAdapter(Context context, int resource, int textViewResourceId, List<PdfObject> objects, Sort sort, ListType listType) {
		super(context,resource,textViewResourceId, objects);
		this.listType = listType;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be an ArrayList or this cast throws; pdfList and the ArrayAdapter's own
		// list are then the same object, so changes through either show in both.
		pdfList = (ArrayList<PdfObject>) objects;
		currentSort = sort;
		appState = (Global) context.getApplicationContext();
		attenders = appState.getUnconferenceMap();
		// Runs last because it reads pdfList and needs it already set.
		updateSectionList(sort);
	}
	
	/***
	 * Returns the char beginning of the PdfObject depending on the current sorting.
	 */
	private String getKeyBySort(Sort sort, PdfObject pdf){
		// The key groups rows into sections. Only AUTHOR is upper-cased, so other keys group
		// case-sensitively. An empty author name gives "". TITLE and INSTITUTION expect a
		// non-empty text. TIME keeps the part before a '-': "09:00-10:30" gives "09:00", and a time
		// without one, e.g. "09:00", is kept whole.
		String ret = "";
		switch(sort){
		case AUTHOR:
			if(pdf.getAuthorLastFirst().length() > 0)
				ret = pdf.getAuthorLastFirst().substring(0, 1).toUpperCase();
			break;
		case TITLE:
			ret = pdf.getTitle().substring(0,1);
			break;
		case CATEGORY:
			ret = pdf.getCategoriesShortText();
			break;
		case INSTITUTION:
			ret = pdf.getInstitution().substring(0,1);
			break;
		case TIME:
			ret = pdf.getTime().split("-")[0];
			break;
		case ROOM:
			ret = pdf.getRoomShort();
			break;
		case AUTHOR_TYPE:
			ret = pdf.getTypeShort();
			break;
		case AUTHOR_SCHEME:
			if(pdf.getPeopleToShowInCellLastFirst().length() > 0)
				ret = pdf.getPeopleToShowInCellLastFirst().substring(0, 1);
			break;
		case TYPE:
			ret = pdf.getTypeShort();
			break;
		default:
			break;
		}
		return ret;
	}
	
	/***
	 * When changing the sorting, this metod is used to update the sections
	 * displayed in the table.
	 */
	public void updateSectionList(Sort sort){
		// Each call rebuilds all three index structures from scratch, so the result depends only
		// on the current list order and the given sort.
		azIndexer = new HashMap<String, Integer>();
        currentSort = sort;
		// Starting from "" means leading rows whose key is empty open no section;
		// getSectionForPosition still places them in the first section.
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();
		
		for(int i = 0 ; i < pdfList.size(); i++){
			PdfObject pdf = pdfList.get(i);
			String comp = getKeyBySort(sort,pdf);
			
			// A section opens on each change from the previous row's key, so the list must already
			// be sorted by the same key. Keys A, A, B, A give sections [A, B, A], sectionPos [0,
			// 2, 3] and azIndexer A→3.
			if(!comp.equals(last)){
				last = comp;
				azIndexer.put(last,i);
				sectionList.add(last);
				posList.add(i);
			}
		}
		
		sections = new String[sectionList.size()];
		for(int i = 0; i < sectionList.size(); i++){
			sections[i] = sectionList.get(i);
		}
		
		sectionPos = new int[posList.size()];
		for(int i = 0; i < posList.size(); i++){
			sectionPos[i] = posList.get(i);
		}
	}
	
	/***
	 * Returns a custom view for the table.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// This local hides the field of the same name; both come from the application context.
		Global appState = (Global)this.getContext().getApplicationContext();
		if(listType == null)
			listType = appState.getSearchType();
		// Only these four list types are bound; for any other type the given convertView is
		// returned as it came.
		if(listType == ListType.ABSTRACTS || listType == ListType.ABSTRACTS_FAVORITES || listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES){
			AbstractsViewHolder holder = null;
			// A new row is inflated and its views cached in a holder on the tag; a recycled row
			// reuses that holder, so each setting below writes both branches to clear state left
			// by the row's earlier item.
			if(convertView == null){
                
				convertView = mInflater.inflate(R.layout.custom_row_view,parent, false);
				holder = new AbstractsViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				holder.room = (TextView) convertView.findViewById(R.id.room);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
				holder.seeMapButton = (Button)convertView.findViewById(R.id.cell_see_map_button);
				holder.badge = (Button)convertView.findViewById(R.id.cell_badge);
				holder.starButton = (Button)convertView.findViewById(R.id.abstract_cell_star_button);
				holder.starText = (TextView)convertView.findViewById(R.id.abstract_cell_star_text);
				holder.starLayout = (RelativeLayout)convertView.findViewById(R.id.abstract_cell_star_layout);
				holder.ll = (LinearLayout)convertView.findViewById(R.id.moderator_layout);
				holder.colorBar = (LinearLayout)convertView.findViewById(R.id.cell_left_bar_layout);
				holder.categoryAndRoom = (LinearLayout)convertView.findViewById(R.id.categoryAndRoomLinearLayout);
				holder.disclosure = (ImageView)convertView.findViewById(R.id.disclosure_arrow);
				int disclosureColor = convertView.getResources().getColor(R.color.disclosure);
				// A multiplier of 0 with the disclosure color as the addition turns every pixel of
				// the arrow into that color while keeping its alpha.
				LightingColorFilter colorFilter = new LightingColorFilter( 0,disclosureColor);
				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator,30,30));
				holder.disclosure.getDrawable().setColorFilter(colorFilter);
				
				holder.starButton.setPadding(2, 10, 2, 2);
				holder.starText.setPadding(2, 10, 2, 2);
				
				convertView.setTag(holder);
			}else{
				holder = (AbstractsViewHolder)convertView.getTag();
			}
			
			
			PdfObject item = pdfList.get(position);
			
			holder.title.setText(item.getTitle());
			holder.author.setText(item.getPeopleToShowInCell());
			// The side bar shows only when the project name string contains "sof"; its color comes
			// from the item's first category among the selected ones.
			if(appState.getString(R.string.project_name).contains("sof")){
				holder.colorBar.setVisibility(View.VISIBLE);
				holder.colorBar.setBackgroundColor(appState.getCL().getCategoryColor(item.getFirstCategoryWithSelected(appState.getSelectedCategories())));
			}
			else
				holder.colorBar.setVisibility(View.GONE);
			// Reads back the text just set, so an empty people string hides both the author line
			// and its layout.
			if(holder.author.getText().length() ==0){
				holder.author.setVisibility(View.GONE);
				holder.ll.setVisibility(View.GONE);
			}else{
				holder.author.setVisibility(View.VISIBLE);
				holder.ll.setVisibility(View.VISIBLE);
			}
			
			if(item.getType().equals("BLOCK")){
				holder.starButton.setVisibility(View.GONE);
				holder.starText.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
			}
			else{
				holder.starButton.setVisibility(View.VISIBLE);
				holder.starText.setVisibility(View.VISIBLE);
				holder.starLayout.setVisibility(View.VISIBLE);
			}
				
			if(item.getType().equals("Annat"))
				holder.disclosure.setVisibility(View.GONE);
			else
				holder.disclosure.setVisibility(View.VISIBLE);
			
			
			
			
			holder.time.setText(item.getDayAndTime(this.getContext()));
			holder.room.setText("" + item.getRoom() + " ");
			// The row position goes on the buttons' tags so their click handlers can find the row;
			// the star also gets a separate keyed 1/0 tag below for its favorite state.
			int ident = position;
			holder.seeMapButton.setTag(ident);
			holder.starButton.setTag(ident);
			holder.starText.setTag(ident);
			holder.starLayout.setTag(ident);
			
			if(appState.getCL().isUseCategoryColors())
				holder.category.setText(item.getCategoriesLongTextWithSelected(appState.getSelectedCategories()));
			else
				holder.category.setText(item.getCategoriesLongText());
			
			
			
			if(holder.category.getText().length()==0)
				holder.category.setVisibility(View.GONE);
			else
				holder.category.setVisibility(View.VISIBLE);
			if(item.getRoom().equals("#"))
				holder.room.setVisibility(View.GONE);
			else
				holder.room.setVisibility(View.VISIBLE);
				
			// The combined category-and-room row hides only when both parts are absent, matching
			// the two checks above.
			if(item.getCategories().size() == 0 && item.getRoom().equals("#"))
				holder.categoryAndRoom.setVisibility(View.GONE);
			else
				holder.categoryAndRoom.setVisibility(View.VISIBLE);
			
			if(appState.pdfIsInFavorites(item)){
				holder.starButton.setBackgroundDrawable((appState.getStarSelected()));
				holder.starButton.setTag(R.string.selected, 1);
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
			} else{
				holder.starButton.setBackgroundDrawable((appState.getStar()));
				holder.starButton.setTag(R.string.selected, 0);
				holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
			}
			
			if(appState.getMapRoomIds().contains(item.getRoomId())){
				holder.seeMapButton.setVisibility(View.VISIBLE);
			}else
				holder.seeMapButton.setVisibility(View.GONE);
			
			// The badge shows only when the update-notification feature is on and this item's id
			// is in the updated set.
			if(appState.getCL().isUseUpdatedNotification()){
				if(appState.getUpdatedSchemeIDs().contains(item.getId())){
					holder.badge.setVisibility(View.VISIBLE);
				}else
					holder.badge.setVisibility(View.GONE);
			}else
				holder.badge.setVisibility(View.GONE);
			
			convertView.setId(position); //the view id is the row position
			
			// binarySearch works because sectionPos is ascending, and it returns a non-negative
			// index only when this row starts a section. With sectionPos [0, 3, 7], row 3 gives 1
			// and shows sections[1], while row 4 gives a negative value and hides the header. Row
			// 0 never gets a header.
			int place = Arrays.binarySearch(sectionPos, position);
			
			if(position > 0 && place >= 0){
				holder.cellHeader.setVisibility(View.VISIBLE);
				// For TIME the header drops everything from the first '-' on; a time without '-'
				// falls through to the last branch and shows the section key. CATEGORY, TYPE and
				// ROOM show longer text than the short key used for grouping.
				if(currentSort == Sort.TIME && pdfList.get(position).getTime().contains("-")){
					holder.cellHeader.setText(" " + pdfList.get(position).getTime().substring(0, pdfList.get(position).getTime().indexOf("-")));
				}else if(currentSort == Sort.CATEGORY){
					holder.cellHeader.setText(" " + pdfList.get(position).getCategoriesLongText());
				}else if(currentSort == Sort.TYPE){
					holder.cellHeader.setText(" " + pdfList.get(position).getAbstractType());
				}else if(currentSort == Sort.ROOM){
					holder.cellHeader.setText(" " + pdfList.get(position).getRoom().replace(":", ""));
				}else{

					holder.cellHeader.setText(" " + sections[place]);
				}
			}else{
				holder.cellHeader.setVisibility(View.GONE);
			}
			// The counter shows this id's attender count, or stays empty when counting is off or
			// no count exists.
			if(item.getUseCount()){
				if(attenders.get(""+ item.getId()) != null){
				    holder.starText.setText(""+String.valueOf(attenders.get(""+item.getId())));
				}else
					holder.starText.setText("");
			}else
				holder.starText.setText("");
			
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return pdfList.size();
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Section indexes past the end map to row 1.
		if(section >= sections.length)
			return 1;
		String letter = sections[section];
		// For a name shared by several sections this gives the first row of the last such section.
		return azIndexer.get(letter);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		// This finds i where sectionPos[i] <= position < sectionPos[i+1]. With [0,3,7], position 5
		// gives 1 and position 9 gives 2. Rows before the first section belong to it, and an empty
		// array gives 0.
		while (i < sectionPos.length - 1 && position >= sectionPos[i+1]) {
			i++;
		}
		
		return i;
	}
	
	@Override
	public Object[] getSections() {
		// Returns the array itself, not a copy.
		return sections; 
	}
	
	/**
	 * updateSectionList assigns a new array, so a reference fetched earlier keeps the old
	 * positions.
	 */
	public int[] getSectionPos(){
		return sectionPos;
	}
	
	/**
	 * Replaces only pdfList; the ArrayAdapter's own list and the section arrays stay as they were
	 * until updateSectionList runs on the new data.
	 */
	public void setData(ArrayList<PdfObject> data) {
	    pdfList = data;
	}
	
	public void authorViewOnClick(Object sender){
	}

	/**
	 * Caches a row's views so getView can skip findViewById on recycled rows.
	 */
	static class AbstractsViewHolder{
		TextView title;
		TextView author;
		TextView time;
		TextView category;
		TextView room;
		TextView type;
		Button seeMapButton;
		Button authorViewButton;
		ImageView disclosure;
		Button badge;
		TextView cellHeader;
		Button starButton;
		TextView starText;
		RelativeLayout starLayout;
		LinearLayout ll;
		LinearLayout colorBar;
		LinearLayout categoryAndRoom;
	}

	static class AuhtorsViewHolder{
		TextView author;
		TextView category;
		TextView cellHeader;
		ImageView disclosure;
		TextView institution;
		Button starButton;
	}

	static class ExhibitorsViewHolder{
		Button badge;
		TextView category;
		TextView cellHeader;
		ImageView disclosure;
		ImageView exhibitorLogo;
		TextView room;
		Button seeMapButton;
		Button starButton;
		TextView title;
	}

	}
