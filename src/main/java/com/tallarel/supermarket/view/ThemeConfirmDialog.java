/*
 * AlertDialog subclass whose static showConfirm builds and shows a confirm dialog with two
 * buttons, handing the caller's touchView back to the listeners. The constructors only forward to
 * AlertDialog.
 */
package com.tallarel.supermarket.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 弹出框
 */
public class ThemeConfirmDialog extends AlertDialog {

    public ThemeConfirmDialog(Context context) {
        super(context);
    }

    public ThemeConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public ThemeConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The positive button dismisses the dialog and then calls positiveListener, which has no null
     * check and so must be supplied. The dismiss listener fires whenever the dialog closes, by
     * either button or by cancelling, so dismisslListener also runs after a confirmed action.
     */
    public static void showConfirm(Context context, View.OnClickListener positiveListener, final View.OnClickListener dismisslListener,
                                   final View touchView) {
        final View.OnClickListener listener = positiveListener;
        ThemeConfirmDialog dialog = new ThemeConfirmDialog(context);
        dialog.setTitle("确认");
        dialog.setButton(Dialog.BUTTON_POSITIVE, "确认此操作", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(touchView);
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消此操作", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //当dialog消失的时候回调
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismisslListener != null) {
                    dismisslListener.onClick(touchView);
                }
            }
        });
        dialog.show();
    }

    public static void showConfirm(Context context, View.OnClickListener positiveListener, View touchView) {
        // The same dialog, with no callback on dismiss.
        showConfirm(context, positiveListener, null, touchView);
    }

}
