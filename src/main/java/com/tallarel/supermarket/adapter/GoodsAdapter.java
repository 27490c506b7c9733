/*
 * Fills the rows of a goods list from adapter_goods, one Holder per row through the framework's
 * SimpleAdapter. onBindData reads a Goods item and sets the promotion badge by activity type, a
 * countdown for time-limited items, stock and red-packet marks, prices for the small and big
 * standards, a specification line, and return and self labels. The quantity control writes the
 * chosen number back onto the item, the add icon passes the item to MyApplication.addGoods, and a
 * tap on the row opens GoodsDetailActivity. getDiscount turns a discount in tenths into the text
 * on the discount badge.
 */
package com.tallarel.supermarket.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.Standard;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.utils.CountDown;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.view.GoodsSubAddLayout;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.utils.TimeUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.text.DecimalFormat;
import java.text.ParseException;

public class GoodsAdapter extends SimpleAdapter<Goods> {

    /**
     * Needed besides the base context for resources, for addGoods and for starting the detail
     * screen.
     */
    Activity activity;

    public GoodsAdapter(Activity activity) {
        super(activity, R.layout.adapter_goods);
        this.activity = activity;
    }

    @Override
    public ViewHolder<Goods> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<Goods> {

        View rl_goods;

        TextView txt_time, txt_handsels, txt_stock,
                txt_specifications, txt_oldprice_big, txt_newprice_big,
                txt_oldprice_small, txt_newprice_small,
                txt_self, txt_back, txt_name;

        GoodsSubAddLayout goods_sub_add;

        ImageView img_icon, img_no_stock;

        View img_red_packet, img_goods_add;
        /**
         * Image badge; rightTextImageView is the text badge used only for discounts, and
         * setRightType makes one of the two visible.
         */
        ImageView rightImageView;
        TextView rightTextImageView;

        @Override
        public void onFindView(View view) {

            rl_goods = view.findViewById(R.id.rl_goods);

            txt_time = view.findViewById(R.id.txt_time);
            txt_handsels = view.findViewById(R.id.txt_handsels);
            txt_stock = view.findViewById(R.id.txt_stock);
            txt_specifications = view.findViewById(R.id.txt_specifications);
            txt_oldprice_big = view.findViewById(R.id.txt_oldprice_big);
            txt_newprice_big = view.findViewById(R.id.txt_newprice_big);
            txt_oldprice_small = view.findViewById(R.id.txt_oldprice_small);
            txt_newprice_small = view.findViewById(R.id.txt_newprice_small);
            txt_self = view.findViewById(R.id.txt_self);
            txt_back = view.findViewById(R.id.txt_back);
            txt_name = view.findViewById(R.id.txt_name);

            goods_sub_add = view.findViewById(R.id.goods_sub_add);

            img_icon = view.findViewById(R.id.img_icon);
            img_no_stock = view.findViewById(R.id.grey_image);
            img_red_packet = view.findViewById(R.id.img_red_packet);
            img_goods_add = view.findViewById(R.id.img_goods_add);

            // Strike-through is added to the paint's flags, anti-aliasing included. The old-price
            // labels keep this across every bind.
            txt_oldprice_small.getPaint().setFlags(txt_oldprice_small.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txt_oldprice_big.getPaint().setFlags(txt_oldprice_big.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            rightImageView = view.findViewById(R.id.right_icon);
            rightTextImageView = view.findViewById(R.id.right_text_image);
        }

        /**
         * Shows the text badge for a discount and the image badge otherwise; every known type
         * calls it so a reused row does not keep the other badge.
         */
        private void setRightType(boolean isDiscount) {
            if (isDiscount) {
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                rightTextImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Resizes the image badge: the hot layout is 21 by 27 dp with a 4 dp top and 5 dp right
         * margin, every other badge is 40 by 40 dp with no margins. Each known type calls it, so a
         * row reused after a hot item gets its full size back.
         */
        private void setRightLayoutParam(boolean Hot) {
            // The cast requires the badge to sit inside a RelativeLayout in adapter_goods,
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            if (Hot) {
                int dp_4 = DisplayUtil.dip2px(4, activity.getResources().getDisplayMetrics().density);
                int dp_5 = DisplayUtil.dip2px(5, activity.getResources().getDisplayMetrics().density);
                int dp_21 = DisplayUtil.dip2px(21, activity.getResources().getDisplayMetrics().density);
                int dp_27 = DisplayUtil.dip2px(27, activity.getResources().getDisplayMetrics().density);

                layoutParams.setMargins(0, dp_4, dp_5, 0);
                layoutParams.width = dp_21;
                layoutParams.height = dp_27;
            } else {
                int dp_40 = DisplayUtil.dip2px(40, activity.getResources().getDisplayMetrics().density);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.width = dp_40;
                layoutParams.height = dp_40;

            }

            // Setting the params again makes the view lay out anew with the changed size and
            // margins.
            rightImageView.setLayoutParams(layoutParams);
        }

        @Override
        public void onBindData(final Goods data) {

            // Activity type codes choose the badge. An unknown or empty code hides both badge
            // views.
            if (!TextUtils.isEmpty(data.getIteminfo().getItemactivitytype())) {
                // Made visible before the switch; each known case then lets setRightType pick the
                // badge, and the default hides both again.
                rightImageView.setVisibility(View.VISIBLE);
                switch (data.getIteminfo().getItemactivitytype()) {
                    case "1":  //清仓
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.clear_goods_bg));
                        break;
                    case "2":
                        setRightType(false);
                        setRightLayoutParam(true);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hot_goods_bg));
                        break;


                    case "3":  //固价


                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.special_goods_bg));

                        break;
                    case "4":
                        //打折

                        setRightType(true);
                        setRightLayoutParam(false);
                        // The text badge shows the discount, or no text when there is none.
                        if (!TextUtils.isEmpty(data.getIteminfo().getActivityinfo().getDiscount())) {
                            rightTextImageView.setText(getDiscount(data.getIteminfo().getActivityinfo().getDiscount()) + "折");

                        } else {
                            rightTextImageView.setText("");
                        }

                        break;
                    case "5":
                        //赠送

                        setRightType(false);
                        setRightLayoutParam(false);
                        // Type "5" keeps the image badge visible but clears its drawable, so no
                        // picture shows.
                        rightImageView.setImageDrawable(null);
                        break;
                    case "11": //新品
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.new_goods_bg));


