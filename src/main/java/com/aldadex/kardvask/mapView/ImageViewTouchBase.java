package com.aldadex.kardvask.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;

public class ImageViewTouchBase extends ImageView {
	public MapRoomObject selectedMO;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
	}

	public float getScale() {
		return 1f;
	}

	public float getMaxZoom() {
		return 1f;
	}

	public void zoomTo(float scale, float durationMs) {
	}

	public void zoomTo(float scale, float centerX, float centerY) {
	}

	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
	}

	protected void onZoom(float scale) {
	}

	public void scrollBy(float x, float y) {
	}

	public void scrollBy(float x, float y, double durationMs) {
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void setMapList(MapObject mo) {
	}

	public void setShowPins(boolean showPins) {
	}

	public void hideOrShowPins() {
	}

	public void userDidClickAtProcess(PointF p) {
	}

	public void setSelectedRoomFromId(String id) {
	}

	public void setSelectedRoomWithZoom(MapRoomObject mro) {
	}

	public void setExhibitorViewSpecific(ImageView logo, TextView title, TextView room, Button star, ImageView disclosure) {
	}
}
