/*
 * List adapter that builds one row per MapObject from the list it is given, showing the map's
 * title and a tinted disclosure arrow. Rows are recycled: a row is inflated only when no
 * convertView is passed, and its subviews are cached in a MapHolder tag. Each row also carries its
 * position under a keyed tag, which MapChooseListView.cellOnClick uses to find the tapped map.
 */
package com.aldadex.kardvask.mapView.mapChooser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.MapObject;

import java.util.ArrayList;

public class MapChooseTableAdapter extends ArrayAdapter<MapObject> {
	private final Global appState;
	private LayoutInflater mInflater;
	private ArrayList<MapObject> mapList;
	private Context context;

	public MapChooseTableAdapter(Context context, int textViewResourceId,
			ArrayList<MapObject> mapList) {
		// The items are not handed to the superclass, so getCount and getView read mapList
		// instead.
		super(context, textViewResourceId);
		appState = (Global) context.getApplicationContext();
		this.mapList = mapList;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;

		MapHolder holder;
		MapObject mo = mapList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.map_search_cell, parent, false);
			holder = new MapHolder();

			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
			int color2 = convertView.getResources().getColor(R.color.disclosure);
			// With a multiply of 0 and an add of color2, every pixel's colour becomes color2 while
			// its alpha is kept, so the arrow shape is drawn in the solid disclosure colour.
			LightingColorFilter lc = new LightingColorFilter(0, color2);
			holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
			holder.disclosure.getDrawable().setColorFilter(lc);

			// The plain tag holds the holder and the position goes under a separate key below, so
			// neither overwrites the other.
			convertView.setTag(holder);
		} else {
			holder = (MapHolder) convertView.getTag();
		}
		holder.title.setText(mo.getTitle());
		// Map rows never use the section header, so it is hidden even on a recycled row.
		holder.cellHeader.setVisibility(View.GONE);

		// Store the position of the item in mapList, so that cellOnClick
		// can find the clicked map.
		convertView.setTag(R.string.cancel, Integer.valueOf(position));
		convertView.setId(position);
		return convertView;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	static class MapHolder {
		TextView title;
		TextView cellHeader;
		ImageView disclosure;
	}
}
