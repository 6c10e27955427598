package com.aldadex.kardvask.TableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class CustomFastScrollView extends FrameLayout {
	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void listItemsChanged() {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
