/*
 * Reads colors, strings and screen metrics from the application context held by MyFramwork, and
 * hides the soft keyboard. Every call except the keyboard ones needs MyFramwork.init first.
 */
package com.selvirel.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvirel.framework.MyFramwork;

/**
 * 界面工具类，资源取自 MyFramwork.init 传入的 Context
 */
public class UIUtil {

    private UIUtil() {
    }

    public static int getColor(int colorRes) {
        Context context = MyFramwork.getContext();
        // Context.getColor exists from Android M on; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    public static String getString(int stringRes) {
        return MyFramwork.getContext().getString(stringRes);
    }

    /**
     * The live metrics of the screen (widthPixels, heightPixels, density), not a copy.
     */
    public static DisplayMetrics getDisplaySize() {
        return MyFramwork.getContext().getResources().getDisplayMetrics();
    }

    public static int dipToPx(int dip) {
        return DisplayUtil.dip2px(dip, getDisplaySize().density);
    }

    /**
     * 隐藏软键盘，取当前获得焦点的View；没有焦点时用窗口的根View
     */
    public static void hideSoftKeybord(Activity activity) {
        if (activity == null) {
            return;
        }
        // The focused view's window token tells the input method which window to hide the keyboard
        // from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeybord(activity, view);
    }

    public static void hideSoftKeybord(Context context, View view) {
        // Null arguments are ignored, so callers may pass views that are gone.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
