/*
 * A dialog asking for shop area and monthly turnover, with the layout built in code. On confirm it
 * checks that both fields have input, closes itself and passes both texts to the callback. Cancel
 * only closes it. Both buttons share the dialog's own onClick, which tells them apart by identity.
 */
package com.selvirel.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.StringUtil;

/**
 * 费用申请对话框：填写店铺面积和月营业额，确定后交给 CallBack
 */
public class FeeDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; confirm then only closes the dialog.
     */
    private final CallBack back;
    private EditText edit_area;
    private EditText edit_bal;
    private TextView txt_cancel;
    private TextView txt_ok;

    public FeeDialog(Context context, CallBack back) {
        super(context);
        this.back = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(createView());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded white GradientDrawable show its
            // corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 85% of the screen: a 1080px-wide screen gives 918px.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(params);
        }
    }

    private View createView() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // One 16dp value is used for the root padding, each field's top margin and the space above
        // the buttons.
        int padding = DisplayUtil.dip2px(16, density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DisplayUtil.dip2px(6, density));
        root.setBackground(bg);

        TextView title = new TextView(context);
        title.setText("申请费用");
        title.setTextSize(17);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        edit_area = createEdit(context, "请输入店铺面积(㎡)", padding);
        root.addView(edit_area);
        edit_bal = createEdit(context, "请输入月营业额(元)", padding);
        root.addView(edit_bal);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        txt_cancel = createButton(context, "取消", 0xFF666666);
        txt_ok = createButton(context, "确定", 0xFFC11928);
        buttons.addView(txt_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Zero width with weight 1 splits the row into two equal halves.
        buttons.addView(txt_ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private EditText createEdit(Context context, String hint, int marginTop) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setTextSize(15);
        // Allows digits and a decimal point, matching area and money values.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginTop;
        edit.setLayoutParams(params);
        return edit;
    }

    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(10, context.getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        // The dialog itself handles both buttons; onClick branches on the view.
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == txt_cancel) {
            dismiss();
        } else if (v == txt_ok) {
            // Both fields are required; the trimmed texts are handed on as typed.
            if (StringUtil.isNull(edit_area)) {
                // The dialog stays open so the user can fill in the field.
                MyToast.showBottom("请输入店铺面积");
                return;
            }
            if (StringUtil.isNull(edit_bal)) {
                MyToast.showBottom("请输入月营业额");
                return;
            }
            String area = StringUtil.getInput(edit_area);
            String bal = StringUtil.getInput(edit_bal);
            // Closed before the callback runs, so the callback may open another screen or dialog.
            dismiss();
            if (back != null) {
                back.send(area, bal);
            }
        }
    }

    /**
     * Receives the two typed values as strings; parsing them is left to the caller.
     */
    public interface CallBack {
        /**
         * @param area 店铺面积
         * @param bal  月营业额
         */
        void send(String area, String bal);
    }
}
