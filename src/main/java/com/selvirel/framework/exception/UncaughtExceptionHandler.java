/*
 * Logs the full stack trace of an uncaught throwable as a single error entry, then closes
 * activities through ActivityManager.finishAll; the throwable is not passed on to any other
 * handler.
 */
package com.selvirel.framework.exception;

import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.utils.MyLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常处理
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        MyLog.e(sw.toString());

        ActivityManager.finishAll();
    }
}
