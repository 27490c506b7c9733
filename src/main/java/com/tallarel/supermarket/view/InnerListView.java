/*
 * List that reports its full content height, so every item shows when it sits inside a scrolling
 * parent.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 这是一个解决 ListView 无法完全展示所有条目的问题
 */
public class InnerListView extends ListView {

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the list grow to all its items; the shift keeps
        // the size inside the bits MeasureSpec leaves free beside its two mode bits.
        int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, _heightMeasureSpec);
    }
}
