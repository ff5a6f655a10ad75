/*
 * Describes one content area of a page: its type, margin, background image name or colour, owning
 * page, and the ordered elements placed on it. The string setters ignore null, so unset values
 * keep their defaults, margin 0 and no colour.
 */
package com.elvafen.factbook.pojo.structures;

import com.elvafen.factbook.pojo.Elements.DummyElement;
import com.elvafen.factbook.util.Util;

import java.util.LinkedList;

public class DummyLayout {
    private LayoutType type;
    private int margin;
    private String backgroundAttribute;
    /**
     * Boxed so that null can mean no colour was given; DummyPage.renderTo checks for null before
     * applying it.
     */
    private Integer backgroundColor;
    private DummyPage page;
    private boolean extLayout;

    /**
     * Kept in insertion order; the renderer adds the elements' views in this same order.
     */
    public LinkedList<DummyElement> content = new LinkedList<DummyElement>(); //All Elements on this layout.

    /* Getters & Setters */
    public String getBackground() { return backgroundAttribute; }
    public void setBackground(String backgroundAttribute) { this.backgroundAttribute = backgroundAttribute; }

    public void addElement(DummyElement el){ content.add(el); }

    public LayoutType getType() {
        return type;
    }
    public void setType(LayoutType type) {
        this.type = type;
    }

    public int getMargin() {
        return margin;
    }
    /**
     * Parses a decimal string, so "16" gives 16. Null keeps the current margin, and a non-numeric
     * string throws NumberFormatException.
     */
    public void setMargin(String margin) {
        if(margin != null) {
            this.margin = Integer.parseInt(margin);
        }
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    /**
     * Converts the string through Util.hex2Rgb. Null leaves any existing colour untouched.
     */
    public void setBackgroundColor(String backgroundColor) {
        if(backgroundColor != null) {
            this.backgroundColor = Util.hex2Rgb(backgroundColor);
        }
    }

    public DummyPage getPage() {
        return page;
    }
    public void setPage(DummyPage page) {
        this.page = page;
    }

    public boolean isExtLayout() {
        return extLayout;
    }
    public void setExtLayout(boolean extLayout) {
        this.extLayout = extLayout;
    }

    public static enum LayoutType {
        custom,
        webview,
        fixed,
        auto;
    }
}
