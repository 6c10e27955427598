/*
 * Zoomable, pannable image view built on ImageViewTouchBase, driven by a three-state touch machine
 * (none, drag, zoom). One-finger events also go through a GestureDetector, which handles
 * double-tap zoom steps, scrolling and flinging. A two-finger pinch scales around the fingers'
 * midpoint. Short taps go to userDidClickAtProcess. mCurrentScaleFactor holds the latest scale,
 * whether it came from a pinch, a double tap or a base-class zoom.
 */
package com.aldadex.kardvask.mapView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
 
 /**
  * Minimum finger spacing, in pixels, for entering pinch zoom, and also the largest movement on
  * each axis for a down/up pair to count as a tap.
  */
 protected static final float MIN_DIST = 10f;
 /**
  * Lower scale bound for pinch and double tap; a pinch may go below 1, and lifting the finger
  * snaps back to 1.
  */
 static final float MIN_ZOOM = 0.9f; 
 protected float mCurrentScaleFactor;
 protected float mScaleFactor = 2f;
 /**
  * -1 means unset; the first double tap stores the current scale here, and it then feeds the
  * double-tap step size.
  */
 protected float begScale = -1f;
 /**
  * 1 while double taps step the zoom in; -1 once the maximum is reached, so the next tap returns
  * to scale 1.
  */
 protected int mDoubleTapDirection;
 protected GestureListener mGestureListener;
 protected GestureDetector mGestureDetector;
 protected int mTouchSlop;
 PointF start = new PointF();
 PointF mid = new PointF();
 float oldDist;
 /**
  * Scale when the second finger went down; pinch results are offsets from it.
  */
 float oldTargetScale = 0f;
 private PointF tapPoint;

 // We can be in one of these 3 states
 private static final int NONE = 0;
 private static final int DRAG = 1;
 private static final int ZOOM = 2;
 private int touchState = NONE;

 public ImageViewTouch(final Context context, final AttributeSet attrs) {
     super(context, attrs);
 }

 @Override
 protected void init() {
     super.init();
     mTouchSlop = ViewConfiguration.getTouchSlop();
     mGestureListener = new GestureListener();
     mGestureDetector = new GestureDetector(getContext(), mGestureListener);
     mCurrentScaleFactor = 1f;
     mDoubleTapDirection = 1;
 }

 @Override
 public boolean onTouchEvent(final MotionEvent event) {
     // While pinching, events skip the gesture detector so two-finger motion is not also read as
     // scroll, fling or double tap.
     if (touchState != ZOOM) {
      mGestureDetector.onTouchEvent(event);
     }
     
     int action = event.getAction();
     switch (action & MotionEvent.ACTION_MASK) {
     case MotionEvent.ACTION_DOWN:
      start.set(event.getX(), event.getY());
      touchState = DRAG;
      tapPoint = new PointF(event.getX(), event.getY());
      break;
     case MotionEvent.ACTION_POINTER_DOWN:      
      oldDist = spacing(event);
      oldTargetScale = this.getScale();
      // ZOOM is entered only with fingers more than 10 px apart, which keeps onScale from dividing
      // by a near-zero oldDist.
      if (oldDist > MIN_DIST) {
       touchState = ZOOM;
       midPoint(mid, event);
      }
      break;
     case MotionEvent.ACTION_UP:
      touchState = NONE;
      // A pinch can leave the scale between MIN_ZOOM and 1; lifting the finger zooms back to 1.
      if ( this.getScale() < 1f) {
       this.zoomTo(1f,50f);
      }
      
      // Example: down at (100,100) and up at (105,92) moves 5 and 8, both under 10, so it counts
      // as a click.
      if (Math.abs(event.getX()-tapPoint.x) < MIN_DIST && Math.abs(event.getY()-tapPoint.y) < MIN_DIST)
      	userDidClickAtProcess(new PointF(event.getX(),event.getY()));
      
      
      
      
      break;
     case MotionEvent.ACTION_POINTER_UP:
      // The remaining finger gets NONE, so it cannot pan until a new ACTION_DOWN sets DRAG again.
      touchState = NONE;
      break;
     case MotionEvent.ACTION_MOVE:
     if (touchState == ZOOM) {
      onScale(event);
     }
      break;
     }
     return true;   
 }
 
 /** Determine the space between the first two fingers */
 private float spacing(MotionEvent event) {
     float x = event.getX(0) - event.getX(1);
     float y = event.getY(0) - event.getY(1);
     return FloatMath.sqrt(x * x + y * y);
 }
 
 /** Calculate the mid point of the first two fingers */
 private void midPoint(PointF point, MotionEvent event) {
     float x = event.getX(0) + event.getX(1);
     float y = event.getY(0) + event.getY(1);
     point.set(x / 2, y / 2);
 }
 
 /**
  * Zoom follows the ratio of current to starting finger spacing, added as an offset to
  * oldTargetScale, and shrinking weighs four times as much as spreading. Example at start scale 2:
  * spacing 100 to 150 gives ratio 1.5 and scale 2.5; 100 to 80 gives 2 + (0.8 - 1) * 4 = 1.2; 100
  * to 50 gives 0, clamped to 0.9. When the spacing is 10 px or less, nothing changes and false is
  * returned.
  */
 public boolean onScale(MotionEvent event) {
     float newDist = spacing(event);
     float targetScale = newDist / oldDist;     
     
     if (newDist > MIN_DIST) {
         if (targetScale < 1f) {
          targetScale = oldTargetScale + (targetScale-1f)*4f;
         } else {
          targetScale = oldTargetScale + (targetScale-1f);
         }
         targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
         zoomTo(targetScale, mid.x, mid.y);
         mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
         // Any pinch resets the double tap to zooming in.
         mDoubleTapDirection = 1;
         invalidate();
          return true;
     }
     return false;
 }
 
  
 @Override
 protected void onZoom(final float scale) {
     super.onZoom(scale);
     // Keeps the stored scale in step with zooms made through the base class.
     mCurrentScaleFactor = scale;
 }
 
 class GestureListener extends GestureDetector.SimpleOnGestureListener {
     @Override
     public boolean onDoubleTap(final MotionEvent e) {
      if (ImageViewTouch.this.begScale == -1f) {
       begScale = mCurrentScaleFactor;
      }
      final float scale = getScale();
      float targetScale = onDoubleTapPost(scale, getMaxZoom());
      targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
      mCurrentScaleFactor = targetScale;         

      
      zoomTo(targetScale, e.getX(), e.getY(), 200f);
      ImageViewTouch.this.invalidate();      
      return super.onDoubleTap(e);
     }

     @Override
     public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,final float distanceY) {
      // Only scroll while dragging a zoomed image
      if (e1 == null || e2 == null || touchState != DRAG) {
       return false;
      }
      if (getScale() != 1f) {
       // distanceX and distanceY are the previous position minus the current one, so they are
       // negated to move the image with the finger.
       scrollBy(-distanceX, -distanceY);
       ImageViewTouch.this.invalidate();
       return super.onScroll(e1, e2, distanceX, distanceY);
      }
      return false;
     }
  
     @Override
     public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,final float velocityY) {
      if (touchState != DRAG) {
       return false;
      }

      float diffX = e2.getX() - e1.getX();
      float diffY = e2.getY() - e1.getY();

      // Only flings faster than 800 px per second on either axis move the image, by half the
      // distance from the down event to the fling's last event.
      if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
       scrollBy(diffX / 2, diffY / 2, 300.0);
       ImageViewTouch.this.invalidate();
      }
      return super.onFling(e1, e2, velocityX, velocityY);
     }
    }
    
    /**
     * The step is (begScale + maxZoom) / 5. With begScale 1 and maxZoom 4 the step is 1, so taps
     * go 1 → 2 → 3 → 4. The next tap gets 5 > 4, stays at 4 and flips the direction, and the tap
     * after that returns to 1.
     */
    protected float onDoubleTapPost(float scale, float maxZoom) {
     float step = begScale + maxZoom;
     step = step / 5f;
     float newScale;
     if (mDoubleTapDirection == 1) {
      if ((scale + step) <= maxZoom) {
       newScale = (scale + step);
      } else {
       mDoubleTapDirection = -1;
       newScale = maxZoom;
      }
     } else {
      mDoubleTapDirection = 1;
      newScale = 1f;
     }
     return newScale;
    }

}
