/*
 * Opens the reader on given pages and checks how each page template lays out its elements. It then
 * checks the reader's controls: the tap that shows both bars, their buttons, a fling off the first
 * page, the drawer, the share submenu, and the page kept across a recreation. reader returns the
 * controller so a test can recreate the activity. touch, click and slide stand in for a finger and
 * for the frames the host never draws.
 */
package com.elvafen.factbook;

import static com.elvafen.factbook.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.internal.view.menu.MenuBuilder;
import com.elvafen.factbook.CustomViews.BorderedTextview.BorderedTextView;
import com.elvafen.factbook.CustomViews.HorizontalLineView;
import com.elvafen.factbook.CustomViews.ScaleImageView;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummyHorizontalLine;
import com.elvafen.factbook.singleton.ProtoBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reader: pages by template, its bars, its drawer, share and the page it opens on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private static ActivityController<MainActivity> reader(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("GetPage", page);
        // setup takes the activity from create to resume; the idle then lets posted work finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String title(MainActivity reader) {
        // The action bar's custom view holds the title the reader sets for each page.
        return ((TextView) reader.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void singleColumnPageShowsItsElementsPlacedByTheRules() {
        MainActivity reader = reader(0).get();
        // The welcome page shows no title.
        assertEquals("", title(reader));

        TextView heading = findText(reader.getPager(), "Willkommen");
        ViewGroup main = (ViewGroup) heading.getParent();
        assertEquals(R.id.layout_main, main.getId());
        // hex2Rgb makes six-digit colours opaque, which is why these colours carry the FF alpha.
        assertEquals(0xFFF4F1E8, ((ColorDrawable) main.getBackground()).getColor());
        assertEquals(16, main.getPaddingTop());
        // This is the named font's own Typeface object, so fonts must be initialized before the
        // page renders.
        assertEquals(ProtoBook.getInstance().getFonts().get("Interstate-Bold").getTypeface(), heading.getTypeface());
        assertEquals(0xFF064841, heading.getCurrentTextColor());
        assertEquals(Gravity.CENTER, heading.getGravity());
        // size 28 on a normal screen: 0.9 of it, rounded
        assertEquals(25f, heading.getTextSize(), 0.01);

        BorderedTextView text = (BorderedTextView) main.findViewById(2);
        // Text with no font of its own takes the book's default font.
        assertEquals(ProtoBook.getInstance().getDefaultFont().getTypeface(), text.getTypeface());
        assertEquals(0xFF333333, text.getCurrentTextColor());
        assertEquals(0xFF0B7A6E, text.getLinkTextColors().getDefaultColor());
        // The text holds exactly one link span, drawn in the link colour checked above.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        // Two borders are set, and the first is drawn in the accent colour.
        assertEquals(2, text.getBorders().length);
        assertEquals(0xFF0B7A6E, text.getBorders()[0].getColor());
        assertEquals(8, text.getPaddingLeft());
        // the top padding takes the top border's width
        assertEquals(6, text.getPaddingTop());
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
        // Placed below the view with id 1 and 12 px under it.
        assertEquals(1, textParams.getRules()[RelativeLayout.BELOW]);
        assertEquals(12, textParams.topMargin);

        assertTrue(main.findViewById(3) instanceof ScaleImageView);
        ImageView image = (ImageView) main.findViewById(4);
        // Id 3 scales to its width, while id 4 is a plain ImageView of fixed width pinned to the
        // right edge.
        assertFalse(image instanceof ScaleImageView);
        assertNotNull(image.getDrawable());
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        assertEquals(120, imageParams.width);
        assertEquals(RelativeLayout.TRUE, imageParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(8, imageParams.rightMargin);

        List<DummyHorizontalLine.HorizontalLineType> lines = new ArrayList<DummyHorizontalLine.HorizontalLineType>();
        for (int id = 5; id <= 7; id++) {
            assertTrue(main.findViewById(id) instanceof HorizontalLineView);
        }
        for (DummyElement element : ProtoBook.getInstance().getPage("welcome").getMainContent().content) {
            if (element instanceof DummyHorizontalLine)
                lines.add(((DummyHorizontalLine) element).getType());
        }
        // The three line views match three line elements whose types come in this order.
        assertEquals("[solid, dotted, dashed]", lines.toString());
    }

    @Test
    public void twoColumnPageShowsItsHiddenColumnInvertedAndScalesAFixedLayout() {
        MainActivity reader = reader(1).get();
        // Pages of the first numbered chapter show "| 01" in the title.
        assertEquals("| 01", title(reader));

        TextView heading = findText(reader.getPager(), "Strom");
        SlidingPaneLayout pane = (SlidingPaneLayout) findAncestor(heading, R.id.sliding_pane);
        assertNotNull(pane);
        assertNotNull(((ImageView) pane.findViewById(R.id.background_image)).getDrawable());
        // fixed: 300 wide, scaled by the stored modifier
        float modifierX = reader.getSharedPreferences("Protobook_Preferences", 0).getFloat("modifierX", 0);
        assertEquals(320f / 768, modifierX, 0.001);
        // 320 / 768 ≈ 0.4167, so the 300 px element becomes (int) 125.0 = 125 px wide.
        assertEquals((int) (300 * modifierX), heading.getLayoutParams().width);

        // The hidden column lies in the same sliding pane as the heading.
        TextView hidden = findText(pane, "Quellen");
        ViewGroup column = (ViewGroup) hidden.getParent();
        assertEquals(R.id.layout_column, column.getId());
        // Black background and white text: the hidden column inverts the page's colours.
        assertEquals(Color.BLACK, ((ColorDrawable) column.getBackground()).getColor());
        assertEquals(8, column.getPaddingLeft());
        assertEquals(Color.WHITE, hidden.getCurrentTextColor());
        assertTrue(column.findViewById(1002) instanceof HorizontalLineView);
        // Ids in the hidden column run in the thousands, with 1002 placed below 1001.
        assertEquals(1001, ((RelativeLayout.LayoutParams) column.findViewById(1002).getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        // The line elements themselves carry white, not just their views.
        for (DummyElement element : ProtoBook.getInstance().getPage("strom").getExtContent().content) {
            if (element instanceof DummyHorizontalLine)
                assertEquals(Color.WHITE, ((DummyHorizontalLine) element).getColor());
        }
    }

    @Test
    public void paralaxPageSpreadsItsColumnsOverTheWindowWidth() {
        MainActivity reader = reader(2).get();
        assertEquals("| 01", title(reader));
        View main = (View) findText(reader.getPager(), "Netz").getParent();
        View column = (View) findText(reader.getPager(), "Leitungen").getParent();
        assertEquals(R.id.layout_column, column.getId());
        assertEquals(0xFF064841, ((ColorDrawable) column.getBackground()).getColor());
        // Both columns take the full window width, and the background spans the two at 2 × the
        // window width.
        int windowWidth = reader.getResources().getDisplayMetrics().widthPixels;
        assertEquals(windowWidth, main.getLayoutParams().width);
        assertEquals(windowWidth, column.getLayoutParams().width);
        // Three levels up from the main layout sits the view that holds the background image.
        ImageView background = (ImageView) ((View) main.getParent().getParent().getParent()).findViewById(R.id.background_image);
        assertEquals(2 * windowWidth, background.getLayoutParams().width);
        assertNotNull(background.getDrawable());
    }

    /** A finger on the page from (x, y) to (toX, y) within millis; a tap when toX is x. */
    private static void touch(View view, float x, float toX, float y, long millis) {
        long down = SystemClock.uptimeMillis();
        // Every event carries the same down time, so the view sees one gesture, and the move
        // halfway turns it into a drag from x to toX.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, y, 0));
        // One second of clock lets tap timeouts and animations run out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Intent click(MainActivity reader, int id) {
        reader.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void tapTogglesBothBarsWhoseControlsTurnPagesAndOpenScreens() throws Exception {
        MainActivity reader = reader(0).get();
        View bottomBar = reader.findViewById(R.id.action_bar_bottom);
        // After a second the bars are hidden, because the reader starts with them closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(reader.isMenuOpen());
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottomBar.getVisibility());

        // A tap at (100, 200) with no movement, lasting 50 ms.
        touch(reader.getPager(), 100, 100, 200, 50);
        assertTrue(reader.isMenuOpen());
        assertTrue(reader.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Next and previous turn the pager by one page.
        click(reader, R.id.menu_bottom_next);
        assertEquals(1, reader.getPager().getCurrentItem());
        click(reader, R.id.menu_bottom_prev);
        assertEquals(0, reader.getPager().getCurrentItem());
        assertEquals(OverViewActivity.class.getName(), click(reader, R.id.menu_bottom_home).getComponent().getClassName());
        Intent web = click(reader, R.id.menu_bottom_chapters);
        assertEquals(StaticWebPageActivity.class.getName(), web.getComponent().getClassName());
        // Throws if the asset named by the extra is missing.
        reader.getAssets().open(web.getStringExtra("asset")).close();

        // A second tap hides both bars again.
        touch(reader.getPager(), 100, 100, 200, 50);
        assertFalse(reader.isMenuOpen());
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void flingToTheRightOnTheFirstPageOpensTheOverview() {
        MainActivity reader = reader(0).get();
        // A 280 px drag to the right in 40 ms on page 0, where there is no earlier page, leaves
        // for the overview.
        touch(reader.getPager(), 20, 300, 200, 40);
        Intent overview = shadowOf(reader).getNextStartedActivity();
        assertEquals(OverViewActivity.class.getName(), overview.getComponent().getClassName());
    }

    /** The frames of the drawer's slide: the host draws none, so its scroll is moved on here. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms, close to a second, let the drawer's slide finish.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerListsTheChaptersAndMovesTheReaderToTheChosenOne() {
        MainActivity reader = reader(0).get();
        DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
        // The bars must be showing before their home view can be clicked.
        touch(reader.getPager(), 100, 100, 200, 50);
        click(reader, R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The home item toggles the drawer: it closes here and opens again below.
        shadowOf(reader).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        shadowOf(reader).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        ListView list = reader.getDrawerList();
        // Four rows, one for each visible entry.
        assertEquals(4, list.getChildCount());
        assertNotNull(findText(list, "Einleitung"));
        View strom = (View) findText(list, "Strom").getParent();
        assertNotNull(((ImageView) strom.findViewById(R.id.image)).getDrawable());
        // Choosing the second row, Strom, moves the pager to page 1, hides the bars and closes the
        // drawer.
        list.performItemClick(strom, 1, list.getItemIdAtPosition(1));
        slide(drawer);
        assertEquals(1, reader.getPager().getCurrentItem());
        assertFalse(reader.isMenuOpen());
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void shareItemOffersTheAppTextAsPlainText() {
        MainActivity reader = reader(0).get();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.mail";
        target.nonLocalizedLabel = "Mail";
        // A fake share target, so the share submenu has one entry to offer.
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        // the platform's own options menu: choosing share opens its submenu of share targets
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        menu.performIdentifierAction(R.id.action_share, 0);
        SubMenu targets = menu.findItem(R.id.action_share).getSubMenu();
        assertEquals("Mail", targets.getItem(0).getTitle().toString());
        // Choosing the target starts the send intent aimed at its component.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        Intent sent = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Die Beispielwerk Energie-Kompakt App"));
    }

    @Test
    public void readerOpensOnTheGivenPageAndKeepsItsPageOverARecreation() {
        ActivityController<MainActivity> controller = reader(2);
        assertEquals(2, controller.get().getPager().getCurrentItem());
        click(controller.get(), R.id.menu_bottom_prev);
        // After prev the pager is on page 1, and the recreated reader keeps 1 rather than going
        // back to the GetPage extra's 2.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getPager().getCurrentItem());
    }

    private static View findAncestor(View view, int id) {
        // Walks from the view itself up through its parents, stopping at a parent that isn't a
        // View, such as the one above the root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() == id)
                return v;
        }
        return null;
    }
}
