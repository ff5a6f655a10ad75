/*
 * Holds a text element's settings, parsed mostly from strings, and builds a BorderedTextView from
 * them in initialize. initialize scales font size and padding by stored preference modifiers on
 * fixed layouts, and by the device's screen-size class when the page type asks for it. It rewrites
 * openpage tags and renders the text as HTML with a tag handler that turns those tags into
 * clickable spans, each switching the pager to another page. Border widths are added to the
 * matching padding. setBorders has to run before setBordersWidth and setBordersColor, which index
 * into the array it builds. text and font must be set before initialize, which dereferences both.
 */
package com.elvafen.factbook.pojo.Elements;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.elvafen.factbook.CustomViews.BorderedTextview.Border;
import com.elvafen.factbook.CustomViews.BorderedTextview.BorderedTextView;
import com.elvafen.factbook.CustomViews.ProtoBookViewPager;
import com.elvafen.factbook.MainActivity;
import com.elvafen.factbook.pojo.Font;
import com.elvafen.factbook.pojo.structures.DummyLayout;
import com.elvafen.factbook.pojo.structures.DummyPage;
import com.elvafen.factbook.singleton.ProtoBook;
import com.elvafen.factbook.util.Util;

import org.xml.sax.XMLReader;

import java.util.Arrays;

public class DummyTextview extends DummyElement {
    public String text;
    private TYPE type;
    private int numberOfLines;
    private int animation;
    private int color;
    private int textAlignment;
    private Border[] borders;
    /**
     * Size in dip before scaling; initialize multiplies it by modifierY and the screen-size
     * factor.
     */
    private int fontSize = 18;
    private int lineHeight = 0;
    /**
     * Padding in dip, ordered top, right, bottom, left. setPadding fills it, and initialize adds
     * the border width for each edge.
     */
    private int[] padding = new int[4];
    private Font font;
    private int linkColor;

    public DummyTextview() {}

