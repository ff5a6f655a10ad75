/*
 * Drives the app's start in Robolectric. The splash loads the book and then opens the overview,
 * whose grid lists the entries, opens the reader, or closes back into it. The second test shows
 * that a touch cuts the splash short but still waits until loading is done.
 */
package com.elvafen.factbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: the splash loads the book and leads to the overview of the visible chapters,
 * whose entries open the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void splashLoadsTheBookAndTheOverviewOpensTheReader() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Loading runs off the main thread in real time, so the test polls up to 600 times at 50
        // ms, 30 s in all, before going on regardless.
        for (int i = 0; i < 600 && !splash.isContentLoaded(); i++)
            Thread.sleep(50);
        // Moves the virtual clock past the splash's timed hand-over to the overview.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Intent toOverview = shadowOf(splash).getNextStartedActivity();
        assertEquals(OverViewActivity.class.getName(), toOverview.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The overview is built from the very intent the splash sent, so any extras it set reach
        // it.
        OverViewActivity overview = Robolectric.buildActivity(OverViewActivity.class, toOverview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) overview.findViewById(R.id.gridView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.activity_overview_item_textView)).getText().toString());
        System.out.println("Overview: " + names);
        assertEquals("[Einleitung, Strom, Bilder, Impressum]", names.toString());

        // Clicking the second entry must open the reader at page 1.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent toReader = shadowOf(overview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toReader.getComponent().getClassName());
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, toReader).setup().get();
        assertEquals(1, reader.getPager().getCurrentItem());

        overview.findViewById(R.id.activity_overview_button_close).performClick();
        // The close button sends the reader to page 0 through the GetPage extra; -1 would mean the
        // extra is missing.
        assertEquals(0, shadowOf(overview).getNextStartedActivity().getIntExtra("GetPage", -1));
    }

    @Test
    public void touchSkipsTheSplashButWaitsForTheBook() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A touch right away, before loading has finished; the hand-over must still wait for the
        // book.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent toOverview = null;
        // Each pass lets 50 ms of real time go by for the loader and runs the main looper's due
        // tasks, for up to 30 s.
        for (int i = 0; i < 600 && toOverview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toOverview = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(splash.isContentLoaded());
        assertEquals(OverViewActivity.class.getName(), toOverview.getComponent().getClassName());
        // well before the splash animation's seven seconds
        assertTrue(SystemClock.uptimeMillis() < 7000);
    }
}
