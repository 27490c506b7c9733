/*
 * Shows the item name of each OrderGoods as a single text row, using the framework's SimpleAdapter
 * and ViewHolder pair with the adapter_choose_less_goods layout.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.OrderGoods;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class ChooseLessGoodsAdapter extends SimpleAdapter<OrderGoods> {
    public ChooseLessGoodsAdapter(Context context) {
        super(context, R.layout.adapter_choose_less_goods);
    }

    @Override
    public ViewHolder<OrderGoods> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<OrderGoods>{
        TextView textView;
        @Override
        public void onFindView(View root) {
            textView = (TextView) root.findViewById(R.id.txt_name);
        }

        @Override
        public void onBindData(OrderGoods data) {
            // Reads the name through getIteminfo(), so every OrderGoods in the list needs its item
            // info set.
            textView.setText(data.getIteminfo().getItemname());
        }
    }
}
