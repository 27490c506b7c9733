/*
 * Displays return records as list rows. Each row shows the return date, a fixed return-number
 * label with the return code, the item count, and the price label supplied by the Back object.
 * SimpleAdapter supplies Holder, which finds the views once and copies fields on each bind.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Back;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class BackGoodsAdapter extends SimpleAdapter<Back> {

	public BackGoodsAdapter(Context context) {
		super(context, R.layout.adapter_back_goods);
	}

	@Override
	public ViewHolder<Back> getViewHolder() {
		return new Holder();
	}

	class Holder extends ViewHolder<Back> {

		TextView backdataView, codeTitleView, codeView, countView, priceView;
		ImageView nextView;

		@Override
		public void onFindView(View v) {
			backdataView = (TextView) v.findViewById(R.id.txt_back_data);
			codeTitleView = (TextView) v.findViewById(R.id.tev_back_code_title);
			codeView = (TextView) v.findViewById(R.id.tev_back_code);
			countView = (TextView) v.findViewById(R.id.tev_back_count);
			priceView = (TextView) v.findViewById(R.id.tev_back_price);
			nextView = (ImageView) v.findViewById(R.id.next);
		}

		@Override
		public void onBindData(Back data) {
			backdataView.setText(data.getBackdate());
			// The label is a literal and is identical on every row.
			codeTitleView.setText("退货单号");
			codeView.setText(data.getBackcode());
			// A count of 3 renders as "共3件商品".
			countView.setText("共" + data.getBackitemscount() + "件商品");
			priceView.setText(data.getBackpriceLabel());
		}
	}
}
