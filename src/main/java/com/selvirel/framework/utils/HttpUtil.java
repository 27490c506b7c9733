/*
 * Entry point for network calls and image loading. get, post, put and delete all go through
 * request, which checks the URL and the network state and builds a FastRequest. The request gets a
 * 30 s timeout, no retries and no caching, and is tagged with its URL. Any queued request with the
 * same tag is cancelled before the new one is queued. Images load through RequestManager's shared
 * ImageLoader, using placeholders kept in static fields. RequestManager.init must have run first.
 */
package com.selvirel.framework.utils;

import android.annotation.SuppressLint;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selvirel.framework.data.FastRequest;
import com.selvirel.framework.data.RequestManager;
import com.selvirel.framework.exception.NetWorkNotActiveError;
import com.selvirel.framework.view.LoadingView;

/**
 * 网络请求类
 */
public class HttpUtil {

    /**
     * Placeholders used by the two-argument loadImage; both are 0 until set.
     */
    private static int defaultImageResId;
    private static int errorImageResId;

    private HttpUtil() {
    }

    public static void get(String reqUrl, Object body, Class<?> clazz, Response.Listener listener, LoadingView loadingView, Response.ErrorListener errorListener, Object tag) {
        request(Request.Method.GET, reqUrl, body, clazz, listener, loadingView, errorListener, tag);
    }

    public static void post(String reqUrl, Object body, Class<?> clazz, Response.Listener listener, LoadingView loadingView, Response.ErrorListener errorListener, Object tag) {
        request(Request.Method.POST, reqUrl, body, clazz, listener, loadingView, errorListener, tag);
    }

    public static void put(String reqUrl, Object body, Class<?> clazz, Response.Listener listener, LoadingView loadingView, Response.ErrorListener errorListener, Object tag) {
        request(Request.Method.PUT, reqUrl, body, clazz, listener, loadingView, errorListener, tag);
    }

    public static void delete(String reqUrl, Object body, Class<?> clazz, Response.Listener listener, LoadingView loadingView, Response.ErrorListener errorListener, Object tag) {
        request(Request.Method.DELETE, reqUrl, body, clazz, listener, loadingView, errorListener, tag);
    }

    @SuppressLint("NewApi")
    public static void request(int method, String reqUrl, Object body, Class<?> clazz, Response.Listener listener, LoadingView loadingView, Response.ErrorListener errorListener, Object tag) {
        // Failures found before sending go straight to errorListener on the calling thread, and no
        // loading view appears because no FastRequest is built; errorListener must therefore be
        // non-null.
        if (StringUtil.isNull(reqUrl)) {
            errorListener.onErrorResponse(new VolleyError("Request url may not be null"));
            return;
        }
        if (!SystemUtil.isNetActive()) {
            errorListener.onErrorResponse(new NetWorkNotActiveError());
            return;
        }
        // DefaultRetryPolicy(30000, 0, 1.0F) means a 30000 ms timeout, zero retries and a backoff
        // multiplier of 1. Because the tag is the URL, a second call to the same URL cancels the
        // first if it is still pending, even when the bodies differ.
        Request request = new FastRequest(method, reqUrl, body, clazz, listener, loadingView, errorListener)
                .setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F))
                .setTag(reqUrl)
                .setShouldCache(false);
        request(request);
    }

    public static void request(Request request) {
        // Cancelling depends on the tag, so a request passed in without one is queued without
        // cancelling anything.
        RequestManager.cancelAll(request);
        RequestManager.addRequest(request);
    }

    public static void loadImage(String url, final ImageView imageView) {
        loadImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public static void loadImage(String url, final ImageView imageView, int defaultImageResId) {
        // Volley's image listener sets an error image only for a non-zero id, so a failed load
        // here leaves the default image in place.
        loadImage(url, imageView, defaultImageResId, 0);
    }

    public static void loadImage(String url, final ImageView imageView, int defaultImageResId, int errorImageResId) {
        MyLog.d("HttpUtil loadImage url = " + url);
        if (imageView == null) {
            return;
        }
        // A blank url shows the default image; URLUtil rejects it as a web URL, so no load
        // follows.
        if (StringUtil.isNull(url)) {
            imageView.setImageResource(defaultImageResId);
        }
        // Other schemes, such as file or content URIs, are not loaded and leave the view as it is.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            ImageLoader imageLoader = RequestManager.getImageLoader();
            imageLoader.get(url, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
        }
    }

    public static int getDefaultImageResId() {
        return defaultImageResId;
    }

    public static void setDefaultImageResId(int defaultImageResId) {
        HttpUtil.defaultImageResId = defaultImageResId;
    }

    public static int getErrorImageResId() {
        return errorImageResId;
    }

    public static void setErrorImageResId(int errorImageResId) {
        HttpUtil.errorImageResId = errorImageResId;
    }
}
