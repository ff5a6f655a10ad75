/*
 * Robolectric tests of the reader's static and web pages. Activities are built through setup, the
 * main looper is idled so that posted work runs, and clicks are driven on the activities' views.
 * Each test then checks the intent the click started through the activity's shadow, or the
 * resulting pager position. The imprint page, id "impressum", is the shared target of the overview
 * grid, the drawer and the tagged control. assertOpensImprint checks both the StaticPageActivity
 * component and the CURRENT_PAGE extra.
 */
package com.elvafen.factbook;

import static com.elvafen.factbook.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Static pages as entries of their own and from a tagged control, in-text page links with the
 * history bar, and web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private static MainActivity reader() {
        // setup runs create, start and resume and makes the activity visible; idling the main
        // looper afterwards runs whatever that work posted.
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private static void assertOpensImprint(Intent intent) {
        assertEquals(StaticPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("impressum", intent.getStringExtra("CURRENT_PAGE"));
    }

    @Test
    public void staticPageEntryOpensTheStaticPageFromTheOverviewAndTheDrawer() {
        OverViewActivity overview = Robolectric.buildActivity(OverViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) overview.findViewById(R.id.gridView);
        View entry = (View) findText(grid, "Impressum").getParent();
        // Position 3 is the imprint entry; the view passed is the parent of the cell's Impressum
        // text.
        grid.performItemClick(entry, 3, grid.getItemIdAtPosition(3));
        Intent toStaticPage = shadowOf(overview).getNextStartedActivity();
        assertOpensImprint(toStaticPage);

        // The intent the overview started is handed to the new activity, so the page reads the
        // same CURRENT_PAGE extra.
        StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, toStaticPage).setup().get();
        assertNotNull(findText(page.getWindow().getDecorView(), "Beispielwerk, Musterstraße 1"));
        page.findViewById(R.id.activity_overview_button_close).performClick();
        assertTrue(page.isFinishing());

        MainActivity reader = reader();
        ListView drawer = reader.getDrawerList();
        // The imprint is also the drawer's fourth row.
        drawer.performItemClick(drawer.getChildAt(3), 3, drawer.getItemIdAtPosition(3));
        assertOpensImprint(shadowOf(reader).getNextStartedActivity());
        // Opening the static page leaves the pager on its first page.
        assertEquals(0, reader.getPager().getCurrentItem());
    }

    @Test
    public void taggedControlOpensTheStaticPageOfItsTag() {
        MainActivity reader = reader();
        // The view tagged with a page id opens that page.
        reader.getWindow().getDecorView().findViewWithTag("impressum").performClick();
        assertOpensImprint(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void pageLinkMovesTheReaderAndTheBackBarFollowsTheHistory() {
        MainActivity reader = reader();
        View backBar = reader.findViewById(R.id.back_bar);
        assertEquals(View.GONE, backBar.getVisibility());

        TextView text = findText(reader.getPager(), "Mehr zum Netz");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The last link in the text is expected to lead to pager item 2.
        links[links.length - 1].onClick(text);
        assertEquals(2, reader.getPager().getCurrentItem());
        assertEquals(View.VISIBLE, backBar.getVisibility());
        // Stepping back with the bottom menu moves to item 1 but keeps the history, so the back
        // bar stays.
        reader.findViewById(R.id.menu_bottom_prev).performClick();
        assertEquals(1, reader.getPager().getCurrentItem());
        assertEquals(View.VISIBLE, backBar.getVisibility());

        // The back button returns to item 0, where the link was followed, not to item 1 just
        // shown, and empties the history.
        reader.findViewById(R.id.back_button).performClick();
        assertEquals(0, reader.getPager().getCurrentItem());
        assertTrue(reader.getPagerHistory().isEmpty());
        assertEquals(View.GONE, backBar.getVisibility());
    }

    @Test
    public void webPageLoadsItsAssetAndDropsTheProgressDialogAtFullProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticWebPageActivity.class)
                .putExtra("asset", "Pages/page_chapters/info.html");
        StaticWebPageActivity web = Robolectric.buildActivity(StaticWebPageActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_content);
        assertEquals("file:///android_asset/Pages/page_chapters/info.html", shadowOf(view).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Progress is fed to the chrome client directly: at 60 the dialog stays, and it is
        // dismissed only at 100.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertTrue(progress.isShowing());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(progress.isShowing());

        web.findViewById(R.id.activity_overview_button_close).performClick();
        assertTrue(web.isFinishing());
    }
}
