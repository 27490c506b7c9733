/*
 * Renders one ordered goods line per row: the item name, the ordered count followed by a unit, and
 * a price label. The holder looks up its three text views once in onFindView and then fills them
 * from each row's data in onBindData.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.OrderGoods;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class OrderGoodsAdapter extends SimpleAdapter<OrderGoods> {

    public OrderGoodsAdapter(Context context) {
        super(context, R.layout.adapter_order_goods);
    }

    @Override
    public ViewHolder<OrderGoods> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<OrderGoods> {

        TextView txt_name;
        TextView txt_num;
        TextView txt_price;

        @Override
        public void onFindView(View converView) {
            txt_name = (TextView) converView.findViewById(R.id.txt_name);
            txt_num = (TextView) converView.findViewById(R.id.txt_num);
            txt_price = (TextView) converView.findViewById(R.id.txt_price);
        }

        @Override
        public void onBindData(OrderGoods data) {
            txt_name.setText(data.getIteminfo().getItemname());
            // The unit comes from the direct standard when present, otherwise from the standard
            // nested in the standards object. If both are null, nothing is written to the count
            // view. The count is formatted with the pattern "#0" before the unit is appended.
            if (data.getStandard() != null) {
                txt_num.setText(StringUtil.formatt(data.getCount(), "#0") + data.getStandard().getUnit());
            } else if (data.getStandards() != null) {
                txt_num.setText(StringUtil.formatt(data.getCount(), "#0") + data.getStandards().getStandard().getUnit());
            }
            txt_price.setText(data.getItempriceLable());
        }
    }
}
