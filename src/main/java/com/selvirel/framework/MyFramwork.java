package com.selvirel.framework;

import android.content.Context;

import com.selvirel.framework.data.RequestManager;

/**
 * 框架初始化
 */
public class MyFramwork {

    private static Context mContext;

    private MyFramwork() {
    }

    /**
     * Must run first, before any toast, UIUtil/SystemUtil call or request. The application context
     * is kept, and RequestManager gets its queue and the default image cache.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RequestManager.init(mContext, null);
    }

    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        } else {
            throw new IllegalStateException("MyFramwork not initialized");
        }
    }
}
