package com.tallarel.supermarket.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Banner;
import com.selvirel.framework.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * 首页广告轮播：ViewPager 显示广告图片，自动翻页，下方圆点标示当前页，点击图片回调其位置。
 * With more than one banner the pager loops both ways: its pages are many rounds of the banners
 * and it starts in the middle, so page p shows banner p % size.
 */
public class AdViewpagerUtil {
    /**
     * Time each banner stays before the pager turns to the next.
     */
    private static final long SCROLL_DELAY = 4000;
    /**
     * Rounds of the banners that the looping pager holds; it starts in the middle one.
     */
    private static final int ROUNDS = 1000;

    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private int dotSize;
    private int dotOffset;
    private ArrayList<Banner> banners;
    private ImageView[] dots;
    private OnAdItemClickListener onAdItemClickListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll = false;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    /**
     * dotSize and dotOffset are in dp: the diameter of a dot and the gap on each side of it.
     * Nothing is shown until initVps.
     */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotLayout, int dotSize, int dotOffset, ArrayList<Banner> banners) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotLayout = dotLayout;
        this.dotSize = dotSize;
        this.dotOffset = dotOffset;
        this.banners = banners == null ? new ArrayList<Banner>() : banners;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    /**
     * Builds the dots and the pages and starts the auto scroll. The scroll pauses while the user
     * drags and while the pager is off the window.
     */
    public void initVps() {
        initDots();
        viewPager.setAdapter(new AdPagerAdapter());
        if (banners.size() > 1) {
            viewPager.setCurrentItem(banners.size() * (ROUNDS / 2), false);
        }
        selectDot(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position % banners.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopScroll();
                } else if (state == ViewPager.SCROLL_STATE_IDLE && !autoScroll) {
                    startScroll();
                }
            }
        });
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startScroll();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopScroll();
            }
        });
        startScroll();
    }

    private void startScroll() {
        handler.removeCallbacks(scrollTask);
        if (banners.size() > 1) {
            autoScroll = true;
            handler.postDelayed(scrollTask, SCROLL_DELAY);
        }
    }

    private void stopScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * One dot per banner; a single banner shows none.
     */
    private void initDots() {
        dotLayout.removeAllViews();
        dots = new ImageView[banners.size()];
        if (banners.size() <= 1) {
            dotLayout.setVisibility(View.GONE);
            return;
        }
        dotLayout.setVisibility(View.VISIBLE);
        float density = context.getResources().getDisplayMetrics().density;
        int size = DisplayUtil.dip2px(dotSize, density);
        int offset = DisplayUtil.dip2px(dotOffset, density);
        for (int i = 0; i < banners.size(); i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(offset, 0, offset, 0);
            dot.setLayoutParams(params);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dots[i] = dot;
            dotLayout.addView(dot);
        }
    }

    private void selectDot(int index) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] != null) {
                dots[i].setImageResource(i == index ? R.drawable.small_round_true : R.drawable.small_round_flase);
            }
        }
    }

    /**
     * A new ImageView per page: with two banners the pages on both sides of the current one show
     * the same banner, so one view per banner could not be in two places.
     */
    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size() > 1 ? banners.size() * ROUNDS : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % banners.size();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.loadBig(context, banners.get(index).getBannerimage(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdItemClickListener != null) {
                        onAdItemClickListener.onItemClick(v, index);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnAdItemClickListener {
        /**
         * position is the banner's index in the list given to the constructor.
         */
        void onItemClick(View v, int position);
    }
}
