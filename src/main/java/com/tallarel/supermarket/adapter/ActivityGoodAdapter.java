/*
 * Binds rows of single goods on promotion. A Holder finds its views once and gives both old-price
 * views a strike-through. onBindData first hides the badges and banners that only some types show.
 * It then picks a corner badge from the item's activity type string and shows a production date
 * for type "1". For types "3" and "4" it shows the limit period and count. It also fills stock,
 * purchase count, specification with any limit, small- and big-unit prices, the self-operated
 * label and the presale tag. Finally it wires the quantity control, the add button and the row
 * tap. setRightType and setRightLayoutParam switch the corner between an image and a text badge
 * and resize the image for each type.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.ActivityInfo;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 活动商品条目显示
 */
public class ActivityGoodAdapter extends SimpleAdapter<Goods> {
    /**
     * Used for drawables, for dp-to-px conversion, for adding goods and for starting the detail
     * screen.
     */
    Activity activity;

    public ActivityGoodAdapter(Activity activity) {
        super(activity, R.layout.adapter_activity_goods);
        this.activity = activity;

    }

    @Override
    public ViewHolder<Goods> getViewHolder() {
        return new Holder();
    }

    /**
     * Turns a discount given in tenths into its display number: "80" gives "8" and "85" gives
     * "8.5". The string must be an integer, because parseInt throws NumberFormatException on
     * anything else, e.g. "8.5".
     */
    private String getDiscount(String discount) {
        Integer tenths = Integer.parseInt(discount);
        // Whole numbers drop the decimal, so 90 becomes "9", not "9.0".
        if (tenths % 10 == 0) {
            return tenths / 10 + "";
        } else {
            // Locale.US keeps the decimal separator a dot whatever the device locale, so 75 always
            // shows as "7.5".
            DecimalFormat df = new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.US));
            return df.format(Double.parseDouble(discount) / 10);
        }

    }

    class Holder extends ViewHolder<Goods> {
        View rl_goods;
        View img_goods_add;
        ImageView rightImageView, img_icon, img_no_stock, left_red;
        GoodsSubAddLayout goods_sub_add;
        TextView txt_name, txt_redDesc, txt_specifications, txt_oldprice_big, txt_oldprice_small, txt_newprice_big, txt_newprice_small, txt_self, txt_back, rightTextImageView, txt_buy_count;

        LinearLayout limitLayout;
        TextView limitTimeTextView;
        TextView limitCountTextView;
        TextView productTime;

        @Override
        public void onFindView(View view) {
            rl_goods = view.findViewById(R.id.rl_goods);
            txt_specifications = (TextView) view.findViewById(R.id.txt_specifications);
            txt_oldprice_big = (TextView) view.findViewById(R.id.txt_oldprice_big);
            txt_newprice_big = (TextView) view.findViewById(R.id.txt_newprice_big);
            txt_oldprice_small = (TextView) view.findViewById(R.id.txt_oldprice_small);
            txt_newprice_small = (TextView) view.findViewById(R.id.txt_newprice_small);
            txt_self = (TextView) view.findViewById(R.id.txt_self);
            txt_buy_count = (TextView) view.findViewById(R.id.txt_buy_count);
            txt_back = (TextView) view.findViewById(R.id.txt_back);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            goods_sub_add = (GoodsSubAddLayout) view.findViewById(R.id.goods_sub_add);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            img_no_stock = (ImageView) view.findViewById(R.id.grey_image);
            txt_redDesc = (TextView) view.findViewById(R.id.red_desc);
            limitLayout = (LinearLayout) view.findViewById(R.id.limit_layout);
            limitTimeTextView = (TextView) view.findViewById(R.id.limit_time);
            limitCountTextView = (TextView) view.findViewById(R.id.limit_count);
            rightImageView = (ImageView) view.findViewById(R.id.right_icon);
            rightTextImageView = (TextView) view.findViewById(R.id.right_text_image);
            productTime = (TextView) view.findViewById(R.id.txt_product_time);
            img_goods_add = view.findViewById(R.id.img_goods_add);

            // Strike-through is set once per view, added to the paint's flags, anti-aliasing
            // included.
            txt_oldprice_small.getPaint().setFlags(txt_oldprice_small.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txt_oldprice_big.getPaint().setFlags(txt_oldprice_big.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            left_red = (ImageView) view.findViewById(R.id.left_red);
        }


        @Override
        public void onBindData(final Goods data) {

            // Reset on every bind because only type "7" turns the red badge and its text back on;
            // without this a recycled row would keep them.
            left_red.setVisibility(View.GONE);
            txt_redDesc.setVisibility(View.GONE);
            // With no activity type both corner badges are hidden and the switch, which cannot
            // take a null string, is skipped.
            if (data.getIteminfo().getItemactivitytype() == null || TextUtils.isEmpty(data.getIteminfo().getItemactivitytype())) {
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.GONE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);

                // Types are compared as strings; any value not listed here, including "6", "8",
                // "9" and "10", falls to default and hides both corner badges.
                switch (data.getIteminfo().getItemactivitytype()) {
                    case "1":
                        // setRightType chooses image over text, and setRightLayoutParam resets the
                        // size, since a recycled view may still carry the smaller type "2" size.
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.clear_goods_bg));
                        break;
                    case "2":
                        setRightType(false);
                        // Only type "2" gets the smaller 21×27dp badge with top and right margins;
                        // every other type gets 40×40dp.
                        setRightLayoutParam(true);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hot_goods_bg));
                        break;
                    case "3":
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.special_goods_bg));
                        break;
                    case "4":
                        // Type "4" shows text instead of an image, e.g. discount "75" becomes
                        // "7.5折"; an empty discount clears the text so no stale value remains.
                        setRightType(true);
                        setRightLayoutParam(false);
                        if (!TextUtils.isEmpty(data.getIteminfo().getActivityinfo().getDiscount())) {
                            rightTextImageView.setText(getDiscount(data.getIteminfo().getActivityinfo().getDiscount()) + "折");
                        } else {
                            rightTextImageView.setText("");
                        }
                        break;
                    case "5":
                        setRightType(false);
                        setRightLayoutParam(false);
                        // Type "5" keeps the image view visible but with no drawable, so nothing
                        // shows in the corner.
                        rightImageView.setImageDrawable(null);
                        break;
                    case "7":
                        setRightType(false);
                        setRightLayoutParam(false);
                        // Type "7" shows the red left badge and the row's red description instead
                        // of a corner image.
                        left_red.setVisibility(View.VISIBLE);
                        txt_redDesc.setVisibility(View.VISIBLE);
                        txt_redDesc.setText(data.getReddesc());
                        break;
                    case "11":
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.new_goods_bg));
                        break;
                    case "12":
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.latest_goods_bg));
                        break;
                    default:
                        rightImageView.setVisibility(View.GONE);
                        rightTextImageView.setVisibility(View.GONE);
                }
            }


            // Comparing against the literal keeps a null type from throwing; only type "1" shows
            // the production date and the shelf life.
            if ("1".equals(data.getIteminfo().getItemactivitytype())) {
                productTime.setVisibility(View.VISIBLE);
                String time = "生产日期：" + TimeUtil.getDateString(data.getIteminfo().getActivityinfo().getProduct_time()) + " 保质期：" + data.getIteminfo().getActivityinfo().getExpiration_time();
                productTime.setText(time);
            } else {
                productTime.setVisibility(View.GONE);
            }


            // Hidden first so a recycled row does not keep the limit banner or count; the banner
            // is shown again only for types "3" and "4" that have a start time, the count only
            // for a positive limit.
            limitLayout.setVisibility(View.GONE);
            limitCountTextView.setVisibility(View.GONE);
            ActivityInfo activityInfo = data.getIteminfo().getActivityinfo();
            if (activityInfo != null) {

                // The limit banner needs a start time; with none, the banner and count stay hidden
                // even for types "3" and "4".
                if (!TextUtils.isEmpty(activityInfo.getStart_time())) {
                    if ("3".equals(data.getIteminfo().getItemactivitytype()) || "4".equals(data.getIteminfo().getItemactivitytype())) {
                        limitLayout.setVisibility(View.VISIBLE);
                        limitTimeTextView.setText(TimeUtil.getMonthString(activityInfo.getStart_time()) + "-" + TimeUtil.getMonthString(activityInfo.getEnd_time()));
                        if (activityInfo.getLimit_num() != null) {
                            // The limit must be an integer string or parseInt throws; e.g. "2"
                            // with specification "件" shows "限购2件", while "0" shows no count.
                            int limitCount = Integer.parseInt(activityInfo.getLimit_num());
                            if (limitCount > 0) {
                                limitCountTextView.setVisibility(View.VISIBLE);
                                limitCountTextView.setText("限购" + limitCount + activityInfo.getSpecification());
                            }

                        }
                    }
                }


                // Locale.US makes the formatted price always use a dot, which the indexOf(".")
                // calls below depend on.
                DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
                if (activityInfo.getOriginal_price() != null && !TextUtils.isEmpty(activityInfo.getOriginal_price())) {
                    Double.parseDouble(activityInfo.getOriginal_price());
                }
                if (activityInfo.getCurrent_price() != null && !TextUtils.isEmpty(activityInfo.getCurrent_price())) {
                    // The pattern forces two decimals, so the dot is always present: "12.5"
                    // becomes "¥12.50", with ¥ at size 1.0, "12" at 1.2 and ".50" at 0.73.
                    String t = "¥" + df.format(Double.parseDouble(activityInfo.getCurrent_price()));
                    SpannableString str = new SpannableString(t);
                    RelativeSizeSpan yuan = new RelativeSizeSpan(1.00f);
                    RelativeSizeSpan jiage = new RelativeSizeSpan(1.20f);
                    RelativeSizeSpan xiao = new RelativeSizeSpan(0.73f);
                    str.setSpan(yuan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    str.setSpan(jiage, 1, t.indexOf("."), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    str.setSpan(xiao, t.indexOf("."), t.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }


            // Only a stock of exactly zero greys out the row.
            if (data.getIteminfo().getItemstock() == 0) {
                img_no_stock.setVisibility(View.VISIBLE);
            } else {
                img_no_stock.setVisibility(View.GONE);
            }
            txt_name.setText(data.getIteminfo().getItemname());
            // Shown only after at least one purchase, e.g. 3 gives "已购3次".
            if (data.getIteminfo().getPurchase_time() > 0) {
                txt_buy_count.setVisibility(View.VISIBLE);
                txt_buy_count.setText("已购" + data.getIteminfo().getPurchase_time() + "次");
            } else {
                txt_buy_count.setVisibility(View.GONE);
            }


            String specifications = "";
            //显示规格
            if (!TextUtils.isEmpty(data.getIteminfo().getT_specification())) {
                specifications = data.getIteminfo().getT_specification();
            }

            // When standards exist, the small unit is assumed present, since it is read without a
            // null check.
            if (data.getStandards() != null) {
                if (data.getStandards().getSmall().getOldprice() == 0) {
                    // INVISIBLE rather than GONE keeps the layout space when there is no old
                    // price, so the new price does not shift.
                    txt_oldprice_small.setVisibility(View.INVISIBLE);
                } else {
                    txt_oldprice_small.setVisibility(View.VISIBLE);
                }
                txt_oldprice_small.setText(data.getStandards().getSmall().getOldpriceUnitLabel());
                txt_newprice_small.setText(data.getStandards().getSmall().getNewpriceUnitLabel());

                // The limit text is appended only when a big unit exists, and it uses the small
                // unit's name; e.g. specification "500g", limit 2 and unit "袋" give "500g  限购2袋",
                // or "限购2袋" with no specification.
                if (data.getStandards().getBig() != null) {
                    //显示限购
                    if (data.getMax() != null && data.getMax().getCount() > 0) {
                        if (specifications.length() > 0) {
                            specifications += "  限购" + data.getMax().getCount() + data.getStandards().getSmall().getUnit();
                        } else {
                            specifications += "限购" + data.getMax().getCount() + data.getStandards().getSmall().getUnit();
                        }
                    }
                    if (data.getStandards().getBig().getOldprice() == 0) {
                        txt_oldprice_big.setVisibility(View.INVISIBLE);
                    } else {
                        txt_oldprice_big.setVisibility(View.VISIBLE);
                    }
                    txt_oldprice_big.setText(data.getStandards().getBig().getOldpriceUnitLabel());
                    txt_newprice_big.setText(data.getStandards().getBig().getNewpriceUnitLabel());
                } else {
                    // Cleared so a recycled row without a big unit does not show another item's
                    // big-unit prices.
                    txt_oldprice_big.setText("");
                    txt_newprice_big.setText("");
                }
            }


            txt_specifications.setText(specifications);

            //显示自营
            if (TextUtils.isEmpty(data.getIteminfo().getItemself())) {
                txt_self.setVisibility(View.GONE);
            } else {
                txt_self.setVisibility(View.VISIBLE);
                txt_self.setText(data.getIteminfo().getItemself());
            }

            //显示预售
            if (data.getIteminfo().isItemcanback()) {
                txt_back.setVisibility(View.VISIBLE);
            } else {
                txt_back.setVisibility(View.GONE);
            }

            ImageLoader.loadSmall(context, data.getIteminfo().getImage(), img_icon);

            // The control writes the chosen quantity back into this Goods; standard selection is
            // ignored here.
            goods_sub_add.setGoods(data, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendType(Standard type) {

                }

                @Override
                public void sendNum(double number) {
                    Log.d("dklmvlkvm111", number + "");
                    data.setNumber(number);
                }
            });

            img_goods_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a clone of the row's Goods to MyApplication.addGoods rather than the
                    // bound object itself.
                    MyApplication.addGoods(activity, data.clone(), false);
                }
            });

            // A tap anywhere on the row opens this item's detail screen.
            rl_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsDetailActivity.startGoodsDetailActivity(activity, data, 1006);
                }
            });

        }

        /**
         * true shows the text badge and hides the image; false does the reverse. Every non-default
         * case calls this so only one corner badge is visible.
         */
        private void setRightType(boolean is) {
            if (is) {
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                rightTextImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Converts dp to pixels with the display density. "hot" gives 21×27dp with 4dp top and 5dp
         * right margins; otherwise it gives 40×40dp with no margins. Both branches set every value
         * because recycled rows keep their old params. The cast requires the image's parent to be
         * a RelativeLayout.
         */
        private void setRightLayoutParam(boolean hot) {
            RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if (hot) {
                rightParam.setMargins(0, DisplayUtil.dip2px(4, activity.getResources().getDisplayMetrics().density), DisplayUtil.dip2px(5, activity.getResources().getDisplayMetrics().density), 0);
                rightParam.width = DisplayUtil.dip2px(21, activity.getResources().getDisplayMetrics().density);
                rightParam.height = DisplayUtil.dip2px(27, activity.getResources().getDisplayMetrics().density);
            } else {
                rightParam.setMargins(0, 0, 0, 0);
                rightParam.width = DisplayUtil.dip2px(40, activity.getResources().getDisplayMetrics().density);
                rightParam.height = DisplayUtil.dip2px(40, activity.getResources().getDisplayMetrics().density);

            }
            rightImageView.setLayoutParams(rightParam);
        }
    }

}
