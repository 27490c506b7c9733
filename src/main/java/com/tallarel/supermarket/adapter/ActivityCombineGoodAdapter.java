/*
 * Binds bundle rows, each a Combine holding several CombineItem entries. A Holder finds its views
 * once, giving the inner RecyclerView a two-column grid with 2dp spacing. onBindData then fills
 * the item count, group price, struck original price, a thumbnail grid through
 * CombineImageAdapter, and the presale and no-stock flags. It also connects the quantity control
 * back to the Combine. Taps on the add button go to the onItemInterface listener. Taps on the row
 * or the inner grid open GoodsDetailActivity for the Combine.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.Decoration.CustomGridItemDecoration;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.GoodsInfo;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 组合商品条目显示
 */
public class ActivityCombineGoodAdapter extends SimpleAdapter<Combine> {
    /**
     * Used for resources, for building the inner adapter and as the context that starts the detail
     * screen.
     */
    Activity activity;

    public ActivityCombineGoodAdapter(Activity activity) {
        super(activity, R.layout.adapter_activity_combine_goods);
        this.activity = activity;
    }

    @Override
    public ViewHolder<Combine> getViewHolder() {
        return new Holder();
    }

    /**
     * Called by the add button with no null check, so setOnItemInterface must run before any add
     * button can be tapped.
     */
    onItemInterface mOnItemInterface;

    public void setOnItemInterface(onItemInterface onItemInterface) {
        this.mOnItemInterface = onItemInterface;
    }

    /**
     * Receives the whole Combine when its add button is tapped; adding to the cart is left to the
     * implementer.
     */
    public interface onItemInterface {
        void onAdd(Combine combine);
    }

    class Holder extends ViewHolder<Combine> {
        View rl_goods, img_goods_add;
        TextView txt_back, txt_name, rightTextImageView, originPriceTextView, currentPriceTextView;
        GoodsSubAddLayout goods_sub_add;
        RecyclerView goodsListView;
        ImageView img_icon, img_no_stock;

        @Override
        public void onFindView(View view) {
            rl_goods = view.findViewById(R.id.rl_goods);
            txt_back = (TextView) view.findViewById(R.id.txt_back);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            goods_sub_add = (GoodsSubAddLayout) view.findViewById(R.id.goods_sub_add);
            // Done once per holder when views are found, not on each bind.
            goods_sub_add.setUnitNum(1);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            rightTextImageView = (TextView) view.findViewById(R.id.right_text_image);
            originPriceTextView = (TextView) view.findViewById(R.id.origin_price_text);
            currentPriceTextView = (TextView) view.findViewById(R.id.current_price_text);
            goodsListView = (RecyclerView) view.findViewById(R.id.goods_list);
            img_no_stock = (ImageView) view.findViewById(R.id.grey_image);
            img_goods_add = view.findViewById(R.id.img_goods_add);
            // The grid's two columns and the decoration's column count of 2 must change together.
            // The decoration is added here rather than in onBindData because each
            // addItemDecoration call stacks another set of offsets.
            goodsListView.setLayoutManager(new GridLayoutManager(activity, 2));
            goodsListView.addItemDecoration(new CustomGridItemDecoration(DisplayUtil.dip2px(2, activity.getResources().getDisplayMetrics().density), DisplayUtil.dip2px(2, activity.getResources().getDisplayMetrics().density), 2));
        }


        @Override
        public void onBindData(final Combine data) {
            ArrayList<CombineItem> combineItems = data.getItemlist();
            // Count, prices, thumbnail grid and flags are set only for a non-empty list; otherwise
            // these views keep what a previous bind left in them.
            if (combineItems != null && combineItems.size() > 0) {
                rightTextImageView.setVisibility(View.VISIBLE);
                // Shows the number of items in the bundle, e.g. three items give "3件".
                rightTextImageView.setText(combineItems.size() + "件");

                DecimalFormat df = new DecimalFormat("######0.00");
                if (!TextUtils.isEmpty(data.getCurrent_price())) {
                    // The price string is used as given, e.g. "12.5" shows as "¥12.5/组".
                    currentPriceTextView.setText("¥" + data.getCurrent_price() + "/组");
                }

                if (data.getOriginal_price() != null && !TextUtils.isEmpty(data.getOriginal_price())) {
                    String old = "¥" + data.getOriginal_price();
                    SpannableString spannableString = new SpannableString(old);
                    StrikethroughSpan span = new StrikethroughSpan();
                    // The strike starts at index 1 so the ¥ sign stays plain; "¥20.00" strikes
                    // only "20.00".
                    spannableString.setSpan(span, 1, old.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    originPriceTextView.setText(spannableString);
                } else {
                    originPriceTextView.setText("");
                }

                // A fresh adapter is made on every bind, so the grid always shows this Combine's
                // items and never those of a recycled row.
                CombineImageAdapter combineImageAdapter = new CombineImageAdapter(activity, combineItems, true);
                goodsListView.setAdapter(combineImageAdapter);

                //显示预售
                boolean isClose = false;
                // Starts true and is cleared by any item that cannot be presold, whereas isClose
                // starts false and is set by any item with zero stock.
                boolean isBack = true;
                // Presale only when every item is; no stock when any item has none.
                for (CombineItem combineItem : data.getItemlist()) {
                    if (!combineItem.getIteminfo().isItemcanback()) {
                        isBack = false;
                    }
                    if (combineItem.getIteminfo().getItemstock() == 0) {
                        isClose = true;
                    }
                }
                if (isBack) {
                    txt_back.setVisibility(View.VISIBLE);
                } else {
                    txt_back.setVisibility(View.GONE);
                }

                if (isClose) {
                    img_no_stock.setVisibility(View.VISIBLE);
                } else {
                    img_no_stock.setVisibility(View.GONE);
                }
            }


            if (!TextUtils.isEmpty(data.getCombined_name())) {
                txt_name.setText(data.getCombined_name());
            }

            // The control writes the chosen quantity back into the Combine; the standard callback
            // is ignored because a bundle has no standard to choose.
            goods_sub_add.setCombine(data, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendType(Standard standard) {

                }

                @Override
                public void sendNum(double number) {
                    data.setNumber(number);
                }
            });

            Goods goods = new Goods();
            GoodsInfo info = combineItems.get(0).getIteminfo();
            info.setActivityinfo(combineItems.get(0).getActivityinfo());
            goods.setIteminfo(info);

            // Hands the whole Combine to the listener rather than adding it here.
            img_goods_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemInterface.onAdd(data);
                }
            });

            // A tap anywhere on the row outside the inner grid opens the bundle's detail screen.
            rl_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailActivity.startGoodsDetailActivity(activity, data);
                }
            });

            goodsListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Taps on the inner grid are taken by the RecyclerView and do not reach
                    // rl_goods, so the detail screen opens on ACTION_UP. Returning true keeps the
                    // grid from handling the gesture itself, so a scroll of the list takes it over
                    // and sends ACTION_CANCEL instead.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        GoodsDetailActivity.startGoodsDetailActivity(activity, data);
                    }
                    return true;
                }
            });

        }

    }

}
