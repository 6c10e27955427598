/*
 * Shows contact strings in a list view, one row per string. getView reuses recycled rows through a
 * small holder that caches the row's child views, then sets the text from contactList. getCount
 * and getView both read contactList, so whatever list setData installs decides the rows shown.
 */
package com.aldadex.kardvask.exhibitorView.contactAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorContactAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater mInflater;
	/**
	 * This starts as the same list the superclass was given, until setData replaces it.
	 */
	private ArrayList<String> contactList;
	
	public ExhibitorContactAdapter(Context context, int resourceId, int textViewResourceId, List<String> objects){
		super(context, resourceId, textViewResourceId, objects);
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        
        // The cast needs the passed list to be an ArrayList; any other List implementation throws
        // ClassCastException here.
        contactList = (ArrayList<String>) objects;
	}

	 /**
	 * Populate new items in the list.
	 */
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		ContactHolder holder;

		// Check if the recycled view can be used, or we need a new one.
		if ( convertView == null ) {
            holder = new ContactHolder();
            view = mInflater.inflate(R.layout.contact_cell, parent, false);
            
            holder.text = (TextView) view.findViewById( R.id.text);
            holder.disclosure = (ImageView) view.findViewById(R.id.disclosure_arrow);
            
            view.setTag( holder);
			
        } else {
            view = convertView;
            holder = (ContactHolder)view.getTag();
        }
		
		// The position indexes contactList, not the superclass's copy, so after setData the rows
		// follow the new list.
		String contact = contactList.get(position);
		holder.text.setText(contact);

		
		// The row's view id is set to its position, so row 0 gets id 0.
		view.setId(position);
		
		return view;
	}
	
	@Override
	public int getCount() {
		return ( contactList.size() );
	}

	/**
	 * Only the field is swapped; the adapter is not notified here, so the list view redraws the
	 * new data on its next refresh.
	 */
	public void setData( ArrayList<String> data ) {
		
		contactList = data;
	}
	
	/**
	 * Stored as the row's tag so that recycled rows skip the findViewById lookups.
	 */
	static class ContactHolder {
		TextView text;
		ImageView disclosure;
		
	}

}
