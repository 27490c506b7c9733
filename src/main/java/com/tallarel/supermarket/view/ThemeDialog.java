/*
 * Static helpers that show a title and a message in a ThemeConfirmDialog with a positive button,
 * plus a negative one only when a click listener is given. Listeners receive null as their view.
 * The two showConfirm overloads differ only in whether the button labels are fixed or come from
 * the caller. The constructors just forward to AlertDialog.
 */
package com.tallarel.supermarket.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 常用弹出
 */
public class ThemeDialog extends AlertDialog {

    public ThemeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ThemeDialog(Context context, int theme) {
        super(context, theme);
    }

    public ThemeDialog(Context context) {
        super(context);
    }

    /**
     * 公用对话框
     *
     * @param contex
     * @param title
     * @param content
     * @param listener
     */
    public static void showConfirm(Context contex, final String title, String content, final View.OnClickListener listener,
                                   final View.OnClickListener dismisslListener) {
        // Built straight from the constructor, not through ThemeConfirmDialog.showConfirm, so none
        // of that method's title or buttons apply.
        ThemeConfirmDialog dialog = new ThemeConfirmDialog(contex);

        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(Dialog.BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then calls listener if there is one; with a null listener the
                // button only closes the dialog.
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(null);
            }
        });
        // With a null listener the result is a one-button notice; otherwise the negative button
        // appears and only closes the dialog.
        if (listener != null) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Registered only for a non-null dismisslListener, which then runs on every close,
        // including after the positive button.
        if (dismisslListener != null) {
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismisslListener != null)
                        dismisslListener.onClick(null);
                }
            });
        }
        dialog.show();
    }

    /**
     * 公用对话框
     *
     * @param contex
     * @param title
     * @param content
     * @param listener
     */
    public static void showConfirm(Context contex, final String title, String content, String positiveButtonName, String negativeButtonName, final View.OnClickListener listener,
                                   final View.OnClickListener dismisslListener) {
        // Same flow as the overload above, with positiveButtonName and negativeButtonName as
        // labels; the negative label is used only when listener is non-null.
        ThemeConfirmDialog dialog = new ThemeConfirmDialog(contex);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(Dialog.BUTTON_POSITIVE, positiveButtonName, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(null);
            }
        });
        if (listener != null) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeButtonName, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        if (dismisslListener != null) {
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismisslListener != null)
                        dismisslListener.onClick(null);
                }
            });
        }
        dialog.show();
    }

}
