/*
 * Three easing shapes (accelerating in, decelerating out, or both) that each turn time, start, end
 * and duration into an eased value.
 */
package com.aldadex.kardvask.mapView.easing;

public interface Easing {
	public double easeOut(double time, double start, double end, double duration);

	public double easeIn(double time, double start, double end, double duration);

	public double easeInOut(double time, double start, double end, double duration);
}
