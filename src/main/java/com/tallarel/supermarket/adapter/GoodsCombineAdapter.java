/*
 * Fills rows of CombineItem goods from adapter_goods_detail_combine through the framework's
 * SimpleAdapter. Each bind loads the icon and name, builds one styled price line from the activity
 * prices, and shows the return and self labels from the item info.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.utils.ImageLoader;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class GoodsCombineAdapter extends SimpleAdapter<CombineItem> {

    /**
     * Kept for reading the colour resources used in the price spans.
     */
    Activity activity;

    public GoodsCombineAdapter(Activity activity) {
        super(activity, R.layout.adapter_goods_detail_combine);
        this.activity = activity;
    }

    @Override
    public ViewHolder<CombineItem> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<CombineItem> {

        View rl_goods;

        ImageView img_icon;
        TextView txt_back, txt_name, txt_price, txt_self;

        @Override
        public void onFindView(View view) {

            rl_goods = view.findViewById(R.id.rl_goods);

            txt_name = view.findViewById(R.id.txt_name);
            img_icon = view.findViewById(R.id.img_icon);
            txt_price = view.findViewById(R.id.txt_price);
            txt_back = view.findViewById(R.id.txt_back);
            txt_self = view.findViewById(R.id.txt_self);
        }


        @Override
        public void onBindData(final CombineItem data) {

            ImageLoader.loadSmall(context, data.getIteminfo().getImage(), img_icon);
            txt_name.setText(data.getIteminfo().getItemname());

            // The ￥ sign is put in front of the raw current price here; the count and
            // specification are appended in brackets only for a positive count.
            String current_price = "￥" + data.getActivityinfo().getCurrent_price();
            boolean hasNum = false;
            // The null check comes first because getNum() is an Integer, and comparing a null to 0
            // would throw on unboxing.
            if (data.getActivityinfo().getNum() != null && data.getActivityinfo().getNum() > 0) {
                hasNum = true;
                current_price = current_price + "(" + data.getActivityinfo().getNum() + data.getActivityinfo().getSpecification() + ")";
            }
            // The full line is the current price, one space, then the original price, e.g. "￥12.50
            // ￥15.00" when there is no count.
            String priceText = current_price + " ￥" + data.getActivityinfo().getOriginal_price();


            SpannableString builder = new SpannableString(priceText);

            // The current price is drawn at 86% size and the rest at 73%.
            RelativeSizeSpan moneySpan = new RelativeSizeSpan(0.86f);
            RelativeSizeSpan numberSize = new RelativeSizeSpan(0.73f);

            ForegroundColorSpan moneyColor = new ForegroundColorSpan(activity.getResources().getColor(R.color.limit_red));
            ForegroundColorSpan numberColor = new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_price_grey));
            StrikethroughSpan delete = new StrikethroughSpan();

            // current_price is red and larger; the strike-through starts just past the space,
            // e.g. "￥12.50(1盒)" gives red [0,10) and the strike from 11.
            int end = current_price.length();
            // The small grey span covers the separating space as well, while the strike-through
            // leaves it out, so end + 1 is where the original price begins.
            if (hasNum) {
                // SPAN_INCLUSIVE_EXCLUSIVE makes no visible difference here because a
                // SpannableString's text cannot change after it is created.
                builder.setSpan(moneySpan, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(moneyColor, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(numberSize, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(numberColor, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(delete, end + 1, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(moneySpan, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(moneyColor, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(numberSize, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(numberColor, end, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(delete, end + 1, priceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }

            txt_price.setText(builder);

            // The return label is shown only for items that can be returned; the self label only
            // for non-empty text, which it then shows.
            if (data.getIteminfo().isItemcanback()) {
                txt_back.setVisibility(View.VISIBLE);
            } else {
                txt_back.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(data.getIteminfo().getItemself())) {
                txt_self.setVisibility(View.GONE);
            } else {
                txt_self.setVisibility(View.VISIBLE);
                txt_self.setText(data.getIteminfo().getItemself());
            }
        }
    }
}
