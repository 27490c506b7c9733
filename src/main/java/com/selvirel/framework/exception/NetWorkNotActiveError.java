/*
 * Error reported in place of a request when the network is inactive.
 */
package com.selvirel.framework.exception;

import com.android.volley.VolleyError;

/**
 * 网络不可用
 */
public class NetWorkNotActiveError extends VolleyError {

    public NetWorkNotActiveError() {
        super("Network is not active");
    }
}
