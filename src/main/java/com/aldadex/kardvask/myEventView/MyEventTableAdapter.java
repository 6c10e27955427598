/*
 * Adapts one of two lists to rows built from the my_event_cell layout. The constructor's ListType
 * picks the source: MY_EVENT rows come from MyEventObject items and INFO rows from ExhibitorObject
 * items. getCount reports the size of the chosen list, and getView fills a recycled row through a
 * view holder with its title, image and, for MY_EVENT, an update badge. The inner DrawableManager
 * decodes each row image on a new thread and hands it back through a Handler, which applies it
 * only while that image view still belongs to the same fetch. The Global application object
 * supplies resource lookups, the bitmap scaling helpers and the sets of updated IDs that drive the
 * badges.
 */
package com.aldadex.kardvask.myEventView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.enums.ListType;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyEventTableAdapter extends ArrayAdapter<Object> {

    private Global appState;
    private LayoutInflater mInflater; 
    private ArrayList<MyEventObject> myEventList;
    private ArrayList<ExhibitorObject> aboutInfoList;
    private Context context;
    
    private DrawableManager dm;
    private ListType listType;
    
    /**
     * Placeholder built once in the constructor; every INFO row shows it until its own image
     * arrives.
     */
    private Drawable infoIcon;
    
    public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, ArrayList<ExhibitorObject> aboutInfoList, ArrayList<MyEventObject> myEventList) {
        super(context, textViewResourceId);
        this.listType = listType;
        
        this.appState = (Global)context.getApplicationContext();
        this.aboutInfoList = aboutInfoList;
        this.myEventList = myEventList;
        
        dm = new DrawableManager();
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	// Marks decoded bitmaps as purgeable, so the system may free their pixel memory under
    	// memory pressure.
    	BitmapFactory.Options ops = new BitmapFactory.Options();
	    ops.inPurgeable=true;
	    int color1 = appState.getResources().getColor(R.color.defaultIcon);
	    // Multiplying by 0 drops each pixel's RGB and adding color1 replaces it, while
	    // LightingColorFilter leaves alpha untouched, so any opaque pixel, whether (200,100,50) or
	    // black, comes out as color1. The icon becomes a silhouette in the defaultIcon color.
	    ColorFilter lc = new LightingColorFilter(0x00000000, color1);
		
		// The 0.25f and 0.1f fractions match the 25% screen width and 10% screen height that
		// getView sets on the row's image view.
		infoIcon = new BitmapDrawable(this.getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(
				BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.info_icon), null, ops)
				, 0.25f, 0.1f));  
		infoIcon.setColorFilter(lc);
    }
    
    @Override
    public int getCount() {
    	// A null list or any other ListType gives 0, so no rows are built and getView is never
    	// asked for a position.
    	int size = 0;
    	switch(this.listType) {
    		case MY_EVENT:
    			if(myEventList != null) {
    				size = myEventList.size();
    			}
    			break;
    		case INFO:
    			if(aboutInfoList != null) {
    				size = aboutInfoList.size();
    			}
    			break;
			default:
				break;
    	}
    	 
        return size;
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when a row is first
     * inflated. Only the MY_EVENT branch looks up badge; INFO holders leave it null.
     */
    static class eventHolder
    {
        ImageView imgView;
        TextView text;
        ImageView disclosure;
        Button badge;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	BitmapFactory.Options ops = new BitmapFactory.Options();
	    ops.inPurgeable=true;
        
	    if(listType == ListType.MY_EVENT) {
	    	MyEventObject meo = myEventList.get(position);
	    	eventHolder holder;

	        // A null convertView means a fresh row. Otherwise the row is recycled and its holder
	        // is read back from the plain tag.
	        if (convertView == null) {
	        	 convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
	             holder = new eventHolder();
	             holder.text = ((TextView)convertView.findViewById(R.id.text));
	             holder.imgView = ((ImageView)convertView.findViewById(R.id.my_event_cell_picture));
	             holder.disclosure = ((ImageView)convertView.findViewById(R.id.disclosure_arrow));
	             holder.badge = ((Button)convertView.findViewById(R.id.my_event_cell_badge));
                 
                int color1 = convertView.getResources().getColor(R.color.disclosure);
                ColorFilter lc = new LightingColorFilter(0x00000000, color1);
                                  	 
                // The tinted 30x30 disclosure arrow is set only at inflation, so recycled rows
                // keep it without decoding again.
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
                holder.disclosure.getDrawable().setColorFilter(lc);
                 
                DisplayMetrics metrics = appState.getResources().getDisplayMetrics();
                // On a 1080x1920 screen this pins the image to 192 px high and 270 px wide.
                holder.imgView.setMaxHeight((int) (metrics.heightPixels * 0.1));
                holder.imgView.setMinimumHeight((int) (metrics.heightPixels * 0.1));
                holder.imgView.setMaxWidth((int) (metrics.widthPixels * 0.25));
                holder.imgView.setMinimumWidth((int) (metrics.widthPixels * 0.25));
                 
	             convertView.setTag(holder);
	        } else {
	             holder = (eventHolder) convertView.getTag();  
	        }
	       
	        // An empty title is filled from the controller key and written back into the item, so
	        // later bindings skip this step. An unknown controller leaves the title empty.
	        if(meo.getTitle().length() == 0) {
	        	if(meo.getController().equals("myschedule")) {
	        		meo.setTitle(appState.getString(R.string.my_program));
	        	} else if(meo.getController().equals("favorized_exhibitors")) {
	        		meo.setTitle(appState.getString(R.string.my_exhibitors));
	        	} else if(meo.getController().equals("favorized_abstracts")) {
	        		meo.setTitle(appState.getString(R.string.my_abstracts));
	        	} else if(meo.getController().equals("favorized_authors")) {
	        		meo.setTitle(appState.getString(R.string.my_authors));
	        	} else if(meo.getController().equals("mynotes")) {
                    meo.setTitle(appState.getString(R.string.my_notes));
                }
	        }
	        
	        holder.text.setText(meo.getTitle());
	        
	        String fileToShow = meo.getImage();
	        
	        // A leading "/" marks a path. Only its last segment is passed on, so "/img/foo.png"
	        // becomes "foo.png", which fetchDrawable resolves as a resource name. The -1 id and
	        // null exhibitor select the resource path without a colour overlay.
	        if(fileToShow.startsWith("/")){
		    	holder.imgView.setVisibility(View.VISIBLE);
		    	dm.fetchDrawableOnThread(null, -1, fileToShow.substring(fileToShow.lastIndexOf("/")+1), holder.imgView, false, false);
	        } else {         
	        	holder.imgView.setVisibility(View.VISIBLE);
	        	
	        	// A result of 0 means no resource matched, and the info icon is used instead. This
	        	// ID is only the lookup key for DrawableManager's int map, because fetchDrawable
	        	// resolves the file name again.
	        	int ID = appState.getResourceIDFromFile(fileToShow);        
		        
		        if(ID == 0) {
		        	ID = R.drawable.info_icon;
		        }
		        
				dm.fetchDrawableOnThread(null, ID, fileToShow, holder.imgView, true, false);
	        }
	        
	        // The badge shows how many IDs were updated, but only when the update notification
	        // setting is on. For example, 3 updated schedule IDs on the "myschedule" row show "3".
	        // INVISIBLE keeps the badge's space in the layout, so titles stay aligned.
	        if(appState.getCL().isUseUpdatedNotification() && meo.getController().equals("myschedule") && appState.getUpdatedSchemeIDs().size() > 0) {
	        	holder.badge.setText(""+appState.getUpdatedSchemeIDs().size());
	        	holder.badge.setVisibility(View.VISIBLE);
	        } else if(appState.getCL().isUseUpdatedNotification() && meo.getController().equals("favorized_exhibitors") && appState.getUpdatedExhibitorIDs().size() > 0) {
	        	holder.badge.setText(""+appState.getUpdatedExhibitorIDs().size());
	        	holder.badge.setVisibility(View.VISIBLE);
	        } else {
	        	holder.badge.setVisibility(View.INVISIBLE);
	        }
	        
	    } else if(listType == ListType.INFO){
	    	eventHolder holder;
	    	if (convertView == null) {
	        	 convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
	             holder = new eventHolder();
	             holder.text = ((TextView)convertView.findViewById(R.id.text));
	             holder.imgView = ((ImageView)convertView.findViewById(R.id.my_event_cell_picture));
	             holder.disclosure = ((ImageView)convertView.findViewById(R.id.disclosure_arrow));
	             int color1 = convertView.getResources().getColor(R.color.disclosure);
	             ColorFilter lc = new LightingColorFilter(0x00000000, color1);
	                                  	 
	             holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
	             holder.disclosure.getDrawable().setColorFilter(lc);
	                 
	             DisplayMetrics metrics = appState.getResources().getDisplayMetrics();
	             holder.imgView.setMaxHeight((int) (metrics.heightPixels * 0.1));
	             holder.imgView.setMinimumHeight((int) (metrics.heightPixels * 0.1));
	             holder.imgView.setMaxWidth((int) (metrics.widthPixels * 0.25));
	             holder.imgView.setMinimumWidth((int) (metrics.widthPixels * 0.25));
	                 
	             convertView.setTag(holder);
	        } else {
	             holder = (eventHolder) convertView.getTag();  
	        }
	    	
	    	ExhibitorObject exh = aboutInfoList.get(position);
	    	
	    	holder.text.setText(exh.getTitle());
    		
    		// These fixed IDs override the exhibitor's own title with a fixed label or a string
    		// resource.
    		if(exh.getId().equals("google_map")){
    			holder.text.setText("Google Maps");
    		} else if(exh.getId().equals("map")){
    			holder.text.setText(getContext().getResources().getString(R.string.map_home_text));	
    		} else if(exh.getId().equals("form")){
    			holder.text.setText(getContext().getResources().getString(R.string.survey));    			
    		} else if(exh.getId().equals("about_aim")){
    			holder.text.setText("Om Appen");
    		} 

	        String fileToShow;
            Global appState = (Global)convertView.getContext().getApplicationContext();

            // The mini logo wins unless it is the empty string, in which case the full logo is
            // used.
            if(!exh.getMini_logo().equals("")){
	    		fileToShow = exh.getMini_logo();
	    	} else {
	    		fileToShow = exh.getLogo();
	    	}
            
            // Resets the recycled image view first, so it shows the placeholder and not the
            // previous row's image while the new one loads.
            holder.imgView.setImageDrawable(infoIcon);
            
	    	// "empty.png" hides the image with GONE, so the text takes the freed width.
	    	if(fileToShow.equals("empty.png")){	    		 
	    		holder.imgView.setVisibility(View.GONE);
	    	} else {
	    		if(fileToShow.startsWith("/")){
	    			holder.imgView.setVisibility(View.VISIBLE);
	    	    	// Passing the exhibitor routes fetchDrawable through
	    	    	// getExhibitorOuterBitmapFromExhibitor. Because fullLogo is false, the mini
	    	    	// logo is used as the key, whatever file name is given here.
	    	    	dm.fetchDrawableOnThread(exh, -1, exh.getLogo(), holder.imgView, false, false);
	    		} else {         
	    			holder.imgView.setVisibility(View.VISIBLE);
		        	
		        	int ID = appState.getResourceIDFromFile(fileToShow);         
		        	
			        if(ID == 0) {
			        	ID = R.drawable.info_icon;
			        }
			        
					dm.fetchDrawableOnThread(null, ID, fileToShow, holder.imgView, true, false);
		        }
	    	}
	    }
	    
        // A keyed tag stores the position without replacing the holder kept in the plain tag. The
        // view ID also carries the position.
        convertView.setTag(R.string.cancel, position);    	
        convertView.setId(position);
    	
        return convertView;
    }
    
    /**
     * Decodes row images off the UI thread. Before each fetch it checks two maps, one keyed by
     * logo file name and one keyed by resource ID.
     */
    public class DrawableManager {
        private final Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();
        private final Map<Integer, Drawable> drawableIntMap = new HashMap<Integer, Drawable>();

        /**
         * Runs on the worker thread. A non-null exhibitor decodes its logo bitmap; otherwise the
         * file name is resolved to a resource ID, with 0 falling back to info_icon. Both paths
         * scale to 25% of screen width and 10% of screen height.
         */
        public Drawable fetchDrawable(ExhibitorObject exh, boolean fullLogo, String filename) {

        	Drawable d;
        	if(exh != null) {        	
		       	String file;
		       	
		       	if(fullLogo) {
		       		file = exh.getLogo();
		       	} else {
		       		file = exh.getMini_logo();
		       	}
		       	
            	if (drawableMap.containsKey(file)) {
                	d = drawableMap.get(file);  
                } else {
                	d = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(
        					appState.getExhibitorOuterBitmapFromExhibitor(exh), 0.25f, 0.1f));  
                }        	        	
        	} else {
            	BitmapFactory.Options ops = new BitmapFactory.Options();
			    ops.inPurgeable=true;
				
				int ID = appState.getResourceIDFromFile(filename);        
		        
		        if(ID == 0) {
		        	ID = R.drawable.info_icon;
		        }
				
				// The stream is closed only after decoding has finished. A failure to close is
				// printed and does not affect the returned drawable.
				InputStream is = context.getResources().openRawResource(ID);
				d = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(
						BitmapFactory.decodeStream(is, null, ops)
						, 0.25f, 0.1f));  
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		   
           return d;
        }

        /**
         * exh chooses the lookup: with an exhibitor, its logo or mini logo (set by fullLogo) is
         * the string-map key, and without one, id is the int-map key.
         */
        public void fetchDrawableOnThread(final ExhibitorObject exh, final int id, final String filename, final ImageView imageView, final boolean colorOverlay, final boolean fullLogo) {

        	if(exh != null) {
	        	String logo;
	        	if(fullLogo) {
	        		logo = exh.getLogo();
	        	} else {
	        		logo = exh.getMini_logo();
	        	}
	        	
        		if (drawableMap.containsKey(logo)) {
        			imageView.setImageDrawable(drawableMap.get(logo));
	            }
        	} else {
        		// A hit shows its drawable at once, but the worker thread below still runs and
        		// replaces the drawable when it finishes.
        		if(drawableIntMap.containsKey(id)) {
        			imageView.setImageDrawable(drawableIntMap.get(id));
        		}
        	}
            
            // The no-argument Handler binds to the Looper of the thread that calls this method,
            // normally the UI thread running getView, so handleMessage sets the image on that
            // thread while decoding stays on the worker thread. The view is tagged with the
            // handler of its latest fetch, so a recycled row drops the images of earlier ones.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (imageView.getTag() == this)
                        imageView.setImageDrawable((Drawable) message.obj);
                }
            };
            imageView.setTag(handler);
            
             // A new thread starts on every call, which means once for each row that getView
             // binds.
             Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable d = fetchDrawable(exh, fullLogo, filename);
                    // The tint is applied on the worker thread before posting, so the UI thread
                    // receives a finished drawable.
                    if (colorOverlay) {
                    	int color1 = MyEventTableAdapter.this.getContext().getResources().getColor(R.color.defaultIcon);
                        ColorFilter lc = new LightingColorFilter(0x00000000, color1);
                        d.setColorFilter(lc);
                    }
                    // Message code 1 is not checked by handleMessage; obj carries the drawable.
                    Message message = handler.obtainMessage(1, d);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }

}
