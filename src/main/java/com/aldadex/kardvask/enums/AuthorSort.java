/*
 * Three constants, FIRST, LAST and CITY, naming the orderings offered for authors.
 */
package com.aldadex.kardvask.enums;

public enum AuthorSort {
	FIRST,
	LAST,
	CITY
}
