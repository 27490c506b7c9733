/*
 * Shows shortage orders (Lack) in a list, reusing the adapter_back_goods row layout. The holder
 * finds its views once in onFindView, then onBindData fills the date, order code, item count,
 * price and state label for each row.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Lack;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class LackGoodsAdapter extends SimpleAdapter<Lack> {

    public LackGoodsAdapter(Context context) {
        super(context, R.layout.adapter_back_goods);
    }

    @Override
    public ViewHolder<Lack> getViewHolder() {
        return new Holder();
    }


    class Holder extends ViewHolder<Lack> {
        TextView backdataView;
        TextView codeTitleView;
        TextView codeView;
        TextView countView;
        TextView priceView;
        TextView txt_state;

        @Override
        public void onFindView(View v) {
            backdataView = v.findViewById(R.id.txt_back_data);
            codeTitleView = v.findViewById(R.id.tev_back_code_title);
            codeView = v.findViewById(R.id.tev_back_code);
            countView = v.findViewById(R.id.tev_back_count);
            priceView = v.findViewById(R.id.tev_back_price);
            txt_state = v.findViewById(R.id.txt_state);
            // The state colour is the same for every row, so it is set once per holder rather than
            // on each bind.
            txt_state.setTextColor(UIUtil.getColor(R.color.txt_red));
        }

        @Override
        public void onBindData(Lack data) {
            backdataView.setText(data.getLackdate());
            // The shared layout's code title is overwritten with a fixed shortage-order label.
            codeTitleView.setText("缺货单号");
            codeView.setText(data.getLackcode());
            // The count is wrapped in fixed text, e.g. 3 gives "共3件商品". The price is prefixed with
            // a full-width yen sign and shown as received.
            countView.setText("共" + data.getLackitemscount() + "件商品");
            priceView.setText("￥" + data.getLackprice());
            txt_state.setText(data.getLackstateLabel());
        }

    }
}
