/*
 * A horizontal pager that snaps to whole-screen pages and scrolls a separate background image
 * along with it for a parallax effect. triggerWindowResize must run before any scrolling, because
 * it sizes each page to the window, widens the background, and stores the background and its
 * scrolling parent that onScrollChanged moves. Touches go first to a gesture detector whose fling
 * handler steps one page. If the detector does not handle them, a release or cancel snaps to the
 * nearest page, and other events go to the base scroll view. mActiveFeature is the page index
 * shared by the snap and fling paths.
 */
package com.elvafen.factbook.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvafen.factbook.R;
import com.elvafen.factbook.util.Util;

import java.lang.reflect.InvocationTargetException;

public class ParalaxScrollView extends HorizontalScrollView{
	
 /**
  * Minimum horizontal travel in pixels and minimum horizontal speed in pixels per second for
  * onFling to turn a page.
  */
 private static final int SWIPE_MIN_DISTANCE = 5;
 private static final int SWIPE_THRESHOLD_VELOCITY = 300;
 private int mActiveFeature = 0;	
 private String TAG = "HorizontalScrollView";
 /**
  * Number of portrait pages. The fling handler caps mActiveFeature at contentLength - 1, and the
  * portrait background width is the window width times this.
  */
 private int contentLength = 2;
 private GestureDetector mGestureDetector;
 private ImageView background;
 private HorizontalScrollView backgroundSlider;
 private Point windowSize;
 private int orientation;
 
 public ParalaxScrollView(Context context) {
	  super(context);
	  init();
	 }
 
 public ParalaxScrollView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  init();
	 }

	 public ParalaxScrollView(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  init();
	 }
	 
	 private void init() {
			
			mGestureDetector = new GestureDetector(getContext(),  new MyGestureDetector());
			
		}
	 
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// move the background proportionally to the content scroll position
		int scrollTo = (background.getWidth() - this.getMeasuredWidth()) * l / this.getMeasuredWidth();
		// Scales the content offset by the extra background width per view width: a 2160 px
		// background in a 1080 px view with l = 540 gives 540. background is null until
		// triggerWindowResize runs.
		backgroundSlider.scrollTo(scrollTo, 0);
	}

	 @SuppressLint("NewApi")
	@Override
	 public boolean onTouchEvent(MotionEvent ev) {
		 

		 boolean result = true;
		 
		 if(mGestureDetector.onTouchEvent(ev)){
			 // the fling was handled by the gesture detector
		 } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
		  // snap to the nearest page
		  int scrollX = getScrollX();
		  int featureWidth = getMeasuredWidth();
		  
		  // Adding half a page rounds to the nearest page: scrollX 1700 with width 1080 gives
		  // (1700 + 540) / 1080 = 2, so it scrolls to 2160.
		  mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
		  int scrollTo = mActiveFeature * featureWidth;
		  smoothScrollTo(scrollTo, 0);
		 
		  
		 } else if(ev.getHistorySize() > 0){
			 
			float x = 0;
			boolean GoingLeft = false;
			
			 
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			    // Current X minus the oldest batched X in this event, so a positive value means
			    // the finger moved right. Below API 12, GoingLeft stays false.
			    x = ev.getAxisValue(MotionEvent.AXIS_X) - ev.getHistoricalAxisValue(MotionEvent.AXIS_X, 0);
			    GoingLeft = x > 0;
			 }
			 
			// At the matching edge the event is reported unconsumed instead of being passed to the
			// scroll view.
			if(GoingLeft && getScrollX() == 0 ||
			   !GoingLeft && getScrollX() == getMeasuredWidth()){
				result = false;
			} else {
				result = super.onTouchEvent(ev); 
			}
		 } else{
			 result = super.onTouchEvent(ev);
		 }
		 
		 return result;
	 }
	 
	 public void triggerWindowResize(){

			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();

    		// overrideGetSize falls back to the display's width and height when the lookup fails.
    		windowSize = new Point();
    		try {
				Util.overrideGetSize(display, windowSize);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    		
			orientation = getContext().getResources().getConfiguration().orientation;

			int width = 0;
			
			LinearLayout.LayoutParams lp = null;
			    
			// Both orientations size each page to one full window; only the background width
			// differs.
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				width = windowSize.x * 10;
				lp = new LinearLayout.LayoutParams( windowSize.x, windowSize.y);
				} else {
				width = windowSize.x * contentLength;
				lp = new LinearLayout.LayoutParams( windowSize.x, windowSize.y);
			}
			
			// Expects the first child to be a LinearLayout of RelativeLayout pages, and this
			// view's parent to be a FrameLayout holding background_image inside a
			// HorizontalScrollView; other layouts fail the casts.
			LinearLayout ll = (LinearLayout) this.getChildAt(0);
    		for (int i = 0; i < ll.getChildCount(); i++) {
				RelativeLayout rl = ((RelativeLayout)ll.getChildAt(i));
				rl.setLayoutParams(lp);
				
			}
			
			FrameLayout.LayoutParams backgroundLP = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			
			background = (ImageView) ((FrameLayout)this.getParent()).findViewById(R.id.background_image);
			Log.d("PROTOBOOK", "backgroundWidth=" + Integer.toString(width));
			background.setMinimumHeight(windowSize.y);
			Log.d("PROTOBOOK", "backgroundHeight=" + windowSize.y);
			background.setLayoutParams(backgroundLP);
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			backgroundSlider = (HorizontalScrollView)background.getParent();
    		
	 }

	 class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				try {
					// A finger moving left (start X greater than end X) advances a page, and a
					// finger moving right goes back. Both need the page index in range and speed
					// above the threshold. Returning true makes onTouchEvent skip snapping for
					// this event.
					if (mActiveFeature < (contentLength - 1) && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// Fling left
						int featureWidth = getMeasuredWidth();
												
						mActiveFeature = (mActiveFeature < (contentLength - 1) ? mActiveFeature + 1:contentLength-1);
						ParalaxScrollView.this.smoothScrollTo(mActiveFeature * featureWidth, 0);
						return true;
						
						} else if (mActiveFeature > 0 && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// Fling right
						
						
						int featureWidth = getMeasuredWidth();
						mActiveFeature = (mActiveFeature > 0 ? mActiveFeature - 1:0);
						ParalaxScrollView.this.smoothScrollTo(mActiveFeature * featureWidth, 0);
						
						
						return true;
					}
				} catch (Exception e) {
					Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
				}
				return false;
			}
		}

}
