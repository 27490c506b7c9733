/*
 * Static helpers that build plain Dialogs in the normal_dialog style from layouts. Two are message
 * dialogs with cancel and OK texts, and one is an input dialog that opens the soft keyboard on its
 * field. The message dialogs report taps through UsuallyCallBack and hand over the dialog; the
 * input dialog reports the trimmed text through UsCallBack. The input field is kept in a static
 * field so the delayed keyboard runnable and the static showKeyboard can reach it.
 */
package com.tallarel.supermarket.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.utils.UIUtil;

/**
 * 自定义常用弹出
 */
public class UsuallyDialog {

    /**
     * 普通提示
     * */
    public static void Show(Context context,String content, String cancelText, String okText, final UsuallyCallBack back) {
        final Dialog dialog = new Dialog  (context,R.style.normal_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.lay_usually_dialog, null);
        dialog.setContentView(contentView);

        TextView txt_content = ((TextView) contentView.findViewById(R.id.txt_content));
        TextView txt_cancel = ((TextView) contentView.findViewById(R.id.txt_cancel));
        TextView txt_ok = ((TextView) contentView.findViewById(R.id.txt_ok));

        // The content is parsed as HTML, so markup in it is rendered rather than shown as text.
        txt_content.setText(Html.fromHtml(content));
        // A null or empty cancelText hides the cancel button and leaves OK alone.
        if(TextUtils.isEmpty(cancelText)){
            txt_cancel.setVisibility(View.GONE);
        }
        txt_cancel.setText(cancelText);
        txt_ok.setText(okText);

        dialog.show();

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK does not dismiss; the callback gets the dialog and has to close it.
                back.ok(dialog);
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and then reports, so the callback receives a dialog that
                // is already closed.
                dialog.dismiss();
                back.cancel(dialog);
            }
        });
    }



    /**
     * 普通提示
     * */
    public static void ShowRed(Context context,String content, String cancelText, String okText, final UsuallyCallBack back) {
        final Dialog dialog = new Dialog  (context,R.style.normal_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.lay_usually_dialog,null);
        dialog.setContentView(contentView);

        TextView txt_content = ((TextView) contentView.findViewById(R.id.txt_content));
        TextView txt_cancel = ((TextView) contentView.findViewById(R.id.txt_cancel));
        TextView txt_ok = ((TextView) contentView.findViewById(R.id.txt_ok));

        txt_content.setText(Html.fromHtml(content));
        // Unlike Show, the cancel button stays visible even when its text is empty, and both
        // buttons are drawn in dark red.
        txt_cancel.setText(cancelText);
        txt_ok.setText(okText);
        txt_cancel.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
        txt_ok.setTextColor(UIUtil.getColor(R.color.txt_dark_red));

        dialog.show();

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back.ok(dialog);
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back.cancel(dialog);
            }
        });
    }

    /**
     * Holds the field of the input dialog shown most recently. Each call of the input Show
     * replaces it, and the listeners and showKeyboard read it from here, not from a local.
     */
    private static EditText edit_goods_num;
    /**
     * 输入框弹出
     * */
    public static void Show(final Context context, String cancelText, String okText, final UsCallBack back) {
        final Dialog dialog = new Dialog  (context,R.style.normal_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.lay_input_dialog, null);
        dialog.setContentView(contentView);

        edit_goods_num = ((EditText) contentView.findViewById(R.id.edit_goods_num));
        TextView txt_cancel = ((TextView) contentView.findViewById(R.id.txt_cancel));
        TextView txt_ok = ((TextView) contentView.findViewById(R.id.txt_ok));

        txt_cancel.setText(cancelText);
        txt_ok.setText(okText);

        dialog.show();

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent only when StringUtil.isNull returns false for the field; the
                // dialog closes either way.
                if (!StringUtil.isNull(edit_goods_num)) {
                    back.send(edit_goods_num.getText().toString().trim());
                }
                // The keyboard is hidden before the dismiss so it does not stay up after the
                // window goes.
                UIUtil.hideSoftKeybord(context, edit_goods_num);
                dialog.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.hideSoftKeybord(context, edit_goods_num);
                dialog.dismiss();
            }
        });

        // The keyboard is requested 200 ms after show so the field is attached and can take focus.
        // It is posted to the field, so it runs on the main thread that owns the views.
        edit_goods_num.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    private static void showKeyboard() {
        // Null check because the field is set only once an input dialog has been shown.
        if (edit_goods_num != null) {
            // Makes the field focusable in both modes and gives it focus before the
            // InputMethodManager is asked to show the keyboard; showSoftInput acts on the view
            // that has focus.
            edit_goods_num.setFocusable(true);
            edit_goods_num.setFocusableInTouchMode(true);
            edit_goods_num.requestFocus();
            InputMethodManager imm = (InputMethodManager) edit_goods_num.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit_goods_num, 0);
        }
    }


    public interface UsCallBack{
        void send(String num);
    }

    /**
     * Both methods receive the Dialog; when cancel is called, the helper has already dismissed it.
     */
    public interface UsuallyCallBack{
        void ok(Dialog dialog);
        void cancel(Dialog dialog);
    }
}
