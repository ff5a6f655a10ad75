/*
 * Robolectric tests that check the book's model and loader one rule at a time: padding parsing on
 * a text element, the chapter thumbnail fallback, the screen modifiers and settings that
 * ProtoBook.getInstance writes into the "Protobook_Preferences" preferences, and what XMLHandler
 * keeps, drops or reports. Descriptors are built as strings. page() supplies the chapters part and
 * closes the book. The result is either fed straight to a SAX reader through parse() or served,
 * through withAsset(), as the only asset of a wrapped context. Every test starts from
 * TestSupport.freshStart, so the ProtoBook singleton is built again against this test's
 * application.
 */
package com.elvafen.factbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.elvafen.factbook.CustomViews.BorderedTextview.BorderedTextView;
import com.elvafen.factbook.contentInflater.XMLHandler;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummyTextview;
import com.elvafen.factbook.pojo.helpers.Constraint;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.singleton.ProtoBook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The rules that the jobs rest on: text padding and borders, the thumbnail placeholder, the screen
 * modifiers of fixed layouts, the default descriptor, and what the descriptor handler reads, leaves
 * out or can't read.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A fresh directory for each test, deleted after it; withAsset always names its file
     * assets.zip, so it can be called once per test, since TemporaryFolder.newFile fails when the
     * file already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void textPaddingTakesOneTwoOrFourValues() {
        DummyTextview text = new DummyTextview();
        // One value fills all four sides: "5" gives {5, 5, 5, 5}.
        text.setPadding("5");
        assertArrayEquals(new int[]{5, 5, 5, 5}, text.getPadding());
        // Two values alternate, so "4|8" is repeated as {4, 8, 4, 8}.
        text.setPadding("4|8");
        assertArrayEquals(new int[]{4, 8, 4, 8}, text.getPadding());
        text.setPadding("1|2|3|4");
        assertArrayEquals(new int[]{1, 2, 3, 4}, text.getPadding());
        // Three values are not an accepted count; the expected result is all zeros rather than the
        // earlier {1, 2, 3, 4}, so an unusable string resets the padding.
        text.setPadding("1|2|3");
        assertArrayEquals(new int[4], text.getPadding());
        // A null string also resets it to four zeros.
        text.setPadding(null);
        assertArrayEquals(new int[4], text.getPadding());
    }

    @Test
    public void chapterWithoutItsThumbnailShowsThePlaceholder() {
        DummyChapter chapter = new DummyChapter();
        // No image of that name is among the assets, so the placeholder is expected, at 64 by 48
        // pixels.
        chapter.setThumbnail("Images/ChapterThumbnails/missing.png");
        Bitmap bitmap = chapter.getBitmap(RuntimeEnvironment.getApplication());
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void screenModifiersDivideTheShortSideByTheTargetWidthInEitherOrientation() {
        // A landscape screen 470 dp wide and 320 dp high, so modifierX is expected to be 320 / 768
        // (about 0.417) and modifierY 470 / 1024 (about 0.459): the short side always goes with
        // 768 and the long side with 1024, whatever the orientation.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        // Its return value is not used; building the book stores the modifiers and settings read
        // below.
        ProtoBook.getInstance(RuntimeEnvironment.getApplication());
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Pixels divided by density give dp, so the expected values follow the metrics Robolectric
        // actually applied for the qualifiers.
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Protobook_Preferences", 0);
        assertEquals(shortSide / 768, settings.getFloat("modifierX", 0), 0.0001);
        assertEquals(longSide / 1024, settings.getFloat("modifierY", 0), 0.0001);
        // the descriptor's settings are stored by their kind
        assertEquals(true, settings.getBoolean("invertTwoColumnColors", false));
        assertEquals("Interstate-Regular", settings.getString("defaultFont", null));
    }

    /** The application with this one asset only, as the book loads from its assets. */
    private Context withAsset(String name, String content) throws Exception {
        File apk = folder.newFile("assets.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        // The entry sits under assets/ so that the asset manager, opening the zip as an APK, lists
        // it as the asset name.
        out.putNextEntry(new ZipEntry("assets/" + name));
        out.write(content.getBytes("UTF-8"));
        out.close();
        // The constructor and addAssetPath are hidden from the public SDK, so they are reached by
        // reflection.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Taken before the wrapper is built, so the wrapped resources keep the application's
        // display metrics and configuration.
        final Resources app = RuntimeEnvironment.getApplication().getResources();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Resources getResources() {
                // A new Resources on each call, over the zip's assets but with the application's
                // metrics and configuration, so screen-dependent values match the unwrapped
                // application.
                return new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
            }
        };
    }

    @Test
    public void bookWithoutConfigurationLoadsTheDefaultDescriptor() throws Exception {
        // The configuration holds only the target size; the first page is expected to have id "p",
        // the id this asset gives its page.
        Context context = withAsset("descriptor.xml", "<book><configuration><targetWidth>768</targetWidth>"
                + "<targetHeight>1024</targetHeight></configuration>" + page("<hr id=\"1\" />"));
        assertEquals("p", ProtoBook.getInstance(context).getPages().get(0).getId());
    }

    /** The descriptor handler after it has read descriptor, as ContentInflater runs it. */
    private static XMLHandler parse(String descriptor) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the reader pass filled local names to the handler's element
        // callbacks.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        XMLHandler handler = new XMLHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(descriptor)));
        return handler;
    }

    /** A book of one chapter "A" with one page "p" whose layout holds elements. */
    private static String page(String elements) {
        // Closes the chapters and the book, so a caller opens <book> itself and may put assets or
        // configuration before the chapters.
        return "<chapters><chapter><name>A</name><page template=\"singleColumn\" id=\"p\"><layout>"
                + elements + "</layout></page></chapter></chapters></book>";
    }

    @Test
    public void pageThatCanNotBeReadIsReported() throws Exception {
        // Both pages use element id 1, but only the bad page's constraints name element 2; the
        // good page is expected to load without an entry, and the bad one is reported by its id in
        // the "Page ID [ id ]" form.
        String descriptor = "<book><chapters><chapter><name>A</name>"
                + "<page template=\"singleColumn\" id=\"good\"><layout><hr id=\"1\" /></layout></page>"
                + "<page template=\"singleColumn\" id=\"bad\"><layout><hr id=\"1\" /><constraints>"
                + "<rule element=\"2\" with=\"1\" attribute=\"below\" /></constraints></layout></page>"
                + "</chapter></chapters></book>";
        // a rule for an element that the layout lacks
        assertEquals("[Page ID [ bad ]]", parse(descriptor).getErrors().toString());
    }

    @Test
    public void unknownSettingIsReportedAndWhatFollowsItIsStillRead() throws Exception {
        // pageCurl is not a setting the handler knows: one error is expected for it, while the
        // chapter name and the single hr element that follow are still read.
        XMLHandler handler = parse("<book><configuration><pageCurl>true</pageCurl></configuration>"
                + page("<hr id=\"1\" />"));
        assertEquals(1, handler.getErrors().size());
        assertEquals("A", handler.getChapters().get(0).getName());
        assertEquals(1, handler.getPageById().get("p").getMainContent().content.size());
    }

    @Test
    public void ruleForAnotherPlatformIsLeftOut() throws Exception {
        // Both rules place element 2 relative to element 1; only the android one should remain,
        // mapped to RelativeLayout.RIGHT_OF.
        XMLHandler handler = parse("<book>" + page("<hr id=\"1\" /><hr id=\"2\" /><constraints>"
                + "<rule element=\"2\" with=\"1\" attribute=\"below\" platform=\"ios\" />"
                + "<rule element=\"2\" with=\"1\" attribute=\"right_of\" platform=\"android\" />"
                + "</constraints>"));
        // Index 1 is element 2, the element the rules are attached to.
        List<Constraint> rules = handler.getPageById().get("p").getMainContent().content.get(1).getConstraints();
        assertEquals(1, rules.size());
        assertEquals(RelativeLayout.RIGHT_OF, rules.get(0).getRelativeAttrib());
    }

    @Test
    public void textWithAnUnknownBorderNameGetsItsKnownBorders() throws Exception {
        // Declares font F from the fonts asset folder and makes it the book's default font.
        XMLHandler handler = parse("<book><assets><font name=\"F\" src=\"fonts/Interstate-Regular.ttf\" /></assets>"
                + "<configuration><defaultFont>F</defaultFont></configuration>"
                + page("<text id=\"1\" borders=\"top|shadow\" borders-width=\"3\">Text</text>"));
        DummyElement text = handler.getPageById().get("p").getMainContent().content.get(0);
        // initialize gets null as its second argument here, and the view it returns is expected to
        // be a BorderedTextView.
        BorderedTextView view = (BorderedTextView) text.initialize(RuntimeEnvironment.getApplication(), null);
        // Of "top|shadow", only top is expected to become a border; the unknown name is dropped
        // rather than failing the element.
        assertEquals(1, view.getBorders().length);
        assertEquals(BorderedTextView.BORDER_TOP, view.getBorders()[0].getOrientation());
    }
}
