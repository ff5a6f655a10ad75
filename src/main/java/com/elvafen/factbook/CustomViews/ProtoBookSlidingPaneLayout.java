/*
 * A sliding pane that, while closed, lets touches go to its children unless they land near the
 * left hidden column.
 */
package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elvafen.factbook.R;

public class ProtoBookSlidingPaneLayout extends SlidingPaneLayout {
	
	private float HIDDEN_COLUMN_WIDTH;
	private ImageView dragger;

	public ProtoBookSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// This dimension is read in pixels. With 60 px, touches at x up to 100 are intercepted
		// while the pane is closed.
		HIDDEN_COLUMN_WIDTH = context.getResources().getDimension(R.dimen.PageView_HiddenColumnWidth);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// while closed, only intercept touches near the hidden column
		return isOpen() || ev.getX() <= (HIDDEN_COLUMN_WIDTH + 40) ? super.onInterceptTouchEvent(ev) : false;
	}
}
