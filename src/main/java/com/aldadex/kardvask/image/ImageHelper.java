/*
 * Loads a bitmap from a named file under the app's storage path. It falls back to a bundled raw
 * resource when the file is missing, cannot be opened or does not decode. createImage first reads
 * only the image's dimensions and halves the resolution when either side exceeds a limit.
 * createImageWithSize decodes at full size and then scales down to a requested size.
 */
package com.aldadex.kardvask.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldadex.kardvask.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
	public static Bitmap createImage(String filename, int resId, int maxSize, Global appState) {
		File f = new File(appState.getStoragePath(),filename);
    	System.out.println("MapFile: " + f.getAbsolutePath() + ", exists: " + f.exists());
    	BitmapFactory.Options o = new BitmapFactory.Options();
    	if (f.exists())
    		o.inJustDecodeBounds = true;
    	else
    		o.inJustDecodeBounds = true;
    	// With inJustDecodeBounds set, this call returns no bitmap and only fills in outWidth and
    	// outHeight.
    	if (f.exists())
    		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    	else
    		BitmapFactory.decodeResource(appState.getResources(), resId, o);
    	int scale = 1;
    	// The scale never goes above 2, however large the image. A 3000-pixel side with maxSize
    	// 1024 still decodes at 1500 pixels.
    	if (o.outHeight > maxSize || o.outWidth > maxSize) {
    	    scale++;
    	}
    	BitmapFactory.Options ops = new BitmapFactory.Options();
    	ops.inPurgeable = true;
    	// A sample size of 2 keeps every second pixel on each axis, which takes about a quarter of
    	// the memory.
    	ops.inSampleSize = scale;
    	
    	InputStream is;
    	if (f.exists()) {
    		try {
    			is = new FileInputStream(f);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			is = appState.getResources().openRawResource(resId);
    		} catch (Exception e) {
    			is = appState.getResources().openRawResource(resId);
    		}
		} else {
			is = appState.getResources().openRawResource(resId);
		}
    	Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
    	try {
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}

    	// A null result means the stream did not hold a decodable image, so the resource is
    	// decoded instead.
    	if (bm == null) {
    		bm = BitmapFactory.decodeStream(appState.getResources().openRawResource(resId), null, ops);
    	}
    	return bm;
	}
	
	public static Bitmap createImageWithSize(String filename, int resId, int height, int width, Global appState) throws IOException {		
		File f = new File(appState.getStoragePath(),filename);
    	
    	BitmapFactory.Options ops = new BitmapFactory.Options();
    	ops.inPurgeable = true;
    	ops.outHeight = height;
    	ops.outWidth = width;
    	
    	InputStream is;
    	if (f.exists())
    		is = new FileInputStream(f);
		else
			is = appState.getResources().openRawResource(resId);
    	Bitmap bm = BitmapFactory.decodeStream(is, null, ops);
    	is.close();

    	if (bm == null)
    		bm = BitmapFactory.decodeStream(appState.getResources().openRawResource(resId), null, ops);
  
		// Only shrinks, and the aspect ratio is not kept. Each target side is capped at the
		// decoded side, so a 400x300 bitmap asked for 200x500 comes out 200 wide and 300 high.
		return Bitmap.createScaledBitmap(bm, (width > bm.getWidth() ? bm.getWidth() : width ),(height > bm.getHeight() ? bm.getHeight() : height ),false);
	}
}
