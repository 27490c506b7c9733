/*
 * Shows third-level categories, capped at six cells until expanded with setShowAll. When the list
 * is collapsed and holds more than six categories, the last cell becomes a "more" cell that calls
 * onMore; every other cell calls onItemClick with its position. The selected position, set by
 * setSelect, shows two marker images. Both setters trigger a redraw, and the listener must be set
 * before any cell is tapped.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;

import java.util.ArrayList;

public class ThirdCategoryAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<Level> mResults = new ArrayList<>();
    private onItemInterface mOnItemInterface;
    /**
     * -1 matches no position, so nothing is marked until setSelect is called.
     */
    private int select = -1;
    private boolean isShowAll = false;

    public ThirdCategoryAdapter(Context context, ArrayList<Level> results) {
        mContext = context;
        mResults = results;
    }

    /**
     * Example: with 10 categories, collapsed gives 6 and show-all gives 10; with 4 categories,
     * both give 4.
     */
    public int getCount() {
        if (mResults == null) {
            return 0;
        } else {
            if (isShowAll || mResults.size() <= 6){
                return mResults.size();
            } else {
                return 6;
            }
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_third_category, parent, false);
            holder.mContentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            holder.mMoreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.category_name);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // With 10 categories collapsed, position 5 is the "more" cell, so only categories 0 to 4
        // appear as names until the list is expanded.
        if (mResults.size() > 6 && position == getCount() - 1 && !isShowAll){
            // The "more" cell clears the background and hides the name and both markers. Because
            // rows are recycled, the other branch sets each of these again.
            holder.mContentLayout.setBackground(null);
            holder.mMoreLayout.setVisibility(View.VISIBLE);
            holder.imageView1.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
            holder.nameTextView.setVisibility(View.GONE);
            holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes setOnItemInterface has been called; a tap with no listener set would
                    // throw.
                    mOnItemInterface.onMore();
                }
            });
        }else {
            holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemInterface.onItemClick(position);
                }
            });
            holder.mMoreLayout.setVisibility(View.GONE);
            holder.nameTextView.setVisibility(View.VISIBLE);
            holder.mContentLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_grey_radius_line));
            // TextUtils.isEmpty covers both null and "". Setting "" explicitly clears a name left
            // behind on a recycled row.
            if(!TextUtils.isEmpty(mResults.get(position).getLevelname())){
                holder.nameTextView.setText(mResults.get(position).getLevelname());
            }else{
                holder.nameTextView.setText("");
            }
            // Both marker images appear only on the selected cell and are hidden on all others.
            if (position == select){
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.VISIBLE);
            }else{
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Redraws right away so the markers move to the new position.
     */
    public void setSelect(int position){
        select = position;
        notifyDataSetChanged();
    }

    /**
     * Switches between the six-cell cap and the full list and redraws, which also hides or brings
     * back the "more" cell.
     */
    public void setShowAll(boolean showAll) {
        isShowAll = showAll;
        notifyDataSetChanged();
    }

    public void setOnItemInterface(onItemInterface onItemInterface) {
        mOnItemInterface = onItemInterface;
    }

    static class ViewHolder{
        public RelativeLayout mContentLayout;
        public LinearLayout mMoreLayout;
        public TextView nameTextView;
        public ImageView imageView1;
        public ImageView imageView2;
    }

    /**
     * onItemClick receives the cell position, which is also the index into the category list;
     * onMore is called when the "more" cell is tapped.
     */
    public interface onItemInterface{
        void onItemClick(int postion);
        void onMore();
    }
}
