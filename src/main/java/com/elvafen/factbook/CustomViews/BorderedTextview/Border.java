/*
 * Holds one edge of a BorderedTextView: the edge it lies on, fixed when it is built, and a width
 * and colour that stay 0 until their setters run.
 */
package com.elvafen.factbook.CustomViews.BorderedTextview;

/**
 * One edge of a BorderedTextView: which edge (BorderedTextView.BORDER_TOP, _RIGHT, _BOTTOM or
 * _LEFT), its width and its colour.
 */
public class Border {
    private final int orientation;
    private int width;
    private int color;

    public Border(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
