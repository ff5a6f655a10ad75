/*
 * Reads the descriptor name from configuration.properties, parses that XML with XMLHandler, and
 * copies the handler's pages, chapters, page-id map and fonts into ProtoBook. The constructor must
 * run initConfiguration before loadSax, because loadSax looks up the descriptor name in the loaded
 * properties. After parsing, loadSax rejects any page errors, writes each parsed setting to
 * SharedPreferences, initialises the fonts, and derives two scale modifiers from the display size
 * in dp against the configured target size. Every preference goes through one editor that is
 * committed at the end.
 */
package com.elvafen.factbook.contentInflater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.elvafen.factbook.pojo.Font;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Loads configuration.properties and the descriptor XML from assets, fills the ProtoBook
 * singleton, and stores the descriptor's settings in SharedPreferences. A descriptor that can't
 * be read or parsed ends the load with a RuntimeException.
 */
public class ContentInflater {
    private Context context;
    private Document doc;
    private ProtoBook mProtoBook = ProtoBook.getInstance();
    private Properties configuration;

    public ContentInflater(Context c) {
        context = c;
        initConfiguration();
        // Checked exceptions reach this point when the XML is malformed or the fallback descriptor
        // can't be opened; each is wrapped unchecked so construction fails.
        try {
            loadSax();
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void initConfiguration(){
        Resources resources = this.context.getResources();
        AssetManager assetManager = resources.getAssets();
        // Without the file the configuration stays empty, so loadSax falls back to descriptor.xml.
        configuration = new Properties();
        try {
            InputStream inputStream = assetManager.open("configuration.properties");
            configuration.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadSax() throws SAXException,
            ParserConfigurationException, IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // XMLHandler matches tags by localName, which only a namespace-aware parser has to fill
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        XMLHandler mXMLHandler = new XMLHandler();
        xr.setContentHandler(mXMLHandler);
        InputSource inStream = new InputSource();
        try {
            String descriptor = configuration.getProperty("Descriptor_Name");
            // A missing key becomes an IOException so it takes the same fallback path as an asset
            // that can't be opened.
            if (descriptor == null)
                throw new FileNotFoundException("Descriptor_Name");
            inStream.setByteStream(context.getAssets().open(descriptor));
            xr.parse(inStream);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Thrown only to be caught at once, so its message is printed with a stack trace
                // before the fallback runs.
                throw new Exception("Nemogu da nadjem configuration.properties, da li file postoji u assetsu ? i da li ima Descriptor_name={verdnost} u njemu?");
            } catch (Exception e1) {
                e1.printStackTrace();
                // fall back to the default descriptor
                inStream.setByteStream(context.getAssets().open("descriptor.xml"));
                xr.parse(inStream);
            }
        }

        // Error Checking - just to know we droped some pages...
        if (mXMLHandler.getErrors().size() > 0) {
            // This check runs before ProtoBook is touched, so on any dropped page the singleton
            // keeps what it held; the message gives the count of pages processed, then each failed
            // page in turn.
            StringBuilder errorOutput = new StringBuilder();
            for (DummyPage p : mXMLHandler.getErrors())
                errorOutput.append(p.toString());
            throw new RuntimeException(
                    "Umro mishko\n\nTotal pages processed: "
                            + Integer.toString(mXMLHandler.getPages().size()) + "\n\n"
                            + "Pagevi na kojima je CAO ZDRAVO: " + errorOutput + "\n\n");
        }
        mProtoBook.setPages(mXMLHandler.getPages());
        mProtoBook.setChapters(mXMLHandler.getChapters());
        mProtoBook.setPagesByID(mXMLHandler.getPageById());

        // Configuration
        SharedPreferences settings = context.getSharedPreferences(
                "Protobook_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        HashMap<XMLHandler.ConfigurationTypes, String> conf = mXMLHandler
                .getXMLConfiguration();
        for (Map.Entry<XMLHandler.ConfigurationTypes, String> pairs : conf
                .entrySet()) {
            // The enum's type picks the stored kind: int, boolean, or else string. The key is the
            // constant's name. A non-numeric value for TYPE_INTEGER throws NumberFormatException.
            switch (pairs.getKey().type) {
                case XMLHandler.TYPE_INTEGER:
                    prefEditor.putInt(pairs.getKey().name(),
                            Integer.parseInt(pairs.getValue()));
                    break;
                case XMLHandler.TYPE_BOOLEAN:
                    prefEditor.putBoolean(pairs.getKey().name(),
                            Boolean.parseBoolean(pairs.getValue()));
                    break;
                default:
                    prefEditor.putString(pairs.getKey().name(), pairs.getValue());
            }
        }

        // initialize fonts
        mProtoBook.setFonts(mXMLHandler.getFonts());
        // Each font is initialised with the context; if several report isDefaultFont, the one
        // visited last stays the default.
        for (String fontString : mProtoBook.getFonts().keySet()) {
            Font f = mProtoBook.getFonts().get(fontString);
            if (f.isDefaultFont())
                mProtoBook.setDefaultFont(f);
            f.initialize(context);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Dividing by density turns pixels into dp, e.g. 1080 x 1920 px at density 3 gives 360 x
        // 640.
        float density = metrics.density;
        float sHeight = metrics.heightPixels / density;
        float sWidth = metrics.widthPixels / density;
        // Both targets must be present and numeric in the descriptor's settings, or
        // Integer.parseInt throws and no preference from this load is committed.
        float tHeight = Integer.parseInt(conf
                .get(XMLHandler.ConfigurationTypes.targetHeight));
        float tWidth = Integer.parseInt(conf
                .get(XMLHandler.ConfigurationTypes.targetWidth));

        float modX;
        float modY;
        // The short side is matched to the target width and the long side to the target height, so
        // rotation doesn't change the result: 360 x 640 dp against a 320 x 568 target gives modX =
        // 360/320 = 1.125 and modY = 640/568 ≈ 1.127 in either orientation.
        if (sHeight > sWidth) {
            modX = (sWidth / tWidth);
            modY = (sHeight / tHeight);
        } else {
            modX = (sHeight / tWidth);
            modY = (sWidth / tHeight);
        }
        Log.d("modX", Float.toString(modX));
        Log.d("modY", Float.toString(modY));
        prefEditor.putFloat("modifierX", modX);
        prefEditor.putFloat("modifierY", modY);
        // commit writes everything queued in the editor synchronously, including the settings from
        // the loop above, so none of them is stored until here.
        prefEditor.commit();

    }
}
