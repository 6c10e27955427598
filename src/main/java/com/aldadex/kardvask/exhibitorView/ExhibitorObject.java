/*
 * Holds one exhibitor's text fields and contact list, tidies the title for display, and turns the
 * data into plist form. The three constructors give an all-empty object, an object built from
 * given strings, or a copy of another. format and removeNonsense clean the title in a fixed order:
 * escape, trim, strip edge characters, capitalize, then collapse doubled spaces. toDictionary
 * builds a plist dictionary of every field, while infoToPlistObject writes a text snippet holding
 * the title only. equals matches objects by exhibitorId, compare orders them by title, and
 * otherAttributesEqual compares most of the remaining fields.
 */
package com.aldadex.kardvask.exhibitorView;

import com.aldadex.kardvask.objects.LongShortCombo;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class ExhibitorObject implements Serializable, Comparator<ExhibitorObject> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the no-argument constructor sets all of these to empty strings; the other constructors
	 * store whatever they are given, null included.
	 */
	String
	    title,
	    slogan,
	    eInfo,
	    room,
	    roomId,
	    type,
	    category,
	    logo,
	    miniLogo,
	    productPdf,
	    fullscreenImage,
	    movieClip,
	    email,
	    homepage,
	    exhibitorId;
	
	/**
	 * The no-argument constructor creates an empty list here, the full constructor leaves it null,
	 * and the copy constructor shares the source's list.
	 */
	ArrayList<LongShortCombo> contact_array;
	
	// All parameters in creator
	public ExhibitorObject(String title,
			String slogan,
			String e_info,
			String room,
			String type,
			String category,
			String logo,
			String mini_logo,
			String product_pdf,
			String fullscreen_image,
			String movie_clip,
			String email,
			String homepage,
			String exhibitor_id,
			String roomId){
		
		// contact_array is not assigned here, so it stays null until setContact_array is called;
		// toDictionary and otherAttributesEqual both read it.
		this.title = title;
		this.slogan = slogan;
		this.eInfo = e_info;
		this.room = room;
		this.roomId = roomId;
		this.type = type;
		this.category = category;
		this.logo = logo;
		this.miniLogo = mini_logo;
		this.productPdf = product_pdf;
		this.fullscreenImage = fullscreen_image;
		this.movieClip = movie_clip;
		this.email = email;
		this.homepage = homepage;
		this.exhibitorId = exhibitor_id;
		
	}

	// Empty constructor
	public ExhibitorObject(){
		
		title = "";
		slogan = "";
		eInfo = "";
		room = "";
		roomId ="";
		type = "";
		category = "";
		logo = "";
		miniLogo ="";
		productPdf = "";
		fullscreenImage = "";
		movieClip = "";
		email = "";
		homepage = "";
		exhibitorId = "";
		contact_array = new ArrayList<LongShortCombo>();
		
	}
	
	//Copy constructor
	public ExhibitorObject(ExhibitorObject eo) {
		
		this.title = eo.title;
		this.slogan = eo.slogan;
		this.eInfo = eo.eInfo;
		this.room = eo.room;
		this.roomId = eo.roomId;
		this.type = eo.type;
		this.category = eo.category;
		this.logo = eo.logo;
		this.miniLogo = eo.miniLogo;
		this.productPdf = eo.productPdf;
		this.fullscreenImage = eo.fullscreenImage;
		this.movieClip = eo.movieClip;
		this.email = eo.email;
		this.homepage = eo.homepage;
		this.exhibitorId = eo.exhibitorId;
		// The list reference is shared, not copied, so adding or removing a contact through either
		// object changes both.
		this.contact_array = eo.contact_array;
	}

	/* Returns a plist <dict> snippet holding the
	 * formatted title of this exhibitor object.
	 */ 
	public String infoToPlistObject(){
		
		// Only elements[0] is read below, so the snippet holds the title alone: a title of
		// "kaffe." gives "<dict>\n\t<key>title</key>\n\t<string>Kaffe</string>\n</dict>\n".
		String[] elements = {
				"title",
				"slogan",
				"e_info",
				"room",
				"type",
				"category",
				"logo",
				"mini_logo",
				"product_pdf",
				"fullscreen_image",
				"movie_clip",
				"email",
				"homepage",
				"exhibitor_id"};
		
		String tab = "\t";
		String tempTrimmer = "";
		
		String out = "<dict>\n" + tab + "<key>"+elements[0]+"</key>\n";
		
		tempTrimmer = format(title);
		out += (tab + "<string>"+tempTrimmer+"</string>\n");
		
		
		out += "</dict>\n";
		
		return out;
		
	}
	
	/**
	 * The order matters: "&" is escaped before "<" and ">", so their entities are not escaped a
	 * second time. Calling this again on its own output is not a no-op: "&amp;" becomes
	 * "&amp;amp;".
	 */
	private String format(String in){
		
		in = in.replace("&", "&amp;");
		in = in.replace("<", "&lt;");
		in = in.replace(">", "&gt;");
		in = in.trim();
		
		in = removeNonsense(in);
		
		in = in.replace("  "," ");
		
		// The double-space replace makes a single pass, so three spaces in a row become two, not
		// one. Trim runs before removeNonsense, so whitespace uncovered by a stripped edge
		// character stays in place.
		return in;
	}
	
    /**
     * Makes at most one cut at each end, checks for a trailing period, then capitalizes. The
     * string must be non-null.
     */
    private String removeNonsense(String in){
    	
    	if(in.length()>0){
    		// A leading character above code 128 is dropped unless it is one of the six listed
    		// codes. This check also runs on one-character strings, so such a string can become
    		// empty.
    		if(in.charAt(0)>128 && (
    			in.charAt(0)!= 229 && in.charAt(0)!=228 && in.charAt(0)!=246
    			&& in.charAt(0)!= 197 && in.charAt(0)!=196 && in.charAt(0)!=214)){
    			
    			in = in.substring(1);
    		}
    	}
    	// A trailing character above code 128 is dropped only when at least two characters remain.
    	if(in.length()>1 && in.charAt(in.length()-1)>128){
    		in = in.substring(0,in.length()-1);
    	}
    	// Code 46 is '.', and one trailing period is removed, so "Hall 3.." becomes "Hall 3.".
    	if(in.length()>1 && in.charAt(in.length()-1)==46){
    		in = in.substring(0,in.length()-1);
    	}
    	
    	
    	// Only the first character is upper-cased and the rest is kept as it is; a one-character
    	// string such as "a" stays lower case.
    	if(in.length()>1) in = in.substring(0,1).toUpperCase() + in.substring(1);
    	
    	return in;
    }
	
	/**
	 * Only the title is cleaned in place; every other field is left as it is.
	 */
	public void trimMe(){
		title = format(title);
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSlogan() {
		return slogan;
	}
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	public String getE_info() {
		return eInfo;
	}
	public void setE_info(String e_info) {
		this.eInfo = e_info;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getMini_logo() {
		return miniLogo;
	}
	public void setMini_logo(String mini_logo) {
		this.miniLogo = mini_logo;
	}
	public String getProduct_pdf() {
		return productPdf;
	}
	public void setProduct_pdf(String product_pdf) {
		this.productPdf = product_pdf;
	}
	public String getFullscreen_image() {
		return fullscreenImage;
	}
	public void setFullscreen_image(String fullscreen_image) {
		this.fullscreenImage = fullscreen_image;
	}
	public String getMovie_clip() {
		return movieClip;
	}
	public void setMovie_clip(String movie_clip) {
		this.movieClip = movie_clip;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHomepage() {
		return homepage;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public String getId() {
		return exhibitorId;
	}
	public void setExhibitor_id(String exhibitor_id) {
		this.exhibitorId = exhibitor_id;
	}
	public ArrayList<LongShortCombo> getContact_array() {
		return contact_array;
	}
	public void setContact_array( ArrayList<LongShortCombo> contact_array) {
		this.contact_array = contact_array;
	}

	@Override
	public boolean equals(Object o) {
		ExhibitorObject eoIn = (ExhibitorObject) o;
		
		// Both operands check this object's id, so an empty id gives false even when comparing an
		// object with itself. Otherwise ids are compared as strings, so "12" equals "12" whatever
		// the other fields hold. Any argument that is not an ExhibitorObject fails at the cast
		// above.
		if(this.exhibitorId.equals("") && this.exhibitorId.equals("")){
			return false; //Dont equal if both referenced nowhere
		}
		
        return this.exhibitorId.equals(eoIn.exhibitorId);
 
	}

	@Override
	public int compare(ExhibitorObject eo1, ExhibitorObject eo2) {
		// The receiving instance plays no part; String.compareTo is case-sensitive, so "Zeta"
		// sorts before "alpha".
		return eo1.getTitle().compareTo(eo2.getTitle());
	}

	@Override
	public String toString() {
		// Concatenating with "" turns a null title into the text "null" instead of throwing.
		return ""+this.title;
	}
	
	public NSDictionary toDictionary(){
		
		NSDictionary dic = new NSDictionary();
		
		dic.put("title", this.title);
		dic.put("slogan", this.slogan);
		dic.put("e_info", this.eInfo);
		dic.put("room", this.room);
		// This key is "roomID", while the other keys follow the field names in snake case; readers
		// of the dictionary must use this exact spelling.
		dic.put("roomID", this.roomId);
		dic.put("type", this.type);
		dic.put("category", this.category);
		dic.put("logo", this.logo);
		dic.put("mini_logo", this.miniLogo);
		dic.put("product_pdf", this.productPdf);
		dic.put("fullscreen_image", this.fullscreenImage);
		dic.put("movie_clip", this.movieClip);
		dic.put("email", this.email);
		dic.put("homepage", this.homepage);
		dic.put("exhibitor_id", this.exhibitorId);
		
		
		// The array is sized to the contact list, so the loop below visits each contact once. Each
		// contact becomes a small dictionary with "longStr" and "shortStr" keys.
		NSArray contacts = new NSArray(contact_array.size());
		
		for(int i = 0; i < contacts.count(); i++){
			NSDictionary conDic = new NSDictionary();
			
			LongShortCombo ls = contact_array.get(i);
			conDic.put("longStr", ls.getLongStr());
			conDic.put("shortStr", ls.getShortStr());
			
			contacts.setValue(i, conDic);
		}
		dic.put("contact_array", contacts);
		
		return dic;
	}

	/**
	 * Compares twelve attributes and returns at the first one that differs. The email, homepage,
	 * roomId and exhibitorId fields are not compared. The contact lists are compared with
	 * ArrayList.equals, element by element.
	 */
	public boolean otherAttributesEqual(ExhibitorObject rhs) {
		if (!this.getTitle().equals(rhs.getTitle())) {
			return false;
		}
		if (!this.getSlogan().equals(rhs.getSlogan())) {
			return false;
		}
		if (!this.getLogo().equals(rhs.getLogo())) {
			return false;
		}
		if (!this.getMini_logo().equals(rhs.getMini_logo())) {
			return false;
		}
		if (!this.getRoom().equals(rhs.getRoom())) {
			return false;
		}
		
		if (!this.getCategory().equals(rhs.getCategory())) {
			return false;
		}
		
		if (!this.getProduct_pdf().equals(rhs.getProduct_pdf())) {
			return false;
		}
		if (!this.getFullscreen_image().equals(rhs.getFullscreen_image())) {
			return false;
		}
		if (!this.getType().equals(rhs.getType())) {
			return false;
		}
		if (!this.getMovie_clip().equals(rhs.getMovie_clip())) {
			return false;
		}
		if (!this.getContact_array().equals(rhs.getContact_array())) {
			return false;
		}
		if (!this.getE_info().equals(rhs.getE_info())) {
			return false;
		}
		
		return true;

	}
	
	


}
