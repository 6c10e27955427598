/*
 * Holds one schedulable item with a title, type, room, time range, categories and three lists of
 * people (authors, co-authors, moderators). It is built empty, copied from another instance, or
 * read from a plist NSDictionary through the PlistObject helpers, and toDictionary writes it back
 * under most of the same keys. trimMe cleans its text fields in place, and many getters turn the
 * stored values into display strings, often using "#" for an empty value. The "HH.MM-HH.MM" time
 * string feeds the minute and hour calculations, and schemeDetail together with the application's
 * start date gives the weekday. Equality is decided by id unless both sides have no id.
 */
package com.aldadex.kardvask.objects;

import android.content.Context;
import android.graphics.Color;

import com.aldadex.kardvask.global.Global;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Implements Comparator on itself, so any instance can act as the comparator; compare reads only
 * its two arguments, never the receiver's fields.
 */
public class PdfObject extends PlistObject implements Serializable, Comparator<PdfObject> {
    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * A single combo that equals and toDictionary use; the dictionary constructor fills the
     * separate categories list and leaves this one as created.
     */
    private LongShortCombo category;

    private String abstractUrl;
    private String pdfUrl;
    private String email;
    private String homepage;
    private LongShortCombo institution;

    private LongShortCombo room;
    private String roomId;
    /**
     * Expected as "HH.MM-HH.MM"; getDuration, getStartOffset and the hour and minute getters split
     * it on "-" and "." and throw if it has another shape.
     */
    private String time;
    private LongShortCombo type;

    private String eInfo;

    /**
     * Day offset added to the application's start date in getDayFromSchemeDetail; -1 means no day,
     * and the weekday part is then left out.
     */
    private int schemeDetail;
    /**
     * -1 marks an item without an id, which switches equals to a field-by-field comparison.
     */
    private int id;

    private boolean useCount;

    private DateTime startDate;
    private DateTime endDate;

    private ArrayList<LongShortCombo> categories;

    private ArrayList<NameObject> authorsArray;
    private ArrayList<NameObject> coAuthorsArray;
    private ArrayList<NameObject> moderatorsArray;

    private MapRoomObject mapRoom;

    private boolean isBreakoutSession;

    /**
     * Leaves schemeDetail at 0, not -1, so a default-built item still gets a weekday (the start
     * date itself) from getDayAndTime; pdfUrl stays null here.
     */
    public PdfObject() {
        title = "";
        category = new LongShortCombo();
        abstractUrl = "";
        email = "";
        homepage = "";
        institution = new LongShortCombo();
        room = new LongShortCombo();
        roomId = "";
        time = "08.00-16.00";
        type = new LongShortCombo();

        eInfo = "";

        schemeDetail = 0;
        id = -1;

        useCount = false;

        categories = new ArrayList<>();

        mapRoom = new MapRoomObject();

        authorsArray = new ArrayList<>();
        coAuthorsArray = new ArrayList<>();
        moderatorsArray = new ArrayList<>();
    }

    /**
     * Only title gets a new String; every other reference, including the three person lists and
     * categories, is shared, so adding a person to the copy also adds it to the source.
     */
    public PdfObject(PdfObject pdf) {
        title = "" + pdf.title;
        category = pdf.category;
        abstractUrl = pdf.abstractUrl;
        pdfUrl = pdf.pdfUrl;
        email = pdf.email;
        homepage = pdf.homepage;
        institution = pdf.institution;
        room = pdf.room;
        roomId = pdf.roomId;
        time = pdf.time;
        type = pdf.type;

        eInfo = pdf.eInfo;

        schemeDetail = pdf.schemeDetail;
        id = pdf.id;

        useCount = pdf.useCount;
        isBreakoutSession = pdf.isBreakoutSession;

        categories = pdf.categories;

        mapRoom = pdf.mapRoom;

        authorsArray = pdf.authorsArray;
        coAuthorsArray = pdf.coAuthorsArray;
        moderatorsArray = pdf.moderatorsArray;
    }

