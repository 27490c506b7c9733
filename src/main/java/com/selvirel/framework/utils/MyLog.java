/*
 * Writes debug and error messages to the Android log under one shared tag.
 */
package com.selvirel.framework.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class MyLog {

    private static final String TAG = "MyLog";

    private MyLog() {
    }

    public static void d(String msg) {
        // String.valueOf prints a null message as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
