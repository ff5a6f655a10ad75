package com.elvafen.factbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.elvafen.factbook.contentInflater.XMLHandler;
import com.elvafen.factbook.pojo.Elements.DummyTextview;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.singleton.ProtoBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The rules that the jobs rest on: text padding, the thumbnail placeholder, the screen modifiers
 * of fixed layouts and the pages that the descriptor handler can't read.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void textPaddingTakesOneTwoOrFourValues() {
        DummyTextview text = new DummyTextview();
        text.setPadding("5");
        assertArrayEquals(new int[]{5, 5, 5, 5}, text.getPadding());
        text.setPadding("4|8");
        assertArrayEquals(new int[]{4, 8, 4, 8}, text.getPadding());
        text.setPadding("1|2|3|4");
        assertArrayEquals(new int[]{1, 2, 3, 4}, text.getPadding());
        text.setPadding("1|2|3");
        assertArrayEquals(new int[4], text.getPadding());
        text.setPadding(null);
        assertArrayEquals(new int[4], text.getPadding());
    }

    @Test
    public void chapterWithoutItsThumbnailShowsThePlaceholder() {
        DummyChapter chapter = new DummyChapter();
        chapter.setThumbnail("Images/ChapterThumbnails/missing.png");
        Bitmap bitmap = chapter.getBitmap(RuntimeEnvironment.getApplication());
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void screenModifiersDivideTheShortSideByTheTargetWidthInEitherOrientation() {
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        ProtoBook.getInstance(RuntimeEnvironment.getApplication());
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Protobook_Preferences", 0);
        assertEquals(shortSide / 768, settings.getFloat("modifierX", 0), 0.0001);
        assertEquals(longSide / 1024, settings.getFloat("modifierY", 0), 0.0001);
        // the descriptor's settings are stored by their kind
        assertEquals(true, settings.getBoolean("invertTwoColumnColors", false));
        assertEquals("Interstate-Regular", settings.getString("defaultFont", null));
    }

    @Test
    public void pageThatCanNotBeReadIsReported() throws Exception {
        String descriptor = "<book><chapters><chapter><name>A</name>"
                + "<page template=\"singleColumn\" id=\"good\"><layout><hr id=\"1\" /></layout></page>"
                + "<page template=\"singleColumn\" id=\"bad\"><layout><hr id=\"1\" /><constraints>"
                + "<rule element=\"2\" with=\"1\" attribute=\"below\" /></constraints></layout></page>"
                + "</chapter></chapters></book>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        XMLHandler handler = new XMLHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(descriptor)));
        // a rule for an element that the layout lacks
        assertEquals("[Page ID [ bad ]]", handler.getErrors().toString());
    }
}
