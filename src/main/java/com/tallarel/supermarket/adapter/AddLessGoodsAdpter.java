/*
 * Lists order goods as rows with a name, a quantity and spec control, and a computed price.
 * SimpleAdapter supplies Holder instances, which find their views in onFindView and fill them in
 * onBindData. The GoodsSubAddLayout callback writes quantity and spec choices straight back into
 * the bound OrderGoods, and each change recomputes the price text through setMoney.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.OrderGoods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class AddLessGoodsAdpter extends SimpleAdapter<OrderGoods> {


    public AddLessGoodsAdpter(Context context) {
        super(context, R.layout.adapter_less_goods);
    }

    @Override
    public ViewHolder<OrderGoods> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<OrderGoods> {

        TextView txt_name, txt_unit_price, txt_price;
        GoodsSubAddLayout goodsSubAddLayout;

        @Override
        public void onFindView(View v) {
            txt_name = (TextView) v.findViewById(R.id.txt_name);
            txt_unit_price = (TextView) v.findViewById(R.id.txt_unit_price);
            txt_price = (TextView) v.findViewById(R.id.txt_price);
            goodsSubAddLayout = (GoodsSubAddLayout) v.findViewById(R.id.goods_sub_add);
        }

        @Override
        public void onBindData(OrderGoods data) {
            txt_name.setText(data.getIteminfo().getItemname());
            goodsSubAddLayout.setOrderDetail(data, new GoodsSubAddLayout.CallBack() {

                @Override
                public void sendType(Standard standard) {
                    // setMoney reads the checked entry of getStandards(), not the standardid set
                    // on the next line, so the price shown follows whatever that standards object
                    // marks as checked.
                    setMoney(data);
                    data.setStandardid(standard.getStandardid());
                }

                @Override
                public void sendNum(double num) {
                    // The quantity is stored before recomputing so the total uses the new value.
                    data.setNum(num);
                    setMoney(data);
                }
            });
            setMoney(data);
        }

        /**
         * Total is the quantity times the checked spec's newprice, formatted, followed by "/" and
         * that spec's unit. For example, num 2 and newprice 3.5 give the formatted 7.0 after "￥".
         */
        public void setMoney(OrderGoods orderGoods) {
            txt_price.setText("￥" + StringUtil.formatt(orderGoods.getNum() * orderGoods.getStandards().getCheckStandard().getNewprice()) + "/" + orderGoods.getStandards().getCheckStandard().getUnit());
            txt_unit_price.setText(orderGoods.getStandards().getCheckStandardLable());
        }

    }
}
