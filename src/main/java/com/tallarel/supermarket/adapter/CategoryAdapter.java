/*
 * Shows a two-level category menu as an accordion, where each primary row holds its own nested
 * RecyclerView listing that Level's getLevel2() entries through a SecondaryCategoryAdapter.
 * PrimarySelect holds the one expanded row, or -1 for none. Binding draws that row highlighted
 * with its sub-list visible and every other row plain with its sub-list hidden. Clicks on either
 * level go to the listener set by setOnItemInterface, which must be set before the first click,
 * and the adapters redraw with notifyDataSetChanged after each selection change.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.view.RegularTriangleView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private ArrayList<Level> mResults;
    private Context mContext;
    /**
     * Position of the expanded primary row, or -1 when all rows are collapsed. It is changed by
     * clicks and by setPrimarySelect.
     */
    private int PrimarySelect = -1;
    private int SecondarySelect = -1;

    public void setPrimarySelect(int position) {
        PrimarySelect = position;
    }

    public void setSecondarySelect(int position) {
        SecondarySelect = position;
    }

    public CategoryAdapter(Context context, ArrayList<Level> data) {
        this.mContext = context;
        this.mResults = data;
    }

    @Override
    public int getItemCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_catrgory, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The layout manager is attached once per holder here, so binding only has to supply or
        // refresh the nested adapter.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Level level = mResults.get(position);

        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the click before the toggle below, so it sees PrimarySelect
                // as it was before this click.
                mOnItemInterface.onPrimaryClick(holder.getLayoutPosition());

                // Clicking the expanded row collapses it, while clicking any other row clears that
                // row's own sub-list selection and expands it. For example, with PrimarySelect 2,
                // a click on row 2 sets -1, and a click on row 4 resets row 4's sub-list selection
                // and sets 4.
                if (PrimarySelect == holder.getLayoutPosition()){
                    PrimarySelect = -1;
                }else {
                    SecondaryCategoryAdapter adapter = (SecondaryCategoryAdapter) holder.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setSecondarySelect(-1);
                        adapter.notifyDataSetChanged();
                    }
                    PrimarySelect = holder.getLayoutPosition();
                }

                // Every row is redrawn so the previously expanded row loses the selected style as
                // well.
                notifyDataSetChanged();
            }
        });

        // An empty name leaves whatever text the view already had.
        if(!TextUtils.isEmpty(level.getLevelname())) {  // 一级分类
            holder.nameTextView.setText(level.getLevelname());
        }

        //设置选中样式
        if(PrimarySelect == position) {
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.rightLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.regularTriangleView.setPaintColor(mContext.getResources().getColor(R.color.limit_red));
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.limit_red));
            holder.regularTriangleView.setRegular(false);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
        }else {
            holder.leftLine.setVisibility(View.GONE);
            holder.rightLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.regularTriangleView.setPaintColor(mContext.getResources().getColor(R.color.grey));
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.category_black));
            holder.regularTriangleView.setRegular(true);
            holder.recyclerView.setVisibility(View.GONE);
            holder.nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//平常
        }

        // The nested adapter is built once per holder from the Level bound at that moment, and
        // later rebinds only refresh it. This works because getItemViewType gives each position
        // its own view type, so a holder is never reused for a different Level.
        if(holder.recyclerView.getAdapter() == null) {
            final SecondaryCategoryAdapter adapter = new SecondaryCategoryAdapter(mContext, level.getLevel2());
            adapter.setOnItemInterface(new SecondaryCategoryAdapter.onItemInterface() {
                @Override
                public void onItemClick(int position) {
                    adapter.setSecondarySelect(position);
                    adapter.notifyDataSetChanged();
                    mOnItemInterface.onSecondaryClick(holder.getLayoutPosition(), position);
                }
            });
            holder.recyclerView.setAdapter(adapter);
        }else {
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout categoryLayout;
        LinearLayout leftLine;
        TextView nameTextView;
        RegularTriangleView regularTriangleView;
        LinearLayout rightLine;
        LinearLayout bottomLine;
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryLayout = itemView.findViewById(R.id.category_layout);
            leftLine = itemView.findViewById(R.id.left_line);
            nameTextView = itemView.findViewById(R.id.category_name);
            regularTriangleView = itemView.findViewById(R.id.right_view);
            rightLine = itemView.findViewById(R.id.right_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            recyclerView = itemView.findViewById(R.id.category_level_list);
        }
    }

    private onItemInterface mOnItemInterface;

    public interface onItemInterface {
        void onPrimaryClick(int position);
        void onSecondaryClick(int primaryPosition, int secondaryPosition);
    }

    public void setOnItemInterface(onItemInterface onItemInterface) {
        this.mOnItemInterface = onItemInterface;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
