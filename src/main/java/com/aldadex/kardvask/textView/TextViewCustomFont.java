/*
 * Shows text in the font held by the application's config list whenever that font is set: each
 * constructor applies it through init, and the setTypeface override swaps any requested typeface
 * for it while keeping the requested style. In the layout editor the application object is never
 * read, so the default font stays; at run time the application context must be a Global or the
 * cast throws.
 */
package com.aldadex.kardvask.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldadex.kardvask.global.Global;

public class TextViewCustomFont extends TextView {
	public TextViewCustomFont(Context context) {
		super(context);
		init(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		if (!isInEditMode()) {
			Global appState = (Global) getContext().getApplicationContext();
			if (appState.getCL().getFont() != null) {
				setTypeface(appState.getCL().getFont());
			}
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (!isInEditMode()) {
			Global appState = (Global) getContext().getApplicationContext();
			if (appState.getCL().getFont() != null) {
				tf = appState.getCL().getFont();
			}
		}
		super.setTypeface(tf, style);
	}
}
