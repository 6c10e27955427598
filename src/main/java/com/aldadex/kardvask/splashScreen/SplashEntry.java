/*
 * Describes one splash candidate: its sponsor, date, ratio and clickable areas. Setting the
 * sponsor derives the default flag and an image path that depends on the global large-screen flag.
 * Setting the date derives whether the entry is for today. So appState and a non-null sponsor are
 * needed before setSponsor, and the today flag reflects the clock at the moment setDate runs.
 */
package com.aldadex.kardvask.splashScreen;

import com.aldadex.kardvask.global.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SplashEntry {
	
	//FIELDS
	private String filename;
	private String date;
	private Global appState;
	private boolean containsTodaysDate;
	private boolean containsDefault;
	private int ratio;
	private int intervalStart;
	private int intervalEnd;
	private String sponsor;
	/**
	 * Clickable areas kept in the order added; SplashScreen places area i into its i-th layout
	 * container.
	 */
	private ArrayList<SplashClick> splashClicks = new ArrayList<SplashClick>();
	
	public SplashEntry(Global globalState){
		appState	= globalState;
		splashClicks	= new ArrayList<SplashClick>();
	}
	
	public void			setRatio(int ratio){ this.ratio = ratio;}
	public int			getRatio(){ return ratio;}
	
	public int			getIntervalStart(){ return intervalStart;}
	public void			setIntervalStart(int intervalStart){ this.intervalStart = intervalStart;}
	
	public int			getIntervalEnd(){ return intervalEnd;}
	public void			setIntervalEnd(int intervalEnd){ this.intervalEnd = intervalEnd;}
	
	public String		getSponsor(){ return sponsor;}
	public void			setSponsor(String sponsor){
		this.sponsor	= sponsor;
		setContainsDefault();
		setFilename();
	}

	public void  setFilename(){
		// Sponsor "splash" maps to the plain image. Any other sponsor is prefixed, so sponsor x on
		// a small screen gives /x_splash_iphone.png.
		if(this.sponsor.equals("splash")){
			this.filename = "/" + (appState.isLargeScreen ? "splash_ipad.png" : "splash_iphone.png");
		}
		else{		
			this.filename = "/" + this.sponsor + (appState.isLargeScreen ? "_splash_ipad.png" : "_splash_iphone.png");
		}
		System.out.println("Filename: " + this.filename);
	}
	
	public String		getFilename(){ return filename;}
	
	/**
	 * Stores the path as given, skipping the sponsor-based naming and its leading slash.
	 */
	public void		setFilename(String inputFilename)
	{
		this.filename = inputFilename;
	}
	
	public void			setDate(String date){
		this.date	= date;
		setContainsTodaysDate();
	}
	public String		getDate()	{ return date;}
	
	public void			addClick(SplashClick sc){ splashClicks.add(sc);}
	public ArrayList<SplashClick> 	getSplashClicks(){ return splashClicks;}
	public void			setContainsTodaysDate()
	{
		Date dateNow = new Date ();
        SimpleDateFormat dateformatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder nowyyyyMMdd = new StringBuilder(dateformatyyyyMMdd.format(dateNow));
        // Exact string match against today's date formatted yyyy-MM-dd in the default time zone,
        // so a null date or any other format gives false.
        containsTodaysDate = (nowyyyyMMdd.toString().equals(date));
	}
	
	public Boolean	getContainsTodaysDate()	{ return containsTodaysDate;}
	public void			setContainsDefault(){
		String defaultStr = "default";
		// Case-insensitive, so Default or DEFAULT also count.
		containsDefault = (sponsor.equalsIgnoreCase(defaultStr));
	 }
	public Boolean		getContainsDefault()	{ return containsDefault;}

	
	@Override
	public String		toString(){
    	// String.valueOf makes a null sponsor print as null; there are two spaces between date and
    	// ratio.
    	String label = new StringBuilder(String.valueOf(sponsor))
    									.append(" ")
    									.append(date)
    									.append(" ")
    									.append(" ")
    									.append(ratio)
    									.append(" ")
    									.append(containsTodaysDate)
    									.append(" ")
    									.append(containsDefault)
    									.append(" ")
    									.append(filename)
    									.toString();
    	return label;
	}

}
