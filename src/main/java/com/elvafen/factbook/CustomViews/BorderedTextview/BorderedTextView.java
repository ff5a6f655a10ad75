/*
 * Draws per-side coloured borders on a TextView and pads the text inward so it stays clear of
 * them. setBorders stores the array. Each onDraw first calls setExtPadding, which hands the base
 * class the padding last passed to setPadding plus each border's width, and then strokes one line
 * along the view edge for each border. A single Paint is shared by all borders, so its colour and
 * stroke width are reset for each border before its line is drawn.
 */
package com.elvafen.factbook.CustomViews.BorderedTextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.widget.TextView;

public class BorderedTextView extends TextView {

    public static final int STYLE_SOLID = 1;
    public static final int STYLE_DOTTED = 2;
    public static final int STYLE_DASHED = 3;

    /**
     * Orientations are compared with ==, so a border matches one side only; a value combining
     * sides, such as 5, is neither drawn nor padded.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;
    public static final int BORDER_RIGHT = 2;

    private Border[] borders;

    private Paint paint = new Paint();
    private int mStyle;
    /**
     * Padding in left, top, right, bottom order as last given to setPadding, kept apart from the
     * borders so their widths can be added afresh on each draw.
     */
    private int[] mPadding = new int[4];

    public BorderedTextView(Context context){
        super(context);
        init();
    }


    public void setExtPadding()
    {
        int left = mPadding[0];
        int top = mPadding[1];
        int right = mPadding[2];
        int bottom = mPadding[3];
        if (borders != null) {
            for (Border border : borders) {
                if (border.getOrientation() == BORDER_TOP) {
                    top += border.getWidth();
                } else if (border.getOrientation() == BORDER_BOTTOM) {
                    bottom += border.getWidth();
                } else if (border.getOrientation() == BORDER_LEFT) {
                    left += border.getWidth();
                } else if (border.getOrientation() == BORDER_RIGHT) {
                    right += border.getWidth();
                }
            }

        }
        // Calling super rather than the override leaves mPadding at the base values, so repeated
        // draws don't stack: with left padding 10 and a left border of 3, every call sets 13,
        // never 16.
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Stays all zero until setPadding is called, so until then the borders alone make up the
        // padding.
        mPadding = new int[]{left, top, right, bottom};
    }


    private void init(){
        paint.setStyle(Paint.Style.STROKE);
        // mStyle is still 0 when the constructor calls this, so the default case runs and lines
        // are solid.
        switch(mStyle){
            case STYLE_SOLID:
            default:
                paint.setPathEffect(null);
                break;
            case STYLE_DOTTED:
                paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
                break;
            case STYLE_DASHED:
                paint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 0));
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no borders set, the padding is left as it is and nothing is drawn beyond the text.
        if(borders!=null){

            setExtPadding();
            for (Border border : borders) {

                paint.setColor(border.getColor());
                // A stroke is centred on its line and each line lies on the view edge, so half is
                // clipped; doubling leaves the given width visible, e.g. width 3 gives a 6 px
                // stroke of which 3 px fall inside.
                paint.setStrokeWidth(border.getWidth() * 2);

                if (border.getOrientation() == BORDER_TOP)
                    canvas.drawLine(0, 0, this.getWidth(), 0, paint);

                else if (border.getOrientation() == BORDER_RIGHT)
                    canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight(), paint);

                else if (border.getOrientation() == BORDER_BOTTOM)
                    canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), paint);

                else if (border.getOrientation() == BORDER_LEFT)
                    canvas.drawLine(0, 0, 0, this.getHeight(), paint);

            }
        }
    }

    public Border[] getBorders() {
        return borders;
    }

    public void setBorders(Border[] borders) {
        // Nothing is redrawn here; the new borders and their padding take effect on the next
        // onDraw.
        this.borders = borders;
    }



}
