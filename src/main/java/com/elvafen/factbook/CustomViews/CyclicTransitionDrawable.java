package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.util.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A Drawable to cycle through different other background-drawables with a nice fading effect.
 */
public class CyclicTransitionDrawable extends LayerDrawable implements Drawable.Callback{
	
	protected int fromAlpha;
    protected int toAlpha;

    /**
     * currentDrawableIndex is a layer index from 0 to drawableCacheSize-1; currentImageIndex
     * counts the entries of drawableSources already shown and only grows.
     */
    protected int currentDrawableIndex;
    protected long duration;
    protected long pauseDuration;
    protected long startTimeMillis;
    protected TransitionState transitionStatus;
    protected int alpha = 0;
    
    protected int currentImageIndex;

    /** flag indicating the state of the transition */
    protected enum TransitionState {
    	/** the transition is just about to start */
        STARTING, 
        /** the transition should been paused until we get the next frame */
        PAUSED, 
        /** the transition is running running */
        RUNNING,
        /** the transition is stopped */
        STOPPED
    }
    
    /** PROPERTY: how big is the cache we can can use*/
    protected int drawableCacheSize;
    
    /** PROPERTY: paths to the different drawables*/
	protected ArrayList<String> drawableSources;
	
	/** PROPERTY: whether the next drawable still has to be loaded*/
	protected boolean requestNextDrawable = true;
	
	/** PROPERTY: whether the next drawable is currently being loaded*/
	protected boolean nextDrawableProcessing = false;
	
	/** PROPERTY: context */
	private Context context;
	
	/** PROPERTY: page*/
	private DummyPage page;
	
	/**
	 * AsyncTask, which loads the next image in the background and puts it into the next layer.
	 */
    private class PrepareNextImage extends AsyncTask<String, Integer, BitmapDrawable> {
		
		@Override
		protected BitmapDrawable doInBackground(String... urls) {
			BitmapDrawable drawable = null;
			try {
				drawable = new BitmapDrawable(context.getResources(), Util.getBitmapFromLocation(urls[0], context.getAssets(), page));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return drawable;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(BitmapDrawable result) {
				// The loaded image goes into the layer after the current one, wrapping at the
				// cache size; e.g. with 2 layers and current layer 1 it lands in layer 0. An image
				// that could not be loaded leaves that layer as it was. Clearing both flags lets
				// draw leave PAUSED.
				if (result != null)
					setDrawableByLayerId((currentDrawableIndex + 1) % drawableCacheSize, result);
				nextDrawableProcessing = false;
				requestNextDrawable = false;
				
		}
	}
    
	/**
	 * Constructor used by LayerDrawables with an array of inital drawables initialDrawables
	 * 
	 * @param initialDrawables to show
	 * @param pictureSources all picture sources
	 * @param context of the application (needed to load the background pictures)
	 * @param page of the background elements to load the pictures
	 */
	public CyclicTransitionDrawable(Drawable[] initialDrawables, ArrayList<String> pictureSources, Context context, DummyPage page) {
		super(initialDrawables);
		
		this.context = context;
		this.page = page;
		
		this.drawableCacheSize = initialDrawables.length;
		this.drawableSources = pictureSources;
		
		// Layer IDs equal the layer positions, so setDrawableByLayerId can address a layer by its
		// index.
		for (int i = 0; i < this.drawableCacheSize; ++i) {
			setId(i,i);
		}
    }

	/**
     * Begin cycling different drawables. This method can be called before the drawable is current displayed (eg during setup in onCreate)
     *
     * @param durationMillis The length of the transition in milliseconds
     * @param pauseTimeMillis The length of the pause between during the cycle in milliseconds
     */
    public void startTransition(int durationMillis, int pauseTimeMillis) {
        // transitionStatus stays null until this runs, and a switch on null throws, so this must
        // be called before the first draw.
        fromAlpha = 0;
        toAlpha = 255;
        duration = durationMillis;
        pauseDuration = pauseTimeMillis;
        startTimeMillis = SystemClock.uptimeMillis();
        // Starting in PAUSED makes the first draw request the next image before any fade begins.
        transitionStatus = TransitionState.PAUSED;
        currentDrawableIndex = 0;
        
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;
        
        switch (transitionStatus) {
            case STARTING:
                done = false;
                transitionStatus = TransitionState.RUNNING;
                break;
            case PAUSED:
            	// While an image is pending, the state stays PAUSED; nextDrawableProcessing keeps
            	// it to one load at a time. The pause timer is checked only once the image is in
            	// place.
            	if(requestNextDrawable){
            		if(!nextDrawableProcessing){
            			PrepareNextImage prepareNextImage = new PrepareNextImage();
            			prepareNextImage.execute(drawableSources.get(currentImageIndex));
            		}
            		nextDrawableProcessing = true;
            	}else{
                if ((SystemClock.uptimeMillis() - startTimeMillis) > pauseDuration) {
                    done = false;
                    startTimeMillis = SystemClock.uptimeMillis();
                    transitionStatus = TransitionState.RUNNING;
                }}
                break;
            default:
                break;
        }

        if (startTimeMillis >= 0) {
            // Fade progress, e.g. duration 1000 ms and 250 ms elapsed gives 0.25, so alpha = 0 +
            // 255 * 0.25 = 63. The timer is reset on entering RUNNING, so each fade starts at
            // alpha 0.
            float normalized = (float) (SystemClock.uptimeMillis() - startTimeMillis) / duration;
            done = normalized >= 1.0f;
            normalized = Math.min(normalized, 1.0f);
            alpha = (int) (fromAlpha  + ((toAlpha - fromAlpha) * normalized));
        }

        if (transitionStatus == TransitionState.RUNNING) {
            
        	int transitionToDrawableIndex = (currentImageIndex+1) % drawableCacheSize;
        	Drawable currentDrawable = getDrawable(currentDrawableIndex);
        	Drawable transitionToDrawable = getDrawable(transitionToDrawableIndex);
        	
        	currentDrawable.draw(canvas);
        	
            if (alpha > 0) {
            	// The target is drawn over the current layer at the fade alpha, then reset to 255
            	// so it is opaque when it is later drawn as the current layer.
            	transitionToDrawable.setAlpha(alpha);
            	transitionToDrawable.draw(canvas);
            	transitionToDrawable.setAlpha(255);
            }

            // After a full fade the target becomes current, the timer restarts for the pause and
            // the next image is requested; after the last source the cycle stops.
            if (done) {
                currentDrawableIndex = transitionToDrawableIndex;
                this.currentImageIndex +=1;
                startTimeMillis = SystemClock.uptimeMillis();
                requestNextDrawable = true;
                if(currentImageIndex < drawableSources.size()){
                	transitionStatus = TransitionState.PAUSED;
                }else{
                	transitionStatus = TransitionState.STOPPED;
                }
            }
        } else {
            Drawable currentDrawable = getDrawable(currentDrawableIndex);
            currentDrawable.draw(canvas);
        }

        // Timing relies on constant redraws, so every frame asks for the next one until the cycle
        // is stopped.
        if (transitionStatus != TransitionState.STOPPED){
        	invalidateSelf();
        }
    }
}