    /**
     * Sets the same defaults as the empty constructor except schemeDetail (-1), then overlays
     * values from the dictionary; a missing optional key keeps its default.
     */
    public PdfObject(NSDictionary dic) {
        title = "";

        category = new LongShortCombo();

        abstractUrl = "";
        email = "";
        homepage = "";
        institution = new LongShortCombo();

        room = new LongShortCombo();
        roomId = "";
        time = "08.00-16.00";
        type = new LongShortCombo();

        eInfo = "";

        schemeDetail = -1;
        id = -1;

        useCount = false;
        isBreakoutSession = false;

        authorsArray = new ArrayList<>();
        coAuthorsArray = new ArrayList<>();
        moderatorsArray = new ArrayList<>();

        categories = new ArrayList<>();

        mapRoom = new MapRoomObject();

        // These three are set whatever the helpers return, without the addToDictionary check
        // applied to the later fields.
        setId(getIntegerFromDic("pdfId", dic));
        setAbstractUrl(getStringFromDic("abstract_URL", dic));
        setPdfUrl(getStringFromDic("pdfURL", dic));

        // Each optional value is read twice, once for addToDictionary and once for the setter, and
        // is applied only when addToDictionary returns true.
        if (addToDictionary(getStringFromDic("art_title", dic)))
            setTitle(getStringFromDic("art_title", dic));
        if (addToDictionary(getStringFromDic("e_info", dic)))
            seteInfo(getStringFromDic("e_info", dic));
        if (addToDictionary(getStringFromDic("email", dic)))
            setEmail(getStringFromDic("email", dic));
        if (addToDictionary(getStringFromDic("homepage", dic)))
            setHomepage(getStringFromDic("homepage", dic));

        if (addToDictionary(getStringFromDic("time", dic)))
            setTime(getStringFromDic("time", dic));
        // roomID is read before room so that mapRoom.setId below receives the parsed id rather
        // than the empty default.
        if (addToDictionary(getStringFromDic("roomID", dic)))
            setRoomId(getStringFromDic("roomID", dic));

        if (addToDictionary(getIntegerFromDic("scheme_detail", dic)))
            setSchemeDetail(getIntegerFromDic("scheme_detail", dic));

        if (addToDictionary(getLongShortFromDic("room", dic))) {
            setRoom(getLongShortFromDic("room", dic));
            mapRoom.setId(roomId);
            mapRoom.setRoom(room);
        }

        if (addToDictionary(getLongShortFromDic("type", dic)))
            setType(getLongShortFromDic("type", dic));
        // Only the presence of the key is checked here; getLongShortsFromArray builds the list
        // that replaces the empty categories list.
        if (dic.objectForKey("category") != null)
            setCategories(getLongShortsFromArray("category", dic));

        if (addToDictionary(getBooleanFromDic("showCounter", dic)))
            setUseCount(getBooleanFromDic("showCounter", dic));

        // The breakout flag is true only for the exact text "BS"; any other value, including
        // lowercase, gives false.
        if (addToDictionary(getStringFromDic("other", dic)))
            setBreakoutSession(getStringFromDic("other", dic).equals("BS"));

        // Person arrays: co-authors, authors and moderators
        String[] arrayNames = {"co_authors_array", "authors_array", "moderators_array"};
        // The loop index picks the setter in the switch below, so the order of arrayNames must
        // match the case numbers 0, 1 and 2.
        for (int i = 0; i < arrayNames.length; i++) {
            if (dic.objectForKey(arrayNames[i]) == null)
                continue;
            ArrayList<NameObject> list = new ArrayList<>();

            // Every element is cast to NSDictionary, so a non-dictionary element throws
            // ClassCastException; an absent key leaves the empty list from above.
            NSObject[] al = ((NSArray)dic.objectForKey(arrayNames[i])).getArray();
            for (int j = 0; j < al.length; j++) {
                NSDictionary innerDic = (NSDictionary)al[j];
                NameObject no = new NameObject(innerDic);
                list.add(no);
            }

            switch (i) {
                case 0:
                    setCoAuthorsArray(list);
                    break;
                case 1:
                    setAuthorsArray(list);
                    break;
                case 2:
                    setModeratorsArray(list);
                    break;
            }
        }
    }

    /**
     * The "&" must be escaped first. If it came later, the "&" inside "&lt;" would be escaped
     * again into "&amp;lt;". Double spaces are collapsed in only one pass, so four spaces become
     * two, not one.
     */
    private String format(String in) {
        // trim runs before removeNonsense so that its first-character and last-character checks
        // see text, not padding spaces.
        String s = in.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").trim();
        s = removeNonsense(s).replace("  ", " ");
        return s;
    }

    private String formatAuthor(String in) {
        // Keeps the text before the first comma, so "Doe, J" gives "Doe" and ", x" gives ""; text
        // without a comma is returned as is.
        if (in.contains(","))
            return in.substring(0, in.indexOf(","));
        return in;
    }

    private String modifyTime(String in) {
        // Any string containing "00.00-00.00", even with extra text around it, is replaced by the
        // fixed range "08.00-17.00"; note the constructors default to "08.00-16.00".
        if (in.contains("00.00-00.00"))
            return "08.00-17.00";
        return in;
    }

