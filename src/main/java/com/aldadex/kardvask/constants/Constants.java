/*
 * Two public static string arrays of click identifiers: one for the main sections and one for
 * personal-event sections.
 */
package com.aldadex.kardvask.constants;

public class Constants {
	
	
	public static final String[] mainClicks = {"about", "posters", "author", "exhibitor", "myEvent", "schedule", "SponsorHome", "map"};
	public static final String[] myEventClicks = {"myschedule", "favorized_abstracts", "favorized_authors", "favorized_exhibitors", "mynotes"};
}
