/*
 * Describes one font of the book and, once initialize has run, holds its Typeface; getTypeface
 * returns null until then. setLocation must come before initialize, because the asset path is read
 * there.
 */
package com.elvafen.factbook.pojo;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A font of the descriptor: its name, its asset path and its typeface once initialized.
 */
public class Font {
    private String name;
    private String location;
    private boolean defaultFont;
    private Typeface typeface;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(boolean defaultFont) {
        this.defaultFont = defaultFont;
    }

    /**
     * Loads the typeface from the asset path.
     */
    public void initialize(Context context) {
        // Each call creates a new Typeface, and the path is taken relative to the assets folder.
        typeface = Typeface.createFromAsset(context.getAssets(), location);
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
