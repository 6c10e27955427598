/*
 * Lets an object hand out a Bitmap through a single getter.
 */
package com.aldadex.kardvask.mapView.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	Bitmap getBitmap();
}
