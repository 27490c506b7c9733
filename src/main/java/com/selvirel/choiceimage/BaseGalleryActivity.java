/*
 * Base full-screen pager that shows a list of image Uris passed in DATA_KEY, starting at the page
 * in INDEX_KEY. onCreate sets the subclass layout and then calls initView. initView creates a
 * cached thread pool and fills items, and then setupPageAdapter builds a UrlPagerAdapter that
 * shares both. Subclasses supply the layout and override the click, long-click and page-change
 * hooks. The layout must contain a GalleryViewPager with id viewer, and onDestroy stops the pool.
 */
package com.selvirel.choiceimage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selvirel.choiceimage.view.touchgallery.GalleryWidget.BasePagerAdapter;
import com.selvirel.choiceimage.view.touchgallery.GalleryWidget.GalleryViewPager;
import com.selvirel.choiceimage.view.touchgallery.GalleryWidget.OnPicClick;
import com.selvirel.choiceimage.view.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseGalleryActivity extends Activity {
    public static final String INDEX_KEY = "index";
    public static final String DATA_KEY = "photos";
    protected GalleryViewPager mViewPager;
    protected BasePagerAdapter pagerAdapter;
    /**
     * The adapter receives this same list, so subclasses that change it must rebuild the adapter
     * to show the change.
     */
    protected final ArrayList<Uri> items = new ArrayList<>();

    protected void onDestroy() {
        // shutdownNow drops queued tasks and interrupts running ones.
        taskExecutor.shutdownNow();
        System.gc();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initView();
    }

    abstract public int getLayoutRes();

    private ExecutorService taskExecutor;

    protected void initView() {
        // Created before setupPageAdapter, because the adapter is given this pool.
        taskExecutor = Executors.newCachedThreadPool();
        int index = getIntent().getIntExtra(INDEX_KEY, 0);
        ArrayList<Uri> data = getIntent().getParcelableArrayListExtra(DATA_KEY);
        items.clear();
        // A missing DATA_KEY extra makes data null, and addAll then throws.
        items.addAll(data);
        mViewPager = (GalleryViewPager) this.findViewById(R.id.viewer);
        setupPageAdapter();
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        // Set after the adapter exists, so the index refers to a real page.
        mViewPager.setCurrentItem(index);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BaseGalleryActivity.this.onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void setupPageAdapter() {
        // Rebuilding this adapter is also how subclasses refresh the pager after items changes.
        pagerAdapter = new UrlPagerAdapter(this, items, taskExecutor);
        pagerAdapter.setOnPicClickLinster(new OnPicClick() {

            @Override
            public void click() {
                BaseGalleryActivity.this.onCurrentClick();
            }

            @Override
            public boolean longclick() {
                BaseGalleryActivity.this.onCurrentLongClick();
                // Returning true marks the long press as handled.
                return true;
            }
        });
        mViewPager.setAdapter(pagerAdapter);
    }


    protected void onCurrentClick() {
    }

    protected void onCurrentLongClick() {
    }

    protected void onPageChanged(int index) {
    }

    public interface DownloadedClickListener {
        void clickAfterDownloadSuccess(View.OnClickListener mClickListener);
    }
}
