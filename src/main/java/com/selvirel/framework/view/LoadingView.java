/*
 * Shows a semi-transparent rounded box with a spinning progress bar and a "loading" caption, all
 * inside a Dialog built in code. The Dialog is created on the first show and then reused, so
 * showLoadingView and hideLoadingView always act on the same window. Show does nothing for an
 * Activity that is finishing, and both methods print runtime errors from the window instead of
 * throwing them. Shows are not counted.
 */
package com.selvirel.framework.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirel.framework.utils.DisplayUtil;

/**
 * 加载中的进度框，由 FastRequest 在请求时显示、返回后隐藏
 */
public class LoadingView {

    private final Context mContext;
    /**
     * Null until the first show; kept afterwards, so later shows reuse the same views.
     */
    private Dialog mDialog;

    public LoadingView(Context context) {
        mContext = context;
    }

    /**
     * Showing twice keeps one dialog. Nothing is shown once the activity is finishing.
     */
    public void showLoadingView() {
        // A context that is not an Activity skips this check and goes straight to showing.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = createDialog();
        }
        if (!mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (RuntimeException e) {
                // The window may be gone already (activity destroyed); there is nothing to show on.
                e.printStackTrace();
            }
        }
    }

    /**
     * One hide closes the dialog, whatever the number of shows before.
     */
    public void hideLoadingView() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private Dialog createDialog() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 20dp of padding around the content, turned into pixels for this screen's density.
        int padding = DisplayUtil.dip2px(20, density);

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour: alpha 0xCC (204 of 255) over black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DisplayUtil.dip2px(8, density));
        content.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);

        TextView text = new TextView(mContext);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setPadding(0, DisplayUtil.dip2px(10, density), 0, 0);
        content.addView(text);

        Dialog dialog = new Dialog(mContext);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Back still closes it, a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the rounded box visible, and a dim of
            // 0 keeps the screen behind it undimmed.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        return dialog;
    }
}
