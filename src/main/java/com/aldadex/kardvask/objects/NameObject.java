/*
 * Reads a person's text fields, show flag and numeric id from a plist dictionary through the
 * PlistObject getters. It builds display strings from the names, city and institution, and writes
 * the read fields back with toDictionary. The type and the favourited flag are set after
 * construction and are not part of the dictionary. The copy constructor carries them over.
 * Identity is the id alone, while otherAttributesEqual compares the content.
 */
package com.aldadex.kardvask.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A person of the conference: an author, co-author or moderator in scheme.plist, or an attender
 * in deltagare.plist. Two NameObjects are the same person when their ids are equal.
 */
public class NameObject extends PlistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String city;
	private String institution;
	private String email;
	private String phone;
	private String photo;
	private String eInfo;
	private String subject;
	private boolean showInCell;
	/**
	 * This is -1 when the dictionary has no id key, so all such persons are equal to each other.
	 */
	private int id;
	/**
	 * This is "" after reading a dictionary; only setType and the copy constructor give it another
	 * value.
	 */
	private String type;
	private boolean favorited;

	public NameObject(NSDictionary dic) {
		firstName = getStringFromDic("first_name", dic);
		lastName = getStringFromDic("last_name", dic);
		city = getStringFromDic("city", dic);
		institution = getStringFromDic("institution", dic);
		email = getStringFromDic("email", dic);
		phone = getStringFromDic("phone", dic);
		photo = getStringFromDic("photo", dic);
		eInfo = getStringFromDic("e_info", dic);
		subject = getStringFromDic("subject", dic);
		showInCell = getBooleanFromDic("show_in_cell", dic);
		id = getIntegerFromDic("id", dic);
		// The dictionary has no type key, so the type starts empty.
		type = "";
	}

	public NameObject(NameObject no) {
		firstName = no.firstName;
		lastName = no.lastName;
		city = no.city;
		institution = no.institution;
		email = no.email;
		phone = no.phone;
		photo = no.photo;
		eInfo = no.eInfo;
		subject = no.subject;
		showInCell = no.showInCell;
		id = no.id;
		type = no.type;
		favorited = no.favorited;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCity() {
		return city;
	}

	public String getInstitution() {
		return institution;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String geteInfo() {
		return eInfo;
	}

	public String getSubject() {
		return subject;
	}

	public boolean getShowInCell() {
		return showInCell;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getFirstLastName() {
		// trim drops the space when a name is empty: "" + " " + "B" gives "B".
		return (firstName + " " + lastName).trim();
	}

	/**
	 * "Last, First"; a person with only one of the names gets that name alone.
	 */
	public String getLastFirstName() {
		// For example, first "A" and last "" gives "A", while first "A" and last "B" gives "B, A".
		if (firstName.length() == 0 || lastName.length() == 0)
			return lastName + firstName;
		return lastName + ", " + firstName;
	}

	public String getFirstLastCity() {
		// For example, "A B" with city "C" gives "A B, C"; an empty city gives "A B".
		return joined(getFirstLastName(), city);
	}

	/**
	 * Ends with a two-character separator, which PdfObject.getSessionInfo cuts from the last one.
	 */
	public String getFirstLastCityInstitution() {
		// For example, "A B, C" with institution "D" gives "A B, C, D  ".
		return joined(getFirstLastCity(), institution) + "  ";
	}

	private static String joined(String first, String second) {
		return second.length() == 0 ? first : first + ", " + second;
	}

	/**
	 * Every text of the person in one string, for searching.
	 */
	public String fullString() {
		// phone, photo, showInCell, type and the favourited flag are left out.
		return firstName + " " + lastName + " " + city + " " + institution + " " + email + " " + subject + " " + eInfo;
	}

	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("first_name", firstName);
		dic.put("last_name", lastName);
		dic.put("city", city);
		dic.put("institution", institution);
		dic.put("email", email);
		dic.put("phone", phone);
		dic.put("photo", photo);
		dic.put("e_info", eInfo);
		dic.put("subject", subject);
		dic.put("show_in_cell", showInCell);
		// type and favorited are not written, so an object built again from this dictionary has
		// type "" and favorited false.
		dic.put("id", id);
		return dic;
	}

	/**
	 * Compares what equals leaves out, except the favourited flag and the type.
	 */
	public boolean otherAttributesEqual(NameObject rhs) {
		return fullString().equals(rhs.fullString()) && phone.equals(rhs.phone) && photo.equals(rhs.photo)
				&& showInCell == rhs.showInCell;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts, so two records of the same person with changed fields are equal;
		// otherAttributesEqual tells them apart.
		return o instanceof NameObject && ((NameObject) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals.
		return id;
	}
}
