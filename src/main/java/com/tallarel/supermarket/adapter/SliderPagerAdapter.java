/*
 * Pages through a fixed list of ImageView objects in a ViewPager, where each page object is the
 * view itself, so isViewFromObject compares by identity.
 */
package com.tallarel.supermarket.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class SliderPagerAdapter extends PagerAdapter {

    private List<ImageView> list;

    public SliderPagerAdapter(List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero pages.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
        View view = list.get(position);
        // If the view already has a parent, it is removed from container before being added again.
        // The same ImageView is returned as the page key.
        if(list.size() >= 1 && view.getParent() != null){
            container.removeView(view);
        }
        container.addView(view);
        return list.get(position);
    }

}
