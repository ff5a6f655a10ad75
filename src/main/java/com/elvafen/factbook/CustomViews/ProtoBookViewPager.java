/*
 * A view pager for the book's pages, held by the ProtoBook singleton, that keeps the activity's
 * chrome in step with the visible page. Both setCurrentItem and the page-change listener run
 * mOnPageSelected, which checks the drawer entry, updates the action-bar chapter title and starts
 * the Startable elements on the new page. A gesture detector, fed from both touch paths, toggles
 * the menu on taps and opens the overview on a rightward fling from the first page. On two-column
 * pages, interception is held off so drags near the hidden column reach the sliding pane.
 */
package com.elvafen.factbook.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elvafen.factbook.MainActivity;
import com.elvafen.factbook.OverViewActivity;
import com.elvafen.factbook.R;
import com.elvafen.factbook.interfaces.Startable;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

public class ProtoBookViewPager extends ViewPager {
	private String currentChapterNumTitle;
	private boolean IS_COLUMN_OPEN = false;
	private boolean hiddenColumnDragged;
	private ProtoBook mProtoBook = ProtoBook.getInstance();
    private MChangeListener mChangeListener = new MChangeListener();
    public boolean skipTap = false;
    private float HIDDEN_COLUMN_WIDTH;
    private float HIDDEN_COLUMN_STRETCH;
    private Toast mToast;
    private Animation dissaper_animation;
    private ActionBar mActionBar;
    private TextView mTitleText;
    private DummyPage currentPage;
    
    
    public GestureDetectorCompat mDetector;
    /**
     * The view must be created by a MainActivity, which init also uses as a
     * SherlockFragmentActivity to reach the action bar.
     */
    private MainActivity context;
    
    public ProtoBookViewPager(Context context) {
		super(context);
		this.context = (MainActivity) context;
		init();
	}

	public ProtoBookViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (MainActivity) context;
		init();
	}

	private void mOnPageSelected(int position){
		context.initHistoryBar();
		// The page index maps directly into ProtoBook's page list. currentPage stays null until
		// the first selection, and onInterceptTouchEvent depends on it.
		currentPage = mProtoBook.getPages().get(position);
		int currentChapterNum = currentPage.getChapter().getChapterNum();
		ListView mDrawerList = context.getDrawerList();
        
        if(mDrawerList.getCheckedItemPosition() != currentPage.getChapter().getChapterNum()){
            mDrawerList.setItemChecked(currentChapterNum, true);
        } 
        mTitleText = (TextView)mActionBar.getCustomView().findViewById(R.id.title);
        
        //if the title tag is not set or differs from the current chapter number
        if(mTitleText.getTag() == null || !mTitleText.getTag().equals(currentChapterNum)){
            
            // Chapter 0 gets an empty title, and chapter 7 gives "| 07". The tag holds the boxed
            // chapter number, so the text is rebuilt only when the chapter changes.
            currentChapterNumTitle = String.format(currentChapterNum == 0 ? "" : "| %02d", currentChapterNum);
            mTitleText.setTag(currentChapterNum); 
            mTitleText.setText(currentChapterNumTitle);
        }

		
		for (DummyElement el : currentPage.getMainContent().content) {
			if(el instanceof Startable){
				((Startable)el).Start();
			}
		}
	}
	
	
	private void init() {
        mDetector = new GestureDetectorCompat(context, new gestureListener());
		
		HIDDEN_COLUMN_WIDTH = context.getResources().getDimension(R.dimen.PageView_HiddenColumnWidth);
		HIDDEN_COLUMN_STRETCH = context.getResources().getDimension(R.dimen.PageView_HiddenColumnStretch);
		this.setOnPageChangeListener(mChangeListener);
        dissaper_animation = AnimationUtils.loadAnimation(getContext(), R.anim.dissapear_text);
		
		mActionBar = ((SherlockFragmentActivity)getContext()).getSupportActionBar();
		
		dissaper_animation.setAnimationListener(
	    		
	    		new Animation.AnimationListener() {
			    			
			    		    // When the text animation ends, the title shows the latest chapter
			    		    // title computed in mOnPageSelected.
			    		    public void onAnimationEnd(Animation animation) {
                            mTitleText.setText(currentChapterNumTitle);
			    		    }
			    		    
			    		    public void onAnimationRepeat(Animation animation) {
			    		    }
			    		    
			    		    public void onAnimationStart(Animation animation) {
			    		    }
					    	});
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// let the gestureDetector inspect all events.
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
    
    private class gestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	Log.d("PROTOBOOK", "gestureListener.onSingleTapConfirmed(" + e + ")");
        	
        	// skipTap swallows one tap: it is cleared here instead of toggling the menu.
        	if(skipTap) {
				skipTap = false;
			} else{
	        	context.ToggleMenu();
        	}
        	
        	return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	// flinging right on the first page opens the overview
        	if(velocityX > 0 && getCurrentItem() == 0){
        		final Activity activity = (Activity) getContext();
				
				final Intent intent = new Intent(activity, OverViewActivity.class);
				intent.putExtra("INTENT_SLIDE_LEFT_ANIMATION", true);
				
				// The overview is started with request code 1, and the base fling result, false,
				// is returned.
				activity.startActivityForResult(intent, 1);
        	}
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

	
	@Override
	public void setCurrentItem(int position) {
		super.setCurrentItem(position);
		// Runs the page bookkeeping directly on programmatic selection rather than relying only on
		// the change listener.
		mOnPageSelected(position);
	}
	
	private class MChangeListener extends SimpleOnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			mOnPageSelected(position);
		}
		
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		
		mDetector.onTouchEvent(ev);

		// On two-column pages, nothing is intercepted while a hidden-column drag is active, until
		// ACTION_UP clears the flag, and an open sliding pane also blocks interception. A down
		// within the hidden column width plus 70 px (x < 130 for a 60 px column) starts such a
		// drag. All other cases use the pager's normal swipe detection.
		if (currentPage.getType() == DummyPage.PageTemplate.twoColumn) {

			if (hiddenColumnDragged) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP)
					hiddenColumnDragged = false;
				return result;
			} else if(currentPage.getSlidingPane() != null && currentPage.getSlidingPane().isOpen()){
				return result;
			} else if(ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < (HIDDEN_COLUMN_WIDTH + 70)){
				hiddenColumnDragged = true;
				return result;
			}
		}
		
		result = super.onInterceptTouchEvent(ev);
		
		
		
		return result;
	}
}
