/*
 * Measures an ImageView to the width it is offered and to a height that keeps the drawable's
 * aspect ratio. When that ratio can't be worked out, ImageView's own measuring is used instead.
 */
package com.elvafen.factbook.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and a height that keeps its image's aspect ratio.
 */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable, a positive intrinsic width or a bounded width there is nothing to
        // scale from, and this check also keeps the division below from dividing by 0.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer maths that ignores the height spec: a 300 px width and a 60×40 image give 300 *
        // 40 / 60 = 200 px.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
