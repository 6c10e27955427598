package com.aldadex.kardvask.badgeListener;

/**
 * Told when the number of updated items behind a badge has changed.
 */
public interface BadgeListener {
	public void badgeNumberChanged();
}
