/*
 * Shows Level categories in a RecyclerView, each row with a name, an icon and a red dot. Items
 * come from the list given to the constructor. setType later supplies a map from level id to a
 * count string and redraws every row. A row click reports its position to the listener set with
 * setOnItemInterface.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class GoodTypeItemAdapter extends RecyclerView.Adapter<GoodTypeItemAdapter.ViewHolder> {

    private Context mContext;
    private List<Level> mResults;
    /**
     * Level id to count string; null until setType is called, which leaves every red dot hidden.
     */
    private Map<String, String> type;

    private onItemInterface mOnItemInterface;
    /**
     * Fallback icons, picked by position modulo 8 when a level has no icon path; position 9 gets
     * res[1], which is img1.
     */
    int[] res = {R.drawable.img2, R.drawable.img1, R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8};

    public GoodTypeItemAdapter(Context mContext, List<Level> mResults) {
        this.mContext = mContext;
        this.mResults = mResults;
    }


    /**
     * Using the position as view type puts each row in its own type, so a holder is only ever
     * reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mResults == null ? 0 : mResults.size();
    }

    public void setType(Map<String, String> type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public GoodTypeItemAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_goods_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GoodTypeItemAdapter.ViewHolder holder, int position) {
        Level level = mResults.get(position);
        // The dot is hidden first so a reused holder never keeps a dot from earlier data; it shows
        // again only for a positive count.
        holder.img_red_dot.setVisibility(View.GONE);
        holder.textView.setText(level.getLevelname());
        // getLevelicon() must be non-null here; only an empty path falls back to a built-in
        // drawable.
        if (TextUtils.isEmpty(level.getLevelicon().getPath())) {
            holder.levelBg.setImageDrawable(mContext.getDrawable(res[position % 8]));
        } else {
            ImageLoader.loadSmall(mContext, level.getLevelicon(), holder.levelBg);
        }

        if (type != null) {
            if (!TextUtils.isEmpty(type.get(level.getLevelid()))) {
                // A non-empty count must be an integer string, since parseInt throws otherwise;
                // "0" or a negative value keeps the dot hidden.
                if (Integer.parseInt(type.get(level.getLevelid())) > 0) {
                    holder.img_red_dot.setVisibility(View.VISIBLE);
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayoutPosition is read at click time rather than the bind-time position, so
                // the index matches the row as laid out then; the listener must be set before the
                // first click.
                mOnItemInterface.onSelect(holder.getLayoutPosition());
            }
        });
    }

    public void setOnItemInterface(onItemInterface itemInterface) {
        this.mOnItemInterface = itemInterface;
    }

    public interface onItemInterface {
        void onSelect(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View bg;
        ImageView levelBg;
        TextView textView;
        View img_red_dot;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.ll_bg);
            levelBg = itemView.findViewById(R.id.level_bg);
            textView = itemView.findViewById(R.id.txt_label);
            img_red_dot = itemView.findViewById(R.id.img_red_dot);
        }
    }
}
