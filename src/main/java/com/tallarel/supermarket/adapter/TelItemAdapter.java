/*
 * Shows a list of TellItem contacts in a list view, one row per contact with the name on the left
 * and the number on the right. getView builds a row only when no recycled one is offered, using
 * createItemView. It keeps the row's two TextViews in a ViewHolder stored as the row's tag. A
 * reused row only gets its text replaced.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.TellItem;
import com.selvirel.framework.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * 部门电话列表（TellListDialog）：每行左边是部门名称，右边是电话号码。The row is built in code, so it
 * needs no layout file; TellListDialog dials the number when a row is tapped.
 */
public class TelItemAdapter extends BaseAdapter {
    /**
     * Used to build the row views and to read the screen density and the text colours.
     */
    private Context mContext;
    /**
     * A null list makes getCount return 0, so the list view never asks for a row.
     */
    private ArrayList<TellItem> mResults;

    public TelItemAdapter(Context context, ArrayList<TellItem> data) {
        this.mContext = context;
        this.mResults = data;
    }

    @Override
    public int getCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @Override
    public TellItem getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a contact if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built and tagged only when the list view has none to recycle. A recycled
        // row already carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TellItem item = getItem(position);
        // A full-width colon is appended to a non-empty name, so "客服" shows as "客服：". A null or
        // empty name shows nothing rather than "null：".
        holder.txt_name.setText(TextUtils.isEmpty(item.getName()) ? "" : item.getName() + "：");
        holder.txt_tel.setText(item.getTel());
        return convertView;
    }

    /**
     * A 48dp-high row: the name (grey, 14sp) on the left, the number (red, 14sp) on the right.
     */
    private View createItemView(ViewHolder holder) {
        // DisplayUtil.dip2px uses this density to turn the dp sizes below into pixels for this
        // screen.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dip2px(15, density);
        layout.setPadding(padding, 0, padding, 0);
        // The row's parent is a list view, so its size must be given as AbsListView.LayoutParams.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(48, density)));

        holder.txt_name = new TextView(mContext);
        holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.txt_grey));
        holder.txt_name.setSingleLine(true);
        holder.txt_name.setEllipsize(TextUtils.TruncateAt.END);
        // A width of 0 with weight 1 gives the name only the space the number leaves. A long name
        // is then cut with an ellipsis instead of pushing the number off the row.
        layout.addView(holder.txt_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        holder.txt_tel = new TextView(mContext);
        holder.txt_tel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.txt_tel.setTextColor(mContext.getResources().getColor(R.color.txt_dark_red));
        holder.txt_tel.setSingleLine(true);
        // The number wraps its content and has no weight, so LinearLayout measures it first and it
        // always shows whole on one line.
        layout.addView(holder.txt_tel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    static class ViewHolder {
        TextView txt_name;
        TextView txt_tel;
    }
}
