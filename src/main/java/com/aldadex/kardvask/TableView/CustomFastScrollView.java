package com.aldadex.kardvask.TableView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.aldadex.kardvask.R;

/**
 * The FrameLayout around a list. While the list scrolls a thumb shows at its right edge; dragging
 * the thumb jumps through the list by the sections of the adapter's SectionIndexer and shows the
 * current section in an overlay in the middle. The owner hands on the list's scroll events.
 */
public class CustomFastScrollView extends FrameLayout {

	// The thumb hides this long after the list stopped moving.
	private static final int FADE_DELAY = 1500;
	// Lists shorter than this many screens get no thumb.
	private static final int MIN_PAGES = 4;

	private Drawable thumb;
	private int thumbWidth;
	private int thumbHeight;
	private int thumbY;
	private boolean thumbVisible;
	private boolean dragging;

	private float overlayWidth;
	private float overlayHeight;
	private RectF overlayPos;
	private Paint overlayPaint;
	private Paint textPaint;

	private ListView list;
	private SectionIndexer sectionIndexer;
	private Object[] sections;
	private String sectionText;

	private final Runnable hideThumb = new Runnable() {
		@Override
		public void run() {
			if (!dragging) {
				thumbVisible = false;
				invalidate();
			}
		}
	};

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFastScrollView);
		overlayWidth = a.getDimension(R.styleable.CustomFastScrollView_overlayWidth, 100 * density);
		overlayHeight = a.getDimension(R.styleable.CustomFastScrollView_overlayHeight, 100 * density);
		float overlayTextSize = a.getDimension(R.styleable.CustomFastScrollView_overlayTextSize, 40 * density);
		thumbWidth = (int)a.getDimension(R.styleable.CustomFastScrollView_overlayScrollThumbWidth, 30 * density);
		a.recycle();

		thumb = context.getResources().getDrawable(R.drawable.scrollbar_handle_accelerated_anim2);
		// The thumb keeps the picture's proportions at the chosen width.
		thumbHeight = thumbWidth * thumb.getIntrinsicHeight() / thumb.getIntrinsicWidth();

		overlayPos = new RectF();
		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setColor(0xcc000000);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(overlayTextSize);

		setWillNotDraw(false);
	}

	/**
	 * Reads the sections again; called after the list got new data or a new sort.
	 */
	public void listItemsChanged() {
		sectionIndexer = null;
		sections = null;
		if (list == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof ListView)
					list = (ListView)child;
			}
		}
		if (list == null)
			return;

		Adapter adapter = list.getAdapter();
		if (adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer)adapter;
			sections = sectionIndexer.getSections();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof ListView)
			list = (ListView)view;
		if (dragging)
			return;
		// Nothing to jump through in a list of a few screens.
		if (visibleItemCount == 0 || totalItemCount - visibleItemCount <= 0 || totalItemCount / visibleItemCount < MIN_PAGES) {
			if (thumbVisible) {
				thumbVisible = false;
				invalidate();
			}
			return;
		}
		thumbY = (getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
		thumbVisible = true;
		removeCallbacks(hideThumb);
		postDelayed(hideThumb, FADE_DELAY);
		invalidate();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && thumbVisible) {
			removeCallbacks(hideThumb);
			postDelayed(hideThumb, FADE_DELAY);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		overlayPos.left = (w - overlayWidth) / 2;
		overlayPos.right = overlayPos.left + overlayWidth;
		overlayPos.top = (h - overlayHeight) / 2;
		overlayPos.bottom = overlayPos.top + overlayHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!thumbVisible)
			return;

		int right = getWidth();
		thumb.setBounds(right - thumbWidth, thumbY, right, thumbY + thumbHeight);
		thumb.draw(canvas);

		if (dragging && sectionText != null && sectionText.length() > 0) {
			float corner = overlayWidth / 8;
			canvas.drawRoundRect(overlayPos, corner, corner, overlayPaint);
			// Centres the text on the overlay's middle line.
			float baseline = overlayPos.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(sectionText, overlayPos.centerX(), baseline, textPaint);
		}
	}

	private boolean isOnThumb(float x, float y) {
		return thumbVisible && x > getWidth() - thumbWidth && y >= thumbY && y <= thumbY + thumbHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnThumb(ev.getX(), ev.getY())) {
			dragging = true;
			removeCallbacks(hideThumb);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			thumbY = Math.max(0, Math.min(getHeight() - thumbHeight, (int)ev.getY() - thumbHeight / 2));
			scrollToFraction((float)thumbY / Math.max(1, getHeight() - thumbHeight));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			postDelayed(hideThumb, FADE_DELAY);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the list to the given part of it, 0 the top and 1 the end: to the start of the
	 * matching section when the adapter has sections, else to the matching row.
	 */
	private void scrollToFraction(float fraction) {
		if (list == null || list.getCount() == 0)
			return;

		if (sections != null && sections.length > 0) {
			int section = Math.min(sections.length - 1, (int)(fraction * sections.length));
			sectionText = sections[section].toString();
			list.setSelectionFromTop(sectionIndexer.getPositionForSection(section), 0);
		}
		else {
			sectionText = null;
			list.setSelectionFromTop(Math.min(list.getCount() - 1, (int)(fraction * list.getCount())), 0);
		}
	}
}
