/*
 * Models one page of the book and builds its views. Each page carries a template that selects its
 * fragment layout, a main and an extra DummyLayout, its chapter and identifiers. renderTo fills an
 * inflated root view: it pads and colours the main area and adds each element's view, then does
 * the same for the side column when the template is twoColumn or paralaxColumn. Bitmaps registered
 * for the page are held through weak references, so destroy can recycle those still alive and
 * release the sliding pane.
 */
package com.elvafen.factbook.pojo.structures;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvafen.factbook.CustomViews.ParalaxScrollView;
import com.elvafen.factbook.R;
import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.pojo.Elements.DummyWebview;
import com.elvafen.factbook.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * Instead of merely using a LinkedList to store the elements, a Dummy element can be useful to
 * store additional information and page-dependent configuration.
 */
public class DummyPage implements Destroyable {
    private DummyChapter chapter;
    private SlidingPaneLayout slidingPane;
    private String   id,
                     thumbnail,
                     name;
    /**
     * Holds whatever href was passed to setWebView; renderTo does not read it.
     */
    public  String webView;
    public  boolean animateTextViews = false;
    /**
     * Weak references keep this list from holding bitmaps in memory; entries whose bitmap was
     * already collected are skipped when recycling.
     */
    private ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<>(); // Recycled on destroy
    private int margin,
                pageNum;
    private PageTemplate type;
    private DummyLayout mainContent,
                        extContent;

    public DummyPage(PageTemplate type){
        this.type = type;
    }

    /**
     * Compares by identity, so it is true only for the exact object stored as the chapter's first
     * page. The chapter must have been set first, or this throws NullPointerException.
     */
    public boolean isFirstInChapter() {
        return chapter.getFirstPage() == this;
    }

    public void setWebView(String href) {
        this.webView = href;
    }
    public void setAnimated(boolean animated) { this.animateTextViews = animated;}

    @Override
    public String toString() {
        return String.format("Page ID [ %s ]", this.id);
    }
    public SlidingPaneLayout getSlidingPane() {
        return slidingPane;
    }
    public void setSlidingPane(SlidingPaneLayout slidingPane) {
        this.slidingPane = slidingPane;
    }
    /**
     * Recycles every bitmap still reachable, then swaps in a new empty list so no entry is
     * recycled twice.
     */
    private void recycleDrawables() {
        for (WeakReference<Bitmap> b : getBitmaps()) {
            Bitmap bitmap = b.get();
            if (bitmap != null)
                bitmap.recycle();
        }
        setBitmaps(new ArrayList<WeakReference<Bitmap>>());
    }
    private void setBitmaps(ArrayList<WeakReference<Bitmap>> bitmaps) { this.bitmaps = bitmaps; }

    /* Getters & Setters */
    public String getId() {
        // A missing id is not fatal: a stack trace is printed and the page number stands in, so a
        // page numbered 4 with no id yields "4".
        if(id == null){
            try {
                throw new Exception("Page id not defined for page: " + Integer.toString(pageNum));
            } catch (Exception e) {
                e.printStackTrace();
                return Integer.toString(pageNum);
            }
        }
        return id;
    }
    public void setId(int id) {
        this.id = Integer.toString(id);
    }
    public void setId(String id) {
        this.id = id;
    }

    public int getMargin() {
        return margin;
    }
    /**
     * Expects a decimal string; null or non-numeric input throws NumberFormatException, unlike
     * DummyLayout.setMargin, which ignores null.
     */
    public void setMargin(String margin) {
        this.margin = Integer.parseInt(margin);
    }

    public PageTemplate getType() {
        return type;
    }
    public void setType(PageTemplate type) {
        this.type = type;
    }

    public DummyLayout getMainContent() {
        return mainContent;
    }
    public void setMainContent(DummyLayout content){
        this.mainContent = content;
    }

    public DummyLayout getExtContent() {
        return extContent;
    }
    public void setExtContent(DummyLayout extContent) {
        this.extContent = extContent;
    }

    public DummyChapter getChapter() {
        return chapter;
    }
    public void setChapter(DummyChapter chapter) {
        this.chapter = chapter;
    }

    public int getPageNum() {
        return pageNum;
    }
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public ArrayList<WeakReference<Bitmap>> getBitmaps() {
        return bitmaps;
    }
    public void addBitmap(Bitmap drawable){
        bitmaps.add(new WeakReference<>(drawable));
    }
    /**
     * Each template pairs the layout resource for its fragment with a ScreenSizeScale flag;
     * renderTo also branches on the template to decide how the side column is filled.
     */
    public static enum PageTemplate {
        singleColumn(R.layout.fragment_single, true),
        twoColumn(R.layout.fragment_tabbed, true),
        paralaxColumn(R.layout.fragment_paralax_view, false);