                        break;
                    case "12": // 最新
                        setRightType(false);
                        setRightLayoutParam(false);
                        rightImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.latest_goods_bg));

                        break;
                    default:
                        rightImageView.setVisibility(View.GONE);
                        rightTextImageView.setVisibility(View.GONE);
                        break;
                }
            } else {
                rightImageView.setVisibility(View.GONE);
                rightTextImageView.setVisibility(View.GONE);
            }


            // The row's running CountDown lives in txt_time's tag, so when the row is reused the
            // previous item's timer is cancelled and its text cleared before anything new starts.
            CountDown countDown = (CountDown) txt_time.getTag();
            if (countDown != null) {
                countDown.cancel();
                countDown.getTextView().setText("");
            }
            if (data.isRestrict()) {
                try {
                    // Remaining time in milliseconds: the stop time, parsed as yyyy-MM-dd
                    // HH:mm:ss, minus now. A stop time already past gives a negative value, which
                    // is handed to CountDown as it is.
                    long stopTime = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", data.getRestrict().getStoptime()).getTime() - System.currentTimeMillis();
                    // Built with a 1000 ms interval and txt_time; the tag keeps it so the next
                    // bind can cancel it.
                    countDown = new CountDown(stopTime, 1000L, txt_time);
                    txt_time.setTag(countDown);
                    countDown.start();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                txt_time.setText("");
            }

            // Only a stock of exactly zero shows the out-of-stock overlay; any other value,
            // negative included, hides it.
            if (data.getIteminfo().getItemstock() == 0) {
                img_no_stock.setVisibility(View.VISIBLE);
            } else {
                img_no_stock.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getReddesc())) {
                img_red_packet.setVisibility(View.VISIBLE);
            } else {
                img_red_packet.setVisibility(View.GONE);
            }

            txt_name.setText(data.getIteminfo().getItemname());
            // Shows only the first handsel entry, so getHandsels() must be non-empty whenever
            // isHandsel() is true.
            if (data.isHandsel()) {
                txt_handsels.setVisibility(View.VISIBLE);
                txt_handsels.setText(data.getHandsels().get(0));
            } else {
                txt_handsels.setVisibility(View.GONE);
            }
            String specifications = "";

            if (!TextUtils.isEmpty(data.getIteminfo().getT_specification())) {
                specifications = data.getIteminfo().getT_specification();
            }

            // With no standards at all, none of the four price labels are set on this bind.
            if (data.getStandards() != null) {
                // An old price of 0 hides the struck-through small label; any other value shows
                // it.
                if (data.getStandards().getSmall().getOldprice() == 0) {
                    txt_oldprice_small.setVisibility(View.GONE);
                } else {
                    txt_oldprice_small.setVisibility(View.VISIBLE);
                }
                txt_oldprice_small.setText(data.getStandards().getSmall().getOldpriceUnitLabel());
                txt_newprice_small.setText(data.getStandards().getSmall().getNewpriceUnitLabel());

                // The purchase limit is appended only when a big standard exists and the limit is
                // positive. With specification "500g", a limit of 2 and small unit "袋" the text
                // becomes "500g  限购2袋"; with no specification it is just "限购2袋".
                if (data.getStandards().getBig() != null) {
                    if ((data.getMax() != null) && data.getMax().getCount() > 0) {
                        if (specifications.length() > 0) {
                            specifications += "  限购" + data.getMax().getCount() + data.getStandards().getSmall().getUnit();
                        } else {
                            specifications += "限购" + data.getMax().getCount() + data.getStandards().getSmall().getUnit();
                        }
                    }

                    if (data.getStandards().getBig().getOldprice() == 0) {
                        txt_oldprice_big.setVisibility(View.GONE);
                    } else {
                        txt_oldprice_big.setVisibility(View.VISIBLE);
                    }
                    txt_oldprice_big.setText(data.getStandards().getBig().getOldpriceUnitLabel());
                    txt_newprice_big.setText(data.getStandards().getBig().getNewpriceUnitLabel());

                } else {
                    txt_oldprice_big.setText("");
                    txt_newprice_big.setText("");
                }
            }
            // Checks the raw specification again, not the built string, so a line holding only the
            // purchase limit gets no prefix.
            if (!TextUtils.isEmpty(data.getIteminfo().getT_specification())) {
                txt_specifications.setText("规格: " + specifications);
            } else {
                txt_specifications.setText(specifications);
            }

            if (TextUtils.isEmpty(data.getIteminfo().getItemself())) {
                txt_self.setVisibility(View.GONE);
            } else {
                txt_self.setVisibility(View.VISIBLE);
                txt_self.setText(data.getIteminfo().getItemself());
            }

            if (data.getIteminfo().isItemcanback()) {
                txt_back.setVisibility(View.VISIBLE);
            } else {
                txt_back.setVisibility(View.GONE);
            }

            ImageLoader.loadSmall(context, data.getIteminfo().getImage(), img_icon);
            // The callback stores each quantity the control reports onto the bound item through
            // setNumber, so the item carries the chosen amount.
            goods_sub_add.setGoods(data, new GoodsSubAddLayout.CallBack() {
                @Override
                public void sendNum(double num) {
                    data.setNumber(num);
                }

                @Override
                public void sendType(Standard type) {

                }
            });
            // Each bind replaces both click listeners, so a reused row acts on its current item.
            img_goods_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.addGoods(activity, data.clone(), false);
                }
            });

            rl_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GoodsDetailActivity.startGoodsDetailActivity(activity, data, 1006);
                }
            });

        }
    }

    /**
     * Takes a discount as a whole number of tenths: "85" gives 85 % 10 = 5, so 85 / 10 formatted
     * with one decimal gives "8.5"; "80" divides evenly and gives "8". The value must be an
     * integer string, since parseInt throws otherwise.
     */
    private String getDiscount(String disCount) {
        String discount = "";
        Integer tenths = Integer.parseInt(disCount);

        if (tenths % 10 == 0) {
            discount = tenths / 10 + "";
        } else {
            // The pattern keeps exactly one decimal place and at least one integer digit, so "5"
            // gives "0.5".
            DecimalFormat decimalFormat = new DecimalFormat("######0.0");
            discount = decimalFormat.format(Double.parseDouble(disCount) / 10);
        }
        return discount;

    }
}
