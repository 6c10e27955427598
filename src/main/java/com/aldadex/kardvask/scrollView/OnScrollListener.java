package com.aldadex.kardvask.scrollView;

/**
 * 
 * Used to catch Scroll-changes.
 */

public interface OnScrollListener {
	/**
	 * Implementers receive each scroll change as two int values.
	 */
	void onScrollChanged(int l, int t);
}