        public final int id;
        public final boolean ScreenSizeScale;
        PageTemplate(int id, boolean ScreenSizeScale){
            this.id = id;
            this.ScreenSizeScale = ScreenSizeScale;
        }
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * If reading the asset fails, html stays empty and an empty WebView is still added, filling
     * the parent.
     */
    private void appendWebView(DummyWebview dummyWV, ViewGroup viewGroup, Context context){
        String html = "";
        try {
            html = Util.getStringFromAsset(context, dummyWV.url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebView wv = new WebView(context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // the html's own relative links resolve next to it in assets
        wv.loadDataWithBaseURL("file:///android_asset/" + dummyWV.url, html, "text/html", "UTF-8", null);
        viewGroup.addView(wv, rlParams);
    }

    /* Renderer */
    public void renderTo(Context context, ViewGroup rootView) {
        // Requires rootView to contain layout_main and layout_column, and mainContent to be set.
        // The twoColumn and paralaxColumn templates also need extContent and find their own extra
        // views by id.
        AssetManager assetManager = context.getAssets();
        RelativeLayout
                llMain = (RelativeLayout) rootView.findViewById(R.id.layout_main),
                llColumn = (RelativeLayout) rootView.findViewById(R.id.layout_column);

        DummyLayout layoutMain = getMainContent();
        DummyLayout layoutExt = getExtContent();

        // One margin value pads all four sides, in pixels.
        llMain.setPadding(layoutMain.getMargin(),
                layoutMain.getMargin(),
                layoutMain.getMargin(),
                layoutMain.getMargin());
        // Precedence: a background image wins, then a background colour, then white. If the image
        // fails to load, the main area keeps no colour at all.
        if(layoutMain.getBackground() != null) {
            Bitmap mBackgroundBitmap;
            try {
                ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
                // The path is built from the page id, so id "3" with background "bg.png" gives
                // "Pages/page_3/bg.png".
                mBackgroundBitmap = Util.getBitmapFromLocation("Pages/page_" + getId() +"/"+layoutMain.getBackground(), assetManager, this);
                backgroundImage.setImageBitmap(mBackgroundBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(layoutMain.getBackgroundColor() != null) {
            llMain.setBackgroundColor(layoutMain.getBackgroundColor());
        } else {
            llMain.setBackgroundColor(Color.WHITE);
        }
        // Main elements are added before any side column is touched, in list order.
        initializeDummies(layoutMain.content, llMain, context);

        // singleColumn has no case here, so only the main area is filled.
        switch (this.getType()){
            case twoColumn: {
                    // Without the stored preference, the default false leaves the column's
                    // background as the layout defines it.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("Protobook_Preferences", Context.MODE_PRIVATE);
                    boolean invertColors =  sharedPreferences.getBoolean("invertTwoColumnColors", false);
                    if(invertColors){
                        llColumn.setBackgroundColor(Color.BLACK);
                    }
                    llColumn.setPadding(layoutExt.getMargin(), layoutExt.getMargin(), layoutExt.getMargin(), layoutExt.getMargin());
                    SlidingPaneLayout slidingPane = (SlidingPaneLayout) rootView.findViewById(R.id.sliding_pane);
                    slidingPane.setSliderFadeColor(0x7f000000);
                    // Kept so the pane can be reached from the page later; destroy clears the
                    // reference.
                    setSlidingPane(slidingPane);
                    initializeDummies(layoutExt.content, llColumn, context);
            } break;
            case paralaxColumn: {
                llColumn.setPadding(layoutExt.getMargin(), layoutExt.getMargin(), layoutExt.getMargin(), layoutExt.getMargin());
                ParalaxScrollView scrollview = (ParalaxScrollView) rootView.findViewById(R.id.paralax_scrollview);
                // The scroll view lookup may find nothing, so resizing is skipped then rather than
                // failing.
                if (scrollview != null) {
                    scrollview.triggerWindowResize();
                }
                // Unlike the main area, there is no white fallback; without a colour the column
                // keeps its layout background.
                if(layoutExt.getBackgroundColor() != null){
                    llColumn.setBackgroundColor(layoutExt.getBackgroundColor());
                }
                initializeDummies(layoutExt.content, llColumn, context);
            } break;
        }
    }

    /**
     * Walks the list in order and appends each element's view to r, so later elements are added
     * after earlier ones.
     */
    private void initializeDummies(LinkedList<DummyElement> content, ViewGroup r, Context c ) {
        Iterator<DummyElement> deIterator = content.iterator();
        while (deIterator.hasNext()){
            DummyElement e = deIterator.next();
            // A DummyWebview has no view of its own: its html goes into a WebView here.
            if (e instanceof DummyWebview) {
                appendWebView((DummyWebview) e, r, c);
                continue;
            }
            // The view is built with no parent and then attached here.
            View v = e.initialize(c, null);
            r.addView(v);
        }
    }
    @Override
    public void destroy() throws DestroyFailedException {
        this.slidingPane = null;
        Log.d("PROTOBOOK","3: recycleDrawables()");
        recycleDrawables();
    }
    @Override
    public boolean isDestroyed() {
        return false;
    }
}
