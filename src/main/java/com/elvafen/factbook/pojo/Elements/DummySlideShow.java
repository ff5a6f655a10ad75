/*
 * Plays a list of asset image locations as a cross-fading slideshow inside a FrameLayout.
 * initialize stacks two ScaleImageViews and a hidden play-button ImageView in the container. Start
 * then launches a NextSlide task, which loads one bitmap off the UI thread and, in onPostExecute,
 * fades it in over the other view. When each fade ends, the task chains the next NextSlide. The
 * fields currentElement, task, autoPlay and STOPPED are shared by that chain and by the tap
 * listener. initialize must run before Start, because Start reads the context reference it stores
 * and the tasks write into the slides array it fills.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvafen.factbook.CustomViews.ScaleImageView;
import com.elvafen.factbook.R;
import com.elvafen.factbook.interfaces.Startable;
import com.elvafen.factbook.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

public class DummySlideShow extends DummyElement implements Destroyable, Startable {

    /**
     * Two views alternate: the frame being faded in and the one it covers. Slot indices come from
     * currentElement modulo this size.
     */
    private static int IMAGE_BUFFER_SIZE = 2;
    /**
     * Fixed view id given to the play-button image; because it is static, every slideshow uses the
     * same id.
     */
    private static int imagePlayid = 2457;
    /**
     * Held weakly, so neither this element nor its tasks keep a strong reference to the Context.
     * destroy sets it to null, so a task Start creates afterwards gets null and cancels itself in
     * doInBackground.
     */
    private WeakReference<Context> weakContext;
    private ArrayList<String> mItems = new ArrayList<String>();
    /**
     * Counts the frames scheduled so far and picks the slot for the next bitmap. The chained and
     * tap paths pass it with post-increment, so a task loads frame n while its onPostExecute uses
     * slot (n + 1) % 2.
     */
    private int currentElement;
    /**
     * Most recently started task; destroy and the tap listener cancel through it.
     */
    private NextSlide task;
    private boolean loop;
    /**
     * Fade length in milliseconds, passed to AlphaAnimation.setDuration.
     */
    private int ANIMATION_DURATION = 2000;
    private ScaleImageView[] slides = new ScaleImageView[IMAGE_BUFFER_SIZE];
    /**
     * Stays true until the first fade ends; while true, the stop check in onAnimationEnd cannot
     * end the show.
     */
    private boolean autoPlay = true;
    /**
     * Set by a tap to pause. onPostExecute then drops the loaded bitmap without showing it, which
     * ends the chain until the next tap.
     */
    private boolean STOPPED = false;

    public ArrayList<String> getFrames() {
        return this.mItems;
    }

    /**
     * Stores the given list itself, so later addFrame calls add to the caller's list.
     */
    public void setFrames(ArrayList<String> mItems) {
        this.mItems = mItems;
    }

    public void addFrame(String loc) {
        this.mItems.add(loc);
    }

    @Override
    public View initialize(Context c, View v) {

        // Each initialize restarts the show from the first frame.
        currentElement = 0;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout container;
        // A null view gets a new FrameLayout; any other view must be a FrameLayout, or the cast
        // throws ClassCastException.
        if (v == null) {
            container = new FrameLayout(c);
        } else {
            container = (FrameLayout) v;
        }
        container.setOnClickListener(new clickListener(new WeakReference<Context>(c)));

        int i = 0;
        for (; i < IMAGE_BUFFER_SIZE; i++) {
            // Both slides share the match-parent params, so they fill the container and overlap
            // exactly.
            this.slides[i] = new ScaleImageView(c);
            slides[i].setLayoutParams(lp);
            container.addView(slides[i]);
        }

        ImageView imagePlay = new ImageView(c);
        imagePlay.setLayoutParams(lp);
        imagePlay.setImageResource(R.drawable.play_button);
        imagePlay.setId(imagePlayid);
        imagePlay.setVisibility(View.GONE);

        weakContext = new WeakReference<>(c);

        container.addView(imagePlay);

        return super.initialize(c, container);
    }

    @Override
    public void destroy() throws DestroyFailedException {
        // cancel(true) may interrupt the background load of the latest task; earlier tasks in the
        // chain are not reached.
        if (task != null)
            task.cancel(true);
        weakContext = null;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public boolean Start() {
        // Starts from currentElement without incrementing it, so the first task loads and displays
        // with the same index.
        task = new NextSlide(weakContext);
        task.execute(currentElement);
        return false;
    }

    @Override
    public boolean Stop() {
        return false;
    }

    public int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Takes milliseconds as text. null keeps the current value (2000 by default), and non-numeric
     * text throws NumberFormatException.
     */
    public void setAnimationDuration(String x) {
        if (x != null)
            this.ANIMATION_DURATION = Integer.parseInt(x);
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null and any other text
     * give false.
     */
    public void setLoop(String loop) {
        this.loop = Boolean.parseBoolean(loop);
    }

    private class NextSlide extends AsyncTask<Integer, Integer, Void> {
        private WeakReference<Context> context;
        private Bitmap bitmap;
        Animation fadeIn;
        String ImageLocation;

        public NextSlide(WeakReference<Context> context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // The index wraps modulo the frame count, so 5 with 4 frames loads frame 1. An
                // empty list makes the modulo throw ArithmeticException, which the IOException
                // catch does not handle.
                ImageLocation = DummySlideShow.this.getFrames().get((params[0] % DummySlideShow.this.getFrames().size()));
                Log.d("Getting Image", String.format("Image #%d: %s", params[0], ImageLocation));
                // the activity behind the reference may be gone, after a recreation
                Context c = context != null ? context.get() : null;
                if (c != null) {
                    bitmap = Util.getBitmapFromLocation(ImageLocation, c.getAssets());
                } else {
                    Log.w("DummySlideShow", "Image acquisition failed. Context missing? " + params[0]);
                    // Cancelling here makes onCancelled run instead of onPostExecute, so nothing
                    // is shown and no next slide is chained.
                    this.cancel(true);
                }
            } catch (IOException e) {
                // On a read failure, bitmap stays null and onPostExecute still runs, setting a
                // null bitmap on the slot.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Recycles any bitmap already loaded, since onPostExecute will not display it, and
            // stops a fade this task started.
            super.onCancelled();
            if (bitmap != null) {
                Log.d("PROTOBOOK", "2: b.recycle()");
                bitmap.recycle();
                bitmap = null;
            }
            if (fadeIn != null)
                fadeIn.cancel();
        }

        @Override
        protected void onPostExecute(Void x) {
            // A paused show leaves the loaded bitmap unused and chains nothing; a later tap
            // restarts it.
            if (STOPPED) {
                Log.d("onPostExecute", "Stopping");
            } else {
                Log.d("PROTOBOOK", "onPostExecute: " + ImageLocation);
                // The slot comes from currentElement at display time, not from the index the
                // bitmap was loaded for.
                final ScaleImageView switchingImage = slides[currentElement % IMAGE_BUFFER_SIZE];
                switchingImage.setImageBitmap(bitmap);
                switchingImage.setVisibility(View.VISIBLE);
                // the frame fades in over the previous one, so its view goes on top
                switchingImage.bringToFront();

                fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new LinearInterpolator());
                fadeIn.setDuration(ANIMATION_DURATION);

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d("onAnimationEnd", "AnimationEnded: " + Integer.toString(currentElement));
                        // The other slot holds the previous frame. Hiding it once the new one is
                        // fully opaque leaves only the current frame visible.
                        ScaleImageView imageView = slides[(currentElement +1) % IMAGE_BUFFER_SIZE];
                        imageView.setVisibility(View.GONE);

                        Log.d("DummySlideShow", String.format("isLoop() %b, currentElement %d, autoPlay %b",
                                isLoop(), currentElement, autoPlay));

                        // Ends a non-looping show once currentElement is a multiple of the frame
                        // count. With 4 frames it stops at 4, resets to 0 and re-arms autoPlay so
                        // the next start passes this check. A task cancelled after it finished
                        // (destroy, or a tap that pauses) starts no next one.
                        if (!isLoop() && (currentElement % getFrames().size() == 0) && !autoPlay) {
                            currentElement = 0;
                            autoPlay = true;
                        } else if (!isCancelled()) {
                            task = new NextSlide(context);
                            // Passes the current count and then increments it, so the next task
                            // loads that frame and its onPostExecute uses the following slot.
                            task.execute(currentElement++);
                            autoPlay = false;
                        }
                    }
                });
                switchingImage.startAnimation(fadeIn);
            }
        }
    }

    /**
     * Toggles the show between paused and playing on each tap of the container.
     */
    private class clickListener implements View.OnClickListener {
        WeakReference<Context> c;

        public clickListener(WeakReference<Context> c) {
            this.c = c;
        }

        @Override
        public void onClick(View v) {
            if (STOPPED) {
                // A tap while paused resumes from the current count, incrementing it as the
                // chained path does.
                task = new NextSlide(c);
                task.execute(currentElement++);
                STOPPED = false;
            } else {
                // A pending or finished task is cancelled; a running one completes its load, but
                // its onPostExecute then sees STOPPED and shows nothing.
                if (task != null)
                    if (task.getStatus() != AsyncTask.Status.RUNNING)
                        task.cancel(true);
                STOPPED = true;
            }
        }
    }
}
