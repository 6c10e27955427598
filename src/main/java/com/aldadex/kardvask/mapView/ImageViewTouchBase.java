package com.aldadex.kardvask.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.kardvask.R;
import com.aldadex.kardvask.exhibitorView.ExhibitorObject;
import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.mapView.easing.Cubic;
import com.aldadex.kardvask.mapView.easing.Easing;
import com.aldadex.kardvask.objects.MapObject;
import com.aldadex.kardvask.objects.MapRoomObject;

import java.util.ArrayList;

/**
 * Map image drawn through a matrix: the base matrix fits the bitmap in the view, the supplementary
 * matrix holds the user's zoom and pan, so getScale() is 1 when the whole map fits. The rooms of
 * the current map are drawn as pins at their pixel positions on the bitmap.
 */
public class ImageViewTouchBase extends ImageView {
	protected static final float SELECTED_ZOOM = 2f;
	protected static final long ANIMATION_STEP = 10;

	public MapRoomObject selectedMO;

	protected Easing mEasing = new Cubic();
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	protected final Matrix mDisplayMatrix = new Matrix();
	protected final float[] mMatrixValues = new float[9];
	protected Handler mHandler = new Handler();
	protected Runnable mOnLayoutRunnable = null;
	protected Bitmap mBitmap;
	protected float mMaxZoom = 1f;

	private Global appState;
	private ArrayList<MapRoomObject> mapRoomList = new ArrayList<MapRoomObject>();
	private boolean showPins = true;
	private Bitmap pinBitmap;
	private Paint pinNormal;
	private Paint pinSelected;
	private Paint pinFavorited;

