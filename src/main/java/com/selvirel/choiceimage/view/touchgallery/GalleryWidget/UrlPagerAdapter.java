/*
 * Builds one ImageView page per Uri and loads its bitmap on the given executor, then posts the
 * result to the main thread. Each page carries its Uri as a tag from creation until destroyItem
 * clears it. A load finishing after its page is gone finds the tag changed and is dropped. A
 * shut-down executor rejects the task, and the page keeps its placeholder.
 */
package com.selvirel.choiceimage.view.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvirel.choiceimage.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * 网络图片(http/https)和本地图片(file/content)都可以浏览。图片在传入的线程池里加载，
 * 按屏幕大小缩小后回到主线程显示；加载中显示download_img，失败显示download_img_error。
 */
public class UrlPagerAdapter extends BasePagerAdapter {
    private final ExecutorService executor;
    /**
     * Bound to the main looper so image views are only touched on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UrlPagerAdapter(Context context, List<Uri> resources, ExecutorService executor) {
        super(context, resources);
        this.executor = executor;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.download_img);
        bindClick(imageView);
        final Uri uri = mResources.get(position);
        // 标记这一页要显示的图片，页面被销毁后不再设置
        imageView.setTag(uri);
        // The page is added before loading starts, so the placeholder shows at once.
        container.addView(imageView, 0);
        load(imageView, uri);
        return imageView;
    }

    /**
     * Clearing the tag makes any pending load for this page skip setting its image.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ImageView) object).setTag(null);
        super.destroyItem(container, position, object);
    }

    private void load(final ImageView imageView, final Uri uri) {
        if (uri == null) {
            imageView.setImageResource(R.drawable.download_img_error);
            return;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Clamped to at least 1 because resize needs positive sizes.
        final int maxWidth = Math.max(dm.widthPixels, 1);
        final int maxHeight = Math.max(dm.heightPixels, 1);
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        // 大图按屏幕尺寸缩小，避免内存溢出；小图保持原样
                        bitmap = Picasso.with(mContext).load(uri).resize(maxWidth, maxHeight)
                                .centerInside().onlyScaleDown().get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An interrupted worker, for example after shutdownNow, posts nothing.
                    if (Thread.currentThread().isInterrupted()) return;
                    final Bitmap result = bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Identity check: the tag must still be this exact Uri object.
                            if (imageView.getTag() != uri) return;
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            } else {
                                imageView.setImageResource(R.drawable.download_img_error);
                            }
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            // 页面已关闭，线程池已停止
        }
    }
}
