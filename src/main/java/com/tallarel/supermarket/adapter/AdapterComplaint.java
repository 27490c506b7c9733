/*
 * Renders a list of strings as tappable rows and shows a check image on each row whose string is
 * in the hosting ComplaintActivity's mSelectList. The adapter keeps no selection state of its own.
 * It re-reads that list on every bind and passes taps to a listener by position, so the activity
 * decides what a tap changes and then asks for a redraw.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.activities.ComplaintActivity;

import java.util.List;

public class AdapterComplaint extends RecyclerView.Adapter<AdapterComplaint.ViewHolder> {
    private List<String> mResults;
    private Context mContext;
    private List<String> mSelectList;

    public AdapterComplaint(Context context, List<String> data) {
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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_complaint_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The list is fetched on each bind rather than once in the constructor, so changes the
        // activity makes appear as soon as rows are rebound. Membership is tested with contains,
        // which compares strings by equality.
        if (mContext instanceof ComplaintActivity) {
            mSelectList = ((ComplaintActivity)mContext).mSelectList;
        }

        holder.nameText.setText(mResults.get(position));

        if (mSelectList.contains(mResults.get(position))) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at tap time, so a row that moved since binding reports
                // its current place. setOnItemInterface must be called before any tap.
                mOnItemInterface.onSelect(holder.getLayoutPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView imageView;
        private LinearLayout selectLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            imageView = itemView.findViewById(R.id.img_selected);
            selectLayout = itemView.findViewById(R.id.select_layout);
        }
    }

    private onItemInterface mOnItemInterface;

    public interface onItemInterface {
        void onSelect(int position);
    }

    public void setOnItemInterface(onItemInterface onItemInterface) {
        this.mOnItemInterface = onItemInterface;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
