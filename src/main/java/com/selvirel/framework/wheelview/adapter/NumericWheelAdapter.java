package com.selvirel.framework.wheelview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的数据：minValue 到 maxValue(含)，每项文字为 数值+label，如 "2016年"、"5月"
 */
public class NumericWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int itemResource;
    private int itemTextResource;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * 每项的布局；不设时每项是一个居中的TextView
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /**
     * 布局中显示文字的TextView的id；不设时布局本身须是TextView
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public int getItemsCount() {
        return Math.max(maxValue - minValue + 1, 0);
    }

    /**
     * The view of one item. An index outside 0..count-1 gives a blank item (used above the first
     * and below the last value). A view passed back in is reused, and its text is only set when it
     * changes, so rebinding the same value does not ask for a new layout.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createItem(parent);
        TextView textView = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource) : (TextView) view;
        String text = index >= 0 && index < getItemsCount() ? (minValue + index) + label : "";
        if (!TextUtils.equals(textView.getText(), text)) {
            textView.setText(text);
        }
        return view;
    }

    private View createItem(ViewGroup parent) {
        if (itemResource != 0) {
            return LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.selvirel.choiceimage.R.dimen.WheelTextSize));
        int padding = context.getResources().getDimensionPixelSize(com.selvirel.choiceimage.R.dimen.WheelPadding);
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}
