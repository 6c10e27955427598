/*
 * Renders each settings entry as a row with a title, a description and a toggle, and writes toggle
 * changes back to Global. Only entries whose type is "useLocalPush" are linked: getView sets the
 * toggle from appState, and onToggleChanged saves the new state there. Each toggle carries its
 * entry as a tag so the handler knows which setting it belongs to. The list is kept in a field and
 * served by getCount and getView, while the ArrayAdapter base is given no items.
 */
package com.aldadex.kardvask.settings;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;

import java.util.ArrayList;

public class SettingsTableAdapter extends ArrayAdapter<ExhibitorObject> {

    private Context context;
    private LayoutInflater mInflater;

    private ArrayList<ExhibitorObject> settingsList;
	private Global appState;

    public SettingsTableAdapter(Context context, int textViewResourceId, ArrayList<ExhibitorObject> list) {
        // The base adapter gets no items; the count and the rows come from settingsList instead.
        super(context, textViewResourceId);
        appState = (Global)context.getApplicationContext();
        this.settingsList = list;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        eventHolder holder;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable = true;
        
        ExhibitorObject eo = settingsList.get(position);
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.settings_cell, parent, false);
            
            holder = new eventHolder();
            holder.title = (TextView)convertView.findViewById(R.id.settings_cell_title);
            holder.description = (TextView)convertView.findViewById(R.id.settings_cell_description);
            holder.toggle = (ToggleButton)convertView.findViewById(R.id.settings_cell_toggle);
            
            convertView.setTag(holder);
        } else {
            holder = (eventHolder)convertView.getTag();
        }

        holder.title.setText(eo.getTitle());
    	holder.description.setText(eo.getE_info());

        
        // Tagging the toggle before setChecked means any listener still attached to a recycled
        // toggle reads this row's entry, so it writes back only the value just read from appState.
        holder.toggle.setTag(eo);
        // Toggles for other entry types keep whatever checked state the recycled view already had.
        if (eo.getType().equals("useLocalPush")) {
        	holder.toggle.setChecked(appState.getUseLocalPush());
        }
        
    	// The listener is replaced on every bind, so a recycled toggle reports through this
    	// adapter's handler.
    	holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				onToggleChanged(buttonView, isChecked);				
			}});

    	// The position is stored under the R.string.cancel key, separate from the holder tag, and
    	// is also used as the view id.
    	convertView.setTag(R.string.cancel, position);
    	convertView.setId(position);

        return convertView;
    }
    
    @Override
    public int getCount() {
        return settingsList.size();
    }
    
    static class eventHolder {
        TextView title;
        TextView description;
        ToggleButton toggle;
    }

	public void onToggleChanged(CompoundButton button, boolean isChecked) {
		ExhibitorObject eo = (ExhibitorObject)button.getTag();
		// Changes to toggles of any other entry type are ignored.
		if (eo.getType().equals("useLocalPush")) { 
			appState.setUseLocalPush(isChecked);
		}
	}
}
