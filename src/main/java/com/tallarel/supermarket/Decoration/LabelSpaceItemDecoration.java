/*
 * Adds a fixed top gap above list items whose layout position is after a chosen position, so items
 * up to and including that position sit flush.
 */
package com.tallarel.supermarket.Decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LabelSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int mPosition = 0;

    public LabelSpaceItemDecoration(int space) {
        this.space=space;
    }

    public LabelSpaceItemDecoration(int space,int position) {
        this.space=space;
        this.mPosition=position;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Strictly greater: with the default position 0, every item except the first gets the gap;
        // with position 2, items from position 3 onward do.
        if (parent.getChildLayoutPosition(view) > mPosition) {
            outRect.top = space;
        }
    }
}
