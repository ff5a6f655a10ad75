/*
 * Transforms pages as they move: within one page width of the centre a page shrinks towards 85 %
 * and fades towards half opacity, and beyond that it is hidden.
 */
package com.elvafen.factbook.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages moving out shrink and fade, the page in the middle is shown whole.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // off screen
            page.setAlpha(0);
            return;
        }
        // At position 0.1 the scale is 0.9; from 0.15 outwards it stays at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // the shrunk page is pulled back towards the middle by its lost margin
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2
                : -horizontalMargin + verticalMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha follows scale linearly, from 0.5 at scale 0.85 to 1 at scale 1; scale 0.9 gives
        // 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
