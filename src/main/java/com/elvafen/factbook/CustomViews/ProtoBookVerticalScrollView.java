/*
 * A vertical scroll view that always lets the base class process touches but reports them as
 * consumed only once the finger has moved past the system touch slop from its down position.
 */
package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ProtoBookVerticalScrollView extends ScrollView {
	private float mTouchDownYPos;
	private float mTouchSlop;

	public ProtoBookVerticalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProtoBookVerticalScrollView(Context context) {
		super(context);
		init();
	}

	public ProtoBookVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		// only consume the event once the vertical movement exceeds the touch slop
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down Y is the reference for the slop test, and the down event itself is reported
			// unconsumed.
			mTouchDownYPos = ev.getY();
			super.onTouchEvent(ev);
		} else if (Math.abs(ev.getY() - mTouchDownYPos) < mTouchSlop) {
			super.onTouchEvent(ev);
		} else {
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	public static void main(String[] args) {

	}

}
