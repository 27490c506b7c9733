/*
 * Base for the picture pager: it holds the Uri list and one click callback, and wires each page
 * view to that callback. Subclasses build pages and must return the page view itself from
 * instantiateItem, since isViewFromObject and destroyItem treat the page object as that view.
 */
package com.selvirel.choiceimage.view.touchgallery.GalleryWidget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览的基础适配器：持有图片列表和图片点击回调，子类负责生成每一页
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<Uri> mResources;
    /**
     * May be null or set later, because the listeners read it at each event.
     */
    protected OnPicClick onPicClick;

    public BasePagerAdapter(Context context, List<Uri> resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    /**
     * 设置单击/长按图片的回调
     */
    public void setOnPicClickLinster(OnPicClick onPicClick) {
        this.onPicClick = onPicClick;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 把一页的点击和长按交给回调
     */
    protected void bindClick(View page) {
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPicClick != null) onPicClick.click();
            }
        });
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a callback the long press is not consumed.
                return onPicClick != null && onPicClick.longclick();
            }
        });
    }
}
