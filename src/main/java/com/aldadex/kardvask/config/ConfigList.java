/*
 * Holds one event's app configuration: feature flags, a font, named color slots, a
 * category-to-color table, two lists of file names to download, and event text fields such as
 * title, id and server credentials. Start and end dates are kept twice, as the text given and as a
 * Joda DateTime parsed from it, so setStartDate and setEndDate must run before getStartDateDate or
 * getEndDateDate return anything but null. Color strings for categories are stored raw and only
 * parsed when read. Both download lists are handed out by reference, so callers and this object
 * share and change the same list.
 */
package com.aldadex.kardvask.config;

import android.graphics.Color;
import android.graphics.Typeface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class ConfigList {
    private boolean useCategoryColors;
    private boolean useExhibitorQuiz;
    private boolean useProgramme;
    private boolean useCategoryButton;
    private boolean useFilter;
    private boolean useInternalPushForEvent;
    private boolean useSplash;
    private boolean useUpdatedNotification;
    private boolean useFormInsteadOfAbstract;
    private boolean useGraphicalSchedule;
    private Typeface font;

    /**
     * Starts empty and is replaced, not copied, by setFilesToDownload, so later addFileToDownload
     * calls append to whatever list was passed in; passing null there makes the next add throw
     * NullPointerException.
     */
    ArrayList<String> filesToDownload = new ArrayList<String>();
    ArrayList<String> filesToDownloadWithoutModifying = new ArrayList<String>();

    /**
     * Values are stored exactly as given and only parsed in getCategoryColor, so a malformed color
     * string fails when it is read, not when it is added.
     */
    HashMap<String, String> categoryColors = new HashMap<String, String>();
    // Colors
    // Buttons
    private Color homeButtonBack;
    private Color homeButtonFront;
    private Color homeButtonText;

    private Color navigationButtonBack;
    private Color navigationButtonFront;

    // Navigation bar
    private Color navigationBarBack;
    private Color navigationBarFront;

    // Background
    private Color backgroundLight;
    private Color backgroundDark;

    // Cells
    private Color tableHeaderBack;
    private Color tableHeaderFront;

    private Color cellLight;
    private Color cellDark;
    private Color cellLabelMain;
    private Color cellLabelDefault;


    private Color cellButtonBack;
    private Color cellButtonFront;

    private Color defaultIcon;
    private Color starNormal;
    private Color starSelected;
    private Color disclosure;

    // Tab Bar
    private Color tabButtonNormal;
    private Color tabButtonSelected;
    private Color tabImageNormal;
    private Color tabImageSelected;
    private Color tabTextNormal;
    private Color tabTextSelected;

    // Schedule
    private Color scheduleDayBackNormal;
    private Color scheduleDayBackSelected;
    private Color scheduleDayTextNormal;
    private Color scheduleDayTextSelected;

    private Color border;

    private String startDate;
    private String endDate;
    /**
     * Derived from the string fields by the date setters; stays null until a parse succeeds, and
     * is not cleared when a later parse fails.
     */
    private DateTime startDateD;
    private DateTime endDateD;
    private String title;
    private String zipFileUrl;
    private String id;
    private String defaultEmailText;
    private String serverCreds;



    /**
     * Compares the name against each known slot in turn and returns that field; any unmatched
     * name, including a typo or different casing, falls through to defaultIcon rather than null. A
     * null name throws NullPointerException on the first equals call. The result can itself be
     * null if the matching field was never assigned.
     */
    public Color getColorWithName(String name) {
        return name.equals("homeButtonBack") ? homeButtonBack : name.equals("homeButtonFront") ? homeButtonFront : name.equals("homeButtonText") ? homeButtonText :
                name.equals("navigationButtonBack") ? navigationButtonBack : name.equals("navigationButtonFront") ? navigationButtonFront :
                        name.equals("navigationBarBack") ? navigationBarBack : name.equals("navigationBarFront") ? navigationBarFront :
                                name.equals("backgroundLight") ? backgroundLight : name.equals("backgroundDark") ? backgroundDark :
                                        name.equals("tableHeaderBack") ? tableHeaderBack : name.equals("tableHeaderFront") ? tableHeaderFront :
                                                name.equals("cellLight") ? cellLight : name.equals("cellDark") ? cellDark :
                                                        name.equals("cellLabelMain") ? cellLabelMain : name.equals("cellLabelDefault") ? cellLabelDefault :
                                                                name.equals("cellButtonBack") ? cellButtonBack : name.equals("cellButtonFront") ? cellButtonFront :
                                                                        name.equals("starNormal") ? starNormal : name.equals("starSelected") ? starSelected :
                                                                                name.equals("disclosure") ? disclosure : name.equals("tabButtonNormal") ? tabButtonNormal :
                                                                                        name.equals("tabButtonSelected") ? tabButtonSelected : name.equals("tabImageNormal") ? tabImageNormal :
                                                                                                name.equals("tabImageSelected") ? tabImageSelected : name.equals("tabTextNormal") ? tabTextNormal :
                                                                                                        name.equals("tabTextSelected") ? tabTextSelected : name.equals("scheduleDayBackNormal") ? scheduleDayBackNormal :
                                                                                                                name.equals("scheduleDayBackSelected") ? scheduleDayBackSelected : name.equals("scheduleDayTextNormal") ? scheduleDayTextNormal :
                                                                                                                        name.equals("scheduleDayTextSelected") ? scheduleDayTextSelected : name.equals("border") ? border : name.equals("defaultIcon") ? defaultIcon :
                                                                                                                                defaultIcon;
    }


    /**
     * Stores the caller's list itself, so changes made by either side afterwards are seen by both.
     */
    public void setFilesToDownload(ArrayList<String> filesToDownload) {
        this.filesToDownload = filesToDownload;
    }

    public void addFileToDownload(String file) {
        this.filesToDownload.add(file);
    }

    public void addFileToDownloadWithoutModifying(String file) {
        this.filesToDownloadWithoutModifying.add(file);
    }

    /**
     * Returns the live list, not a copy; adding or removing here changes this config's download
     * list.
     */
    public ArrayList<String> getFilesToDownload() {
        return filesToDownload;
    }

    public ArrayList<String> getFilesToDownloadWithoutModifying() {
        return filesToDownloadWithoutModifying;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        // The text is stored before parsing, so if parsing fails getStartDate returns the new text
        // while getStartDateDate still returns the old value.
        this.startDate = startDate;
        try {
            // SimpleDateFormat is lenient by default and parses only a leading match, so an
            // out-of-range month such as 13 rolls into the next year and trailing text after the
            // day is ignored instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(startDate);
            // The parsed value is midnight in the JVM's default time zone, and the DateTime is
            // built in that same default zone.
            startDateD = new DateTime(date);
        } catch (ParseException e) {
            // A parse failure is only logged. The DateTime field keeps its previous value, which
            // is null if never set.
            e.printStackTrace();
        }
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }


    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        // Same order as setStartDate: the text is always replaced, but endDateD changes only when
        // the text parses as yyyy-MM-dd, so after a failure the two fields disagree.
        this.endDate = endDate;
        try {
            endDateD = new DateTime(new SimpleDateFormat("yyyy-MM-dd").parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null until setStartDate has parsed a value successfully.
     */
    public DateTime getStartDateDate() {
        return startDateD;
    }

    public DateTime getEndDateDate() {
        return endDateD;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * @return the zipFileUrl
     */
    public String getZipFileUrl() {
        return zipFileUrl;
    }


    /**
     * @param zipFileUrl the zipFileUrl to set
     */
    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }


    /**
     * @return the id
     */
    public String getId() {
        return id;
    }


    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * @return the defaultEmailText
     */
    public String getDefaultEmailText() {
        return defaultEmailText;
    }

    /**
     * @param defaultEmailText the defaultEmailText to set
     */
    public void setDefaultEmailText(String defaultEmailText) {
        this.defaultEmailText = defaultEmailText;
    }

    /**
     * @return the serverCreds
     */
    public String getServerCreds() {
        return serverCreds;
    }

    /**
     * @param serverCreds the serverCreds to set
     */
    public void setServerCreds(String serverCreds) {
        this.serverCreds = serverCreds;
    }

    /**
     * A repeated category overwrites its earlier color; the string is not checked here.
     */
    public void addCategoryColor(String category, String color) {
        categoryColors.put(category, color);
    }

    /**
     * Returns 0 (fully transparent black) for an unknown category; otherwise Color.parseColor
     * converts the stored string, for example "#FF0000" gives 0xFFFF0000, which is -65536. A
     * string parseColor cannot read throws IllegalArgumentException to the caller.
     */
    public int getCategoryColor(String category) {
        int color = 0;
        if (categoryColors.get(category) == null) {
        } else {
            color = Color.parseColor(categoryColors.get(category));
        }
        return color;
    }


    @Override
    public String toString() {
        String tStartDate = "startDate: " + startDate + "\n";
        String tEndDate = "endDate " + endDate + "\n";
        String tTitle = "title: " + title + "\n";
        String tZipUrl = "zipFileUrl: " + zipFileUrl + "\n";
        String tId = "id: " + id + "\n";
        String tServerCreds = "serverCreds: " + serverCreds + "\n";
        // Lists only the text fields in fixed order, one per line; an unset field prints as
        // "null". The flags, colors, lists and parsed dates are left out.
        return tStartDate + tEndDate + tTitle + tZipUrl + tId + tServerCreds;
    }


    /**
     * Each feature flag below is a plain boolean, false until its setter is called.
     */
    public boolean isUseFilter() {
        return useFilter;
    }


    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }


    public boolean isUseCategoryButton() {
        return useCategoryButton;
    }


    public void setUseCategoryButton(boolean useCategoryButton) {
        this.useCategoryButton = useCategoryButton;
    }


    public boolean isUseFormInsteadOfAbstract() {
        return useFormInsteadOfAbstract;
    }


    public void setUseFormInsteadOfAbstract(boolean useFormInsteadOfAbstract) {
        this.useFormInsteadOfAbstract = useFormInsteadOfAbstract;
    }

    public boolean isUseGraphicalSchedule() {
        return useGraphicalSchedule;
    }


    public void setUseGraphicalSchedule(boolean useGraphicalSchedule) {
        this.useGraphicalSchedule = useGraphicalSchedule;
    }


    public boolean isUseSplash() {
        return useSplash;
    }


    public void setUseSplash(boolean useSplash) {
        this.useSplash = useSplash;
    }


    public boolean isUseInternalPushForEvent() {
        return useInternalPushForEvent;
    }


    public void setUseInternalPushForEvent(boolean useInternalPushForEvent) {
        this.useInternalPushForEvent = useInternalPushForEvent;
    }


    public boolean isUseUpdatedNotification() {
        return useUpdatedNotification;
    }


    public void setUseUpdatedNotification(boolean useUpdatedNotification) {
        this.useUpdatedNotification = useUpdatedNotification;
    }


    public boolean isUseProgramme() {
        return useProgramme;
    }


    public void setUseProgramme(boolean useProgramme) {
        this.useProgramme = useProgramme;
    }


    public boolean isUseExhibitorQuiz() {
        return useExhibitorQuiz;
    }


    public void setUseExhibitorQuiz(boolean useExhibitorQuiz) {
        this.useExhibitorQuiz = useExhibitorQuiz;
    }


    public boolean isUseCategoryColors() {
        return useCategoryColors;
    }


    public void setUseCategoryColors(boolean useCategoryColors) {
        this.useCategoryColors = useCategoryColors;
    }


    /**
     * Null until setFont is called.
     */
    public Typeface getFont() {
        return font;
    }


    public void setFont(Typeface typeface) {
        this.font = typeface;
    }

}
