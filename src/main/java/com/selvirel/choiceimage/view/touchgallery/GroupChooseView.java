/*
 * Manages a row of indicator ImageViews inside a given LinearLayout, keeping at most one in the
 * selected image. Settings are stored first and read later. setImageResource must run before
 * initView, which fixes the unselected image into each new dot. selectedViewIndex relies on
 * selectedIndex to restore only the previous dot.
 */
package com.selvirel.choiceimage.view.touchgallery;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 一组指示点，放在给定的LinearLayout里，同一时间只有一个处于选中状态(例如图片浏览的页码点)。
 * 用法：new -> setCount -> setImageResource -> initView -> selectedViewIndex
 */
public class GroupChooseView {
    private final Context context;
    private final LinearLayout parent;
    // 相邻两点之间每侧的间距，单位dp
    private final int spaceDp;
    private int count;
    private int selectedRes;
    private int unselectedRes;
    /**
     * -1 means no dot is selected.
     */
    private int selectedIndex = -1;
    private final ArrayList<ImageView> views = new ArrayList<>();

    public GroupChooseView(Context context, LinearLayout parent, int spaceDp) {
        this.context = context;
        this.parent = parent;
        this.spaceDp = spaceDp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param selectedRes   选中时的图片
     * @param unselectedRes 未选中时的图片
     */
    public void setImageResource(int selectedRes, int unselectedRes) {
        this.selectedRes = selectedRes;
        this.unselectedRes = unselectedRes;
    }

    /**
     * 按数量生成指示点，原有的点会被清除，全部为未选中状态
     */
    public void initView() {
        parent.removeAllViews();
        views.clear();
        selectedIndex = -1;
        // dp converted to px and rounded: 3dp at density 1.5 gives 4.5 + 0.5, stored as 5.
        int space = (int) (spaceDp * context.getResources().getDisplayMetrics().density + 0.5f);
        // A count of zero or less creates no dots.
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins on both sides, so neighbouring dots sit 2 * space apart.
            params.setMargins(space, 0, space, 0);
            view.setLayoutParams(params);
            view.setImageResource(unselectedRes);
            parent.addView(view);
            views.add(view);
        }
    }

    /**
     * 选中第index个点，其余的点恢复未选中；越界的index被忽略
     */
    public void selectedViewIndex(int index) {
        // Also ignored before initView, when the list is empty.
        if (index < 0 || index >= views.size()) return;
        // Only the previous dot is reset; the others are already unselected.
        if (selectedIndex >= 0 && selectedIndex < views.size()) {
            views.get(selectedIndex).setImageResource(unselectedRes);
        }
        views.get(index).setImageResource(selectedRes);
        selectedIndex = index;
    }
}
