/*
 * Binds a list of Goods into home-page cards that share the layout used by the bundle cards. Each
 * bind shows the single goods image, hides the nested grid and picks a corner badge from the
 * item's activity type. The badge is a drawable for most types, a discount text for type "4" and a
 * red left marker for type "7". When the item has ActivityInfo, a sale-period row with an optional
 * purchase limit and two reformatted prices are shown. Tapping the card opens GoodsDetailActivity
 * for the item.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.ActivityInfo;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.utils.ImageLoader;
import com.selvirel.framework.utils.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class HomeTypeItemAdapter extends RecyclerView.Adapter<HomeTypeItemAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference. getItemCount reads its size on every call, so changes need a notify call.
     */
    private ArrayList<Goods> mResults;

    public HomeTypeItemAdapter(Context context, ArrayList<Goods> list) {
        mContext = context;
        mResults = list;
    }


    @Override
    public int getItemCount() {
        return mResults.size();
    }

    @Override
    @NonNull
    public HomeTypeItemAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // No grid setup is needed here, because every bind hides the nested goods list.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_item_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTypeItemAdapter.ViewHolder holder, int position) {
        final Goods goods = mResults.get(position);

        // The listener is set again on each bind so it captures the Goods at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDetailActivity.startGoodsDetailActivity(mContext,goods);
            }
        });

        // An empty name leaves the view's previous text in place.
        if (!TextUtils.isEmpty(goods.getIteminfo().getItemname())) {
            holder.goodsNameTextView.setText(goods.getIteminfo().getItemname());
        }

        // The shared card layout is switched to single-image mode.
        holder.goodsImageView.setVisibility(View.VISIBLE);
        holder.goodsListView.setVisibility(View.GONE);

        // The grey overlay and the left red marker are reset before the type checks, which may
        // show them again.
        holder.greyImageView.setVisibility(View.GONE);
        holder.leftImageRed.setVisibility(View.GONE);

        // The badge and the sold-out check only run when an activity type is set. An item without
        // a type is never greyed out, however low its stock.
        if (!TextUtils.isEmpty(goods.getIteminfo().getItemactivitytype())) {

            if (goods.getIteminfo().getItemstock() <= 0){
                holder.greyImageView.setVisibility(View.VISIBLE);
            }

            holder.rightImageView.setVisibility(View.VISIBLE);
            // Types "5" and "7" make the badge image visible without setting a drawable here. Any
            // value not listed leaves the badge image visible and the text badge unchanged.
            switch (goods.getIteminfo().getItemactivitytype()) {
                case "1":
                    setRightType(holder, false);
                    holder.rightImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.clear_goods_bg));
                    break;
                case "2":
                    setRightType(holder, false);
                    holder.rightImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hot_goods_bg));
                    break;
                case "3":
                    setRightType(holder, false);
                    holder.rightImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.special_goods_bg));
                    break;
                case "4":
                    setRightType(holder, true);
                    // The discount is stored in tenths. For example "85" becomes "8.5折" and "80"
                    // becomes "8折".
                    if (!TextUtils.isEmpty(goods.getIteminfo().getActivityinfo().getDiscount())) {
                        holder.rightTextImageView.setText(getDiscount(goods.getIteminfo().getActivityinfo().getDiscount()) + "折");
                    }
                    break;
                case "5":
                    setRightType(holder, false);
                    break;
                case "7":
                    setRightType(holder, false);
                    holder.leftImageRed.setVisibility(View.VISIBLE);
                    break;
                case "11":
                    setRightType(holder, false);
                    holder.rightImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_goods_bg));
                    break;
                case "12":
                    setRightType(holder, false);
                    holder.rightImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.latest_goods_bg));
                    break;
            }
        } else {
            holder.rightImageView.setVisibility(View.GONE);
        }


        // The limit count is hidden first and shown again only for a positive limit.
        holder.limitCountTextView.setVisibility(View.GONE);

        // With no ActivityInfo, the period row and both prices are left untouched by this bind.
        final ActivityInfo active = goods.getIteminfo().getActivityinfo();
        if(active!=null){

            // The period row appears only for activity types 3, 4 and 7 with a start time set.
            if (TextUtils.isEmpty(active.getStart_time())||
                    !("3".equals(goods.getIteminfo().getItemactivitytype())||
                            "4".equals(goods.getIteminfo().getItemactivitytype())||
                            "7".equals(goods.getIteminfo().getItemactivitytype()))){
                holder.limitLayout.setVisibility(View.GONE);
            }else {
                holder.limitLayout.setVisibility(View.VISIBLE);

                // Start and end times are each passed through TimeUtil.getMonthString and joined
                // by "-". Only the start time is checked for emptiness.
                holder.limitTimeTextView.setText(TimeUtil.getMonthString(active.getStart_time()) + "-" + TimeUtil.getMonthString(active.getEnd_time()));
                if (active.getLimit_num()!=null) {
                    // A limit_num that is not an integer makes parseInt throw. A limit of 0 or
                    // below keeps the count hidden. A limit of 2 shows "限购2" followed by the
                    // specification.
                    int num = Integer.parseInt(active.getLimit_num());
                    if (num > 0) {
                        holder.limitCountTextView.setVisibility(View.VISIBLE);
                        holder.limitCountTextView.setText("限购" + num+active.getSpecification());
                    }
                }
            }

            // Prices are reformatted to two decimals, e.g. "12.5" becomes "12.50" and "3" becomes
            // "3.00". The spans below find the split point with '.', so the US symbols are used
            // whatever the device's locale.
            DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));

            if (!TextUtils.isEmpty(active.getOriginal_price())) {
                double origin = Double.parseDouble(active.getOriginal_price());
                // Unlike the bundle card, the original price is reformatted too, e.g. "12.5"
                // becomes "¥12.50".
                holder.originPriceTextView.setText("¥"+df.format(origin));
            }

            if (!TextUtils.isEmpty(active.getCurrent_price())) {
                String str = "¥" + df.format(Double.parseDouble(active.getCurrent_price()));
                SpannableString sp = new SpannableString(str);
                RelativeSizeSpan rs1 = new RelativeSizeSpan(1);
                RelativeSizeSpan rs2 = new RelativeSizeSpan(1.2f);
                RelativeSizeSpan rs3 = new RelativeSizeSpan(0.73f);
                sp.setSpan(rs1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // The split at the dot turns "¥3.00" into "¥" at normal size, "3" at 1.2× and
                // ".00" at 0.73×.
                sp.setSpan(rs2, 1, str.indexOf("."), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(rs3, str.indexOf("."), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.currentPriceTextView.setText(sp);
            }
        }

        // The goods image is loaded on every bind, because the image view may hold a picture from
        // an earlier bind.
        ImageLoader.loadSmall(mContext, goods.getIteminfo().getImage(), holder.goodsImageView);

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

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
        ImageView leftImageRed;

        public ViewHolder(View itemView) {
            super(itemView);

            rightImageView = (ImageView) itemView.findViewById(R.id.right_icon);
            rightTextImageView = (TextView) itemView.findViewById(R.id.right_text_image);
            goodsImageView = (ImageView) itemView.findViewById(R.id.goods_image);
            greyImageView = (ImageView) itemView.findViewById(R.id.grey_image);
            goodsListView = (RecyclerView) itemView.findViewById(R.id.goods_list);
            shopCartImageView = (ImageView) itemView.findViewById(R.id.shop_cart_image);
            limitLayout = (LinearLayout) itemView.findViewById(R.id.limit_layout);
            limitTimeTextView = (TextView) itemView.findViewById(R.id.limit_time);
            limitCountTextView = (TextView) itemView.findViewById(R.id.limit_count);
            goodsNameTextView = (TextView) itemView.findViewById(R.id.goods_name);
            currentPriceTextView = (TextView) itemView.findViewById(R.id.current_price_text);
            originPriceTextView = (TextView) itemView.findViewById(R.id.origin_price_text);
            leftImageRed = (ImageView) itemView.findViewById(R.id.left_red);
        }
    }

    /**
     * Exactly one of the two badge views ends up visible: the text view for a discount, the image
     * view otherwise.
     */
    private void setRightType(ViewHolder holder, boolean isDiscount) {
        if (isDiscount) {
            holder.rightImageView.setVisibility(View.GONE);
            holder.rightTextImageView.setVisibility(View.VISIBLE);
        } else {
            holder.rightImageView.setVisibility(View.VISIBLE);
            holder.rightTextImageView.setVisibility(View.GONE);
        }
    }


    /**
     * The argument is a discount in tenths. A multiple of 10 uses integer division ("70" gives
     * "7"). Any other value is divided by 10 and formatted to one decimal with a '.' ("85" gives
     * "8.5"). A value that is not an integer, such as "8.5", makes parseInt throw.
     */
    private String getDiscount(String discount) {
        Integer tenths = Integer.parseInt(discount);
        String discountString = "";
        if (tenths % 10 == 0) {
            discountString = tenths / 10 + "";
        } else {
            DecimalFormat df = new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.US));
            discountString = df.format(Double.parseDouble(discount) / 10);
        }
        return discountString;
    }
}
