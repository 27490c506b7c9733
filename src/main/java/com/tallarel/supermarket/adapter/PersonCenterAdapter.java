/*
 * Feeds a list or grid one menu cell per name; the icons array never changes the count. getView
 * builds a cell in code the first time and keeps its icon and name views in a holder set as the
 * view's tag. On reuse, it only rebinds the text and icon.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.DisplayUtil;

/**
 * 个人中心的功能菜单：每格一个图标，下面是名称。names and icons are parallel arrays; position i shows
 * names[i] over icons[i]. The cell is built in code, so it needs no layout file.
 */
public class PersonCenterAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mNames;
    private Integer[] mIcons;

    public PersonCenterAdapter(Context context, String[] names, Integer[] icons) {
        this.mContext = context;
        this.mNames = names;
        this.mIcons = icons;
    }

    @Override
    public int getCount() {
        // Null names give no cells; icons may be null or shorter than the names.
        return mNames == null ? 0 : mNames.length;
    }

    @Override
    public String getItem(int position) {
        // There is no range check, so the position must be within 0..getCount()-1.
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views handed back for reuse were built here and carry a holder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_name.setText(mNames[position]);
        // An icon list shorter than the names leaves the extra cells without an icon.
        if (mIcons != null && position < mIcons.length && mIcons[position] != null) {
            holder.img_icon.setImageResource(mIcons[position]);
        } else {
            // Clears the icon a reused cell may still show from another position.
            holder.img_icon.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * A vertical cell: a 28dp icon over a 13sp name, centred, 12dp above and below.
     */
    private View createItemView(ViewHolder holder) {
        // Screen density for the dp sizes below; DisplayUtil.dip2px turns each into pixels.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(12, density);
        layout.setPadding(0, padding, 0, padding);
        // AbsListView.LayoutParams, the kind a list or grid parent expects from its cells.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.img_icon = new ImageView(mContext);
        int iconSize = DisplayUtil.dip2px(28, density);
        holder.img_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER scales the icon to fit the square while keeping its proportions.
        layout.addView(holder.img_icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        holder.txt_name = new TextView(mContext);
        holder.txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.txt_grey));
        holder.txt_name.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 6dp gap between the icon and the name.
        textParams.topMargin = DisplayUtil.dip2px(6, density);
        layout.addView(holder.txt_name, textParams);
        return layout;
    }

    /**
     * Parts of a built cell, looked up from the view's tag instead of being searched for again.
     */
    static class ViewHolder {
        ImageView img_icon;
        TextView txt_name;
    }
}
