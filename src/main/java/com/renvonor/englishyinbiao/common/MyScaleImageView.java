/*
 * Sizes an image view to the full given width and derives its height from the drawable's aspect
 * ratio, falling back to normal measuring when no drawable is set.
 */
package com.renvonor.englishyinbiao.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class MyScaleImageView extends android.widget.ImageView {

    public MyScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScaleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width times intrinsic height over intrinsic width, rounded up, e.g. width
            // 300 with a 200x100 drawable gives 150.
            int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
