package com.selvirel.framework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirel.framework.MyFramwork;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.UIUtil;

/**
 * 全局Toast，使用 MyFramwork.init 传入的 Context
 */
public class MyToast {

    private static Toast mToast;
    private static Handler mHandler;

    private MyToast() {
    }

    /**
     * Shows a short toast near the bottom of the screen. A new toast replaces the one still
     * showing. Empty text shows nothing. Calls from other threads are moved to the main thread.
     */
    public static void showBottom(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showBottom(text);
                }
            });
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        Context context = MyFramwork.getContext();
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The framework's own look (layout my_toast): white text on a dark rounded box.
        View view = LayoutInflater.from(context).inflate(com.selvirel.choiceimage.R.layout.my_toast, null);
        ((TextView) view.findViewById(com.selvirel.choiceimage.R.id.my_toast_text)).setText(text);
        mToast.setView(view);
        // 64dp above the bottom edge.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(64, UIUtil.getDisplaySize().density));
        mToast.show();
    }
}
