/*
 * Does the same per-row work as GoodTypeItemAdapter for Level categories, but as a framework
 * SimpleAdapter: each Holder finds the name, icon and red-dot views once, then fills them per
 * item. setType stores a map from level id to count string and redraws the list; getType hands the
 * same map back.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.utils.ImageLoader;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.util.Map;

public class GoodsTypeAdapter extends SimpleAdapter<Level> {
    private Map<String, String> type;
    /**
     * Eight fallback icons cycled by position % 8; position 10 uses res[2], which is img3.
     */
    int[] res = {R.drawable.img2, R.drawable.img1, R.drawable.img3, R.drawable.img4, R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8};

    public GoodsTypeAdapter(Context context) {
        super(context, R.layout.adapter_goods_type);
        showDefaultNoDataView(false);
    }

    public void setType(Map<String, String> type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public Map<String, String> getType() {
        return type;
    }

    @Override
    public ViewHolder<Level> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<Level> {
        View bg;
        ImageView levelBg;
        TextView textView;
        View img_red_dot;

        @Override
        public void onFindView(View view) {
            bg = view.findViewById(R.id.ll_bg);
            levelBg = view.findViewById(R.id.level_bg);
            textView = view.findViewById(R.id.txt_label);
            img_red_dot = view.findViewById(R.id.img_red_dot);
        }

        @Override
        public void onBindData(Level level) {
            // Hidden on every bind so a reused row shows the dot only for a positive count.
            img_red_dot.setVisibility(View.GONE);
            textView.setText(level.getLevelname());
            // Levels with an empty icon path get a built-in drawable; getLevelicon() itself must
            // not be null.
            if(TextUtils.isEmpty(level.getLevelicon().getPath())){
                levelBg.setImageDrawable(getContext().getDrawable(res[position % 8]));
            }else {
                ImageLoader.loadSmall(context, level.getLevelicon(), levelBg);
            }
            if (type != null) {
                if (!TextUtils.isEmpty(type.get(level.getLevelid()))) {
                    // The count must be an integer string; zero or a negative value leaves the dot
                    // hidden.
                    if (Integer.parseInt(type.get(level.getLevelid())) > 0) {
                        img_red_dot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
