/*
 * Shows the images of a list of CombineItem entries in a RecyclerView. The row height depends on
 * how many items there are and on the isLit flag. Rows are inflated in onCreateViewHolder, sized
 * and loaded in onBindViewHolder, and the holder only keeps the image view.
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

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.utils.ImageLoader;
import com.selvirel.framework.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * The list passed to the constructor is used directly, so changes to it show only after the caller
 * notifies this adapter.
 */
public class CombineImageAdapter extends RecyclerView.Adapter<CombineImageAdapter.ViewHolder> {
    private ArrayList<CombineItem> mResults;
    private Context mContext;
    /**
     * Chooses the smaller height set, exactly half of the normal heights.
     */
    private boolean mIsLit;

    public CombineImageAdapter(Context context, ArrayList<CombineItem> results, boolean isLit) {
        mContext = context;
        mResults = results;
        mIsLit = isLit;
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 此处是加载item单个布局的处理，注意要传parent
        View itemView = inflater.inflate(R.layout.adapter_image_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CombineItem item = mResults.get(position);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        // With more than two items each image is half as tall. For example, three items with isLit
        // false give 61 dp, and two items give 122 dp.
        if (getItemCount() > 2) {
            if (mIsLit) {
                layoutParam.height = DisplayUtil.dip2px(34f, mContext.getResources().getDisplayMetrics().density);
            } else {
                layoutParam.height = DisplayUtil.dip2px(61f, mContext.getResources().getDisplayMetrics().density);
            }
        } else {
            if (mIsLit) {
                layoutParam.height = DisplayUtil.dip2px(68f, mContext.getResources().getDisplayMetrics().density);
            } else {
                layoutParam.height = DisplayUtil.dip2px(122f, mContext.getResources().getDisplayMetrics().density);
            }
        }
        holder.imageView.setLayoutParams(layoutParam);
        ImageLoader.loadSmall(mContext, item.getIteminfo().getImage(),holder.imageView);
    }

    /**
     * Each position reports its own view type, so the RecyclerView pools holders per position and
     * does not reuse one position's holder for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // 在这里进行findViewById
            imageView = (ImageView) itemView.findViewById(R.id.goods_image);
        }
    }
}
