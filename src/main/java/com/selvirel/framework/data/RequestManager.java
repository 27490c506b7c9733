/*
 * Holds one process-wide Volley request queue and an image loader built on it. init must run
 * before any other method: the getters throw IllegalStateException otherwise, and addRequest and
 * cancelAll use the queue field directly. Calling init again replaces both.
 */
package com.selvirel.framework.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selvirel.framework.utils.SystemUtil;

/**
 * 请求管理类
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    private static ImageLoader mImageLoader;

    private RequestManager() {
    }

    public static void init(Context context, ImageLoader.ImageCache imageCache) {
        mRequestQueue = Volley.newRequestQueue(context);
        if (imageCache == null) {
            // Without a supplied cache, images get an LRU cache sized to one eighth of the value
            // returned by SystemUtil.getMemorySize.
            imageCache = new BitmapLruCache(SystemUtil.getMemorySize(context) / 8);
        }
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static void addRequest(Request<?> request) {
        mRequestQueue.add(request);
    }

    /**
     * Cancels every queued request that shares the given request's tag, not just that one; a
     * request without a tag cancels nothing.
     */
    public static void cancelAll(Request<?> requestTag) {
        if (requestTag.getTag() != null) {
            mRequestQueue.cancelAll(requestTag.getTag());
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
