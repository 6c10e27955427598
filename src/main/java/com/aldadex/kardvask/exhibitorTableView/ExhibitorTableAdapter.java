/*
 * Backs an exhibitor list view: it binds each ExhibitorObject into a recycled exhibitor_cell row
 * and implements SectionIndexer for fast scrolling. updateSectionList scans the list once and
 * starts a new section wherever the sort key changes from the previous row, recording the section
 * keys, their start positions and a key-to-position map. getView, getPositionForSection and
 * getSectionForPosition all read those arrays, so the list must already be ordered by that key,
 * and updateSectionList must be rerun after setData or a sort change. Per-row state such as
 * favorites, map rooms, quiz ids, updated ids and logos comes from the Global application object.
 */
package com.aldadex.kardvask.exhibitorTableView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.enums.Sort;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorTableAdapter extends ArrayAdapter<ExhibitorObject> implements
		SectionIndexer {

	private DrawableManager dm;
	private ArrayList<ExhibitorObject> exhList;
	private LayoutInflater mInflater;
	/**
	 * Section keys in list order, one per run of equal sort keys.
	 */
	private String[] sections;
	/**
	 * Start position of each section, parallel to sections and strictly ascending.
	 */
	private int[] sectionPos;
	/**
	 * Maps a section key to the start of its run; if the same key recurs in a later, non-adjacent
	 * run, that later start overwrites the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	private Sort currentSort;
	private Global appState;
	/**
	 * When null, getView fills it from the global search type on first use and keeps it from then
	 * on.
	 */
	private ListType listType;

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws; the
	 * same list object is also handed to the ArrayAdapter superclass.
	 */
	public ExhibitorTableAdapter(Context context, int resource,
			int textViewResourceId, List<ExhibitorObject> exhibitors, Sort sort, ListType listType) {
		super(context, resource, textViewResourceId, exhibitors);
		this.listType = listType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		exhList = (ArrayList<ExhibitorObject>) exhibitors;
		currentSort = sort;
		appState = (Global) context.getApplicationContext();
		dm = new DrawableManager();
		updateSectionList(sort);
	}
	
	/**
	 * Gives the first character of the title for TITLE and the whole room for ROOM. It gives an
	 * empty string for any other sort or an empty field.
	 */
	private String getKeyBySort(Sort sort, ExhibitorObject exh) {
		String ret = "";
		switch (sort) {
		case TITLE:
			if (exh.getTitle().length() != 0)
				ret = exh.getTitle().substring(0, 1);
			break;

		case ROOM:
			if (exh.getRoom().length() != 0)
				ret = exh.getRoom();
			break;

		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Example: titles Apple, Avocado, Banana give sections [A, B] and sectionPos [0, 2]. Because
	 * last starts empty, leading rows with an empty key open no section, and for sorts other than
	 * TITLE and ROOM both arrays end up empty. Keys are case sensitive, so "a" and "A" form
	 * separate sections.
	 */
	public void updateSectionList(Sort sort) {
		azIndexer = new HashMap<String, Integer>();
		currentSort = sort;
		String last = "";
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();
		String comp;
		ExhibitorObject exh;
		for (int i = 0; i < exhList.size(); i++) {
			exh = exhList.get(i);
			comp = getKeyBySort(sort, exh);
			if (!comp.equals(last)) {
				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
			}
		}
		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}
		sectionPos = new int[posList.size()];
		for (int i = 0; i < posList.size(); i++) {
			sectionPos[i] = posList.get(i);
		}
	}

	/**
	 * Only EXHIBITORS and EXHIBITORS_FAVORITES rows are bound; for any other list type the
	 * convertView passed in is returned as given.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Global globalState = (Global) getContext().getApplicationContext();
		
		if (listType == null)
			listType = globalState.getSearchType();

		if (listType == ListType.EXHIBITORS || listType == ListType.EXHIBITORS_FAVORITES) {
			ExhibitorsViewHolder holder;
			// A new row is inflated and its child views are looked up once and kept in the tag; a
			// recycled row reuses them.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.exhibitor_cell,
						parent, false);
				holder = new ExhibitorsViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.category = (TextView) convertView
						.findViewById(R.id.category);
				holder.room = (TextView) convertView
						.findViewById(R.id.room);
				holder.cellHeader = (TextView) convertView
						.findViewById(R.id.cell_header);
				holder.badge = (Button) convertView
						.findViewById(R.id.cell_badge);
				holder.seeMapButton = (Button) convertView
						.findViewById(R.id.cell_see_map_button);
				holder.quizButton = (Button) convertView
						.findViewById(R.id.cell_quiz_button);
				holder.starButton = (Button) convertView.findViewById(R.id.cell_star_button);
				holder.exhibitorLogo = (ImageView) convertView.findViewById(R.id.exhibitor_logo);
				holder.roomLayout = (LinearLayout) convertView.findViewById(R.id.exhibitor_cell_room_layout);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.exhibitor_cell_layout);
				
				// Fixes the logo box at 25% of screen width and 10% of height, e.g. 270 by 192
				// pixels on a 1080 by 1920 screen.
				DisplayMetrics metrics = globalState.getResources().getDisplayMetrics();
				holder.exhibitorLogo.setMaxHeight((int)(metrics.heightPixels * 0.10));
				holder.exhibitorLogo.setMinimumHeight((int)(metrics.heightPixels * 0.10));
				holder.exhibitorLogo.setMaxWidth((int)(metrics.widthPixels * 0.25));
				holder.exhibitorLogo.setMinimumWidth((int)(metrics.widthPixels * 0.25));
				convertView.setTag(holder);
			} else {
				holder = (ExhibitorsViewHolder) convertView.getTag();
			}
			
			Global appState = (Global) convertView.getContext()
					.getApplicationContext();

			ExhibitorObject eo = exhList.get(position);
			
			String title = eo.getTitle();
			// Joins an o followed by the spacing diaeresis U+00A8 into the single character ö.
			holder.title.setText(title.replace("o\u00A8", "ö"));
			holder.category.setText(eo.getCategory());

			holder.seeMapButton.setTag(position);
			holder.quizButton.setTag(position);
			holder.starButton.setTag(position);

			// Every visibility below is set on both branches, because a recycled row still carries
			// the previous row's state.
			if (eo.getLogo().equals("")) {
				holder.disclosure.setVisibility(View.GONE);
			} else {
				holder.disclosure.setVisibility(View.VISIBLE);
			}
			
			if (eo.getRoom().length() > 0) {
				holder.roomLayout.setVisibility(View.VISIBLE);
				holder.room.setText(eo.getRoom());
			} else {
				holder.roomLayout.setVisibility(View.GONE);
			}
			
			if (eo.getLogo().length() > 0) {
				holder.exhibitorLogo.setVisibility(View.VISIBLE);
				// The bitmap is scaled to the same 25% by 10% screen box that was set on the view.
				Bitmap bm = appState.getExhibitorOuterBitmapFromExhibitor(eo);
				holder.exhibitorLogo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bm, 0.25f, 0.10f));
			} else {
				holder.exhibitorLogo.setVisibility(View.GONE);
			}
			
			if (appState.exhibitorIsInFavorites(eo)) {
				holder.starButton.setBackgroundDrawable(appState.getStarSelected());
				// A keyed tag records the star state, 1 or 0, separately from the position held in
				// the plain tag.
				holder.starButton.setTag(R.string.selected, 1);
			} else {
				holder.starButton.setBackgroundDrawable(appState.getStar());
				holder.starButton.setTag(R.string.selected, 0);
			}
			
			if (appState.getMapRoomObjectFromExhibitor(eo) == null) {
				holder.seeMapButton.setVisibility(View.GONE);
			} else {
				holder.seeMapButton.setVisibility(View.VISIBLE);
			}
			
			// The quiz button needs both the quiz feature switched on and this exhibitor's id in
			// the quiz set.
			if (appState.getCL().isUseExhibitorQuiz() && appState.getExhibitorQuizCompanyIds().contains(eo.getId())) {
				holder.quizButton.setVisibility(View.VISIBLE);
			} else {
				holder.quizButton.setVisibility(View.GONE);
			}
			
			
			if (appState.getCL().isUseUpdatedNotification()) {
				if (appState.getUpdatedExhibitorIDs().contains(eo.getId())
						|| appState.getUpdatedExhibitorIDsWithLogo().contains(
								eo.getId())) {
					// The badge uses INVISIBLE rather than GONE, so its space stays reserved and
					// the row layout does not shift.
					holder.badge.setVisibility(View.VISIBLE);
				} else {
					holder.badge.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.badge.setVisibility(View.INVISIBLE);
			}
			
			convertView.setId(position);

			// sectionPos is ascending, which binarySearch needs; a miss returns a negative value
			// and hides the header, as does the first row, whose section the list header shows.
			int place = Arrays.binarySearch(sectionPos, position);
			if (position > 0 && place >= 0) {
				holder.cellHeader.setVisibility(View.VISIBLE);
				// Under ROOM the key is the whole room, so this text matches sections[place].
				if (currentSort == Sort.ROOM)
					holder.cellHeader.setText(" " + eo.getRoom());
				else
					holder.cellHeader.setText(" " + sections[place]);
			} else {
				holder.cellHeader.setVisibility(View.GONE);
			}
		
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return exhList.size();
	}

	/**
	 * Looks up the first row of a section through azIndexer; any index past the end, or any index
	 * at all when there are no sections, returns position 1.
	 */
	@Override
	public int getPositionForSection(int section) {
		int pos;
		if (section >= sections.length)
			pos = 1;
		else {
			String letter = sections[section];
			pos = azIndexer.get(letter);
		}
		return pos;
	}

	/**
	 * Example: with sectionPos [0, 2, 5], position 3 gives 1 and position 7 gives 2. If no range
	 * matches, the loop ends at the last index; with an empty array it returns 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int i;
		// Stop at the section whose range [start, next start) holds the position
		for (i = 0; i < sectionPos.length - 1; i++) {
			if (position >= sectionPos[i] && position < sectionPos[i+1]) {
				break;
			}
		}
		return i;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	/**
	 * Replaces only this adapter's list: the sections are not rebuilt and the superclass keeps the
	 * constructor's list, so updateSectionList must follow.
	 */
	public void setData(ArrayList<ExhibitorObject> data) {
		exhList = data;
	}

	/**
	 * Caches drawables keyed by logo file name. The mini logo is used when it is present, and the
	 * full logo otherwise.
	 */
	public class DrawableManager {
		private final Map<String, Drawable> drawableMap;
		private final Map<Integer, Drawable> drawableIntMap;

		public DrawableManager() {
			// Synchronized, as the UI thread and the fetch threads use them at once.
			drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
			drawableIntMap = Collections.synchronizedMap(new HashMap<Integer, Drawable>());
		}

		/**
		 * Returns the cached drawable on a hit. On a miss it builds a fresh scaled drawable from
		 * the exhibitor bitmap without storing it, so each miss rebuilds it.
		 */
		public Drawable fetchDrawable(ExhibitorObject exh) {
			String file;
			if (exh.getMini_logo().length() == 0) {
				file = exh.getLogo();
			} else {
				file = exh.getMini_logo();
			}
			if (drawableMap.containsKey(file)) {
				return drawableMap.get(file);

			}
			 
			return new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(exh), 0.25f, 0.10f));
		}

		public void fetchDrawableOnThread(final ExhibitorObject exh,
				final ImageView imageView) {
			String logo;
			if (exh.getMini_logo().length() == 0) {
				logo = exh.getLogo();
			} else {
				logo = exh.getMini_logo();
			}

			// A cached logo is shown at once, but the thread below still runs and sets it again.
			if (drawableMap.containsKey(logo)) {
				imageView.setImageDrawable(drawableMap.get(logo));
			}

			// The no-argument Handler binds to the calling thread's Looper, so that thread applies
			// the drawable and must have a Looper. The view is tagged with the handler of its latest
			// fetch, so a recycled row drops the images of earlier ones.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (imageView.getTag() == this)
						imageView.setImageDrawable((Drawable) message.obj);
				}
			};
			imageView.setTag(handler);

			// The first run only creates and caches the placeholder. Later runs post the cached
			// placeholder before the logo, so the view briefly shows the placeholder.
			Thread thread = new Thread() {
				@Override
				public void run() {
					Drawable d;
					
					if (drawableMap.containsKey("empty.png")) {
						d = drawableMap.get("empty.png");
						handler.sendMessage(handler.obtainMessage(1, d));
					} else {
						BitmapDrawable bd = new BitmapDrawable(getContext()
								.getResources(), appState
								.bitmapWithKeptRatioAndSizeOfScreen(
										R.drawable.empty, 0.25f, 0.10f));
						drawableMap.put("empty.png", bd);
					}

					d = fetchDrawable(exh);
					Message message = handler.obtainMessage(1, d);
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
	}

	/**
	 * Child views of one exhibitor_cell row, kept in the row's tag.
	 */
	static class ExhibitorsViewHolder {
		TextView title;
		TextView category;
		TextView room;
		TextView cellHeader;
		ImageView exhibitorLogo;
		Button badge;
		Button seeMapButton;
		Button quizButton;
		Button starButton;
		LinearLayout roomLayout;
		ImageView disclosure;
		LinearLayout ll;
	}

	/**
	 * Takes a file path and an ImageView, decodes the file in the background, and publishes the
	 * pair so that onProgressUpdate sets the drawable on the UI thread. A file that fails to
	 * decode yields a null drawable, which clears the image.
	 */
	static class MyAsyncTask extends AsyncTask<Object, Object, Long> {

		@Override
		protected void onProgressUpdate(Object... values) {

			ImageView iv = (ImageView) values[0];
			Drawable d = (Drawable) values[1];
			iv.setImageDrawable(d);

		}

		@Override
		protected void onPreExecute() {
		}

		protected void onPostExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		public Long doInBackground(Object... objects) {

			String url = (String) objects[0];
			ImageView iv = (ImageView) objects[1];

			Bitmap bm = BitmapFactory.decodeFile(url);
			Drawable d = null;
			if (bm != null) {
				d = new BitmapDrawable(iv.getResources(), bm);
			}

			publishProgress(iv, d);

			return 1L;
		}
	}

	public void authorViewOnClick(Object sender) {

	}

	/**
	 * Returns the internal array itself, so any writes to it change the headers that getView
	 * shows.
	 */
	public int[] getSectionPos() {
		return sectionPos;
	}
}