    public DummyTextview(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Deprecated
    public void setFontSize(String fontSize) {
        if (fontSize != null)
            this.fontSize = Integer.parseInt(fontSize);
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * null defaults to text. Other names must match a constant exactly, since valueOf is
     * case-sensitive and throws IllegalArgumentException for an unknown name.
     */
    public void setType(String type) {
        if (type == null)
            this.type = TYPE.text;
        else
            this.type = TYPE.valueOf(type);
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    /**
     * null resets the count to 0.
     */
    public void setNumberOfLines(String numberOfLines) {
        if (numberOfLines == null)
            this.numberOfLines = 0;
        else
            this.numberOfLines = Integer.parseInt(numberOfLines);
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The string goes through Util.hex2Rgb, the same conversion used for border and link colors.
     */
    public void setColor(String color) {
        this.color = Util.hex2Rgb(color);
    }

    public int getTextAlignment() {
        return this.textAlignment;
    }

    /**
     * Matching is case-insensitive; any other value, null included, gives NO_GRAVITY.
     */
    public void setTextAlignment(String textAlignment) {
        if ("center".equalsIgnoreCase(textAlignment)) {
            this.textAlignment = Gravity.CENTER;
        } else if ("left".equalsIgnoreCase(textAlignment)) {
            this.textAlignment = Gravity.LEFT;
        } else if ("right".equalsIgnoreCase(textAlignment)) {
            this.textAlignment = Gravity.RIGHT;
        } else {
            this.textAlignment = Gravity.NO_GRAVITY;
        }
    }

    public Border[] getBorders() {
        return this.borders;
    }

    /**
     * Widths pair with borders by position in the array setBorders built, so with borders
     * "top|left", "2|4" gives top 2 and left 4. setBorders must have run first, and there must be
     * no more widths than borders.
     */
    public void setBordersWidth(String widths) {
        if (widths != null) {
            String[] widString = widths.split("\\|");
            int i = 0;
            for (String width : widString) {
                this.borders[i++].setWidth(Integer.parseInt(width));
            }
        }
    }

    /**
     * Colors pair with borders by position, as widths do, and also need setBorders to have run
     * first.
     */
    public void setBordersColor(String colors) {
        if (colors != null) {
            String[] colorsString = colors.split("\\|");
            int i = 0;
            for (String color : colorsString) {
                this.borders[i++].setColor(Util.hex2Rgb(color));
            }
        }
    }

    /**
     * Unknown names are skipped, so the array holds only the known borders. "top|left" gives
     * BORDER_TOP and BORDER_LEFT.
     */
    public void setBorders(String borders) {
        if (borders != null) {
            String[] bordString = borders.split("\\|");
            Border[] bordersRet = new Border[bordString.length];
            int i = 0;
            for (String border : bordString) {
                if ("top".equalsIgnoreCase(border)) {
                    bordersRet[i++] = new Border(BorderedTextView.BORDER_TOP);
                } else if ("right".equalsIgnoreCase(border)) {
                    bordersRet[i++] = new Border(BorderedTextView.BORDER_RIGHT);
                } else if ("bottom".equalsIgnoreCase(border)) {
                    bordersRet[i++] = new Border(BorderedTextView.BORDER_BOTTOM);
                } else if ("left".equalsIgnoreCase(border)) {
                    bordersRet[i++] = new Border(BorderedTextView.BORDER_LEFT);
                }
            }
            // Trimming to i leaves no null slots. Input with no known names gives an empty array,
            // not null, so initialize still takes the bordered path.
            this.borders = Arrays.copyOf(bordersRet, i);
        }
    }

    @Override
    public View initialize(Context context, View v) {
        // The modifiers are read from preferences only for fixed layouts; other layouts keep 1 on
        // both axes.
        SharedPreferences settings = context.getSharedPreferences("Protobook_Preferences", Context.MODE_PRIVATE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float modifierY = 1f;
        float modifierX = 1f;
        if (getLayout().getType() == DummyLayout.LayoutType.fixed) {
            modifierY = settings.getFloat("modifierY", 1f);
            modifierX = settings.getFloat("modifierX", 1f);
        }

        // Masking keeps only the screen-size class bits of the configuration.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        float screenSizeModifier = 1f;

        BorderedTextView el;
        if (v == null) {
            el = new BorderedTextView(context);
        } else {
            el = (BorderedTextView) v;
        }

        // The scale applies only when the page type sets ScreenSizeScale. NORMAL has no case of
        // its own, so normal and undefined screens get 0.9.
        if (this.getPage().getType().ScreenSizeScale) {
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenSizeModifier = .8f;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSizeModifier = 1f;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenSizeModifier = 1.2f;
                    break;
                default:
                    screenSizeModifier = .9f;
            }
        }

        // LinkMovementMethod delivers taps to the ClickableSpans set below; without it, the
        // openpage links would not respond.
        el.setLinksClickable(true);
        el.setMovementMethod(LinkMovementMethod.getInstance());

        // An ext layout with invertTwoColumnColors set draws white text, ignoring the element's
        // own color.
        if (this.getLayout().isExtLayout() && settings.getBoolean("invertTwoColumnColors", false))
            el.setTextColor(Color.WHITE);
        else
            el.setTextColor(this.getColor());

        // Rewrites <openpage href="id">...</openpage> into <openpage_id>...</openpage_id>
        // so the tag handler can read the target page id from the tag name
        int pos = 0;
        while (true) {
            // Tracing <openpage href="p7">Go</openpage>: idquote and idend bracket p7, and idend +
            // 2 skips the closing quote and the > after it, so the inner text starts at G. The
            // result is <openpage_p7>Go</openpage_p7>. This relies on > following the closing
            // quote directly.
            int start = text.indexOf("<openpage", pos);
            if (start == -1) break;
            int end = text.indexOf("</openpage>", start + "<openpage".length() + 1);
            if (end == -1) break;
            int idstart = text.indexOf("href=\"", start + "<openpage".length());
            int idquote = text.indexOf("\"", idstart);
            int idend = text.indexOf("\"", idquote + 1);
            String id = text.substring(idquote+1, idend);
            String newtext = "<openpage_" + id + ">";
            newtext += text.substring(idend+2, end);
            newtext += "</openpage_" + id + ">";
            String before = text.substring(0, start);
            String after = text.substring(end+"</openpage>".length());
            // The field itself is overwritten, so the rewritten form stays in text after
            // initialize.
            text = before + newtext + after;
            // Resuming after the replacement keeps the search from rescanning the tag just
            // produced.
            pos = start + newtext.length();
        }

        el.setText(Html.fromHtml(text, null, new Html.TagHandler() {

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                // Html.fromHtml hands tags it does not know to this handler, and the prefix match
                // catches each rewritten openpage_ tag.
                if ( tag.startsWith("openpage")) {
                    if (opening) {
                        // The opening tag leaves a zero-length marker at the current end of the
                        // output, flagged SPAN_MARK_MARK so getLast can find it at the closing
                        // tag.
                        output.setSpan(new OpenPageClickableSpan(tag),output.length(),output.length(), Spannable.SPAN_MARK_MARK);
                    } else {
                        Log.d("PROTOBOOK", "<" + tag + "> tag encountered");
                        // The closing tag finds the latest marker and covers everything from its
                        // start to the current end with a clickable span; the tag name carries the
                        // page id into the span.
                        Object obj = this.getLast(output, OpenPageClickableSpan.class);
                        int where = output.getSpanStart(obj);
                        output.setSpan(new OpenPageClickableSpan(tag), where, output.length(), 0);

                    }
                }

            }

            // Walks the array from getSpans from its end and returns the last span flagged
            // SPAN_MARK_MARK, or null when there is none. Spans set with flag 0 at closing tags
            // are passed over.
            private Object getLast(Editable text, Class kind) {
                Object found = null;
                Object[] objs = text.getSpans(0, text.length(), kind);

                if ( objs.length==0 ) {

                    return found;

                } else {

                    for ( int i = objs.length;i>0;i-- ) {
                        if ( text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK ){
                            return objs[i-1];
                        }
                    }

                    return found;
                }
            }

            final class OpenPageClickableSpan extends ClickableSpan {

                private String tag = "";
                private String pageId;

                /**
                 * The page id is everything after the first underscore, so openpage_p7 gives p7
                 * and openpage_a_b gives a_b. A tag with no underscore leaves it null, and the
                 * span ignores clicks.
                 */
                public OpenPageClickableSpan(String tag) {
                    super();
                    this.tag = tag;
                    int loc = tag.indexOf("_");
                    if (loc != -1)
                        pageId = tag.substring(loc+1);
                    else
                        pageId = null;
                }

                @Override
                public void onClick(View v) {
                    if (pageId != null) {
                        Log.d("PROTOBOOK", "<" + tag + "> click, jumping to page ID " + pageId);
                        // The view's context must be a MainActivity, or the cast throws
                        // ClassCastException.
                        MainActivity mMainActivity = (MainActivity) v.getContext();
                        ProtoBookViewPager mViewPager = mMainActivity.getPager();
                        mViewPager.skipTap = true;
                        DummyPage p = ProtoBook.getInstance().getPage(pageId);
                        // getCurrentItem is read before setCurrentItem, so the history holds the
                        // page on which the link was tapped.
                        mMainActivity.getPagerHistory().add(mViewPager.getCurrentItem());
                        mViewPager.setCurrentItem(p.getPageNum());
                        mMainActivity.PlayClickSound();
                    }
                }
            }
        }));

        // Widths are indexed by edge as 0 top, 1 right, 2 bottom, 3 left, matching padding. Each
        // is added to the padding so the text clears its border.
        int[] borders;
        if (getBorders() != null) {
            borders = new int[4];
            for (Border border :
                    getBorders()) {
                if (border.getOrientation() == BorderedTextView.BORDER_TOP) {
                    borders[0] = border.getWidth();
                } else if (border.getOrientation() == BorderedTextView.BORDER_RIGHT) {
                    borders[1] = border.getWidth();
                } else if (border.getOrientation() == BorderedTextView.BORDER_BOTTOM) {
                    borders[2] = border.getWidth();
                } else if (border.getOrientation() == BorderedTextView.BORDER_LEFT) {
                    borders[3] = border.getWidth();

                }
            }
        } else {
            // With no borders, all widths are zero and padding alone applies.
            borders = new int[4];
        }
        el.setBorders(this.getBorders());
        // setPadding takes left, top, right, bottom, so the top-right-bottom-left arrays are read
        // as 3, 0, 1, 2. Horizontal edges scale by modifierX and vertical ones by modifierY, then
        // dip becomes pixels. With padding 10, a left border of 2, modifierX 1 and density 2, the
        // left inset is 24 px.
        el.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (padding[3] + borders[3]) * modifierX, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (padding[0] + borders[0]) * modifierY, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (padding[1] + borders[1]) * modifierX, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (padding[2] + borders[2]) * modifierY, metrics));

        // Adds a fixed 10 px between lines with multiplier 1.
        el.setLineSpacing(10, 1);

        // With the default 18, modifierY 1.5 and an XLARGE screen (1.2), 18 × 1.5 × 1.2 = 32.4,
        // which rounds to 32 dip.
        el.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round((getFontSize() * modifierY * screenSizeModifier)));

        el.setTypeface(this.font.getTypeface());
        el.setGravity(this.getTextAlignment());
        el.setLinkTextColor(this.getLinkColor());
        return super.initialize(context, el);
    }

