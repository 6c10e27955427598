/*
 * Backs a list of map rooms with rows that carry a section header and a tinted disclosure arrow,
 * and builds the index that SectionIndexer needs. updateSectionList walks the sorted list once and
 * records each row where the key from getKeyBySort changes, filling the parallel arrays sections
 * and sectionPos and the key-to-row map azIndexer. getView, getSectionForPosition and
 * getPositionForSection read those structures, so they must be rebuilt whenever the list or sort
 * changes. MyAsyncTask decodes an image file off the main thread and hands it to an ImageView.
 */
package com.aldadex.kardvask.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.MapRoomObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapSearchTableAdapter extends ArrayAdapter<MapRoomObject> implements SectionIndexer {
  private LayoutInflater mInflater;
  private Global appState; 
  private String[] sections;
  private int[] sectionPos;
  private Sort currentSort;
  private HashMap<String, Integer> sectionIndexer;
  private HashMap<String, Integer> azIndexer;
  private ArrayList<MapRoomObject> mapList;
  
	/**
	 * The list is cast to ArrayList, so any other List type throws ClassCastException here.
	 */
	public MapSearchTableAdapter(Context context, int resource, int textViewResourceId, List<MapRoomObject> objects, Sort sort, ListType lType) {
		super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapList = (ArrayList<MapRoomObject>) objects;
        currentSort = sort;
        appState = (Global)context.getApplicationContext();
        updateSectionList(sort);
	}
	
	/**
	 * Gives the grouping key for a row: the full room for ROOM, the first letter of the exhibitor
	 * name for ROOM_MAP_EXHIBITOR (an empty name makes substring throw), and an empty string
	 * otherwise.
	 */
	private String getKeyBySort(Sort sort,MapRoomObject mro) {
		String ret = "";
		switch (sort) {
			case ROOM:
				ret = mro.getRoomFull();
				break;
			case ROOM_MAP_EXHIBITOR :
				ret = mro.getExhibitorName().substring(0, 1);
				break;
			default:
				break;
		}
		
		return ret;
	}

	/**
	 * A section starts wherever the key differs from the previous row's, so the list must already
	 * be sorted by that key; keys A, A, B, C, C give sections [A, B, C] and sectionPos [0, 2, 3].
	 * Because last starts empty, an empty key never opens a section, so a sort without a key
	 * yields empty arrays.
	 */
	public void updateSectionList(Sort sort) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;
		String last = "";
        ArrayList<String> sectionList = new ArrayList<String>();
        ArrayList<Integer> posList = new ArrayList<Integer>();
        for (int i = 0; i < mapList.size(); i++) {
        	MapRoomObject mro = mapList.get(i);
            String comp = getKeyBySort(sort,mro);	
            // A key that reappears later opens a second section, and put overwrites its earlier
            // row in azIndexer.
            if ( !comp.equals(last)) {
        		last = comp;
        		azIndexer.put(last, i);
        		sectionList.add(last);
        		posList.add(i);
            }
        }
         
        sections = new String[sectionList.size()];
        for (int i = 0; i < sectionList.size(); i++)
        	sections[i] = sectionList.get(i);
         
        sectionPos = new int[posList.size()];
        for (int i = 0; i < posList.size(); i++)
        	sectionPos[i] = posList.get(i);		

	}

	/**
	 * {@inheritDoc}
	 */
	 @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         MapViewHolder holder;
	         // Child views are looked up once per inflated row and cached in the holder stored as
	         // the untagged view tag.
	         if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.map_search_cell, parent, false);
	             holder = new MapViewHolder();
	             holder.text = (TextView) convertView.findViewById(R.id.text);
	             holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
	             holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
	        	 
	        	int color = convertView.getResources().getColor(R.color.disclosure);
	     			// Multiplying by zero and adding the color sets every pixel's RGB to the
	     			// disclosure color while alpha is kept, so the arrow keeps its shape.
	     			LightingColorFilter lc = new LightingColorFilter(0x000000, color);
	     			holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
	     			holder.disclosure.getDrawable().setColorFilter(lc);
	        	 
	            convertView.setTag(holder);
	        } else {
	             holder = (MapViewHolder) convertView.getTag();
	         }
	     
	         MapRoomObject mro = mapList.get(position);
	         holder.text.setText(mro.getExhibitorName());
	         // The room id goes under the R.string.info key so it does not clash with the holder
	         // tag.
	         convertView.setTag(R.string.info, mro.getId());		
	         
	         // A non-negative result is the index of the section this row starts; with sectionPos
	         // [0, 2, 3], row 2 gives 1 and row 1 a negative number.
	         int place = Arrays.binarySearch(sectionPos, position);

	         
	         // Headers appear only from section 1 on, so rows 0 and 1 in that example show none;
	         // under ROOM the text is the row's getRoom rather than the stored full-room key.
	         if ( place > 0 ) {
	        	holder.cellHeader.setVisibility(View.VISIBLE);
		         if ( currentSort == Sort.ROOM)
		        	 holder.cellHeader.setText(" " + mro.getRoom());
		         else
		        	 holder.cellHeader.setText(" " + sections[place]);
	         } else
	        	 holder.cellHeader.setVisibility(View.GONE);
	             
	         return convertView;
	     }

	static class MapViewHolder {
	  	TextView text;
	  	TextView cellHeader;
	  	ImageView disclosure;
	 }
	

	  public void authorViewOnClick(Object sender) {

	    }

	 @Override
	 public int getCount() {
		return mapList.size();
	 }
	 
	 @Override
	 public int getPositionForSection(int section) {
		 // An out-of-range section gives row 1; otherwise the key is looked up in azIndexer.
		 if (section >= sections.length)
			 return 1;
		 
		 String letter = sections[section];
		 return azIndexer.get(letter);
	 }
	 
	 @Override
	 public int getSectionForPosition(int position) {
		 int i;
		 // Finds i with sectionPos[i] <= position < sectionPos[i+1]; a row in the last section
		 // ends the loop at length - 1, so row 7 with [0, 2, 3] gives 2, and an empty index gives
		 // 0.
		 for (i = 0; i < sectionPos.length - 1; i++) {
			 if ( position >= sectionPos[i] && position < sectionPos[i+1])
				 break;
		 }
		 
		 return i;
	 }
	 
	 
	 @Override
	 public Object[] getSections() {
		 return sections;
	 }
	 
	 public int[] getSectionPos() {
		 return sectionPos;
	 }
	 
	 /**
	  * Execute with the file path first and the ImageView second; the decoded drawable reaches
	  * onProgressUpdate on the main thread, and a file that fails to decode passes null, clearing
	  * the image.
	  */
	 static class MyAsyncTask extends AsyncTask<Object,Object,Long> {
		 @Override
		 protected void onPreExecute() {

		 }
		 
		 protected void onPostExecute() {

		 }
		 
		 @Override
		 protected void onProgressUpdate(Object...params) {
			 ImageView iv = (ImageView) params[0];
			 Drawable d = (Drawable)params[1];
			 iv.setImageDrawable(d);
		 }
		 
		 @Override
		 protected void onCancelled() {

		 }
		 
		 @Override
		 public Long doInBackground(Object... params) {
			 String path = (String) params[0];
			 ImageView iv = (ImageView) params[1];
			 Drawable d = null;
			 Bitmap bm = BitmapFactory.decodeFile(path);
			 if ( bm != null) {
				 d = new BitmapDrawable(iv.getResources(),bm);
			 }
			 publishProgress(iv,d);
			 return 1L;
		 }
	  }

	/**
	 * Only swaps the list; sections stay as they were until updateSectionList runs, which
	 * sortListWithKey calls right after.
	 */
	public void setData(ArrayList<MapRoomObject> data) {
		mapList = data;
		
	}
}
