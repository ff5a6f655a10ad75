/*
 * Holds the whole book in one static instance: the chapters, the pages grouped by container name
 * and indexed by id, the fonts and the default font. getInstance(Context) creates the empty
 * instance and then runs ContentInflater, which fills it. getInstance() returns whatever exists,
 * so it must follow a first call made with a Context. The reader, overview and drawer take their
 * pages and entries from here.
 */
package com.elvafen.factbook.singleton;

import android.content.Context;

import com.elvafen.factbook.contentInflater.ContentInflater;
import com.elvafen.factbook.pojo.Font;
import com.elvafen.factbook.pojo.structures.DummyChapter;
import com.elvafen.factbook.pojo.structures.DummyPage;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The book: its chapters, its pages by container and by id, and its fonts. There is one instance;
 * getInstance(Context) builds it from the descriptor in assets the first time, getInstance() only
 * returns it (null before it is built).
 */
public class ProtoBook {
    /**
     * Set once and never cleared here, so the book lasts as long as the process.
     */
    private static ProtoBook instance;

    /**
     * Keyed by container name; this class reads the "chapters" and "staticPages" containers.
     */
    private HashMap<String, LinkedList<DummyPage>> pages = new HashMap<String, LinkedList<DummyPage>>();
    private HashMap<String, DummyPage> pagesByID = new HashMap<String, DummyPage>();
    private LinkedList<DummyChapter> chapters = new LinkedList<DummyChapter>();
    private HashMap<String, Font> fonts = new HashMap<String, Font>();
    private Font defaultFont;

    private ProtoBook() {
    }

    public static ProtoBook getInstance() {
        return instance;
    }

    /**
     * Synchronized, so a caller that comes while the book is being built waits until it is built.
     */
    public static synchronized ProtoBook getInstance(Context context) {
        if (instance == null) {
            // ContentInflater fills the book through getInstance(), so the instance exists first.
            instance = new ProtoBook();
            new ContentInflater(context);
        }
        return instance;
    }

    /**
     * The pages of the chapters container in reading order; a page's index is its page number.
     */
    public LinkedList<DummyPage> getPages() {
        // Null when the descriptor had no chapters container.
        return pages.get("chapters");
    }

    public void setPages(HashMap<String, LinkedList<DummyPage>> pages) {
        this.pages = pages;
    }

    public DummyPage getPage(String id) {
        return pagesByID.get(id);
    }

    public void setPagesByID(HashMap<String, DummyPage> pagesByID) {
        this.pagesByID = pagesByID;
    }

    public void setChapters(LinkedList<DummyChapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * The entries of the overview and the drawer: the visible chapters in their order, then each
     * page of the staticPages container as a single-page entry (its name, its thumbnail, itself as
     * first page), which StaticPageActivity opens.
     */
    public LinkedList<DummyChapter> getVisibleChaptersExtra() {
        // A new list on each call, so callers may change it without touching the book, though the
        // chapter objects in it are shared.
        LinkedList<DummyChapter> entries = new LinkedList<DummyChapter>();
        for (DummyChapter chapter : chapters) {
            if (chapter.isVisibile())
                entries.add(chapter);
        }
        LinkedList<DummyPage> staticPages = pages.get("staticPages");
        if (staticPages != null) {
            for (DummyPage page : staticPages) {
                // Each static page gets a wrapper chapter built here. For example, two visible
                // chapters, one hidden chapter and one static page give three entries: the two
                // chapters in order, then the page's wrapper.
                DummyChapter entry = new DummyChapter();
                entry.setName(page.getName());
                entry.setThumbnail(page.getThumbnail());
                entry.setFirstPage(page);
                entry.setSinglePage(true);
                entry.setVisibility(true);
                entries.add(entry);
            }
        }
        return entries;
    }

    public HashMap<String, Font> getFonts() {
        return fonts;
    }

    public void setFonts(HashMap<String, Font> fonts) {
        this.fonts = fonts;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(Font defaultFont) {
        this.defaultFont = defaultFont;
    }
}
