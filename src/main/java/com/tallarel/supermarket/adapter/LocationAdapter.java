/*
 * Lists map search results (PoiInfo) as a name line and an address line, and highlights one chosen
 * row. The row position held in index decides which row gets the red icon and text; all other rows
 * are grey. setCheck moves the highlight by updating index and rebinding every row.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class LocationAdapter extends SimpleAdapter<PoiInfo> {

    /**
     * Position of the highlighted row. It starts at 0, so the first row is red until setCheck is
     * called.
     */
    private int index = 0;

    public LocationAdapter(Context context) {
        super(context, R.layout.adapter_location);
    }

    public void setCheck(int index) {
        this.index = index;
        // A full data-set refresh makes every visible row re-run its colour check, which also
        // clears the old highlight.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<PoiInfo> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<PoiInfo> {
        TextView txt_address;
        TextView txt_add;
        ImageView img;

        @Override
        public void onFindView(View v) {
            img = v.findViewById(R.id.img_icon);
            txt_address = v.findViewById(R.id.txt_address);
            txt_add = v.findViewById(R.id.txt_add);
        }

        @Override
        public void onBindData(PoiInfo data) {
            txt_address.setText(data.name);
            txt_add.setText(data.address);
        }

        @Override
        public void onPositionChange(int position) {
            super.onPositionChange(position);
            // Compares against the outer adapter's index. Both branches set all three views, so a
            // reused row never keeps colours from a different position.
            if (position == LocationAdapter.this.index) {
                img.setImageResource(R.drawable.location_red);
                txt_address.setTextColor(UIUtil.getColor(R.color.red));
                txt_add.setTextColor(UIUtil.getColor(R.color.red));
            } else {
                img.setImageResource(R.drawable.location_grey);
                txt_address.setTextColor(UIUtil.getColor(R.color.grey));
                txt_add.setTextColor(UIUtil.getColor(R.color.grey));
            }
        }
    }
}
