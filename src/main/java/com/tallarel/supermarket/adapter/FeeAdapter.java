/*
 * Fills each row of a list of Fee items from the adapter_fee layout: the framework's SimpleAdapter
 * asks getViewHolder for a Holder, which looks up its views once in onFindView and then fills them
 * per item in onBindData. The row button hands its bound Fee to the FeeBtnClick passed to the
 * constructor.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Fee;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class FeeAdapter extends SimpleAdapter<Fee> {
    /**
     * May be null; button clicks are then ignored.
     */
    private FeeBtnClick feeBtnClick;

    public FeeAdapter(Context context, FeeBtnClick feeBtnClick) {
        super(context, R.layout.adapter_fee);
        this.feeBtnClick = feeBtnClick;
    }

    @Override
    public ViewHolder<Fee> getViewHolder() {
        return new Holder();
    }

    public interface FeeBtnClick {
        void onClicked(Fee fee);
    }

    class Holder extends ViewHolder<Fee> {
        TextView txtName, txtAddress, txtAmount;
        Button btnSubmit;

        @Override
        public void onFindView(View view) {
            txtName = view.findViewById(R.id.txt_name);
            txtAddress = view.findViewById(R.id.txt_address);
            txtAmount = view.findViewById(R.id.txt_amount);
            btnSubmit = view.findViewById(R.id.btn_submit);
        }

        @Override
        public void onBindData(final Fee data) {
            txtName.setText(data.getName());
            txtAddress.setText(data.getAddress());
            txtAmount.setText(data.getAmount());
            // Only state "-1" gets the first label; any other state, null included, gets the
            // second.
            btnSubmit.setText(TextUtils.equals(data.getState(), "-1") ? "去看看" : "已申请");
            // A new listener per bind captures this row's Fee, so a reused row reports its current
            // item and not an earlier one.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feeBtnClick != null) {
                        feeBtnClick.onClicked(data);
                    }
                }
            });
        }
    }
}