	private TextView exhTitle;
	private TextView exhRoom;
	private Button exhStar;
	private ImageView exhDisclosure;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
		appState = (Global) getContext().getApplicationContext();
		pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
		pinNormal = pinPaint(R.color.mapPinNormal);
		pinSelected = pinPaint(R.color.mapPinSelected);
		pinFavorited = pinPaint(R.color.mapPinFavorited);
	}

	private Paint pinPaint(int colorId) {
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setColorFilter(new LightingColorFilter(0, getResources().getColor(colorId)));
		return p;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mBitmap != null) {
			setBaseMatrix();
			center();
		}
		// Work asked for before the view had a size, e.g. zooming to a room from onResume.
		Runnable r = mOnLayoutRunnable;
		if (r != null && getWidth() > 0) {
			mOnLayoutRunnable = null;
			r.run();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		mSuppMatrix.reset();
		if (getWidth() > 0 && bm != null) {
			setBaseMatrix();
		}
	}

	/**
	 * Fits the bitmap in the view, centred, and sets the maximum zoom to four screen pixels per
	 * bitmap pixel (never below 1).
	 */
	private void setBaseMatrix() {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		mMaxZoom = Math.max(1f, 4f / scale);
		setImageMatrix(getImageViewMatrix());
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * Keeps the map in view: a side smaller than the view is centred, a larger side leaves no gap
	 * at its edges.
	 */
	protected void center() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		if (rect.height() < viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > getMaxZoom()) {
			scale = getMaxZoom();
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		onZoom(getScale());
		center();
	}

	public void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final float deltaScale = scale - oldScale;
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				float target = (float) mEasing.easeOut(currentMs, oldScale, deltaScale, durationMs);
				zoomTo(target, centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP);
				}
			}
		});
	}

	protected void onZoom(float scale) {
	}

	public void scrollBy(float x, float y) {
		mSuppMatrix.postTranslate(x, y);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	public void scrollBy(final float x, final float y, final double durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			double oldX = 0;
			double oldY = 0;

			public void run() {
				double currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				double newX = mEasing.easeOut(currentMs, 0, x, durationMs);
				double newY = mEasing.easeOut(currentMs, 0, y, durationMs);
				scrollBy((float) (newX - oldX), (float) (newY - oldY));
				oldX = newX;
				oldY = newY;
				if (currentMs < durationMs) {
					mHandler.postDelayed(this, ANIMATION_STEP);
				}
			}
		});
	}

	/**
	 * The selected room's pin is always drawn; the others only while pins are shown. A room whose
	 * exhibitor is a favourite gets the favourite colour.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float[] p = new float[2];
		for (MapRoomObject mro : mapRoomList) {
			boolean selected = isSelected(mro);
			if (!showPins && !selected) {
				continue;
			}
			Paint paint = pinNormal;
			if (selected) {
				paint = pinSelected;
			} else {
				ExhibitorObject eo = appState.getExhibitorFromRoom(mro);
				if (eo != null && appState.exhibitorIsInFavorites(eo)) {
					paint = pinFavorited;
				}
			}
			p[0] = mro.getX();
			p[1] = mro.getY();
			getImageViewMatrix().mapPoints(p);
			// The pin's tip is at the bottom centre of the icon.
			canvas.drawBitmap(pinBitmap, p[0] - pinBitmap.getWidth() / 2f, p[1] - pinBitmap.getHeight(), paint);
		}
	}

	private boolean isSelected(MapRoomObject mro) {
		return selectedMO != null && selectedMO.getId().equals(mro.getId());
	}

	public void setMapList(MapObject mo) {
		mapRoomList = appState.getMapRoomList(mo.getId());
		invalidate();
	}

	public void setShowPins(boolean showPins) {
		this.showPins = showPins;
		invalidate();
	}

	public void hideOrShowPins() {
		setShowPins(!showPins);
	}

	/**
	 * Selects the room nearest to the tapped point, if its position on screen is within a pin's
	 * height of it. A tap on no room keeps the current selection.
	 */
	public void userDidClickAtProcess(PointF p) {
		Matrix inverse = new Matrix();
		getImageViewMatrix().invert(inverse);
		float[] tap = { p.x, p.y };
		inverse.mapPoints(tap);
		getImageViewMatrix().getValues(mMatrixValues);
		float best = pinBitmap.getHeight() / mMatrixValues[Matrix.MSCALE_X];
		MapRoomObject nearest = null;
		for (MapRoomObject mro : mapRoomList) {
			float d = (float) Math.hypot(mro.getX() - tap[0], mro.getY() - tap[1]);
			if (d <= best) {
				best = d;
				nearest = mro;
			}
		}
		if (nearest != null) {
			setSelectedRoom(nearest);
		}
	}

	public void setSelectedRoomFromId(String id) {
		setSelectedRoomWithZoom(appState.getMapRoomObjectFromId(id));
	}

	/**
	 * Selects the room and zooms in with the room in the middle of the view; before the first
	 * layout the zoom waits for it.
	 */
	public void setSelectedRoomWithZoom(final MapRoomObject mro) {
		if (mro == null) {
			return;
		}
		setSelectedRoom(mro);
		Runnable zoom = new Runnable() {
			public void run() {
				float[] p = { mro.getX(), mro.getY() };
				getImageViewMatrix().mapPoints(p);
				zoomTo(Math.max(getScale(), SELECTED_ZOOM), p[0], p[1]);
				p[0] = mro.getX();
				p[1] = mro.getY();
				getImageViewMatrix().mapPoints(p);
				scrollBy(getWidth() / 2f - p[0], getHeight() / 2f - p[1]);
			}
		};
		if (getWidth() > 0) {
			zoom.run();
		} else {
			mOnLayoutRunnable = zoom;
		}
	}

	/**
	 * Fills the panel: the exhibitor in the room (or the room alone), the star with its favourite
	 * state in the R.string.selected tag (0 or 1), and the arrow when the exhibitor has a page.
	 */
	private void setSelectedRoom(MapRoomObject mro) {
		selectedMO = mro;
		ExhibitorObject eo = appState.getExhibitorFromRoom(mro);
		if (eo != null) {
			exhTitle.setText(eo.getTitle());
			exhRoom.setText(mro.getRoomFull());
			exhStar.setVisibility(View.VISIBLE);
			if (appState.exhibitorIsInFavorites(eo)) {
				exhStar.setBackgroundDrawable(appState.getStarSelected());
				exhStar.setTag(R.string.selected, 1);
			} else {
				exhStar.setBackgroundDrawable(appState.getStar());
				exhStar.setTag(R.string.selected, 0);
			}
			exhDisclosure.setVisibility(eo.getLogo().length() != 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			exhTitle.setText(mro.getRoomFull());
			exhRoom.setText("");
			exhStar.setVisibility(View.INVISIBLE);
			exhDisclosure.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}

	/**
	 * The panel views a selection fills. The logo is left to the caller.
	 */
	public void setExhibitorViewSpecific(ImageView logo, TextView title, TextView room, Button star, ImageView disclosure) {
		exhTitle = title;
		exhRoom = room;
		exhStar = star;
		exhDisclosure = disclosure;
		exhStar.setVisibility(View.INVISIBLE);
	}
}
