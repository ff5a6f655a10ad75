/*
 * Exercises the page elements inside a running reader: a slideshow that fades through three
 * frames, a cycling background, the calculator element, a sectioned gallery with its full-screen
 * view, and a web page layout. Helpers open the reader at a page and watch the slideshow's
 * children while the main looper runs task by task. The three frames are told apart by their
 * bitmap widths of 60, 61 and 62 px. The slideshow tests rely on the inline executor set in setUp,
 * so image loads finish at once and only their results wait on the looper.
 */
package com.elvafen.factbook;

import static com.elvafen.factbook.TestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvafen.factbook.CustomViews.CyclicTransitionDrawable;
import com.elvafen.factbook.CustomViews.ScaleImageView;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummySlideShow;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The page elements: slideshow, gallery with its full-screen view, calculator and web page layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // the slideshow's loads run at once, their results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Opens the reader on the given page through the GetPage extra and runs the main looper until
     * it is idle, so the page views exist.
     */
    private static MainActivity reader(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("GetPage", page);
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The reader moved on to the slideshow's page, where the show starts. */
    private static ViewGroup slideShow() {
        MainActivity reader = reader(2);
        // Moving on from page 2 selects page 3, which starts its slideshow; opening on page 3
        // directly is the other path, tested further down.
        reader.findViewById(R.id.menu_bottom_next).performClick();
        // In that layout the slideshow's view has id 1.
        return (ViewGroup) slideShowPage(reader).findViewById(1);
    }

    /** The layout of the slideshow page: the one with the calculator, the only element with id 2 nearby. */
    private static ViewGroup slideShowPage(MainActivity reader) {
        // findViewById returns the first match in the pager's tree, so this relies on page 3 being
        // the only page held with an id 2 view.
        return (ViewGroup) reader.getPager().findViewById(2).getParent();
    }

    /** The width of the frame on top, which tells the frames (60, 61, 62 px) apart, or 0. */
    private static int frameOnTop(ViewGroup show) {
        // Children are drawn in order, so the last visible one with an image is the one seen on
        // top.
        for (int i = show.getChildCount() - 1; i >= 0; i--) {
            View child = show.getChildAt(i);
            if (child instanceof ScaleImageView && child.getVisibility() == View.VISIBLE
                    && ((ScaleImageView) child).getDrawable() != null)
                return ((BitmapDrawable) ((ScaleImageView) child).getDrawable()).getBitmap().getWidth();
        }
        return 0;
    }

    /** A frame fading in is above the one it fades over. */
    private static void assertFadesOnTop(ViewGroup show) {
        View top = null;
        for (int i = 0; i < show.getChildCount(); i++) {
            View child = show.getChildAt(i);
            // top ends as the last visible frame, the one drawn above the others.
            if (child instanceof ScaleImageView && child.getVisibility() == View.VISIBLE)
                top = child;
        }
        for (int i = 0; i < show.getChildCount(); i++) {
            Animation fade = show.getChildAt(i).getAnimation();
            // An animation counts as running between its start and its end.
            if (fade != null && fade.hasStarted() && !fade.hasEnded())
                assertEquals(top, show.getChildAt(i));
        }
    }

    /**
     * The frames shown on top in turn, each once, while the main looper runs task by task (a fade's
     * frames are tasks of their own; with the host's frames paused, frame by frame) until it has nothing left,
     * lastFrame (unless 0) is on top, or 5 s passed.
     */
    private static List<Integer> framesShown(ViewGroup show, int lastFrame) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean paused = ShadowChoreographer.isPaused();
        List<Integer> frames = new ArrayList<Integer>();
        long end = SystemClock.uptimeMillis() + 5000;
        // With the choreographer paused, frames only run when the clock moves, so the loop steps
        // one frame delay at a time and never stops on an empty queue. Otherwise the loop stops
        // once no task is scheduled.
        while (SystemClock.uptimeMillis() < end && (paused || !looper.getNextScheduledTaskTime().isZero())) {
            if (paused)
                looper.idleFor(ShadowChoreographer.getFrameDelay());
            else
                looper.runOneTask();
            assertFadesOnTop(show);
            int frame = frameOnTop(show);
            // A frame is recorded when it comes on top, so [60, 61, 62] means each was seen once,
            // in that order.
            if (frame != 0 && (frames.isEmpty() || frames.get(frames.size() - 1) != frame))
                frames.add(frame);
            if (lastFrame != 0 && frame == lastFrame)
                break;
        }
        return frames;
    }

    @Test
    public void slideShowFadesItsFramesInTurnAndStopsAfterTheLast() {
        ViewGroup show = slideShow();
        // Passing 0 runs until the looper is empty or 5 s have passed.
        assertEquals("[60, 61, 62]", framesShown(show, 0).toString());
        // No task left means the show scheduled nothing after its last frame.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void slideShowOnThePageTheReaderOpensOnFadesItsFramesInTurn() {
        // the host runs no frame before the clock moves, so the show starts after setup, not within it
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("GetPage", 3);
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One frame delay of clock lets the paused host run the frame in which the page's show
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        ViewGroup show = (ViewGroup) slideShowPage(reader).findViewById(1);
        assertEquals("[60, 61, 62]", framesShown(show, 0).toString());
    }

    @Test
    public void tapPausesTheSlideShowAndASecondTapResumesIt() {
        ViewGroup show = slideShow();
        // Stops as soon as 61 is on top, before the show has moved on.
        assertEquals("[60, 61]", framesShown(show, 61).toString());
        show.performClick();
        // While the show is paused the top frame stays 61 and the looper runs dry.
        assertEquals("[61]", framesShown(show, 0).toString());
        show.performClick();
        // the show goes on with the frame after the paused one, and ends after the last
        assertEquals("[62]", framesShown(show, 0).toString());
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void destroyedSlideShowStopsWhileAFrameFadesIn() throws Exception {
        ViewGroup show = slideShow();
        assertEquals("[60, 61]", framesShown(show, 61).toString());
        // Destroys the slideshow element of the page with id "bilder" directly, partway through
        // the show.
        for (DummyElement element : ProtoBook.getInstance().getPage("bilder").getMainContent().content)
            if (element instanceof DummySlideShow)
                ((DummySlideShow) element).destroy();
        // After the destroy no later frame comes on top; 61 is all that is seen.
        assertEquals("[61]", framesShown(show, 0).toString());
    }

    @Test
    public void cyclingBackgroundKeepsItsLayerWhenAnImageCanNotBeRead() {
        Drawable[] layers = {new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)};
        // One image path that is not in the assets, so reading it fails.
        CyclicTransitionDrawable cycle = new CyclicTransitionDrawable(layers, new ArrayList<String>(Arrays.asList("missing.png")),
                RuntimeEnvironment.getApplication(), new DummyPage(DummyPage.PageTemplate.singleColumn));
        cycle.startTransition(100, 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // the first draw asks for the image, the next ones pass the pause and fade
        for (int i = 0; i < 4; i++) {
            // Four draws with 50 ms between them cover 200 ms of clock.
            cycle.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // The failed read leaves the second layer as the very same object.
        assertSame(layers[1], cycle.getDrawable(1));
    }

    @Test
    public void calculatorElementShowsTheCalculatorLayout() {
        MainActivity reader = reader(3);
        View calculator = reader.getPager().findViewById(2);
        View layout = LayoutInflater.from(reader).inflate(R.layout.calculator_dialog_fragment, null);
        // The element has the same view class and background colour as the calculator layout
        // inflated on its own, so it shows that layout.
        assertEquals(layout.getClass(), calculator.getClass());
        assertEquals(((ColorDrawable) layout.getBackground()).getColor(), ((ColorDrawable) calculator.getBackground()).getColor());
    }

    @Test
    public void galleryShowsItsImagesInChapterSectionsAndOpensTheTappedOneFullScreen() {
        MainActivity reader = reader(4);
        ListView grid = (ListView) reader.getPager().findViewById(R.id.sectionedGrid_list);
        // the list header, then a row for Strom (Windrad, Solar) and one for Netz (Mast)
        assertEquals(3, grid.getChildCount());
        View strom = grid.getChildAt(1), netz = grid.getChildAt(2);
        assertEquals("Strom", ((TextView) strom.findViewById(R.id.new_gallery_header_text)).getText().toString());
        assertNotNull(findText(strom, "Windrad"));
        assertNotNull(findText(strom, "Solar"));
        assertEquals("Netz", ((TextView) netz.findViewById(R.id.new_gallery_header_text)).getText().toString());

        ((View) findText(netz, "Mast").getParent()).performClick();
        // Clicking Mast's cell, the parent of its label, started the full-screen gallery.
        Intent fullScreen = shadowOf(reader).getNextStartedActivity();
        assertEquals(FullScreenGalleryActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals("galerie", fullScreen.getStringExtra("GalleryPage"));
        // The id is the image's index in the page's own image list, where Mast is 1, not its place
        // in the sections.
        assertEquals(1, fullScreen.getIntExtra("GalleryPage_ImageID", -1));
    }

    @Test
    public void fullScreenGalleryPagesThroughThePageImagesAndSavesTheShownOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenGalleryActivity.class)
                .putExtra("GalleryPage", "galerie").putExtra("GalleryPage_ImageID", 1);
        FullScreenGalleryActivity gallery = Robolectric.buildActivity(FullScreenGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.fullScreenGalleryViewPager);
        TextView label = (TextView) gallery.findViewById(R.id.activity_gallery_imageName);
        // The pager holds all three images of the galerie page and opens on the given index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Mast", label.getText().toString());
        pager.setCurrentItem(2);
        // The label follows the pager's selection.
        assertEquals("Solar", label.getText().toString());

        gallery.findViewById(R.id.activity_gallery_button_save).performClick();
        // Saving inserts the shown image into the shared external images table.
        ShadowContentResolver.InsertStatement insert = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertTrue(insert.getContentValues().toString().contains("Solar"));
        assertEquals("Image saved to gallery.", ShadowToast.getTextOfLatestToast());

        gallery.findViewById(R.id.activity_gallery_button_close).performClick();
        assertTrue(gallery.isFinishing());

        // Without the page extras there is nothing to show, so create alone already finishes the
        // activity.
        FullScreenGalleryActivity withoutExtras = Robolectric.buildActivity(FullScreenGalleryActivity.class).create().get();
        assertTrue(withoutExtras.isFinishing());
    }

    @Test
    public void webviewLayoutShowsItsPageHtml() {
        MainActivity reader = reader(5);
        WebView web = TestSupport.find(reader.getPager(), WebView.class);
        assertEquals(R.id.layout_main, ((View) web.getParent()).getId());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Kraftwerke und Leitungen"));
        // The base URL is the page's HTML file in the assets, so relative links in the data
        // resolve next to it.
        assertEquals("file:///android_asset/Pages/page_karte/karte_index.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }
}
