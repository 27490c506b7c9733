/*
 * Lists orders, each row showing date, order code, item count, price and a state label, plus a
 * delivery block with the driver's name and a tappable phone number for states 4 and 5. Complaint,
 * buy-again and whole-row taps are passed to the onItemInterface callback with the row position.
 * The host registers that callback through setOnItemInterface. setNoMore controls the extra bottom
 * padding given to the last row.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.view.TelClickableSpan;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class OrderListGoodsAdapter extends SimpleAdapter<Order> {

    /**
     * Receives the row position for complaint, buy-again and row taps. It is called without a null
     * check, so it must be set before any row can be tapped.
     */
    private onItemInterface mOnItemInterface;
    /**
     * When true, the last row of the list gets 105dp of bottom padding; set through setNoMore.
     */
    private boolean isNoMore = false;

    /**
     * SimpleAdapter 构造方法
     *
     * @param context     context
     */
    public OrderListGoodsAdapter(Context context) {
        super(context, R.layout.adapter_back_goods);
    }

    @Override
    public ViewHolder<Order> getViewHolder() {
        return new Holder();
    }

    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
    }

    public void setOnItemInterface(onItemInterface onItemInterface) {
        mOnItemInterface = onItemInterface;
    }

    class Holder extends ViewHolder<Order> {

        TextView backdataView;
        TextView codeTitleView;
        TextView codeView;
        TextView countView;
        TextView priceView;
        TextView txt_state;

        private LinearLayout mDeliveryLayout;
        private TextView mDriverText;
        private TextView mComplaintText;
        private TextView mBuyAgainText;

        private LinearLayout mOrderLayout;

        @Override
        public void onFindView(View converView) {
            backdataView = (TextView) converView.findViewById(R.id.txt_back_data);
            codeTitleView = (TextView) converView.findViewById(R.id.tev_back_code_title);
            codeView = (TextView) converView.findViewById(R.id.tev_back_code);
            countView = (TextView) converView.findViewById(R.id.tev_back_count);
            priceView = (TextView) converView.findViewById(R.id.tev_back_price);
            txt_state = (TextView) converView.findViewById(R.id.txt_state);
            // The state colour is set once per holder when its views are found, not on every bind.
            txt_state.setTextColor(UIUtil.getColor(R.color.txt_red));

            mDeliveryLayout = (LinearLayout) converView.findViewById(R.id.delivery_layout);
            mDriverText = (TextView) converView.findViewById(R.id.drive_text);

            mComplaintText = (TextView) converView.findViewById(R.id.complaint_text);
            mBuyAgainText = (TextView) converView.findViewById(R.id.buy_again);

            mOrderLayout = (LinearLayout) converView.findViewById(R.id.rl_orders);
        }

        @Override
        public void onBindData(Order data) {
            backdataView.setText(data.getOrderdate());
            codeTitleView.setText("订单编号");
            codeView.setText(data.getOrdercode());
            countView.setText("共" + data.getOrderitemcount() + "件商品");
            priceView.setText(data.getOrderpriceLabel());
            txt_state.setText(data.getOrderstateLabel());

            // Only states 4 and 5 show the delivery block; every other state hides it.
            if (4 == data.getOrderstate() || 5 == data.getOrderstate()) {
                mDeliveryLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(data.getCar_username()) && !TextUtils.isEmpty(data.getCar_userphone())) {
                    // The prefix "驾驶员信息：" is 6 characters long, so the phone number starts at
                    // index 6 plus the name length. For example, a two-character name and an
                    // 11-digit phone give a 19-character string, and both spans cover indices 8 to
                    // 19, which is the phone number only.
                    String phoneInfo = "驾驶员信息：" + data.getCar_username() + data.getCar_userphone();
                    SpannableString spannableString = new SpannableString(phoneInfo);
                    TelClickableSpan span = new TelClickableSpan(getContext(), data.getCar_userphone());
                    //文字前景色变色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.limit_red));
                    spannableString.setSpan(span, 6 + data.getCar_username().length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 6 + data.getCar_username().length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod is what makes the click span react to taps; without it
                    // the number would only be coloured.
                    mDriverText.setMovementMethod(LinkMovementMethod.getInstance());
                    mDriverText.setText(spannableString);
                } else {
                    mDriverText.setText("驾驶员信息：无");
                }
            } else {
                mDeliveryLayout.setVisibility(View.GONE);
            }
            // A value of 1 shows the complained label and clears the listener, so taps do nothing.
            // Any other value shows the complaint label and forwards taps to onComplaint.
            if (data.getIscomplain() == 1) {

                mComplaintText.setOnClickListener(null);
                mComplaintText.setText("已投诉");
            } else {
                mComplaintText.setText("投诉");
                mComplaintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemInterface.onComplaint(position);
                    }
                });
            }

            mBuyAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemInterface.onBuyAgain(position);
                }
            });

            // Only the last row gets the padding, and only while the flag is set. Every other bind
            // resets the padding to zero, so a view that carried it earlier loses it when bound to
            // another position.
            if (position == getList().size() - 1 && isNoMore) {
                // The 105dp is converted to pixels with the display's density.
                int dp = DisplayUtil.dip2px(105f, getContext().getResources().getDisplayMetrics().density);
                mOrderLayout.setPadding(0, 0, 0, dp);
            } else {
                mOrderLayout.setPadding(0, 0, 0, 0);
            }
            // A tap anywhere on the order layout is forwarded to onItemCLick with this row's
            // position.
            mOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemInterface.onItemCLick(position);
                }
            });
        }
    }

    /**
     * Callbacks the host implements; each receives the position of the tapped row.
     */
    public interface onItemInterface {

        void onComplaint(int position);

        void onBuyAgain(int position);

        void onItemCLick(int position);
    }
}
