/*
 * Lists first-level categories, each with a name and icon, and highlights the one row whose
 * position equals the index set through setIndex.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.utils.ImageLoader;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class StairTypeAdapter extends SimpleAdapter<Level> {
    public StairTypeAdapter(Context context) {
        super(context, R.layout.adapter_stair_type);
    }

    /**
     * Defaults to 0, so the first row is highlighted until setIndex is called.
     */
    private int index;

    /**
     * Only stores the value without refreshing the list, so callers must trigger a redraw
     * themselves for the highlight to move.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public ViewHolder<Level> getViewHolder() {

        return new Holder();
    }

    class Holder extends ViewHolder<Level> {
        ImageView img_icon;
        TextView txt_name;
        View view_line;

        @Override
        public void onFindView(View view) {
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            view_line = view.findViewById(R.id.view_line);
        }

        @Override
        public void onBindData(Level levels) {
            txt_name.setText(levels.getLevelname());
            // The position field comes from the framework ViewHolder. The highlighted row gets the
            // dark-red text, the dark-red line and the chosen-state icon URL; every other row gets
            // grey text, a light-grey line and the normal icon.
            if (position == index) {
                txt_name.setTextColor(UIUtil.getColor(R.color.txt_dark_red));
                view_line.setBackgroundColor(UIUtil.getColor(R.color.dark_red));
                ImageLoader.loadSmall(StairTypeAdapter.this.context,levels.getLeveliconchoose(), img_icon);
            } else {
                txt_name.setTextColor(UIUtil.getColor(R.color.txt_grey));
                view_line.setBackgroundColor(UIUtil.getColor(R.color.light_grey));
                ImageLoader.loadSmall(StairTypeAdapter.this.context,levels.getLevelicon(), img_icon);

            }

        }
    }

}
