/*
 * Lays out its children as a LinearLayout and passes each size change on to one listener.
 */
package com.aldadex.kardvask.linearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its new size to its listener.
 */
public class MyLinearLayout extends LinearLayout {
	private MyLinearLayoutOnSizeChangedListener onSizeChangedListener;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(MyLinearLayoutOnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change goes unreported; only the new width and height are
		// passed on.
		if (onSizeChangedListener != null)
			onSizeChangedListener.onSizeChanged(w, h);
	}
}
