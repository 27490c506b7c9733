// Stand-in for Baidu map SDK's com.baidu.mapapi.SDKInitializer, which is not served here. The SDK
// checks its key and loads its native engine; the stand-in has neither, so initialize only checks its
// argument.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }
}
