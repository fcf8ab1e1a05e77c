/*
 * A non-focusable ListView whose height is measured to hold all its items, so it grows instead of
 * scrolling within a fixed height.
 */
package com.renvonor.englishyinbiao.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor clears focusability, so the list itself never takes focus.
        setFocusable(false);
    }

    public MyListView(Context context) {
        super(context);
        setFocusable(false);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        setFocusable(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // it carries; AT_MOST with that size lets the list report the height of every item.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
