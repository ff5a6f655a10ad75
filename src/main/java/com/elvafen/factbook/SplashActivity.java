package com.elvafen.factbook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.elvafen.factbook.singleton.ProtoBook;

/** 
 * Activity to display a Splash screen over the whole content. During the splash screen the ProtoBook loads. 
 * Afterwards this activity loads the OverViewActivity and disposes.
 * The splash animation will only be played if the android version is above 3.0, otherwise a timer is used.
 */
public class SplashActivity extends SherlockActivity{

	/**
	 * Volatile because LoadProtoBook writes this flag on its own thread, while the main thread and
	 * the waiting AsyncTask read it.
	 */
	private volatile boolean CONTENT_LOADED = false;
	private int SPLASH_TIME_OUT = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_elvafen);
        
        // A null instance means the book still has to be built; that happens on a background
        // thread so the splash keeps drawing.
        if(ProtoBook.getInstance()==null){
        	
        	Thread loadProtoBook = new LoadProtoBook();
        	loadProtoBook.start();
        	
        }else{
        	
        	CONTENT_LOADED = true;
        	
        }
        
        // The postHC resource flag picks the animated splash; otherwise a fixed timer of
        // SPLASH_TIME_OUT ms (3000) leads to runMain.
        if(getResources().getBoolean(R.bool.postHC)){
        	playAnimation();
        }else{
        	// Splash mit normalem Handler:
        	new Handler().postDelayed(new Runnable() {
    			
        		@Override
        		public void run() {
    			// This method will be executed once the timer is over
        			// Start your app main activity
        			runMain();
    			}
        	}, SPLASH_TIME_OUT);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch skips the rest of the splash; runMain still waits for the book before leaving.
		runMain();
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Plays the splash animation, which faded the splash screens over one and other. 
	 */
	private void playAnimation(){
		
		final ImageView splash_background_image_01 = (ImageView) findViewById(R.id.splash_background_image_01);
        final ImageView splash_text1_02 = (ImageView) findViewById(R.id.splash_text1_02);
        final ImageView splash_logo_03 = (ImageView) findViewById(R.id.splash_logo_03);
        final ImageView splash_text2_04 = (ImageView) findViewById(R.id.splash_text2_04);
        
        ObjectAnimator fadeIn1_01 = ObjectAnimator.ofFloat(splash_background_image_01, "alpha", 0f, 1f);
        ObjectAnimator fadeIn1_02 = ObjectAnimator.ofFloat(splash_text1_02, "alpha", 0f, 1f);
        ObjectAnimator fadeIn1_03 = ObjectAnimator.ofFloat(splash_logo_03, "alpha", 0f, 1f);
        
        ObjectAnimator fadeOut1_04 = ObjectAnimator.ofFloat(splash_text1_02, "alpha", 1f, 0f);
        ObjectAnimator fadeIn3_05 = ObjectAnimator.ofFloat(splash_text2_04, "alpha", 0f, 1f);
        
        fadeIn1_01.setDuration(1000);
        fadeIn1_02.setDuration(1000);
        fadeIn1_03.setDuration(1000);
        
        fadeOut1_04.setDuration(1000);
        
        fadeIn3_05.setDuration(4000);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeIn1_01);
        // Order: the background fades in (1 s), then text1 and the logo fade in together (1 s),
        // then text1 fades out (1 s), then text2 fades in (4 s), about 7 s in all.
        animatorSet.play(fadeIn1_02).with(fadeIn1_03).after(fadeIn1_01);
        animatorSet.play(fadeOut1_04).after(fadeIn1_03);
        animatorSet.play(fadeIn3_05).after(fadeOut1_04);
        
        animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				Log.d("PROTOBOOK","Splash animation started");
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				Log.d("PROTOBOOK","Splash animation repeated");
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.d("PROTOBOOK","Splash animation finished");
				// The end of the whole set, not of a single fade, leads on to the overview.
				runMain();
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				Log.d("PROTOBOOK","Splash animation canceled");
			}
		});
        
        animatorSet.start();
	}
	
	/**
	 * Private thread, which loads the ProtoBook in another thread so it doesn't block.
	 * If the ProtoBook is loaded, the loading will be finished.
	 */
	private class LoadProtoBook extends Thread{
		
		@Override
		public void run() {
			// The flag is set only after getInstance has returned, so a true value means the book
			// is built.
			ProtoBook.getInstance(SplashActivity.this.getApplicationContext());
			SplashActivity.this.setContentLoaded(true);
		}
		
	}
	
	/**
	 * Getter for CONTENT_LOADED.
	 * 
	 * @return CONTENT_LOADED to check, if the protobook is loaded.
	 */
	public boolean isContentLoaded() {
		return CONTENT_LOADED;
	}

	/**
	 * Setter for CONTENT_LOADED.
	 * 
	 * @param CONTENT_LOADED to state, if the protobook is loaded. 
	 */
	public void setContentLoaded(boolean cONTENT_LOADED) {
		CONTENT_LOADED = cONTENT_LOADED;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the OverViewActivity so the splash screen will not close, if the protoBook is not loaded. It includes an async task
	 * that waits, until the content is loaded.
	 */
	private void runMain(){
		// runMain can be reached several times (touch, timer, animation end, onPostExecute);
		// finish() makes isFinishing() true, so only the first call with loaded content starts
		// OverViewActivity.
		if(CONTENT_LOADED && !isFinishing()){
			Intent intent = new Intent(this, OverViewActivity.class);
			startActivity(intent);
			finish();
		}else if(!CONTENT_LOADED){
		// While the book is still loading, this task waits in the background for the flag and then
		// calls runMain again on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				while(!CONTENT_LOADED){
					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				runMain();
			}
		}.execute();
		}
	}
	
}
