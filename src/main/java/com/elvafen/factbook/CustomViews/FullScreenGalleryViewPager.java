/*
 * A plain ViewPager subclass with only the inflation constructor, so it can be created from a
 * layout but not in code.
 */
package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of FullScreenGalleryActivity, one zoomable image a page.
 */
public class FullScreenGalleryViewPager extends ViewPager {

    public FullScreenGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