    private String removeNonsense(String in) {
        // Drops the first character when its code is above 128 and is not one of the six listed
        // codes; an empty string skips all the steps and is returned as "".
        if (in.length() > 0) {
            if (((in.charAt(0) > 128) && (in.charAt(0) != 229)) && (in.charAt(0) != 228))
                if ((in.charAt(0) != 246) && (in.charAt(0) != 197))
                    if ((in.charAt(0) != 196) && (in.charAt(0) != 214))
                        in = in.substring(1);
        }

        // Drops the last character when its code is above 128, but only while at least two
        // characters remain, so a single character is kept.
        if (in.length() > 1)
            if (in.charAt(in.length() - 1) > 128)
                in = in.substring(0, in.length() - 1);

        // One trailing period is removed, then the first letter is uppercased: "abc." becomes
        // "abc" and then "Abc"; "a." stays "a." because length 2 allows the cut to "a", which is
        // then too short to uppercase.
        if (in.length() > 1)
            if (in.charAt(in.length() - 1) == '.')
                in = in.substring(0, in.length() - 1);

        // Upercase first letter
        if (in.length() > 1)
            return in.substring(0, 1).toUpperCase() + in.substring(1);

        return in;
    }

    /**
     * Maps each listed full type name, after trimming, to its abbreviation; any other text is
     * returned trimmed but otherwise unchanged.
     */
    private String formatType(String type) {
        String s = type.trim();

        if (s.equals("Sektionssymposium"))
            s = "SSy";
        else if (s.equals("Övrigt"))
            s = "Ö";
        else if (s.equals("Företagssymposium"))
            s = "FSy";
        else if (s.equals("Föreningsmöte"))
            s = "FM";
        else if (s.equals("Posterutställning"))
            s = "PU";
        else if (s.equals("Fria Föredrag"))
            s = "FF";
        else if (s.equals("Årsmöte"))
            s = "Å";
        else if (s.equals("Kurs"))
            s = "K";
        else if (s.equals("Symposium"))
            s = "Sy";

        return s;
    }

    /**
     * Cleans the text fields in place. Calling it twice re-escapes "&", turning "&amp;" into
     * "&amp;amp;". time is cleaned before modifyTime, so a padded "00.00-00.00" still maps to the
     * fixed range.
     */
    public void trimMe() {
        title = format(title);
        time = modifyTime(format(time));

        email = format(email);
        homepage = format(homepage);

        eInfo = format(eInfo);
    }

    public String geteInfo() {
        return eInfo;
    }

    public void seteInfo(String eInfo) {
        this.eInfo = eInfo;
    }

    /**
     * Joins "First Last" for each moderator with ", ", for example "A B, C D"; an empty list gives
     * "".
     */
    public String getModerator() {
        if (moderatorsArray != null) {
            String s = "";

            for (int i = 0; i < moderatorsArray.size(); i++) {
                NameObject no = moderatorsArray.get(i);
                s += no.getFirstName() + " " + no.getLastName();
                if (i != moderatorsArray.size() - 1)
                    s += ", ";
            }

            return s;
        }
        return "";
    }

    public String getModeratorFirstLast() {
        if (moderatorsArray != null) {
            String s = "";

            for (int i = 0; i < moderatorsArray.size(); i++) {
                NameObject no = moderatorsArray.get(i);
                s += no.getFirstName() + " " + no.getLastName();
                // The city is appended after a space only when it is non-empty, so the text has no
                // stray trailing space.
                if (no.getCity().length() != 0)
                    s += " " + no.getCity();
                if (i != moderatorsArray.size() - 1)
                    s += ", ";
            }

            return s;
        }
        return "";
    }