    /**
     * One value sets all four edges. "a|b" sets top and bottom to a and left and right to b, so
     * "4|8" gives {4, 8, 4, 8}. Four values go top, right, bottom, left. Any other count of
     * pipe-separated values stores all zeros, and null keeps the current padding.
     */
    public void setPadding(String value) {
        int[] ret = new int[4];
        if (value != null) {
            if (value.contains("|")) {
                String[] paddings = value.split("\\|");
                if (paddings.length == 2) {
                    ret[0] = ret[2] = Integer.parseInt(paddings[0]);
                    ret[1] = ret[3] = Integer.parseInt(paddings[1]);
                } else if (paddings.length == 4) {
                    ret[0] = Integer.parseInt(paddings[0]);
                    ret[1] = Integer.parseInt(paddings[1]);
                    ret[2] = Integer.parseInt(paddings[2]);
                    ret[3] = Integer.parseInt(paddings[3]);
                }
            } else {
                ret[3] = ret[2] = ret[1] = ret[0] = Integer.parseInt(value);
            }
            this.padding = ret;
        }
    }

    public int[] getPadding() {
        return this.padding;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * null keeps the current value.
     */
    public void setLineHeight(String lineHeight) {
        if (lineHeight != null)
            this.lineHeight = Integer.parseInt(lineHeight);
    }

    public int getLinkColor() {
        return linkColor;
    }

    /**
     * Converted with Util.hex2Rgb, as the text color is.
     */
    public void setLinkColor(String linkColor) {
        this.linkColor = Util.hex2Rgb(linkColor);
    }

    /**
     * The constant names are the exact strings setType(String) accepts.
     */
    public enum TYPE {
        headline, text
    }
}
