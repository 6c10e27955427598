/*
 * An ImageButton whose three constructors cover Android's ways of building a view from code or
 * from an XML layout. Each constructor gives a Paint a black shadow layer and decodes a drawable
 * resource into a bitmap. All drawing is left to the ImageButton superclass.
 */
package com.aldadex.kardvask.homeButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.aldadex.kardvask.R;

public class CustomHomeButton extends ImageButton {
	/**
	 * Configured only through setShadowLayer in the constructors.
	 */
	private Paint mShadow = new Paint();
	private Bitmap bitmap;

	public CustomHomeButton(Context context) {
		super(context);
		// Blur radius 10, offset 0 across and 2 down, in black.
		this.mShadow.setShadowLayer(10, 0, 2, Color.BLACK);
		// Decoded once per instance, so every button of this class holds its own copy of the
		// bitmap.
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.abstract_icon);
	}

	public CustomHomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mShadow.setShadowLayer(10, 0, 2, Color.BLACK);
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.abstract_icon);
	}

	public CustomHomeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mShadow.setShadowLayer(10, 0, 2, Color.BLACK);
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.abstract_icon);
	}

	/**
	 * Only calls through, so the output is exactly what ImageButton draws.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
