package com.selvirel.framework.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存，大小以KB计
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSize 缓存上限(KB)
     */
    public BitmapLruCache(int maxSize) {
        super(Math.max(maxSize, 1));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Each bitmap counts at least 1KB, so tiny images still take room.
        return Math.max(bitmap.getByteCount() / 1024, 1);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