    /**
     * Builds the same text as getModeratorFirstLast, with the city appended when present.
     */
    public String getModeratorFirstLastCity() {
        if (moderatorsArray != null) {
            String s = "";

            for (int i = 0; i < moderatorsArray.size(); i++) {
                NameObject no = moderatorsArray.get(i);
                s += no.getFirstName() + " " + no.getLastName();
                if (no.getCity().length() != 0)
                    s += " " + no.getCity();
                if (i != moderatorsArray.size() - 1)
                    s += ", ";
            }

            return s;
        }
        return "";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses only the first author; with no authors it returns "#", which compare then orders before
     * names that start with letters.
     */
    public String getAuthorLastFirst() {
        if ((authorsArray != null) && (authorsArray.size() > 0)) {
            NameObject no = authorsArray.get(0);
            return no.getLastName() + " " + no.getFirstName();
        }
        return "#";
    }

    public String getAuthorFirstLast() {
        if ((authorsArray != null) && (authorsArray.size() > 0)) {
            NameObject no = authorsArray.get(0);
            return no.getFirstName() + " " + no.getLastName();
        }
        return "#";
    }

    /**
     * Returns "" rather than "#" when there are no authors, and keeps a trailing space when the
     * city is empty.
     */
    public String getAuthorFirstLastCity() {
        if ((authorsArray != null) && (authorsArray.size() > 0)) {
            NameObject no = authorsArray.get(0);
            return no.getFirstName() + " " + no.getLastName() + " " + no.getCity();
        }
        return "";
    }

    /**
     * Items of type "FF" show their first author; every other type shows the joined moderator
     * list.
     */
    public String getAuthorModerator() {
        if (type.getShortStr().equals("FF"))
            return getAuthorFirstLast();

        return getModerator();
    }

    /**
     * Collects the people flagged by getShowInCell from the authors, co-authors and moderators, in
     * that order.
     */
    public String getPeopleToShowInCell() {
        ArrayList<ArrayList<NameObject>> lists = new ArrayList<>();
        lists.add(authorsArray);
        lists.add(coAuthorsArray);
        lists.add(moderatorsArray);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lists.size(); i++) {
            ArrayList<NameObject> currList = lists.get(i);
            for (int j = 0; j < currList.size(); j++) {
                NameObject no = currList.get(j);
                if (no.getShowInCell()) {
                    sb.append(no.getFirstLastName() + ", ");
                }
            }
        }

        String ret = sb.toString();
        // Each name was followed by ", ", so dropping the last two characters removes the final
        // separator: "A B, C D, " becomes "A B, C D".
        if (ret.length() > 1)
            ret = ret.substring(0, ret.length() - 2);
        if (ret.length() == 0)
            ret = "";

        return ret;
    }

    public String getPeopleToShowInCellLastFirst() {
        ArrayList<ArrayList<NameObject>> lists = new ArrayList<>();
        lists.add(authorsArray);
        lists.add(coAuthorsArray);
        lists.add(moderatorsArray);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lists.size(); i++) {
            ArrayList<NameObject> currList = lists.get(i);
            for (int j = 0; j < currList.size(); j++) {
                NameObject no = currList.get(j);
                if (no.getShowInCell())
                    sb.append(no.getLastFirstName() + ", ");
            }
        }

        String ret = sb.toString();
        if (ret.length() > 1)
            ret = ret.substring(0, ret.length() - 2);
        // Unlike getPeopleToShowInCell, this variant returns "#" when nobody is flagged.
        if (ret.length() == 0)
            ret = "#";

