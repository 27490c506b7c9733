/*
 * Pages a ViewPager through a fixed array of image views supplied by the caller. Each page object
 * is the ImageView itself: instantiateItem adds it to the container and returns it, and
 * destroyItem removes it again.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ImageView[] imageViews;
    private int size;

    public ImageViewPagerAdapter(Context context,ImageView[] imageViews) {
        this.context = context;
        this.imageViews = imageViews;
        this.size = imageViews.length;
    }

    @Override
    public int getCount() {
        return this.imageViews.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The view is added at child index 0 and returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(imageViews[position], 0);
        return imageViews[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
