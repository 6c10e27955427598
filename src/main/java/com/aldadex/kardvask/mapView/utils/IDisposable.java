package com.aldadex.kardvask.mapView.utils;

/**
 * An interface that is used to tag any Object as having some code that needs to run for cleanup.
 */
public interface IDisposable {
	/**
	 * Method that does the actual dispose.
	 */
	void dispose();
}
