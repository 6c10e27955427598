/*
 * Stand-in for the PDF renderer's viewer activity, which is not rebuilt here: it shows the name
 * of the document it was opened with.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getIntent().getData().getLastPathSegment());
		setContentView(name);
	}
}
