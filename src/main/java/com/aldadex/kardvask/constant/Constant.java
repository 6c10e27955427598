/*
 * Holds static values shared across the app: the conference server address, forms derived from it,
 * and the names of the plist configuration files.
 */
package com.aldadex.kardvask.constant;

/**
 * baseUrl is the conference server. A run can point it elsewhere with the system property
 * conference.baseUrl; baseUrlServers() follows it.
 */
public class Constant {
    // Base url

    public static String baseUrl = System.getProperty("conference.baseUrl", "http://www.eventhost.example/");
    /**
     * Computed once at class load by dropping the last character, so a base URL ending in "/"
     * loses just that slash. An empty property makes this throw and class loading fail.
     * Reassigning baseUrl later does not change this value.
     */
    public static final String baseUrlWithoutEndingSlash = baseUrl.substring(0, baseUrl.length() - 1);
    /**
     * Reads baseUrl on every call, so unlike baseUrlWithoutEndingSlash it follows any later
     * reassignment.
     */
    public static String baseUrlServers() {
        return baseUrl + "servers/";
    }

    /**
     * Plain file names with no path.
     */
    public static final String homeName = "home_config.plist";
    public static final String schemeName = "scheme.plist";
    public static final String mapName = "map_config.plist";
    public static final String mapRoomName = "map_info.plist";
    public static final String attendersName = "deltagare.plist";
    public static final String exhibitorName = "exhibitors.plist";
    public static final String myEventName = "my_event_config.plist";
    public static final String exhibitorQuizCompanyIdsName = "exhibitor_quiz_company_ids.plist";
    public static final String formName = "form.plist";
    public static final String unconferenceName = "unconference.plist";
    public static final String aboutName = "about.plist";
    public static final String settingsName = "settings.plist";
    public static final String splashName = "splash.plist";

}