        return ret;
    }

    public void setCategories(ArrayList<LongShortCombo> list) {
        categories = list;
    }

    /**
     * Returns new combo objects with each empty part replaced by "#", so changing the result does
     * not touch the stored categories.
     */
    public ArrayList<LongShortCombo> getCategories() {
        ArrayList<LongShortCombo> ret = new ArrayList<>();
        for (LongShortCombo ls : categories) {
            LongShortCombo newLs = new LongShortCombo();
            if (ls.getLongStr().length() == 0)
                newLs.setLongStr("#");
            else
                newLs.setLongStr(ls.getLongStr());

            if (ls.getShortStr().length() == 0)
                newLs.setShortStr("#");
            else
                newLs.setShortStr(ls.getShortStr());
            ret.add(newLs);
        }

        return ret;
    }

    /**
     * Skips categories with an empty long text and joins the rest, so "A", "" and "B" give "A, B";
     * no categories give "".
     */
    public String getCategoriesLongText() {
        StringBuilder ret = new StringBuilder();
        for (LongShortCombo ls : categories) {
            if (ls.getLongStr().length() == 0)
                continue;
            ret.append(ls.getLongStr());
            ret.append(", ");
        }

        String str = ret.toString();
        if (str.length() > 1)
            str = str.substring(0, str.length() - 2);
        return str;
    }

    public String getCategoriesLongTextWithSelected(HashSet<String> set) {
        StringBuilder ret = new StringBuilder();
        for (LongShortCombo ls : categories) {
            if (ls.getLongStr().length() == 0)
                continue;
            // A null set selects nothing, so the result is then "".
            if ((set == null) || (!set.contains(ls.getLongStr())))
                continue;
            ret.append(ls.getLongStr());
            ret.append(", ");
        }

        String str = ret.toString();
        if (str.length() > 1)
            str = str.substring(0, str.length() - 2);
        return str;
    }

    public String getCategoriesShortText() {
        StringBuilder ret = new StringBuilder();
        for (LongShortCombo ls : categories) {
            if (ls.getShortStr().length() == 0)
                continue;
            ret.append(ls.getShortStr());
            ret.append(", ");
        }

        String str = ret.toString();
        if (str.length() > 1)
            str = str.substring(0, str.length() - 2);
        return str;
    }

    /**
     * Returns the long text of the first category, in list order, that is in the set; with no
     * match or a null set it returns "".
     */
    public String getFirstCategoryWithSelected(HashSet<String> set) {
        for (LongShortCombo ls : categories) {
            if ((set == null) || (!set.contains(ls.getLongStr())))
                continue;
            return ls.getLongStr();
        }

        return "";
    }

    /**
     * True only when both lists have the same size and the entries are equal position by position,
     * so the same categories in another order compare unequal.
     */
    public boolean compareCategories(PdfObject pdf) {
        if (categories.size() == pdf.categories.size()) {
            for (int i = 0; i < categories.size(); i++) {
                LongShortCombo ls1 = categories.get(i);
                LongShortCombo ls2 = pdf.categories.get(i);
                if (!ls1.equals(ls2)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public String getAbstractUrl() {
        return abstractUrl;
    }

    public void setAbstractUrl(String abstractUrl) {
        this.abstractUrl = abstractUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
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

    public String getInstitution() {
        return institution.getLongStr();
    }

    /**
     * The array must have at least two elements, long text first and short text second.
     */
    public void setInstitution(String[] longShort) {
        institution = new LongShortCombo(longShort[0], longShort[1]);
    }

    /**
     * An empty long room name is shown as "#"; getRoomShort does the same for the short name.
     */
    public String getRoom() {
        if (room.getLongStr().length() == 0)
            return "#";
        return room.getLongStr();
    }

    public String getRoomShort() {
        if (room.getShortStr().length() == 0)
            return "#";
        return room.getShortStr();
    }

    public void setRoom(String[] longShort) {
        room = new LongShortCombo(longShort[0], longShort[1]);
    }

    public void setRoom(LongShortCombo longShort) {
        room = longShort;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type.getShortStr();
    }

    public String getAuthorType() {
        return type.getLongStr();
    }

    public String getSingleAuthorType() {
        if (type.getLongStr().length() == 0)
            return "#";
        return type.getLongStr();
    }

    public String getAbstractType() {
        if (type.getLongStr().length() == 0)
            return "#";
        return type.getLongStr();
    }

    public String getTypeShort() {
        if (type.getShortStr().length() == 0)
            return "#";
        return type.getShortStr();
    }

    public void setType(String[] longShort) {
        type = new LongShortCombo(longShort[0], longShort[1]);
    }

    public void setType(LongShortCombo longShort) {
        type = longShort;
    }

    public int getSchemeDetail() {
        return schemeDetail;
    }

    public void setSchemeDetail(int schemeDetail) {
        this.schemeDetail = schemeDetail;
    }

    /**
     * Returns "" when schemeDetail is -1 or when the start date fails to parse; otherwise it
     * returns a capitalized weekday followed by the day and month name.
     */
    private String getDayFromSchemeDetail(Context c) {
        if (schemeDetail == -1)
            return "";

        // Start date
        Global appState = ((Global)c.getApplicationContext());
        String dateString = appState.getCL().getStartDate();

        String ret = "";

        try {
            // Parse into Date object
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            // Get Calendar object and set to date
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Add the scheme day offset to date
            cal.add(Calendar.DATE, schemeDetail);

            // Get Date object
            Date newDate = cal.getTime();

            // Date object to SDF
            SimpleDateFormat parserSDF = new SimpleDateFormat("EEEE", Locale.getDefault());

            // Get the day of the week
            String dayName = parserSDF.format(newDate);

            // Uppercase first letter
            ret = Character.toUpperCase(dayName.charAt(0)) +
                    (dayName.length() > 1 ? dayName.substring(1) : "");

            // The day and month name use the device's default locale, just as the weekday does.
            parserSDF = new SimpleDateFormat("d MMMM", Locale.getDefault());
            ret = ret + " " + parserSDF.format(newDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Gives "weekday day month time" when a day can be derived, and only the time string when it
     * cannot.
     */
    public String getDayAndTime(Context c) {
        String day = getDayFromSchemeDetail(c);
        if (day.length() == 0)
            return getTime();
        return getDayFromSchemeDetail(c) + " " + getTime();
    }

    public ArrayList<NameObject> getCoAuthorsArray() {
        return coAuthorsArray;
    }

    public void setCoAuthorsArray(ArrayList<NameObject> coAuthorsArray) {
        this.coAuthorsArray = coAuthorsArray;
    }

    public void addCoAuthorToCoAuthorArray(NameObject no) {
        coAuthorsArray.add(no);
    }

    public ArrayList<NameObject> getAuthorsArray() {
        return authorsArray;
    }

    public void setAuthorsArray(ArrayList<NameObject> authorsArray) {
        this.authorsArray = authorsArray;
    }

    public void addAuthorToAuthorArray(NameObject no) {
        authorsArray.add(no);
    }

    public ArrayList<NameObject> getModeratorsArray() {
        return moderatorsArray;
    }

    public void setModeratorsArray(ArrayList<NameObject> moderatorsArray) {
        this.moderatorsArray = moderatorsArray;
    }

    public void addModeratorToModeratorArray(NameObject no) {
        moderatorsArray.add(no);
    }

    /**
     * Searches authors, then co-authors, then moderators, and returns the first person whose id
     * matches; null when nobody matches.
     */
    public NameObject getPersonWithId(int id) {
        Iterator<NameObject> otherIterator;
        for (Iterator<NameObject> authorIterator = this.authorsArray.iterator(); authorIterator.hasNext(); ) {
            NameObject person = authorIterator.next();
            if (person.getId() == id) {
                return person;
            }
        }

        for (otherIterator = this.coAuthorsArray.iterator(); otherIterator.hasNext(); ) {
            NameObject person = otherIterator.next();
            if (person.getId() == id) {
                return person;
            }
        }
        for (otherIterator = this.moderatorsArray.iterator(); otherIterator.hasNext(); ) {
            NameObject person = otherIterator.next();
            if (person.getId() == id) {
                return person;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getUseCount() {
        return useCount;
    }

    public void setUseCount(boolean useCount) {
        this.useCount = useCount;
    }

    public boolean isBreakoutSession() {
        return isBreakoutSession;
    }

    public void setBreakoutSession(boolean isBreakoutSession) {
        this.isBreakoutSession = isBreakoutSession;
    }

    /**
     * Lists authors, then co-authors, as "First Last" plus the city when one is set; anyone with a
     * subject or without a first or last name is skipped.
     */
    public String getAuthorsAndCoAuthors() {
        StringBuilder sb = new StringBuilder();
        int i;
        if ((this.authorsArray != null) && (this.authorsArray.size() > 0)) {
            for (i = 0; i < this.authorsArray.size(); i++) {
                NameObject no = this.authorsArray.get(i);

                if ((no.getSubject().length() != 0) || (no.getFirstName().length() == 0) || (no.getLastName().length() == 0)) {
                    continue;
                }
                sb.append(no.getFirstName() + " " + no.getLastName());
                if (no.getCity().length() != 0) {
                    sb.append(" " + no.getCity());
                }
                sb.append(", ");
            }
        }

        if ((this.coAuthorsArray != null) && (this.coAuthorsArray.size() > 0)) {
            for (i = 0; i < this.coAuthorsArray.size(); i++) {
                NameObject no = this.coAuthorsArray.get(i);

                if ((no.getSubject().length() != 0) || (no.getFirstName().length() == 0) || (no.getLastName().length() == 0)) {
                    continue;
                }
                sb.append(no.getFirstName() + " " + no.getLastName());
                if (no.getCity().length() != 0) {
                    sb.append(" " + no.getCity());
                }
                sb.append(", ");
            }

        }

        // trim removes the final space and the substring then drops the trailing comma: "A B Town,
        // C D, " becomes "A B Town, C D,", then "A B Town, C D".
        String ret = sb.toString().trim();
        if (ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    /**
     * Sets a role letter on the stored NameObject instances themselves, not on copies, and returns
     * them in the order co-authors, authors, moderators.
     */
    public ArrayList<NameObject> getNameObjects() {
        ArrayList<NameObject> nl = new ArrayList<>();
        if (coAuthorsArray != null) {
            for (NameObject no : coAuthorsArray) {
                no.setType("C");
                nl.add(no);
            }
        }

        if (authorsArray != null) {
            for (NameObject no : authorsArray) {
                // Authors become "L" when the item's short type is "S" or "FS", and "A" otherwise.
                if (getType().equals("S") || getType().equals("FS"))
                    no.setType("L");
                else
                    no.setType("A");

                nl.add(no);
            }
        }

        if (moderatorsArray != null) {
            for (NameObject no : moderatorsArray) {
                no.setType("M");
                nl.add(no);
            }
        } else {
            return nl;
        }

        return nl;
    }

    /**
     * Groups authors that have a subject under subject headings; authors without a subject are
     * skipped.
     */
    public String getSessionInfo() {
        String ret = "";
        String lastSubject = "";
        for (int i = 0; i < this.authorsArray.size(); i++) {
            NameObject no = this.authorsArray.get(i);
            if (no.getSubject().length() == 0) {
                continue;
            }
            // Only consecutive authors with the same subject are joined with "; ", so the subject
            // order A, B, A produces the heading A twice.
            if (no.getSubject().equals(lastSubject)) {
                ret = ret + "; " + no.getFirstLastCityInstitution();
            }
            else {
                // A new subject after an earlier one starts after a blank line; the first heading
                // gets no leading blank line.
                if (lastSubject.length() > 0) {
                    ret = ret + "\n\n";
                }
                ret = ret + no.getSubject() + "\n";

                ret = ret + no.getFirstLastCityInstitution();
            }
            lastSubject = no.getSubject();
        }
        if (ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 2);
        }

        return ret;
    }

    public int getDuration() {
        // For "08.30-10.15" the parts are start 8 and 30 and end 10 and 15.
        String[] split = this.time.split("-");

        String[] split1 = split[0].split("\\.");
        String[] split2 = split[1].split("\\.");

        int startH = Integer.parseInt(split1[0]);
        int endH = Integer.parseInt(split2[0]);

        // An end hour before the start hour is treated as the next day, so "23.00-01.30" uses 25
        // as the end hour.
        if (endH < startH) {
            endH += 24;
        }
        int startM = Integer.parseInt(split1[1]);
        int endM = Integer.parseInt(split2[1]);

        // "08.30-10.15" gives (10-8)*60 - 30 + 15 = 105 minutes; "23.00-01.30" gives 2*60 + 30 =
        // 150.
        return (endH - startH) * 60 - startM + endM;
    }

    /**
     * Minutes from midnight to the start time, scaled by zoom and truncated: "08.30" with zoom 2.0
     * gives 510 * 2 = 1020.
     */
    public int getStartOffset(double zoom) {
        String[] split = this.time.split("-");

        String[] split1 = split[0].split("\\.");

        int startH = Integer.parseInt(split1[0]);
        int startM = Integer.parseInt(split1[1]);

        return (int)((startH * 60 + startM) * zoom);
    }

    public int getStartHour() {
        String[] split = this.time.split("-");

        String[] split1 = split[0].split("\\.");

        return Integer.parseInt(split1[0]);
    }

    public int getStartMinute() {
        String[] split = this.time.split("-");

        String[] split1 = split[0].split("\\.");

        return Integer.parseInt(split1[1]);
    }

    /**
     * Can exceed 23 when the range passes midnight, matching the adjustment in getDuration.
     */
    public int getEndHour() {
        String[] split = this.time.split("-");
        String[] split2 = split[1].split("\\.");
        int endH = Integer.parseInt(split2[0]);

        if (endH < getStartHour()) {
            endH += 24;
        }

        return endH;
    }

    public int getSofColor() {
        return Color.BLACK;
    }

    public MapRoomObject getMapRoom() {
        return mapRoom;
    }

    public void setMapRoom(MapRoomObject mapRoom) {
        this.mapRoom = mapRoom;
    }

    /**
     * Returns false for short types that start with "B-" or are FF, P, PU or AVH; an empty type
     * reads as "#" and is therefore approved.
     */
    public boolean isSchemeApproved() {
        if ((getTypeShort().startsWith("B-")) || (getTypeShort().equals("FF")) ||
                (getTypeShort().equals("P")) || (getTypeShort().equals("PU")) ||
                (getTypeShort().equals("AVH"))) {
            return false;
        }

        return true;
    }

    /**
     * True when an abstract URL is present, or when the type is one of the listed kinds even
     * without a URL.
     */
    public boolean isAbstractApproved() {
        if ((getAbstractUrl().length() != 0) || (getType().equals("FF")) ||
                (getType().equals("P")) || (getType().equals("PU")) ||
                (getType().equals("AVH")) || (getType().equals("B-MED"))) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PdfObject)) {
            return false;
        }

        PdfObject pdfIn = (PdfObject)o;

        // Only when both ids are -1 are the contents compared; categories, pdfUrl, roomId,
        // useCount and the breakout flag take no part.
        if ((id == -1) && (pdfIn.id == -1)) {
            return (title.equals(pdfIn.title)) && (abstractUrl.equals(pdfIn.abstractUrl)) &&
                    (authorsArray.equals(pdfIn.authorsArray)) && (category.equals(pdfIn.category)) &&
                    (coAuthorsArray.equals(pdfIn.coAuthorsArray)) && (eInfo.equals(pdfIn.eInfo)) &&
                    (email.equals(pdfIn.email)) && (homepage.equals(pdfIn.homepage)) &&
                    (institution.equals(pdfIn.institution)) &&
                    (moderatorsArray.equals(pdfIn.moderatorsArray)) && (room.equals(pdfIn.room)) &&
                    (schemeDetail == pdfIn.schemeDetail) && (time.equals(pdfIn.time)) &&
                    (type.equals(pdfIn.type));
        }

        // When at least one id is set, only the ids count, so an item with id -1 never equals one
        // with a real id.
        return (id == pdfIn.id);
    }

    @Override
    public int compare(PdfObject pdf1, PdfObject pdf2) {
        // Orders by the first author's "Last First" name using String.compareTo, which compares
        // char values, so uppercase letters sort before lowercase.
        if (pdf1.getAuthorLastFirst().equals(pdf2.getAuthorLastFirst())) {
            return 0;
        }

        return pdf1.getAuthorLastFirst().compareTo(pdf2.getAuthorLastFirst());
    }

    @Override
    public String toString() {
        return "" + title;
    }

    /**
     * Joins the text fields, room name, short type and each person's fullString, then lowercases
     * the whole result.
     */
    public String fullString() {
        StringBuilder sb = new StringBuilder();

        sb.append(title + " " + category + " " + email + " " + homepage + " " + institution +
                " " + time + " " + eInfo);

        sb.append(getRoom());
        sb.append(getType());

        // Calls getNameObjects, which also sets the role letter on each stored person.
        ArrayList<NameObject> nameObjects = getNameObjects();
        for (NameObject no : nameObjects) {
            sb.append(no.fullString());
        }

        return sb.toString().toLowerCase();
    }

    /**
     * Writes values under the keys that the dictionary constructor reads, with ints wrapped as
     * plist numbers and the combos written through their own toDictionary.
     */
    public NSDictionary toDictionary() {
        NSDictionary dic = new NSDictionary();

        dic.put("abstract_URL", abstractUrl);
        dic.put("pdfURL", pdfUrl);
        dic.put("art_title", title);
        dic.put("category", category.toDictionary());
        dic.put("e_info", eInfo);
        dic.put("email", email);
        dic.put("homepage", homepage);
        dic.put("institution", institution.toDictionary());
        dic.put("pdfId", id);
        dic.put("room", room.toDictionary());
        dic.put("scheme_detail", schemeDetail);
        dic.put("time", time);
        dic.put("type", type.toDictionary());

        // Iterate through the authors
        NSArray authors = new NSArray(authorsArray.size());
        // Each array is created with the list's size and filled slot by slot, so the plist keeps
        // the list order.
        for (int i = 0; i < authors.count(); i++) {
            NameObject no = authorsArray.get(i);
            authors.setValue(i, no.toDictionary());
        }
        dic.put("authors_array", authors);

        // Iterate through the co-authors
        NSArray coAuthors = new NSArray(coAuthorsArray.size());
        for (int i = 0; i < coAuthors.count(); i++) {
            NameObject no = coAuthorsArray.get(i);
            coAuthors.setValue(i, no.toDictionary());
        }
        dic.put("co_authors_array", coAuthors);

        // Iterate through the moderators
        NSArray moderators = new NSArray(moderatorsArray.size());
        for (int i = 0; i < moderators.count(); i++) {
            NameObject no = moderatorsArray.get(i);
            moderators.setValue(i, no.toDictionary());
        }
        dic.put("moderators_array", moderators);

        return dic;
    }

    /**
     * Compares people, time, room, categories, abstract URL, institution, type, title, scheme day
     * and extra info, but not id, email or homepage; room goes through getRoom, so an empty name
     * on one side equals a literal "#" on the other.
     */
    public boolean otherAttributesEqual(PdfObject rhs) {
        return (getAuthorsArray().equals(rhs.getAuthorsArray())) &&
                (getCoAuthorsArray().equals(rhs.getCoAuthorsArray())) &&
                (getModeratorsArray().equals(rhs.getModeratorsArray())) && (getTime().equals(rhs.getTime())) &&
                (getRoom().equals(rhs.getRoom())) && (compareCategories(rhs)) &&
                (getAbstractUrl().equals(rhs.getAbstractUrl())) &&
                (getInstitution().equals(rhs.getInstitution())) && (getType().equals(rhs.getType())) &&
                (getTitle().equals(rhs.getTitle())) && (getSchemeDetail() == rhs.getSchemeDetail()) &&
                (geteInfo().equals(rhs.geteInfo()));
    }
}
