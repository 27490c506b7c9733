/*
 * Binds a list of Combine bundles into home-page cards that use the same layout as the
 * single-goods cards in HomeTypeItemAdapter. Each card hides its single image and shows a nested
 * two-column grid, filled by a CombineImageAdapter with the bundle's CombineItem list. The bundle
 * name, an item count badge and two prices are shown, with the current price split into sized
 * spans. Tapping the card or the grid opens GoodsDetailActivity for the whole Combine. The badge,
 * prices, listeners and grid adapter are set only when the bundle has at least one item.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.Decoration.CustomGridItemDecoration;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.CombineItem;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.selvirel.framework.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class HomeTypeCombineItemAdapter extends RecyclerView.Adapter<HomeTypeCombineItemAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, and getItemCount reads its size on every call, so whoever changes the
     * list must notify the adapter afterwards.
     */
    private ArrayList<Combine> mResults;

    public HomeTypeCombineItemAdapter(Context context, ArrayList<Combine> list) {
        mContext = context;
        mResults = list;
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    @Override
    @NonNull
    public HomeTypeCombineItemAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // This layout is shared with single-goods cards, so onBindViewHolder switches the single
        // image off and the nested grid on. attachToRoot is false because RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_item_type, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The layout manager and decoration are set once per holder here, not in onBindViewHolder,
        // because each bind would add another decoration and the spacing between grid cells would
        // keep growing. The span count of 2 matches the decoration's last argument, with 4 dp gaps
        // both ways.
        holder.goodsListView.setLayoutManager(new GridLayoutManager(mContext, 2));
        holder.goodsListView.addItemDecoration(new CustomGridItemDecoration(DisplayUtil.dip2px(4, mContext.getResources().getDisplayMetrics().density), DisplayUtil.dip2px(4, mContext.getResources().getDisplayMetrics().density), 2));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTypeCombineItemAdapter.ViewHolder holder, int position) {
        final Combine combine = mResults.get(position);

        holder.goodsImageView.setVisibility(View.INVISIBLE);
        holder.goodsListView.setVisibility(View.VISIBLE);
        // An empty name leaves whatever text the view already had.
        if (!TextUtils.isEmpty(combine.getCombined_name())) {
            holder.goodsNameTextView.setText(combine.getCombined_name());
        }
        // The grey overlay and the period row are hidden first, so only the stock check below can
        // bring the overlay back.
        holder.greyImageView.setVisibility(View.GONE);
        holder.limitLayout.setVisibility(View.GONE);

        final ArrayList<CombineItem> mGoods = combine.getItemlist();
        if (mGoods != null && mGoods.size() > 0) {

            // Sold-out is judged only by the first item's stock: a stock of 0 or below greys the
            // whole card.
            if (mGoods.get(0).getIteminfo().getItemstock() <= 0) {
                holder.greyImageView.setVisibility(View.VISIBLE);
            }

            holder.rightImageView.setVisibility(View.GONE);
            holder.rightTextImageView.setVisibility(View.VISIBLE);
            // The badge shows the number of items, e.g. a list of 3 gives "3件".
            holder.rightTextImageView.setText(mGoods.size() + "件");

            // US symbols keep the decimal separator a '.', which the span split below looks for
            // whatever the device's locale.
            DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));

            if (!TextUtils.isEmpty(combine.getOriginal_price())) {
                // The original price is shown exactly as received, with no two-decimal
                // reformatting.
                holder.originPriceTextView.setText("¥"+combine.getOriginal_price());
            }
            if (!TextUtils.isEmpty(combine.getCurrent_price())) {
                // The price is reformatted to two decimals with a dot, so "12" shows "¥12.00". "¥"
                // stays at normal size, the integer part is 1.2× and the part from the dot onward
                // is 0.73×, e.g. "¥12.50" splits into "¥", "12" and ".50".
                String str = "¥" + df.format(Double.parseDouble(combine.getCurrent_price()));
                SpannableString sp = new SpannableString(str);
                RelativeSizeSpan rs1 = new RelativeSizeSpan(1);
                RelativeSizeSpan rs2 = new RelativeSizeSpan(1.2f);
                RelativeSizeSpan rs3 = new RelativeSizeSpan(0.73f);
                sp.setSpan(rs1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // str.indexOf(".") always finds a dot because the 0.00 pattern forces two
                // decimals. For "¥12.50" the dot is at index 3, so rs2 covers indices 1–3 ("12")
                // and rs3 covers 3–6 (".50").
                sp.setSpan(rs2, 1, str.indexOf("."), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(rs3, str.indexOf("."), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.currentPriceTextView.setText(sp);
            }

            // The listener returns true for every event, marking it handled. Only ACTION_UP opens
            // the detail page, so lifting a finger over the grid acts like a tap on the card.
            holder.goodsListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        GoodsDetailActivity.startGoodsDetailActivity(mContext, combine);
                    }
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsDetailActivity.startGoodsDetailActivity(mContext, combine);
                }
            });

            // A new inner adapter is built on each bind from this bundle's items.
            CombineImageAdapter mAdapter = new CombineImageAdapter(mContext,mGoods,false);
            holder.goodsListView.setAdapter(mAdapter);
        }
    }

    /**
     * Each position gets its own view type, so RecyclerView hands a holder back only to the same
     * position. onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the card's child views once, so binds can reach them without searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView rightImageView;
        TextView rightTextImageView;
        RecyclerView goodsListView;
        ImageView shopCartImageView;
        LinearLayout limitLayout;
        TextView goodsNameTextView;
        TextView currentPriceTextView;
        TextView originPriceTextView;
        TextView limitTimeTextView;
        TextView limitCountTextView;
        ImageView goodsImageView;
        ImageView greyImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            rightImageView = (ImageView) itemView.findViewById(R.id.right_icon);
            rightTextImageView = (TextView) itemView.findViewById(R.id.right_text_image);
            goodsImageView = (ImageView) itemView.findViewById(R.id.goods_image);
            goodsListView = (RecyclerView) itemView.findViewById(R.id.goods_list);
            greyImageView = (ImageView) itemView.findViewById(R.id.grey_image);
            shopCartImageView = (ImageView) itemView.findViewById(R.id.shop_cart_image);
            limitLayout = (LinearLayout) itemView.findViewById(R.id.limit_layout);
            limitTimeTextView = (TextView) itemView.findViewById(R.id.limit_time);
            limitCountTextView = (TextView) itemView.findViewById(R.id.limit_count);
            goodsNameTextView = (TextView) itemView.findViewById(R.id.goods_name);
            currentPriceTextView = (TextView) itemView.findViewById(R.id.current_price_text);
            originPriceTextView = (TextView) itemView.findViewById(R.id.origin_price_text);
        }
    }
}
