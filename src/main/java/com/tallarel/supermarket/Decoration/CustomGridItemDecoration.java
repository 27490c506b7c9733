/*
 * Sets per-item offsets for a grid RecyclerView: items in the first column get no left gap and the
 * other columns get the given left gap, while items below the first row get the given top gap.
 */
package com.tallarel.supermarket.Decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomGridItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int columns;

    public CustomGridItemDecoration(int left, int top, int columns){
        this.left = left;
        this.top = top;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Position modulo column count gives the column index; columns must be nonzero, since the
        // modulo by zero throws.
        if (parent.getChildLayoutPosition(view)% columns == 0) {
            outRect.left = 0;
        } else {
            outRect.left = left;
        }

        // With columns 2, positions 0 and 1 get no top gap and position 2 onward do; when the
        // total item count fits in one row, no item gets a top gap.
        if (state.getItemCount()>columns && parent.getChildLayoutPosition(view)>=columns) {
            outRect.top = top;
        }


    }
}
