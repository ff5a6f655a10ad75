/*
 * Checks the two dialogs that the reader's options menu opens: the page picker, which moves the
 * pager, and the about dialog with its web page. choose feeds a fresh menu through the activity's
 * own menu callbacks, then returns the shown DialogFragment found by its tag.
 */
package com.elvafen.factbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The jump-to-page and about dialogs of the reader's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /** Chooses the item of the reader's options menu, as the window does, and returns the dialog it shows. */
    private static DialogFragment choose(MainActivity reader, int item, String tag) {
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Going through onMenuItemSelected, as the window would, leaves the activity's own menu
        // handling to decide what opens.
        reader.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
        // Lets the fragment transaction that shows the dialog run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void turningTheJumpPickerMovesTheReaderToThatPage() {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        NumberPicker picker = TestSupport.find(choose(reader, R.id.action_jump, "jump").getView(), NumberPicker.class);
        // The picker's values are page indices, from 0 to the page count minus 1.
        assertEquals(reader.getPager().getAdapter().getCount() - 1, picker.getMaxValue());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) picker.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        // two steps of the wheel, each scrolled over the frames that the host does not draw
        for (int step = 0; step < 2; step++) {
            // Each scroll-forward action moves the wheel on by one value.
            picker.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
            // 30 frames of 16 ms, about half a second, let the scroll settle; computeScroll is
            // called by hand because nothing draws.
            for (int frame = 0; frame < 30; frame++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                picker.computeScroll();
            }
        }
        assertEquals(2, picker.getValue());
        // The picker's new value moves the reader's pager to the same index.
        assertEquals(2, reader.getPager().getCurrentItem());
    }

    @Test
    public void aboutItemShowsTheAboutPage() throws Exception {
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = TestSupport.find(choose(reader, R.id.action_about, "about").getView(), WebView.class);
        assertEquals(R.id.layout_main, ((View) web.getParent()).getId());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        // Opening the asset throws IOException if the page the URL names is missing.
        reader.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
