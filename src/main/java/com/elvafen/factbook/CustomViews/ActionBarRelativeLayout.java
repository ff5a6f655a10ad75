/*
 * A RelativeLayout that slides itself down out of view and back up by animating its vertical
 * translation by its own height, ending hidden as GONE. hide and show share one current animation:
 * each ends any running one before starting its own, and the listeners clear it when done.
 */
package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

public class ActionBarRelativeLayout extends RelativeLayout {
	
	private ActionBarRelativeLayout mContentView = this;
	
	private Animator mCurrentShowAnim;

	public ActionBarRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ActionBarRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent e) {
	    // Returning true claims every touch, so touches never reach views beneath this layout.
	    return true;
	}
	
	public void hide() {
		if (mCurrentShowAnim != null){
			// end() jumps the animation to its final state and fires its end listener; for
			// example, a running show ends and clears the field before hide checks visibility.
			mCurrentShowAnim.end();
		}
		
		if (getVisibility() != GONE) {
			AnimatorSet anim = new AnimatorSet();
			// Slides from its place down by its current height, e.g. from 0 to 120 pixels.
			ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
			
			anim.play(translate);
			anim.addListener(mHideListener);
			mCurrentShowAnim = anim;
			anim.start();
		}
	}
	
	public void show() {
		if (mCurrentShowAnim != null) {
			mCurrentShowAnim.end();
		}
		
		if (getVisibility() != VISIBLE) {
			// The view is made visible first so the slide up from below its place can be seen.
			setVisibility(VISIBLE);
			AnimatorSet anim = new AnimatorSet();
			ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
			anim.play(translate);
			anim.addListener(mShowListener);
			mCurrentShowAnim = anim;
			anim.start();
		}
	}

	final Animator.AnimatorListener mHideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			// mContentView is this layout, so it becomes GONE only once the slide down has
			// finished.
			mContentView.setVisibility(GONE);
			mCurrentShowAnim = null;
		}
	};

	final Animator.AnimatorListener mShowListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mCurrentShowAnim = null;
		}
	};
}
