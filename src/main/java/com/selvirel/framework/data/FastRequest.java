/*
 * Wraps a Volley request that sends form-encoded parameters with a token header and hands back the
 * response body as a decoded string. The constructor shows the optional loading view right away.
 * Each way the request can end (delivered response, delivered error or cancel) hides the view
 * again, so it stays up for the whole life of the request. Parameters are taken only from a Map
 * body.
 */
package com.selvirel.framework.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvirel.framework.utils.MyLog;
import com.selvirel.framework.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速请求类型
 */
public class FastRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    /**
     * Used only to name the expected type in the debug log; the parsing below does not depend on
     * it.
     */
    private final Class<?> mClazz;
    private final LoadingView mLoadingView;
    /**
     * Stays null unless the body passed in is a Map, in which case getParams returns null and no
     * form parameters are built.
     */
    private Map<String, String> mParams;

    public FastRequest(String url, Object body, Class<?> clazz, Response.Listener<T> listener, LoadingView loadingView, Response.ErrorListener errorListener) {
        this(Method.GET, url, body, clazz, listener, loadingView, errorListener);
    }

    public FastRequest(int method, String url, Object body, Class<?> clazz, Response.Listener<T> listener, LoadingView loadingView, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        if (body != null && body instanceof Map) {
            this.mParams = (Map<String, String>) body;
        }
        MyLog.d(url + " FastRequest body = " + mParams);
        this.mClazz = clazz;
        this.mListener = listener;
        mLoadingView = loadingView;
        // The view is shown at construction, not when the request is added to the queue.
        if (mLoadingView != null) {
            mLoadingView.showLoadingView();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read from a JVM system property each time headers are built, so a token set
        // after construction is still sent; if none is set, the header value is empty.
        headers.put("token", System.getProperty("token", ""));
        headers.put("Content-Type","application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers; an unsupported charset name
            // throws and is turned into a ParseError below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MyLog.d("NetworkResponse parse class = " + mClazz.getName() + " ,data = " + jsonString);
            // the raw response text is delivered; callers parse it themselves
            return Response.success((T) jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The view is hidden before the listener runs, so the listener sees it already gone.
        if (mLoadingView != null) {
            mLoadingView.hideLoadingView();
        }
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The base class calls the error listener first; the view is hidden after it returns.
        super.deliverError(error);
        if (mLoadingView != null) {
            mLoadingView.hideLoadingView();
        }
    }

    @Override
    public void cancel() {
        // Hiding here is needed because Volley delivers neither a response nor an error for a
        // cancelled request.
        super.cancel();
        if (mLoadingView != null) {
            mLoadingView.hideLoadingView();
        }
    }
}
