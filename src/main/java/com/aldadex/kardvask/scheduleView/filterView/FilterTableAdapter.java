/*
 * Binds each category string to a row showing its name, a star button and a colour bar, and keeps
 * track of which strings are starred. Tapping the row or its star toggles that string in the
 * shared set and redraws the list. selectAll and deselectAll change the set in bulk, and
 * getSelectedValues returns the same set instance the activity passed in. Rows are recycled
 * through FilterCellHolder, so every bind resets the text, tag, listeners and star drawable.
 */
package com.aldadex.kardvask.scheduleView.filterView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterTableAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    private ArrayList<String> filterList;
	private Global appState;
	/**
	 * Supplied by the caller and changed in place.
	 */
	private HashSet<String> selected;

    public FilterTableAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> filterList, HashSet<String> selected) {
        // The list also goes to ArrayAdapter, but getCount and getView read the filterList field.
        super(context, resource, textViewResourceId, filterList);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appState = (Global)getContext().getApplicationContext();
        this.filterList = filterList;
        this.selected = selected;
        
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterCellHolder holder;

        // A row is inflated once, and its child views are cached in a holder stored as the view's
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.filter_cell, parent, false);
            holder = new FilterCellHolder();
            holder.text = (TextView) convertView.findViewById(R.id.filter_cell_text);
            holder.starButton = (ImageButton) convertView.findViewById(R.id.filter_cell_star_button);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.filter_layout);
            holder.colorBar = (LinearLayout) convertView.findViewById(R.id.filter_cell_left_bar_layout);
            convertView.setTag(holder);
        } else {
            holder = (FilterCellHolder) convertView.getTag();
        }

		holder.text.setText(filterList.get(position));
		// The position goes on the star button so the shared toggle handler can find this row's
		// string.
		holder.starButton.setTag(position);
		
		final FilterCellHolder clickHolder = holder;
		// The whole row and the star both call the same toggle, passing the star button because it
		// carries the position tag.
		holder.ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				starButtonOnClick(clickHolder.starButton);
			}
		});

		holder.starButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				starButtonOnClick(clickHolder.starButton);
			}});
		
		// Star drawables come from Global, so the tint the activity applies in onResume shows
		// here.
		if (selected.contains(filterList.get(position))) {
			holder.starButton.setBackgroundDrawable(appState.getStarSelected());
			
		} else {
			holder.starButton.setBackgroundDrawable(appState.getStarExtra());
		}

		// The bar colour is looked up per category string from the config.
		holder.colorBar.setBackgroundColor(appState.getCL().getCategoryColor(filterList.get(position)));

        return convertView;
    }
    
    private void starButtonOnClick(View v) {
    	// A string already in the set is removed, otherwise it is added; e.g. tapping row 2 of [A,
    	// B, C] twice adds C and then removes it.
    	int index = (Integer)v.getTag();
    	String selString = filterList.get(index);
    	if (selected.contains(selString)) {
    		selected.remove(selString);
    	} else {
    		selected.add(selString);
    	}
    	
    	// A redraw is needed because getView chooses the star image from the set.
    	this.notifyDataSetChanged();
    }

	/**
	 * Adds every string; strings already in the set are left as they are.
	 */
	public void selectAll() {
		for (int i = 0; i < filterList.size(); i++) {
			selected.add(filterList.get(i));
		}
		
		this.notifyDataSetChanged();
	}

	public void deselectAll() {
		selected.clear();
		this.notifyDataSetChanged();
	}


	public HashSet<String> getSelectedValues() {
		return selected;
	}

	@Override
    public int getCount() {
        return filterList.size();
    }

    static class FilterCellHolder {
        TextView text;
        ImageButton starButton;
        LinearLayout ll;
        LinearLayout colorBar;

    }


}
