/*
 * Lists red packets that can be applied, each row showing a price label, a date, and whether that
 * packet is selected. Selection is read from each item's own flag on bind, so the host changes the
 * selection by updating the items and rebinding.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.RedPacketUse;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class RedPacketUseAdapter extends SimpleAdapter<RedPacketUse> {

    /**
     * SimpleAdapter 构造方法
     *
     * @param context     context
     */
    public RedPacketUseAdapter(Context context) {
        super(context, R.layout.item_red_packet_use);
    }

    @Override
    public ViewHolder<RedPacketUse> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<RedPacketUse> {
        TextView priceView;
        TextView dataView;
        TextView unSelectView;
        ImageView selectView;

        @Override
        public void onFindView(View converView) {
            priceView = (TextView) converView.findViewById(R.id.tev_packet_price);
            dataView = (TextView) converView.findViewById(R.id.tev_packet_data);
            unSelectView = (TextView) converView.findViewById(R.id.tev_click_use);
            selectView = (ImageView) converView.findViewById(R.id.img_selected);
        }

        @Override
        public void onBindData(RedPacketUse data) {
            priceView.setText(data.getRedpriceLabel());
            // The date text is shown exactly as the item holds it, with no formatting here.
            dataView.setText(data.getReddate());
            switchSelectState(data.isSelect());
        }

        /**
         * Exactly one indicator is visible at a time: the "use" text when the packet is
         * unselected, and the selected image when it is selected.
         */
        private void switchSelectState(boolean isSelect) {
            if (isSelect) {
                unSelectView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
            } else {
                unSelectView.setVisibility(View.VISIBLE);
                selectView.setVisibility(View.GONE);
            }
        }
    }
}
