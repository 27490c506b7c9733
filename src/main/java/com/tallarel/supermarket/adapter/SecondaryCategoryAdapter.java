/*
 * A RecyclerView adapter over a list of second-level categories that colours the selected index
 * red and the others grey, and hides the divider under the last row. Taps are passed to the
 * registered onItemInterface with the holder's layout position. The host records the chosen index
 * through setSecondarySelect and must trigger a rebind itself, because the setter does not notify
 * the adapter.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;

import java.util.ArrayList;

public class SecondaryCategoryAdapter extends RecyclerView.Adapter<SecondaryCategoryAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference, not copied; a null list counts as empty.
     */
    private ArrayList<Level> mResults;
    private onItemInterface mOnItemInteface;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int SecondarySelect = -1;

    public SecondaryCategoryAdapter(Context mContext, ArrayList<Level> results) {
        this.mContext = mContext;
        this.mResults = results;
    }

    @Override
    public int getItemCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_secondary_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Level level = mResults.get(position);

        // The divider under the last row is made INVISIBLE, so it still keeps its height.
        if (position == mResults.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The name is only set when non-empty; otherwise the view keeps whatever text it had.
        if (!TextUtils.isEmpty(level.getLevelname())) {
            holder.nameTextView.setText(level.getLevelname());
        }
        if (position == SecondarySelect) {
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.limit_red));
        } else {
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.grey));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at tap time, not captured at bind, so the index
                // stays current if rows move without a rebind. The callback is called without a
                // null check, so it must be set first.
                mOnItemInteface.onItemClick(holder.getLayoutPosition());
            }
        });
    }

    public void setSecondarySelect(int secondarySelect) {
        SecondarySelect = secondarySelect;
    }

    public void setOnItemInterface(onItemInterface onItemInterface) {
        mOnItemInteface = onItemInterface;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        LinearLayout bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTextView = (TextView) itemView.findViewById(R.id.category_name);
            bottomLine = (LinearLayout) itemView.findViewById(R.id.bottom_line);
        }
    }

    public interface onItemInterface {

        void onItemClick(int position);
    }
}
